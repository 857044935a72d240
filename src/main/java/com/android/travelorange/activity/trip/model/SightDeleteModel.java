/*
 * Pairs a sight name with a delete flag, false by default, through plain accessors.
 */
package com.android.travelorange.activity.trip.model;

public class SightDeleteModel {
	private String sightName;
	private boolean isDelete;

	public String getSightName() {
		return sightName;
	}

	public void setSightName(String sightName) {
		this.sightName = sightName;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

}

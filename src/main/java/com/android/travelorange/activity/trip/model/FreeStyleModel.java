/*
 * Holds a single int flag, 0 by default, with a plain getter and setter.
 */
package com.android.travelorange.activity.trip.model;

public class FreeStyleModel {
	private int isFreeStyle;

	public int getIsFreeStyle() {
		return isFreeStyle;
	}

	public void setIsFreeStyle(int isFreeStyle) {
		this.isFreeStyle = isFreeStyle;
	}

}

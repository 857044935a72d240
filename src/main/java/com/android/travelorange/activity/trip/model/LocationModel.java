/*
 * Stores one place as an id, a name and a level code. Each parse method sets the level code (0
 * country, 1 province, 2 city, 3 sight) and reads id and name, using "" for missing keys. A null
 * argument leaves every field, including the level, unchanged.
 */
package com.android.travelorange.activity.trip.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
	private String id;
	private String name;
	/**
	 * Holds the code set by the last parse method called: 0 to 3 as listed above, or 0 if none was
	 * called.
	 */
	private int locationType;

	public void parseCountryData(JSONObject data) {
		try {
			if (data != null) {
				setLocationType(0);
				setName(data.has("name") ? data.getString("name") : "");
				setId(data.has("id") ? data.getString("id") : "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseProvinceData(JSONObject data) {
		try {
			if (data != null) {
				setLocationType(1);
				setId(data.has("id") ? data.getString("id") : "");
				setName(data.has("name") ? data.getString("name") : "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseCityData(JSONObject data) {
		try {
			if (data != null) {
				setLocationType(2);
				setId(data.has("id") ? data.getString("id") : "");
				setName(data.has("name") ? data.getString("name") : "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseSightData(JSONObject data) {
		try {
			if (data != null) {
				setLocationType(3);
				setId(data.has("id") ? data.getString("id") : "");
				setName(data.has("name") ? data.getString("name") : "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

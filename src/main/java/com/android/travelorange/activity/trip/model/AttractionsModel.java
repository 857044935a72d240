/*
 * Holds one attraction entry of a trip: a start time, a remark, an ordered list of end-location
 * names, and a map from each of those names to a JSON object of sight details. parseData fills the
 * fields from a JSON object and then runs checkIsOk. toJson rebuilds the same JSON shape and
 * returns null when the start time is empty or there are no locations. checkIsOk treats a
 * completely empty entry as valid and otherwise reports the first missing field, while isDataOver
 * requires both fields to be filled.
 */
package com.android.travelorange.activity.trip.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionsModel {
	private boolean isOk = false;
	private String errMsg;
	private String startTime;
	private List<String> endLocations = new ArrayList<String>();
	/**
	 * Keyed by the same names held in endLocations; a name may lack an entry here, which toJson
	 * covers with an empty object.
	 */
	private HashMap<String, JSONObject> sightInfos = new HashMap<String, JSONObject>();
	private String remark;

	public void parseData(JSONObject data) {
		if (data != null) {
			try {
				setStartTime(data.has("startTime") ? data.getString("startTime") : "");
				setRemark(data.has("remark") ? data.getString("remark") : "");
				JSONArray endLocationArr = data.has("endLocation") ? data.getJSONArray("endLocation") : null;
				JSONObject sightInfoJob = data.has("sightInfo") ? data.getJSONObject("sightInfo") : null;
				// Locations are read only when both endLocation and sightInfo are present;
				// otherwise the list and map are left as they were.
				if (endLocationArr != null && sightInfoJob != null) {
					for (int i = 0; i < endLocationArr.length(); i++) {
						// Appends to the existing list, so parsing twice duplicates names, while
						// the map simply overwrites its keys.
						getEndLocation().add(endLocationArr.getString(i));
						// Throws if sightInfo has no key for a name; the name has already been
						// added to the list by then, so the list ends up one entry longer than the
						// map.
						getSightInfo().put(endLocationArr.getString(i), sightInfoJob.getJSONObject(endLocationArr.getString(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a JSONException, so the status reflects whatever was parsed before
			// the failure.
			checkIsOk();
		}
	}

	public JSONObject toJson() {
		JSONObject job = new JSONObject();
		try {
			// Returns null rather than an empty object, so callers must check for null before
			// using the result.
			if (TextUtils.isEmpty(getStartTime()) || endLocations.size() == 0) {
				return null;
			}
			job.put("startTime", getStartTime());
			JSONArray endLocationArr = new JSONArray();
			JSONObject sightInfoObj = new JSONObject();
			for (int i = 0; i < endLocations.size(); i++) {
				endLocationArr.put(endLocations.get(i));
				// Every end-location name gets a sightInfo key, for example a missing "A" is
				// written as "A": {}.
				if (getSightInfo().containsKey(endLocations.get(i))) {
					sightInfoObj.put(endLocations.get(i), getSightInfo().get(endLocations.get(i)));
				} else {
					sightInfoObj.put(endLocations.get(i), new JSONObject());
				}
			}
			job.put("endLocation", endLocationArr);
			job.put("remark", getRemark());
			job.put("sightInfo", sightInfoObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return job;
	}

	public boolean isOk() {
		return isOk;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public List<String> getEndLocation() {
		return endLocations;
	}

	public void setEndLocation(List<String> endLocation) {
		this.endLocations = endLocation;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public HashMap<String, JSONObject> getSightInfo() {
		return sightInfos;
	}

	public void setSightInfo(HashMap<String, JSONObject> sightInfo) {
		this.sightInfos = sightInfo;
	}

	/**
	 * An entry that is entirely blank counts as valid; a partly filled one must have both fields.
	 * For example, a start time of "09:00" with no locations fails with the second label.
	 */
	public void checkIsOk() {
		if (!TextUtils.isEmpty(getStartTime()) || getEndLocation().size() != 0) {
			if (TextUtils.isEmpty(getStartTime())) {
				setOk(false);
				setErrMsg("开始时间");
				return;
			}
			if (getEndLocation() == null || getEndLocation().size() == 0) {
				setOk(false);
				setErrMsg("景点内容");
				return;
			}
		}
		setOk(true);
		setErrMsg("全部填写");
	}

	/**
	 * Stricter than checkIsOk: a blank entry returns false here.
	 */
	public boolean isDataOver() {
		if (!TextUtils.isEmpty(getStartTime()) && getEndLocation() != null && getEndLocation().size() != 0) {
			return true;
		}
		return false;
	}
}

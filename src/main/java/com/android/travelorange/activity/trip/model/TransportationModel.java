/*
 * Holds one transport leg: type icon, id, number, start time, start and end places. parseData
 * fills all six fields with "" defaults but does not validate, so isOk stays stale until checkIsOk
 * runs. toJson returns null when the id is empty. checkIsOk accepts a fully blank leg; otherwise
 * it requires icon and id, start time, start place and end place, in that order. The number is
 * never validated.
 */
package com.android.travelorange.activity.trip.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportationModel {
	private boolean isOk = false;
	private String errMsg;
	private String id;
	private String icon;
	private String num;
	private String startTime;
	private String startLocation;
	private String endLocation;

	/**
	 * Does not call checkIsOk, unlike the other models; StokenModel.checkIsOk refreshes the flag.
	 */
	public void parseData(JSONObject data) {
		try {
			if (data != null) {
				setId(data.has("id") ? data.getString("id") : "");
				setIcon(data.has("icon") ? data.getString("icon") : "");
				setNum(data.has("num") ? data.getString("num") : "");
				setStartTime(data.has("startTime") ? data.getString("startTime") : "");
				setStartLocation(data.has("startLocation") ? data.getString("startLocation") : "");
				setEndLocation(data.has("endLocation") ? data.getString("endLocation") : "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {
		JSONObject job = new JSONObject();
		try {
			// Null instead of an object when there is no id, so callers must check for null.
			if (TextUtils.isEmpty(getId())) {
				return null;
			}
			job.put("icon", getIcon());
			job.put("id", getId());
			job.put("num", getNum());
			job.put("startTime", getStartTime());
			job.put("startLocation", getStartLocation());
			job.put("endLocation", getEndLocation());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return job;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(String endLocation) {
		this.endLocation = endLocation;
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

	public void checkIsOk() {
		// Enters validation if any of the five fields is set. For example, a leg with only
		// startTime "08:00" fails on the empty icon and id.
		if (!TextUtils.isEmpty(getIcon()) || !TextUtils.isEmpty(getId()) || !TextUtils.isEmpty(getStartTime()) || !TextUtils.isEmpty(getStartLocation())
				|| !TextUtils.isEmpty(getEndLocation())) {
			// Icon and id share one label, because they are checked together.
			if (TextUtils.isEmpty(getIcon()) || TextUtils.isEmpty(getId())) {
				setOk(false);
				setErrMsg("工具类别");
				return;
			}
			if (TextUtils.isEmpty(getStartTime())) {
				setOk(false);
				setErrMsg("开始时间");
				return;
			}
			if (TextUtils.isEmpty(getStartLocation())) {
				setOk(false);
				setErrMsg("出发地");
				return;
			}
			if (TextUtils.isEmpty(getEndLocation())) {
				setOk(false);
				setErrMsg("目的地");
				return;
			}
		}
		setOk(true);
		setErrMsg("全部填写");
	}

	/**
	 * Requires all five fields, so a blank leg returns false here even though checkIsOk accepts
	 * it.
	 */
	public boolean isDataOver() {
		if (!TextUtils.isEmpty(getIcon()) && !TextUtils.isEmpty(getId()) && !TextUtils.isEmpty(getStartTime()) && !TextUtils.isEmpty(getStartLocation())
				&& !TextUtils.isEmpty(getEndLocation())) {
			return true;
		}
		return false;
	}
}

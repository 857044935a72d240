/*
 * Holds one meal entry: a meal label, a dining time, a place name and a description. JSON keys are
 * lowercase ("dinetime", "dinename"), and parseData and toJson must agree on them. Only the dine
 * name decides validity, and setDineName revalidates on every change.
 */
package com.android.travelorange.activity.trip.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MealModel {
	private boolean isOk = false;
	private String errMsg;
	private String meal;
	private String dineTime;
	private String dineName;
	private String desc;

	public void parseData(JSONObject data) {
		if (data != null) {
			try {
				setMeal(data.has("meal") ? data.getString("meal") : "");
				// Lowercase key, matching toJson.
				setDineTime(data.has("dinetime") ? data.getString("dinetime") : "");
				setDineName(data.has("dinename") ? data.getString("dinename") : "");
				setDesc(data.has("desc") ? data.getString("desc") : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Repeats the check already triggered inside setDineName; it leaves the same result.
			checkIsOk();
		}
	}

	public JSONObject toJson() {
		JSONObject job = new JSONObject();
		try {
			job.put("meal", getMeal());
			job.put("dinetime", getDineTime());
			job.put("dinename", getDineName());
			job.put("desc", getDesc());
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

	public String getMeal() {
		return meal;
	}

	public void setMeal(String meal) {
		this.meal = meal;
	}

	public String getDineTime() {
		return dineTime;
	}

	public void setDineTime(String dineTime) {
		this.dineTime = dineTime;
	}

	public String getDineName() {
		return dineName;
	}

	public void setDineName(String dineName) {
		this.dineName = dineName;
		checkIsOk();
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Only the dine name matters. For example, an entry with a meal and time but dinename "" is
	 * not ok and gets the first label.
	 */
	public void checkIsOk() {
		if (TextUtils.isEmpty(getDineName())) {
			setOk(false);
			setErrMsg("用餐名称");
		} else {
			setOk(true);
			setErrMsg("全部填写");
		}
	}
}

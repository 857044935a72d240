/*
 * Holds one group member parsed from a server JSON object: id, nickname, avatar url, evaluation,
 * position text, online flag and gender. A missing key becomes "", false or 0.
 */
package com.android.travelorange.activity.trip;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberEntity {
	private String	userId;
	private String nickName;
	private String icon;
	private String evaluation;
	private String pos;
	private boolean onLine;
	private int gender;
	
	/**
	 * A null job leaves every field at its Java default.
	 */
	public void parseJson(JSONObject job) {
		if (job != null) {
			// One try covers these six fields, so a type error, e.g. a non-numeric gender, stops
			// parsing and the fields after it stay unset (evaluation stays null).
			try {
				setUserId(job.has("userId") ? job.getString("userId") : "");
				setNickName(job.has("nickName") ? job.getString("nickName") : "");
				setPos(job.has("pos") ? job.getString("pos") : "");
				setOnLine(job.has("onLine") ? job.getBoolean("onLine") : false);
				setGender(job.has("gender") ? job.getInt("gender") : 0);
				setEvaluation(job.has("evaluation") ? job.getString("evaluation") : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// the icon field holds a nested JSON object carrying the image url
			try {
				String iconStr = job.has("icon") ? job.getString("icon") : "";
				if (!TextUtils.isEmpty(iconStr)) {
					// The text "null" is skipped; when icon is absent or skipped, the field keeps
					// its prior value, null on a fresh object.
					if (!"null".equals(iconStr)) {
						JSONObject iconJob = new JSONObject(iconStr);
						setIcon(iconJob.has("url") ? iconJob.getString("url") : "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public boolean isOnLine() {
		return onLine;
	}
	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
}

/*
 * Holds one evaluation entry parsed from a server JSON object, for display in the evaluation list.
 * parseData fills the fields from the JSON, using empty strings for missing text and true for
 * missing flags. The adapter then reads the fields through the getters. The icon URL is taken out
 * of a nested JSON string, and the end time is cut down to a five-character slice.
 */
package com.android.travelorange.activity.news.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationModel {
	private String id;
	private String groupOwner;
	private String groupName;
	private String groupIcon;
	private String time;
	private boolean isEvaluation;
	private boolean isUnRead;

	/**
	 * A null argument sets nothing, which leaves the strings null and the flags false. A
	 * JSONException from a flag of the wrong type is caught by the outer handler, so any field
	 * read after it stays unset.
	 */
	public void parseData(JSONObject data) {
		try {
			if (data != null) {
				setId(data.has("id") ? data.getString("id") : "");
				setGroupOwner((data.has("groupOwner") ? data
						.getString("groupOwner") : ""));
				setGroupName(data.has("groupName") ? data.getString("groupName")
						: "");
				String groupIconJobStr = data.has("groupIcon") ? data
						.getString("groupIcon") : "";
				// groupIcon holds a JSON object stored as a string, and the avatar URL is read
				// from inside it. If url is absent or the string is malformed, the icon is
				// skipped and the later fields are still read.
				if (!TextUtils.isEmpty(groupIconJobStr)) {
					try {
						JSONObject groupIconJob = new JSONObject(groupIconJobStr);
						String url = groupIconJob.getString("url");
						setGroupIcon(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String endTime = data.has("endTime") ? data
						.getString("endTime") : "";
				try {
					// Keeps characters 5 to 9; for a value shaped yyyy-MM-dd HH:mm that is the
					// MM-dd part. A value shorter than 10 characters, including the empty default,
					// throws here, and time becomes empty.
					endTime = endTime.substring(5, 10);
					setTime(endTime);
				} catch (Exception e) {
					setTime("");
				}
				// Missing flags default to true, which makes the row evaluable and marks it as
				// unread.
				setEvaluation(data.has("isEvaluation") ? data
						.getBoolean("isEvaluation") : true);
				setUnRead(data.has("isUnRead") ? data.getBoolean("isUnRead")
						: true);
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

	public String getGroupOwner() {
		return groupOwner;
	}

	public void setGroupOwner(String groupOwner) {
		this.groupOwner = groupOwner;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public boolean isEvaluation() {
		return isEvaluation;
	}

	public void setEvaluation(boolean isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	public boolean isUnRead() {
		return isUnRead;
	}

	public void setUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}

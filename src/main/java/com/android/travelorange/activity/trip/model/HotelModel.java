/*
 * Holds a hotel entry made of a name, a description and an image list, and tracks whether it is
 * complete. The image list always carries a trailing "-1" entry after deleteAllData and after
 * parseData reads images, and toJson drops the last element on that assumption. Only the hotel
 * name is required: setHotelName re-runs checkIsOk, so the isOk flag follows every name change.
 */
package com.android.travelorange.activity.trip.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelModel {
	private boolean isOk = false;
	private String errMsg;
	private String hotelName;
	private List<String> hotelImages = new ArrayList<String>();
	private String desc;

	/**
	 * Resets the entry to a blank state whose image list holds only "-1"; setHotelName("") also
	 * marks the entry not ok.
	 */
	public void deleteAllData(){
		setDesc("");
		getHotelImages().clear();
		getHotelImages().add("-1");
		setHotelName("");
	}
	
	public void parseData(JSONObject data) {
		if (data != null) {
			try {
				setHotelName(data.has("hotelName") ? data.getString("hotelName") : "");
				setDesc(data.has("desc") ? data.getString("desc") : "");
				JSONObject hotelImagesJob = data.has("hotelImages") ? data.getJSONObject("hotelImages") : null;
				if (hotelImagesJob != null) {
					// Keys are ignored on read; only the values are kept as image strings, in the
					// order the JSONObject iterates them.
					Iterator<String> keys = hotelImagesJob.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						getHotelImages().add(hotelImagesJob.getString(key));
					}
					// Appended only when hotelImages was present, and the list is not cleared
					// first.
					getHotelImages().add("-1");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			checkIsOk();
		}
	}

	public JSONObject toJson() {
		JSONObject job = new JSONObject();
		try {
			job.put("hotelName", getHotelName());
			JSONObject hotelImagesJob = new JSONObject();
			for (int i = 0; i < hotelImages.size(); i++) {
				// Skips the final index. For example, ["a.jpg","b.jpg","-1"] becomes
				// {"a.jpg":"a.jpg","b.jpg":"b.jpg"}, with each image used as both key and value.
				if (i != hotelImages.size() - 1) {
					hotelImagesJob.put(hotelImages.get(i), hotelImages.get(i));
				}
			}
			job.put("hotelImages", hotelImagesJob);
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

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
		// Revalidates on every name change, so isOk and errMsg stay current.
		checkIsOk();
	}

	public List<String> getHotelImages() {
		return hotelImages;
	}

	public void setHotelImages(List<String> hotelImages) {
		this.hotelImages = hotelImages;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void checkIsOk() {
		if (TextUtils.isEmpty(getHotelName())) {
			setOk(false);
			setErrMsg("酒店名字");
		} else {
			setOk(true);
			setErrMsg("全部填写");
		}
	}
}

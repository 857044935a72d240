/*
 * Holds one notice parsed from a server JSON object and is Serializable so it can travel as an
 * Intent extra. parseData fills the fields in two separate try blocks. A malformed picture list
 * therefore does not lose the text fields, and the reverse also holds.
 */
package com.android.travelorange.activity.news;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知信息
 * @ClassName: NoticeEntity 
 */
public class NoticeEntity implements Serializable{
	private String id;
	private String groupId;
	private String noticeType;
	private String noticeContent;			//内容
	private String noticePics;
	private String readNum;
	private String publishTime;
	private String createTime;
	private boolean isUnread;
	/**
	 * Starts empty and is replaced only when noticePics is a non-empty string that parses as a
	 * JSON array, so callers get an empty list rather than null when there are no pictures.
	 */
	private List<String> picList = new ArrayList<String>();
	
	
	public void parseData(JSONObject noticeJob){
		if(noticeJob != null){
			try {
				// Absent keys become empty strings and isUnread defaults to false. If a present
				// value cannot be converted, the throw skips the remaining setters in this block,
				// leaving those fields as they were.
				setId(noticeJob.has("id") ? noticeJob.getString("id"): "");
				setGroupId(noticeJob.has("groupId") ? noticeJob.getString("groupId"): "");
				setNoticeType(noticeJob.has("noticeType") ? noticeJob.getString("noticeType"): "");
				setNoticeContent(noticeJob.has("noticeContent") ? noticeJob.getString("noticeContent"): "");
				setReadNum(noticeJob.has("readNum") ? noticeJob.getString("readNum"): "");
				setPublishTime(noticeJob.has("publishTime") ? noticeJob.getString("publishTime"): "");
				setCreateTime(noticeJob.has("createTime") ? noticeJob.getString("createTime"): "");
				setUnread(noticeJob.has("isUnread") ? noticeJob.getBoolean("isUnread"): false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				setNoticePics(noticeJob.has("noticePics") ? noticeJob.getString("noticePics"): "");
				if(!TextUtils.isEmpty(getNoticePics())){
					// noticePics is itself a JSON array encoded in a string; ["a.jpg","b.jpg"]
					// gives picList [a.jpg, b.jpg].
					JSONArray picArr = new JSONArray(getNoticePics());
					List<String> pics = new ArrayList<String>();
					if(picArr.length()>0){
						for(int i=0; i<picArr.length(); i++){
							pics.add(picArr.getString(i));
						}
					}
					// A parse error before this line keeps the previous picList.
					setPicList(pics);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getNoticeType() {
		return noticeType;
	}
	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}
	public String getNoticeContent() {
		return noticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
	public String getNoticePics() {
		return noticePics;
	}
	public void setNoticePics(String noticePics) {
		this.noticePics = noticePics;
	}
	public String getReadNum() {
		return readNum;
	}
	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public boolean isUnread() {
		return isUnread;
	}
	public void setUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}
	public List<String> getPicList() {
		return picList;
	}
	public void setPicList(List<String> picList) {
		this.picList = picList;
	}
}

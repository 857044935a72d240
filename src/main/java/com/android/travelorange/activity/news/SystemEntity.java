/*
 * Holds one message record, filled from a JSON object by parseData and read back through getters
 * by the message list adapter.
 */
package com.android.travelorange.activity.news;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemEntity {
	//消息内容
	private String messageContent;
	//消息网络地址
	private String messageWeb;
	//对谁级别发的消息
	private String messageOwner;
	//消息发送时间
	private String messageTime;

	/**
	 * 解析json并填充当前实体类
	 * @param dataJob
	 */
	public void parseData(JSONObject dataJob) {
		
		// A null object leaves all four fields null, and a missing key becomes an empty string
		// instead of throwing. If a JSONException occurs, parsing stops at that field, so the
		// fields set before it keep their new values and the rest keep their old ones.
		try {
			if (dataJob != null) {
				setMessageContent( dataJob.has("messageContent") ? dataJob.getString("messageContent") : "" );
				setMessageWeb( dataJob.has("messageWeb") ? dataJob.getString("messageWeb") : "" );
				setMessageOwner( dataJob.has("messageOwner") ? dataJob.getString("messageOwner") : "" );
				setMessageTime( dataJob.has("messageTime") ? dataJob.getString("messageTime") : "" );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageWeb() {
		return messageWeb;
	}

	public void setMessageWeb(String messageWeb) {
		this.messageWeb = messageWeb;
	}

	public String getMessageOwner() {
		return messageOwner;
	}

	public void setMessageOwner(String messageOwner) {
		this.messageOwner = messageOwner;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

}

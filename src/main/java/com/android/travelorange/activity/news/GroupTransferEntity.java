/*
 * Turns a group-transfer message's JSON into display text and a time. Absent keys become empty
 * strings. For nickName A, groupName G and nickNameNew B the content reads 导游：A将团：G转让给了导游：B, and
 * the time is transferTime as given.
 */
package com.android.travelorange.activity.news;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTransferEntity {
	private String messageContent;
	private String messageTime;
	
	public void parseData(JSONObject data){
		try {
			if(data == null){
				return;
			}
			String groupName = "";
			String nickNameNew = "";
			String nickName = "";
			String transferTime = "";

			if(data.has("groupName")){
				groupName =data.getString("groupName");
			}
			if(data.has("nickNameNew")){
				nickNameNew =data.getString("nickNameNew");
			}
			if(data.has("nickName")){
				nickName =data.getString("nickName");
			}
			if(data.has("transferTime")){
				transferTime =data.getString("transferTime");
			}
			String content = "导游："+nickName+"将团："+groupName+"转让给了导游："+nickNameNew;
			setMessageContent(content);
			setMessageTime(transferTime);
			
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
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	
	
	
}

/*
 * Shows a group's name and round-cornered icon on given views. It looks the group id up first in a
 * static in-memory map, then in the local database, then on the server. A server reply is saved to
 * both the database and the map, so later calls for that id are served locally. List rows recycle
 * views, so each view's most recently requested id is remembered, and a late reply fills only
 * views still asking for that id.
 */
package com.android.travelorange.activity.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.db.GroupInfoDBEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.garrivo.net.ServerApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoUtils{

	private static GroupInfoUtils instance;
	/**
	 * Rebuilt together with the instance if either is null; the default group avatar shows while
	 * loading, for an empty uri and on failure.
	 */
	private static DisplayImageOptions options;
	/**
	 * Static cache of group id to record, shared by every caller and not cleared here.
	 */
	private static Map<String, GroupInfoDBEntity> mapForGroupInfo = new HashMap<String, GroupInfoDBEntity>();
	/**
	 * The group id last requested for each view, so a late server reply only fills a view still showing that group.
	 */
	private static Map<Object, String> latestGroupIds = new WeakHashMap<Object, String>();
	
	public static GroupInfoUtils getInstance() {
		if (instance == null || options == null) {
			instance = new GroupInfoUtils();
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.showImageOnLoading(R.drawable.default_avator_group)
					.showImageForEmptyUri(R.drawable.default_avator_group)
					.showImageOnFail(R.drawable.default_avator_group)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10))
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return instance;
	}
	

	/**
	 * 设置显示名称和头像
	 * @param groupId 群组id， 通过该群组id区分
	 * @param tv
	 * @param img
	 */
	public void setGroupInfo(Context context, String groupId, TextView tv, ImageView img){
		// With no view to fill, the method returns. With no id to look up, the views are cleared.
		if(tv == null && img == null){
			return;
		}
		// Recorded before any lookup, so even a call with an empty id replaces an earlier pending
		// id for the same view and keeps that reply off it.
		if(tv != null){
			latestGroupIds.put(tv, groupId);
		}
		if(img != null){
			latestGroupIds.put(img, groupId);
		}
		if(TextUtils.isEmpty(groupId)){
			if(tv != null){
				tv.setText("");
			}
			if(img != null){
				// A null uri makes the loader show the empty-uri default avatar from the options.
				ImageLoader.getInstance().displayImage(null, img, options);
			}
			return;
		}
		if(mapForGroupInfo.containsKey(groupId)){
			if(tv != null){
				tv.setText(mapForGroupInfo.get(groupId).getGroupName());
			}
			if(img != null){
				ImageLoader.getInstance().displayImage(mapForGroupInfo.get(groupId).getGroupIcon(), img, options);
			}
		}else{
			// Reached only on a memory miss; a database hit is copied into the map so the next
			// call skips the database.
			DbUtils db = DbUtils.create(context);
			try {
				GroupInfoDBEntity entity = 
						db.findFirst(Selector.from(GroupInfoDBEntity.class)
						.where("groupId", "=", groupId));
				if(entity != null){
					if(tv != null){
						tv.setText(entity.getGroupName());
					}
					if(img != null){
						ImageLoader.getInstance().displayImage(entity.getGroupIcon(), img, options);
					}
					mapForGroupInfo.put(groupId, entity);
				}else{
					// Neither local source has the group, so the views are filled later, if at
					// all, by the server reply.
					getGroupInfoFromServer(context, groupId, tv, img);
				}
			} catch (DbException e) {
				// A database error is only logged: the views keep their previous content and no
				// server request is made.
				e.printStackTrace();
			}
		}
		
	}
	

	/**
	 * 获取群组的信息
	 * @param groupId
	 */
	private void getGroupInfoFromServer(final Context context, final String groupId, final TextView tv, final ImageView img) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server takes the ids as a JSON array in a string; for id g7 this sends ["g7"].
		String ids = "[\""+groupId+"\"]";
		params.add(new BasicNameValuePair("ids", ids));
		ServerApi.request("group/getGroupObjWithIds", params, new ServerApi.ServerApiHandler(){

			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob != null){
					try {
						// The reply is read as groups mapping the requested id to an object with
						// id, groupName and groupIcon; any missing key throws, and nothing is
						// saved or shown.
						JSONObject groupsJob = dataJob.getJSONObject("groups");
						JSONObject groupJob = groupsJob.getJSONObject(groupId);
						String id = groupJob.getString("id");
						String groupName = groupJob.getString("groupName");
						String groupIcon = groupJob.getString("groupIcon");
						
						DbUtils db = DbUtils.create(context);
						GroupInfoDBEntity entity = new GroupInfoDBEntity();
						entity.setGroupId(id);
						entity.setGroupName(groupName);
						entity.setGroupIcon(groupIcon);
						db.saveOrUpdate(entity);
						// The map key is the requested id, while the stored record carries the id
						// the server returned.
						mapForGroupInfo.put(groupId, entity);
						
						// For example, a recycled row asked for g1, then g2 before g1's reply
						// came. Its view now maps to g2, so g1 is cached but not shown there.
						if(tv != null && groupId.equals(latestGroupIds.get(tv))){
							tv.setText(groupName);
						}
						if(img != null && groupId.equals(latestGroupIds.get(img))){
							ImageLoader.getInstance().displayImage(groupIcon, img, options);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}
	
}

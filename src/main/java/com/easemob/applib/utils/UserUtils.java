/*
 * Fills an avatar ImageView and a name TextView for a user id. It looks the user up in the static
 * in-memory map first, then in the local friend table, and finally on the server. Whatever the
 * database or the server returns is put into the map, and the server reply is also saved as a row,
 * so later calls for the same id stop at an earlier level. The server reply arrives later, so
 * latestUserIds records which id each view was last asked to show. Only views still tagged with
 * the replied id get updated.
 */
package com.easemob.applib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.easemob.applib.db.FriendDBEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.garrivo.net.ServerApi;
import com.garrivo.net.ServerApi.ServerApiHandler;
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

/**
 * 用户相关Utils
 *
 */
public class UserUtils {
	
    private static UserUtils instance;
    /**
     * Shared image options: the default avatar while loading and for empty or failed URIs, memory
     * and disk caching, corners rounded with radius 10, and RGB_565 bitmaps.
     */
    private static DisplayImageOptions options;
    
    /**
     * Cache keyed by user id, filled by the database and server paths and never cleared here.
     */
    static public Map<String,FriendDBEntity> mapForFriendInfo=new HashMap<String, FriendDBEntity>();
    /**
     * The user id last asked for each view, so a late server reply only fills a view still showing that user.
     */
    private static Map<Object, String> latestUserIds = new WeakHashMap<Object, String>();
    
    /**
     * Builds the singleton and the image options lazily. If either is null, both are rebuilt.
     */
    public static UserUtils getInstance(){
    	if(instance==null||options==null){
    		instance=new UserUtils();
    		options=new DisplayImageOptions.Builder()
    				.resetViewBeforeLoading(true)//设置图片在加载前是否重置，定位  
    				.showImageOnLoading(R.drawable.default_avator)
    				.showImageForEmptyUri(R.drawable.default_avator)
    				.showImageOnFail(R.drawable.default_avator)
    				.cacheInMemory(true)
    				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
    				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角
    				.bitmapConfig(Bitmap.Config.RGB_565) // 不要过度使用 RGB_565会比默认节省一半内存。
    				.build(); // 创建配置过得DisplayImageOption对象
    	}
    	return instance;
    }
    
    /**
     * Does nothing when both views are null. Each non-null view is tagged with userId first; the
     * weak keys let discarded views drop out of latestUserIds. A non-empty mark name is shown in
     * place of the nickname.
     */
    public synchronized void setIconAndName(final Context context,final String userId,final ImageView imageView,final TextView textView) {
    	if(imageView!= null||textView!=null){
    		if(imageView!=null){
    			latestUserIds.put(imageView, userId);
    		}
    		if(textView!=null){
    			latestUserIds.put(textView, userId);
    		}
    		Log.d("123123123", "userId---" + userId+"头像的个数-----"+mapForFriendInfo.size());
    		FriendDBEntity mapEntity = mapForFriendInfo.get(userId);
    		if (mapEntity != null) {
    			// 显示头像
    			if (imageView != null) {
    				ImageLoader.getInstance().displayImage(mapEntity.getIcon(),
    						imageView, options);
    			}

    			if (textView != null) {
    				if(!TextUtils.isEmpty(mapEntity.getMarkName())){
    					textView.setText(mapEntity.getMarkName());//显示备注名称
    				}else{
    					textView.setText(mapEntity.getNickName());
    				}
    			}
    		} else {
    			try {
    				DbUtils db=DbUtils.create(context);
    				// Takes the first friend row whose userId equals the requested id. A null
    				// result hands the lookup to the server.
    				final FriendDBEntity dbEntity=db.findFirst(Selector.from(FriendDBEntity.class).where("userId","=", userId));
    				if (dbEntity!= null) {
    					// 显示头像
    					if (imageView != null) {
    						ImageLoader.getInstance().displayImage(
    								dbEntity.getIcon(), imageView, options);
    					}

    					if (textView != null) {
    	    				if(!TextUtils.isEmpty(dbEntity.getMarkName())){
    	    					textView.setText(dbEntity.getMarkName());//显示备注名称
    	    				}else{
    	    					textView.setText(dbEntity.getNickName());
    	    				}
    					}
    					// 缓存用户信息
    					mapForFriendInfo.put(dbEntity.getUserId(), dbEntity);
    				}else{
    					getClientObjWithClientId(context, userId, imageView, textView);
    				}
    				
    			} catch (DbException e) {
    				e.printStackTrace();
    			}
    			
    		}
    	}
    }

    private void getClientObjWithClientId(final Context context,
			final String userId,final ImageView imageView, final TextView textView) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The ids are sent as a bracketed list holding this single id, so id 42 becomes [42].
		String value="["+userId+"]";
		params.add(new BasicNameValuePair("userIds", value));
		
		ServerApi.request("client/getUserObjWithUserIds", params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				if(dataJob != null){
					try {
						// The reply must hold userObjArr keyed by the requested id. A missing key
						// throws JSONException, which is logged and leaves the views unchanged.
						JSONObject userObjArr = dataJob.getJSONObject("userObjArr");
						JSONObject userIdJob = userObjArr.getJSONObject(userId);
						FriendDBEntity dbEntity = new FriendDBEntity();
						dbEntity.setUserId(userIdJob.getString("userId"));
						String iconStr = userIdJob.getString("icon");
						// icon is itself a JSON string carrying url. An empty value or the literal
						// text null leaves the entity with no icon.
						if(!TextUtils.isEmpty(iconStr)&&!"null".equals(iconStr)){
							JSONObject iconJob = new JSONObject(iconStr);
							String url = iconJob.getString("url");
							dbEntity.setIcon(url);
						}
						dbEntity.setNickName(userIdJob.getString("nickName"));
						DbUtils db=DbUtils.create(context);
						db.save(dbEntity);
						mapForFriendInfo.put(dbEntity.getUserId(), dbEntity);
						
						// Only the nickname is set, since the reply carries no mark name. A view
						// now tagged with another id, such as a reused list row, is left alone.
						if(textView!=null&&userId.equals(latestUserIds.get(textView))){
								textView.setText(dbEntity.getNickName());
						}
						if(imageView!=null&&userId.equals(latestUserIds.get(imageView))){
							ImageLoader.getInstance().displayImage(
									dbEntity.getIcon(), imageView, options);
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("123123123", userId);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			// A failed request is ignored: nothing is cached and the views keep their current
			// content.
			@Override
			public void handleFailed(String errMessage) {
			}
		});
	}
}

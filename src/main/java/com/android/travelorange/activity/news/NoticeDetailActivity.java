/*
 * Shows one notice or reminder passed in as the serializable extra "notice": a title by type,
 * group name and icon, content, time and any attached pictures. An unread notice is marked read on
 * the server when the screen opens. Leaving by the back button or the back view then returns
 * RESULT_OK with readStatus, which tells the caller whether that request succeeded.
 */
package com.android.travelorange.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.net.ServerApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 提醒、通知详情
 *
 */
public class NoticeDetailActivity extends BaseActivity {
	/**
	 * noticeType values after parsing; any other value leaves the title empty and the read toast
	 * without a suffix.
	 */
	private static final int NOTICE = 0;// 通知
	private static final int ALERT = 1;// 提醒
	private int noticeType;
	private String noticeId;
	
	@ViewInject(R.id.notice_detial_title)
	private TextView notice_detial_title;
	@ViewInject(R.id.notice_detail_icon)
	private ImageView notice_detail_icon;
	@ViewInject(R.id.notice_detail_status)
	private TextView notice_detail_status;
	@ViewInject(R.id.notice_detail_name)
	private TextView notice_detail_name;
	@ViewInject(R.id.notice_detail_content)
	private TextView notice_detail_content;
	@ViewInject(R.id.notice_detail_time)
	private TextView notice_detail_time;
	@ViewInject(R.id.notice_detail_icon_container)
	private LinearLayout notice_detail_icon_container;
	
	private boolean isReadSuccess;
	private NoticeEntity entity;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_notice_detail);
		ViewUtils.inject(this);
		
		entity = (NoticeEntity) getIntent().getSerializableExtra("notice");
		if(entity != null){
			try {
				// A missing entity or unparsable type keeps noticeType at its default 0, so the
				// screen is treated as a notice.
				noticeType = Integer.valueOf(entity.getNoticeType());
			} catch (Exception e) {
			}
			noticeId = entity.getId();
		}
		String title = "";
		switch (noticeType) {
			case NOTICE:
				title = "通知详情";
				break;
			case ALERT:
				title = "提醒详情";
				break;
		}
		notice_detial_title.setText(title);
		
		// Sent only for notices that arrived unread; initContent runs straight after without
		// waiting for the reply.
		if(entity != null && entity.isUnread()){
			readNotice(noticeId);
		}
		initContent();
	}
	
	/**
	 * 设置为已读
	 */
	private void readNotice(final String noticeId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("noticeId", noticeId));
		ServerApi.request("notice/readNotice", params, new ServerApi.ServerApiHandler(){
			@Override
			public void handleSuccess(JSONObject dataJob) {
				String toastContent = "已阅读";
				switch (noticeType) {
					case NOTICE:
						toastContent = toastContent+"该条通知";
						break;
					case ALERT:
						toastContent = toastContent+"该条提醒";
						break;
				}
				// This stays false until the reply arrives, so leaving earlier reports readStatus
				// false even if the server then succeeds.
				isReadSuccess = true;
				Toast.makeText(NoticeDetailActivity.this, toastContent, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void handleFailed(String errMessage) {
				isReadSuccess = false;
				Toast.makeText(NoticeDetailActivity.this, errMessage, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	
	@OnClick(R.id.back)
	private void backClick(View view) {
		// entity.isUnread is not changed in this activity, so this tests the status at opening;
		// onBackPressed builds the same result so both ways out report it.
		if(entity != null && entity.isUnread()){
			Intent intent = new Intent();
			intent.putExtra("readStatus", isReadSuccess);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * 填充数据
	 */
	private void initContent(){
		if(entity != null){
			GroupInfoUtils.getInstance().setGroupInfo(this, entity.getGroupId(), notice_detail_name, notice_detail_icon);
			notice_detail_content.setText(entity.getNoticeContent());
			
			// Same fallback as the list, but the time is shown as received, without month-day
			// formatting.
			if("0000-00-00 00:00:00".equals(entity.getPublishTime())){
				notice_detail_time.setText(entity.getCreateTime());
			}else{
				notice_detail_time.setText(entity.getPublishTime());
			}
			
			if(entity.getPicList() != null && entity.getPicList().size()>0){
				for(int i = 0; i<entity.getPicList().size(); i++){
					// Adds one full-width image view per picture URL, each 15 pixels below the
					// previous, in list order.
					ImageView img = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 15;
					img.setLayoutParams(params);
					
					notice_detail_icon_container.addView(img);
					
					ImageLoader.getInstance().displayImage(entity.getPicList().get(i), img);
				}
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		if(entity != null && entity.isUnread()){
			Intent intent = new Intent();
			intent.putExtra("readStatus", isReadSuccess);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}
}

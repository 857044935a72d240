/*
 * Shows a paged, pull-to-refresh list of notices or alerts, chosen by the "noticeType" intent
 * extra, fetched from the "notice/getNotices" endpoint ten records at a time. onCreate injects
 * views, sets the title, wires the list and loads the first page. Both refresh and load-more go
 * through getNoticeData, which keeps pageIndex and the shared list in step with each server
 * response. Tapping an unread item opens the detail screen for a result and remembers its
 * position, so onActivityResult can mark that entry read and redraw.
 */
package com.android.travelorange.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.net.ServerApi;
import com.garrivo.widgets.pullableview.PullToRefreshLayout;
import com.garrivo.widgets.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public final static int NOTICE = 0;  // 通知
	public final static int ALERT = 1;  // 提醒
	public final static String PUBLISHTIME_NO = "0000-00-00 00:00:00";  // 发布时间未指定
	
	
	private PullableListView notice_list_view;
	private PullToRefreshLayout notice_refresh_layout;
	@ViewInject(R.id.notice_list_nodata_container)  // 空布局
	private RelativeLayout notice_list_nodata_container;
	@ViewInject(R.id.nodata_content)  // 空布局内容
	private TextView nodata_content;
	@ViewInject(R.id.notice_list_title)  // 标题
	private TextView notice_list_title;
	
	/**
	 * Defaults to NOTICE when the launching intent carries no "noticeType" extra, and is sent to
	 * the server with every page request.
	 */
	private int noticeType = NOTICE;
	
	private NoticeAdapter adapter;
	/**
	 * The adapter is given this same list, so any change to it must be followed by
	 * notifyDataSetChanged before the rows update.
	 */
	private List<NoticeEntity> list = new ArrayList<NoticeEntity>();
	private int pageIndex = 0;  // 记录当前页索引
	private static final int pageSize = 10;  // 当前页记录数
	private static final int REQUEST_READ = 100;  // 请求已读通知
	/**
	 * Set only for unread items, just before the detail screen is started for a result, and read
	 * back in onActivityResult.
	 */
	private int toReadPosition;  // 待设置为已读通知在通知列表中的索引位置
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		
		/* 获取通知类型 */
		noticeType = getIntent().getIntExtra("noticeType", NOTICE);
		
		// Must run after setContentView, because it resolves the @ViewInject fields from the
		// inflated layout, and the title view is used right after.
		ViewUtils.inject(this);
		
		/* 设置标题 */
		String title = "";
		// Any type other than NOTICE or ALERT leaves the title empty.
		switch (noticeType) {
		case NOTICE:
			title = "通知列表";
			break;
		case ALERT:
			title = "提醒列表";
			break;
		}
		notice_list_title.setText(title);
		
		/* 初始化列表视图 */
		initListView();
		
		/* 获取通知/提醒数据 */
		getNoticeData(0);
	}
	
	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		
		/* 获取通知列表容器 & 通知列表视图 */
		notice_refresh_layout = (PullToRefreshLayout) findViewById(R.id.notice_refresh_layout);
		notice_list_view = (PullableListView) findViewById(R.id.notice_list_view);
		
		/* 初始化适配器 */
		adapter = new NoticeAdapter(this, list);
		notice_list_view.setAdapter(adapter);
		notice_list_view.setOnItemClickListener(this);
		
		/* 设置刷新监听器 */
		notice_refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getNoticeData(0);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getNoticeData(1);
			}
		});
	}
	
	/**
	 * 获取通知/提醒数据
	 * @param type 刷新类型（0：刷新，1：加载更多）
	 */
	private void getNoticeData(int type) {
		
		int startIndex = 0;
		// A refresh resets to page 0, while a load-more advances first. For example, going from
		// page 1 to 2 gives startIndex 2 * 10 = 20, which requests records 20 to 29.
		if (type == 0) {
			pageIndex = 0;
		} else {
			pageIndex++;
		}
		startIndex = pageIndex * pageSize;
		
		/* 请求参数 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("noticeType", new StringBuilder(String.valueOf(noticeType)).toString()));
		params.add(new BasicNameValuePair("startIndex", new StringBuilder(String.valueOf(startIndex)).toString()));
		params.add(new BasicNameValuePair("num", new StringBuilder(String.valueOf(pageSize)).toString()));
		
		/* 请求API */
		ServerApi.request("notice/getNotices", params, new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				
				/* 清空集合 */
				if (type == 0) {
					// Cleared only on a refresh and only once the response arrives, so the old
					// rows stay visible while loading; load-more appends instead.
					list.clear();
				}
				
				/* 解析通知/提醒数据 */
				try {
					JSONArray noticesArr = dataJob.getJSONArray("notices");
					for (int i = 0; i < noticesArr.length(); i++) {
						JSONObject noticeJob = noticesArr.getJSONObject(i);
						NoticeEntity entity = new NoticeEntity();
						entity.parseData(noticeJob);
						list.add(entity);
					}
					// On load-more, an empty page only gets a toast and pageIndex stays advanced.
					if (type == 1 && noticesArr.length() == 0) {
						Toast.makeText(NoticeListActivity.this, "没有更多！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/* 刷新完成 */
				notice_refresh_layout.refreshFinish(0);
				
				/* 刷新数据 */
				adapter.notifyDataSetChanged();
				
				/* 显示数据空提示 */
				if (type == 0) {
					// Empty-state switching happens only on refresh, so a load-more never hides
					// the list.
					if (list.size() == 0) {  // 暂无通知
						notice_refresh_layout.setVisibility(View.GONE);
						notice_list_nodata_container.setVisibility(View.VISIBLE);
						nodata_content.setText("没有新消息！");
					} else {  // 显示通知列表
						notice_refresh_layout.setVisibility(View.VISIBLE);
						notice_list_nodata_container.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void handleFailed(String errMessage) {
				
				/* 刷新出错 */
				notice_refresh_layout.refreshFinish(1);
				// Undoes the increment made in getNoticeData, so the next load-more asks for the
				// same page again.
				if (type == 1) {
					pageIndex--;
				}
				
				Toast.makeText(NoticeListActivity.this, errMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 返回
	 * @param v
	 */
	@OnClick(R.id.back_btn)
	private void backClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		/* 显示通知详情 */
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		// This putExtra overload takes a Serializable or Parcelable value, so NoticeEntity must be
		// one of them.
		intent.putExtra("notice", list.get(position));
		// Only unread items are opened for a result, since only they can change state when the
		// detail screen returns.
		if (list.get(position).isUnread()) {  // 未读通知
			toReadPosition = position;
			startActivityForResult(intent, REQUEST_READ);
		} else {
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, such as backing out without one, leaves the list
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_READ:  // 阅读通知
				// The entry is marked read only when the detail screen returns readStatus true,
				// but the redraw happens either way.
				if (data.getBooleanExtra("readStatus", false)) list.get(toReadPosition).setUnread(false);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

}

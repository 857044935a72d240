/*
 * Lists notices from notice/getNotices (noticeType 0) in a pull-to-refresh list, ten per request,
 * and opens a detail screen for a tapped notice. initView builds the adapter over the shared list,
 * registers this fragment as the item-click listener, and loads the first page. Unread notices are
 * opened with request code 100 and their position is kept in toReadPosition. onActivityResult then
 * clears the unread mark on that same row when the detail screen reports readStatus true.
 */
package com.android.travelorange.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.R;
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

public class NoticeFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View fragLayout;
	private PullToRefreshLayout notice_refresh_layout;
	private PullableListView notice_list_view;
	private RelativeLayout frag_notice_list_nodata_container;
	private TextView nodata_content;
	/**
	 * Shared by the adapter and the click handlers; getNoticeData clears it on refresh and appends
	 * to it on load-more.
	 */
	private List<NoticeEntity> list = new ArrayList<NoticeEntity>();
	
	private int pageIndex = 0;
	private final static int pageSize = 10; //每页大小
	
	private NoticeAdapter adapter;
	
	public final static int NOTICE = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragLayout = inflater.inflate(R.layout.frag_notice,container,false);
		initView();
		return fragLayout;
	} 

	private void initView() {
		notice_refresh_layout = (PullToRefreshLayout) fragLayout.findViewById(R.id.notice_refresh_layout);
		notice_list_view = (PullableListView) fragLayout.findViewById(R.id.notice_list_view);
		frag_notice_list_nodata_container = (RelativeLayout) fragLayout.findViewById(R.id.frag_notice_list_nodata_container);
		nodata_content = (TextView) fragLayout.findViewById(R.id.nodata_content);
		adapter = new NoticeAdapter(getActivity(), list);
		notice_list_view.setAdapter(adapter);
		notice_list_view.setOnItemClickListener(this);
		notice_refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The refresh layout is told to finish only inside the request callbacks, once the
				// server has answered.
				getNoticeData(0);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getNoticeData(1);
			}
		});
		getNoticeData(0);
	}
	
	/**
	 * Type 0 sets pageIndex to 0; otherwise pageIndex is incremented. With pageSize 10, the first
	 * load-more after a refresh sends startIndex 10 and num 10.
	 */
	private void getNoticeData(final int type){
		if(type == 0){
			pageIndex = 0;
		}else{
			pageIndex++;
		}
		final int startIndex = pageIndex*pageSize;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("noticeType", "0"));
		params.add(new BasicNameValuePair("startIndex", startIndex+""));
		params.add(new BasicNameValuePair("num", pageSize+""));
		ServerApi.request(getActivity(), "notice/getNotices", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleSuccess(JSONObject dataJob) {
				// Clearing waits for the response, so a refresh that fails keeps the old rows.
				if(type == 0){
					list.clear();
				}
				try {
					JSONArray noticesArr = dataJob.getJSONArray("notices");
					for(int i = 0;i < noticesArr.length();i++){
						JSONObject noticeJob = noticesArr.getJSONObject(i);
						NoticeEntity entity = new NoticeEntity();
						entity.parseData(noticeJob);
						list.add(entity);
					}
					// An empty load-more page only shows a toast; pageIndex keeps its increment
					// here.
					if(type == 1 && noticesArr.length() == 0){
						Toast.makeText(getActivity(), "没有更多！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notice_refresh_layout.refreshFinish(0);
				adapter.notifyDataSetChanged();
				// Only a refresh decides between showing the list and showing the empty-state
				// container.
				if(type == 0){
					if(list.size() == 0){
						notice_refresh_layout.setVisibility(View.GONE);
						frag_notice_list_nodata_container.setVisibility(View.VISIBLE);
						nodata_content.setText("没有新通知！");
					}else{
						notice_refresh_layout.setVisibility(View.VISIBLE);
						frag_notice_list_nodata_container.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void handleFailed(String errMessage) {
				// A failed load-more steps pageIndex back so the next attempt repeats the same
				// page; the guard keeps the counter at zero or above.
				if(type == 1 && pageIndex > 0){
					pageIndex--;
				}
				notice_refresh_layout.refreshFinish(1);
				Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
		intent.putExtra("notice", list.get(position));
		// Only unread notices need a result back; for read ones toReadPosition is reset to 0 and
		// the activity is started without a request code.
		if(list.get(position).isUnread()){
			toReadPosition = position;
			startActivityForResult(intent, 100);
		}else{
			toReadPosition = 0;
			startActivity(intent);
		}
	}
	
	/**
	 * Row index of the last unread notice that was opened; read only by onActivityResult.
	 */
	private int toReadPosition = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold: a RESULT_OK result, request code 100 matching
		// onItemClick, and a true readStatus extra, which defaults to false when absent.
		if(resultCode == Activity.RESULT_OK && requestCode == 100 && data.getBooleanExtra("readStatus", false)){
			list.get(toReadPosition).setUnread(false);
			adapter.notifyDataSetChanged();
		}
	}
	
	
}

/*
 * Shows a paged list of group-apply messages fetched from the server with pull-to-refresh and
 * load-more. getApplyData(0) resets to the first page and replaces the list, and getApplyData(1)
 * appends the next page. currentPage is advanced before each request and stepped back when a
 * load-more fails or returns nothing, so the next attempt asks for the same page. The adapter
 * shares the applys list and is told to redraw after each successful parse.
 */
package com.android.travelorange.activity.news;

import android.os.Bundle;
import android.view.View;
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

public class GroupApplyActivity extends BaseActivity {

	private static final int PAGE_SIZE = 10;
	
	private PullToRefreshLayout apply_refresh_layout;
	private PullableListView apply_list_view;
	
	@ViewInject(R.id.group_apply_nodata_container)
	private RelativeLayout group_apply_nodata_container;
	@ViewInject(R.id.nodata_content)
	private TextView nodata_content;
	
	private GroupApplyAdapter adapter;
	/**
	 * Zero-based page index; the request offset is currentPage * PAGE_SIZE.
	 */
	private int currentPage = 0;
	private List<GroupApplyEntity> applys = new ArrayList<GroupApplyEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_apply);
        ViewUtils.inject(this);
        initListView();
	}
	/*
	 * 返回
	 */
	@OnClick(R.id.mnweb_title_back_btn)
	private void clickBack(View view){
		finish();
	}
	/*
	 * 初始化列表数据
	 */
	private void initListView(){
		apply_refresh_layout = (PullToRefreshLayout) findViewById(R.id.apply_refresh_layout);
		apply_list_view = (PullableListView) findViewById(R.id.apply_list_view);
		adapter = new GroupApplyAdapter(this, applys);
		apply_list_view.setAdapter(adapter);
		// The first page loads as soon as the list is set up, before the refresh listener is
		// attached.
		getApplyData(0);
		apply_refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getApplyData(0);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getApplyData(1);
			}
		});
	}
	
	/*
	 * type: 0 刷新  1 加载更多
	 */
	private void getApplyData(final int type){
		// After a refresh at page 0, two load-mores request startIndex 10 and then 20, each with
		// num 10.
		if(type == 0){
			currentPage = 0;
		}else {
			currentPage++;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex",currentPage*PAGE_SIZE+""));
		params.add(new BasicNameValuePair("num", PAGE_SIZE+""));
		ServerApi.request("message/getApplyMessage", params, new ServerApi.ServerApiHandler(){
			@Override
			public void handleSuccess(JSONObject dataJob) {
				// 0 成功
				apply_refresh_layout.refreshFinish(0);
				// The refresh/load indicator is finished before the null check, so it stops even
				// when no data comes back.
				if(dataJob!=null){
					try {
						if(type == 0){
							// The list is cleared only once a refresh succeeds, so on failure the
							// old items stay on screen.
							applys.clear();
						}
						JSONArray messages = dataJob.getJSONArray("messages");
						for(int i=0;i<messages.length();i++){
							GroupApplyEntity entity = new GroupApplyEntity();
							entity.parseData(messages.getJSONObject(i));
							applys.add(entity);
						}
						adapter.notifyDataSetChanged();
						// The empty-state view is decided only on refresh; an empty load-more
						// leaves the list as it was.
						if(type == 0){
							if(applys.size()==0){
								apply_refresh_layout.setVisibility(View.GONE);
								group_apply_nodata_container.setVisibility(View.VISIBLE);
								nodata_content.setText("没有团申请数据！");
							}else {
								apply_refresh_layout.setVisibility(View.VISIBLE);
								group_apply_nodata_container.setVisibility(View.GONE);
							}
						}else if(messages.length() == 0){
							// Steps back so the next load-more asks for the same offset. With page
							// 1 empty, currentPage returns to 0 and the next request again uses
							// startIndex 10.
							currentPage--;
							Toast.makeText(GroupApplyActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void handleFailed(String errMessage) {
				// 1 失败
				apply_refresh_layout.refreshFinish(1);
				// Only load-more advanced the page, so only it is rolled back; a refresh already
				// reset it to 0.
				if(type == 1){
					currentPage--;
				}
				Toast.makeText(GroupApplyActivity.this, errMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

/*
 * Shows one of two paged, pull-to-refresh message lists on a single screen: system messages when
 * the "listType" extra is 0, and transfer messages when it is 1. Each kind has its own loader and
 * backing list. Both kinds share currentPage, the progress dialog, the refresh layout and the one
 * adapter, which picks its list from listType on every call. onCreate must inject views and build
 * the adapter before the first load, because the callbacks write to those views.
 */
package com.android.travelorange.activity.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.android.travelorange.utils.DateUtils;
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

public class SystemListActivity extends BaseActivity {
	
	private PullableListView system_list_view;
	private PullToRefreshLayout system_refresh_layout;
	@ViewInject(R.id.system_list_nodata_container)  // 空布局
	private RelativeLayout system_list_nodata_container;
	@ViewInject(R.id.nodata_content)  // 空布局内容
	private TextView nodata_content;
	@ViewInject(R.id.system_list_title)  // 标题
	private TextView system_list_title;
	
	/**
	 * Read once in onCreate and not changed after, so only one of the two lists is filled in a
	 * given instance; the adapter and the refresh listener both branch on it.
	 */
	private int listType = 0;  // 列表类型
	
	private MyAdapter adapter;
	private List<SystemEntity> listForSystem = new ArrayList<SystemEntity>();  // 系统消息列表
	private List<GroupTransferEntity> listForGroupTransfer = new ArrayList<GroupTransferEntity>();  // 转让消息列表
	/**
	 * Shared by both loaders, which stays consistent because listType lets only one of them run
	 * per instance.
	 */
	private int currentPage = 0;  // 记录当前页索引
	private static final int PAGE_SIZE = 10;  // 当前页记录数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_list);
		
		// Runs before initListView and the first load, so the title and empty-state views exist
		// when they are set.
		ViewUtils.inject(this);
		
		listType = getIntent().getIntExtra("listType", 0);
		
		/* 初始化列表视图 */
		initListView();

		/* 设置标题 */
		if (listType == 0) {
			// The title is set and a load started only for types 0 and 1; any other value leaves
			// the screen as inflated, with no request.
			system_list_title.setText("系统消息");
			
			/* 获取系统消息数据 */
			getSystemMessage(0);
		} else if (listType == 1) {
			system_list_title.setText("团主转让");
			
			/* 获取团转让消息数据 */
			getGroupTransferMessage(0);
		}
	}

	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		
		/* 获取列表容器 & 列表视图 */
		system_refresh_layout = (PullToRefreshLayout) findViewById(R.id.system_refresh_layout);
		system_list_view = (PullableListView) findViewById(R.id.system_list_view);
		
		/* 初始化适配器 */
		adapter = new MyAdapter();
		system_list_view.setAdapter(adapter);
		
		/* 设置刷新监听器 */
		system_refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts from page 0 and a load-more asks for the next page, each
				// routed to the loader that matches listType.
				if (listType == 0) {
					getSystemMessage(0);
				} else if (listType == 1) {
					getGroupTransferMessage(0);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (listType == 0) {
					getSystemMessage(1);
				} else if (listType == 1) {
					getGroupTransferMessage(1);
				}
			}
		});
	}
	
	/* ================================================= 信息列表  ============================================== */
	
	/**
	 * 获取系统消息数据
	 * @param type 刷新类型（0：刷新，1：加载更多）
	 */
	private void getSystemMessage(final int type) {
		
		// Shown for every request, pull gestures included; the success and failure callbacks each
		// dismiss it first.
		showProgressDialog("正在获取数据....");
		
		int startIndex = 0;
		// For example, after two load-mores currentPage is 2, so startIndex is 2 * 10 = 20 and the
		// server is asked for ten records from offset 20.
		if (type == 0) {
			currentPage = 0;
		} else {
			currentPage++;
		}
		startIndex = currentPage * PAGE_SIZE;
		
		/* 请求参数 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex", new StringBuilder(String.valueOf(startIndex)).toString()));
		params.add(new BasicNameValuePair("num", new StringBuilder(String.valueOf(PAGE_SIZE)).toString()));
		
		/* 请求API */
		ServerApi.request("message/getSystemMessage", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				// Dismissed before the null check, so the dialog closes even when no data object
				// comes back.
				dismissProgressDialog();
				
				if (dataJob != null) {
					
					try {
						JSONArray messagesArr = dataJob.getJSONArray("messages");
						
						/* 更新数据 */
						
						if (type == 0) {  // 刷新
							// Old rows are dropped only after the messages array has been read, so
							// a response without that array leaves the list as it was.
							listForSystem.clear();
						}
						
						for (int i = 0; i < messagesArr.length(); i++) {
							SystemEntity systemEntity = new SystemEntity();
							systemEntity.parseData(messagesArr.getJSONObject(i));
							listForSystem.add(systemEntity);
						}
						
						adapter.notifyDataSetChanged();
						
						system_refresh_layout.refreshFinish(0);
						
						// On refresh this switches between the list and the empty view. On
						// load-more, an empty page only produces a toast and currentPage stays
						// advanced.
						if (type == 0) {
							if (listForSystem.size() == 0) {
								system_refresh_layout.setVisibility(View.GONE);
								system_list_nodata_container.setVisibility(View.VISIBLE);
								nodata_content.setText("没有系统消息....");
							} else {
								system_refresh_layout.setVisibility(View.VISIBLE);
								system_list_nodata_container.setVisibility(View.GONE);
							}
						} else {
							if (messagesArr.length() == 0) {
								Toast.makeText(SystemListActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void handleFailed(String errMessage) {
				
				dismissProgressDialog();
				
				// Rolls back the load-more increment so the next attempt asks for the same offset;
				// a failed refresh keeps currentPage at 0.
				if (type != 0) {
					currentPage--;
				}
				system_refresh_layout.refreshFinish(1);
				
				toastInfo(errMessage);
			}
			
		});
	}
	
	/**
	 * 获取团转让消息数据
	 * @param type 刷新类型（0：刷新，1：加载更多）
	 */
	private void getGroupTransferMessage(final int type ) {
		
		// Follows getSystemMessage step for step, differing only in endpoint, target list and
		// empty-state text.
		showProgressDialog("正在获取数据....");
		
		int startIndex = 0;
		if (type == 0) {
			currentPage = 0;
		} else {
			currentPage++;
		}
		startIndex = currentPage * PAGE_SIZE;
		
		/* 请求参数 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex", new StringBuilder(String.valueOf(startIndex)).toString()));
		params.add(new BasicNameValuePair("num", new StringBuilder(String.valueOf(PAGE_SIZE)).toString()));
		
		/* 请求API */
		ServerApi.request("message/getGroupTransferMessage", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				dismissProgressDialog();
				
				if (dataJob != null) {
					
					try {
						JSONArray messagesArr = dataJob.getJSONArray("messages");
						
						/* 更新数据 */
						
						if (type == 0) {  // 刷新
							// As with system messages, the list is cleared only on refresh and
							// only after the response's messages array has been read.
							listForGroupTransfer.clear();
						}
						
						for (int i = 0; i < messagesArr.length(); i++) {
							GroupTransferEntity groupTransferEntity = new GroupTransferEntity();
							groupTransferEntity.parseData(messagesArr.getJSONObject(i));
							listForGroupTransfer.add(groupTransferEntity);
						}
						
						adapter.notifyDataSetChanged();
						
						system_refresh_layout.refreshFinish(0);
						
						if (type == 0) {
							if (listForGroupTransfer.size() == 0) {
								system_refresh_layout.setVisibility(View.GONE);
								system_list_nodata_container.setVisibility(View.VISIBLE);
								nodata_content.setText("没有团转让消息....");
							} else {
								system_refresh_layout.setVisibility(View.VISIBLE);
								system_list_nodata_container.setVisibility(View.GONE);
							}
						} else {
							if (messagesArr.length() == 0) {
								Toast.makeText(SystemListActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void handleFailed(String errMessage) {
				
				dismissProgressDialog();
				
				// Rolls back the load-more increment so the next attempt retries the same offset.
				if (type != 0) {
					currentPage--;
				}
				system_refresh_layout.refreshFinish(1);
				
				toastInfo(errMessage);
			}
			
		});
	}
	
	/**
	 * 返回
	 * @param v
	 */
	@OnClick(R.id.system_list_back)
	private void backClick(View v) {
		finish();
	}
	
	class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Picks the list by listType on each call; any value other than 1 counts as the system
			// list, matching getItem and getView.
			return (listType == 1) ? listForGroupTransfer.size() : listForSystem.size();
		}

		@Override
		public Object getItem(int position) {
			return listType == 1 ? listForGroupTransfer.get(position) : listForSystem.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever a refresh clears or replaces the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// Only new rows are inflated and get their two text views cached in a ViewHolder tag;
			// recycled rows reuse that tag. Both kinds of message share one row layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(SystemListActivity.this).inflate(R.layout.item_system_list, null);
				holder = new ViewHolder();
				holder.item_system_list_content = (TextView) convertView.findViewById(R.id.item_system_list_content);
				holder.item_system_list_time = (TextView) convertView.findViewById(R.id.item_system_list_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Both entity kinds supply content and time through the same getter names, and the
			// time string goes through DateUtils.getMDData before display.
			if (listType == 1) {
				GroupTransferEntity groupTransferEntity = listForGroupTransfer.get(position);
				holder.item_system_list_content.setText(groupTransferEntity.getMessageContent());
				holder.item_system_list_time.setText(DateUtils.getMDData(groupTransferEntity.getMessageTime()));
			} else {
				SystemEntity systemEntity = listForSystem.get(position);
				holder.item_system_list_content.setText(systemEntity.getMessageContent());
				holder.item_system_list_time.setText(DateUtils.getMDData(systemEntity.getMessageTime()));
			}
			
			return convertView;
		}

	}
	
	/**
	 * Row cache stored as the view tag, so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView item_system_list_content;
		TextView item_system_list_time;
	}

}

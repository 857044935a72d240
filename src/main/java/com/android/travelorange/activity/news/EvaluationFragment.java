/*
 * Shows a paged, pull-to-refresh list of groups fetched from group/userIsEvaluationGroups and lets
 * the user open one for evaluation. onCreateView inflates the layout, wires the list and its
 * refresh listener, and loads the first page. getData then fills the shared list field that the
 * adapter reads, ten rows per request. Tapping a row whose isEvaluation() is true records its
 * position on the adapter, marks it read on the server through readEvaluation and opens a web
 * page. onResume later uses that stored position and an EVALUATION_NEW storage flag to clear the
 * row's evaluation state.
 */
package com.android.travelorange.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.R;
import com.android.travelorange.activity.news.adapter.EvaluationAdapter;
import com.android.travelorange.activity.news.model.EvaluationModel;
import com.android.travelorange.global.GlobalData;
import com.garrivo.jsmodel.LocalStorageUtils;
import com.garrivo.jsmodel.MNWebViewActivity;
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

public class EvaluationFragment extends Fragment {
	private View fragLayout;
	private PullToRefreshLayout evaluation_refresh_layout;
	private PullableListView evaluation_list_view;
	private RelativeLayout frag_evaluation_list_nodata_container;
	private TextView nodata_content;
	/**
	 * Backing data for the adapter: getData appends to it or replaces its contents, and the click
	 * handlers index into it by list position, so it must stay the same instance the adapter was
	 * built with.
	 */
	private List<EvaluationModel> list = new ArrayList<EvaluationModel>();
	
	/**
	 * Zero-based page counter: it is set to 0 on refresh, raised by one per load-more, and stepped
	 * back when a load-more returns nothing or fails.
	 */
	private int pageIndex = 0;
	private final static int pageSize = 10; //每页大小
	
	private EvaluationAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragLayout = inflater.inflate(R.layout.frag_evaluation,container,false);
		initView();
		return fragLayout;
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		// Consumes a one-shot flag: when it reads "1" it is reset to an empty string before the
		// row update, so repeated resumes apply the update only once per setting of the flag.
		String evaluationNew = LocalStorageUtils.getLocalStorageWithKey("EVALUATION_NEW");
		if(!TextUtils.isEmpty(evaluationNew) && "1".equals(evaluationNew)){
			LocalStorageUtils.setLocalStorageWithKey("EVALUATION_NEW", "");
			// Any exception from the position lookup or the adapter is caught and dropped, leaving
			// the list as it was.
			try {
				list.get(adapter.currentClickPosition).setEvaluation(false);
				adapter.notifyDataSetChanged();
			} catch (Exception e) { }
		}
	}

	private void initView() {
		evaluation_refresh_layout = (PullToRefreshLayout) fragLayout.findViewById(R.id.evaluation_refresh_layout);
		evaluation_list_view = (PullableListView) fragLayout.findViewById(R.id.evaluation_list_view);
		frag_evaluation_list_nodata_container = (RelativeLayout) fragLayout.findViewById(R.id.frag_evaluation_list_nodata_container);
		nodata_content = (TextView) fragLayout.findViewById(R.id.nodata_content);
		initListView();
		// Type 0 is the first-page load; on success it also clears the list and decides whether
		// the empty-state view shows.
		getData(0);
	}
	
	private void initListView(){
		adapter = new EvaluationAdapter(getActivity(), list);
		evaluation_list_view.setAdapter(adapter);
		
		evaluation_refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The layout is told the refresh finished right after the request is sent;
				// getData's callbacks call refreshFinish again once the response arrives.
				getData(0);
				evaluation_refresh_layout.refreshFinish(0);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getData(1);
				evaluation_refresh_layout.refreshFinish(0);
			}
		});
		
		evaluation_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Only rows still awaiting evaluation react; the position is kept on the adapter
				// so onResume can find the same row after the web page closes.
				if(list.get(arg2).isEvaluation()){
					adapter.currentClickPosition = arg2;
					readEvaluation(list.get(arg2), arg2);
				}
			}
		});
	}
	
	private void readEvaluation(final EvaluationModel model ,final int position){
		String groupId = model.getId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId));
		// The row is marked read and the page opened only after the server accepts the read call;
		// a failure just shows its message as a toast.
		ServerApi.request(getActivity(), "group/readEvaluationGroups", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleSuccess(JSONObject dataJob) {
				list.get(position).setUnRead(false);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				String ownerId = model.getGroupOwner();
				String myUserId = GlobalData.getUserId();
				String nickName = "";
				String url = "file:///android_asset/orange/group_evaluate.html?id="+ownerId+"&group_id="+groupId+"&userIds0="+myUserId+"&evaType=1&nickName="+nickName;
				// The JSON built here is passed as a string extra named data, carrying the asset
				// page url with owner, group and user ids as query parameters, a title and a
				// back-icon name.
				JSONObject data = new JSONObject();
				try {
					data.put("url", url);
					data.put("title", "评价详情");
					data.put("leftImage", "navbar_back");
					Intent intent = new Intent(getActivity(),MNWebViewActivity.class);
					intent.putExtra("data", data.toString());
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void handleFailed(String errMessage) {
				Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Type 0 resets to the first page; any other value requests the next one. Example: after a
	 * refresh and two load-mores pageIndex is 2, so startIndex is 20 and num is 10, asking for
	 * items 20 to 29.
	 */
	private void getData(final int type){
		if(type == 0){
			pageIndex = 0;
		}else{
			pageIndex++;
		}
		final int startIndex = pageIndex*pageSize;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex", startIndex+""));
		params.add(new BasicNameValuePair("num", pageSize+""));
		ServerApi.request(getActivity(), "group/userIsEvaluationGroups", params, new ServerApi.ServerApiHandler() {
			@Override
			public void handleSuccess(JSONObject dataJob) {
				// A refresh replaces the list only once data arrives, so the old rows stay visible
				// while the request is pending and remain if it fails.
				if(type == 0){
					list.clear();
				}
				try {
					JSONArray groupsArr = dataJob.getJSONArray("groups");
					for(int i = 0;i < groupsArr.length();i++){
						EvaluationModel model = new EvaluationModel();
						model.parseData(groupsArr.getJSONObject(i));
						list.add(model);
					}
					// An empty load-more page only shows a toast and steps the page back, so the
					// next load-more asks for the same page again; the list is unchanged.
					if(type == 1 && groupsArr.length() == 0){
						pageIndex--;
						Toast.makeText(getActivity(), "没有更多！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				evaluation_refresh_layout.refreshFinish(0);
				adapter.notifyDataSetChanged();
				// Empty-state switching happens only for a refresh, so an empty load-more never
				// hides a list that already has rows.
				if(type == 0){
					if(list.size() == 0){
						evaluation_refresh_layout.setVisibility(View.GONE);
						frag_evaluation_list_nodata_container.setVisibility(View.VISIBLE);
						nodata_content.setText("没有新通知！");
					}else{
						evaluation_refresh_layout.setVisibility(View.VISIBLE);
						frag_evaluation_list_nodata_container.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void handleFailed(String errMessage) {
				// Undoes the increment from getData so the next load-more asks for the same page,
				// and the pageIndex > 0 guard keeps the counter from going negative. Success
				// passes 0 to refreshFinish and failure passes 1.
				if(type == 1 && pageIndex > 0){
					pageIndex--;
				}
				evaluation_refresh_layout.refreshFinish(1);
				Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}

/*
 * Runs a search screen: while the box is empty it lists the current user's ten newest saved
 * searches under a first "clear history" row, and on search it saves the text once per user, hides
 * that list and sends the hosted web result fragment a JSON command chosen by the filter type. The
 * text watcher, the soft-keyboard action and the cancel/search button all lead into search(). The
 * filter popup sets the type, and historyUserId() keys every database read, write and delete.
 */
package com.android.travelorange.activity.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.android.travelorange.activity.my.MyFragment;
import com.android.travelorange.db.SearchDBEntity;
import com.android.travelorange.global.GlobalData;
import com.android.travelorange.utils.ScreenUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.search_cancel)
	private TextView search_cancel;
	@ViewInject(R.id.search_content)
	private EditText search_content;
	@ViewInject(R.id.search_listview)
	private ListView search_listview;
	@ViewInject(R.id.search_result_frame)
	private FrameLayout search_result_frame;
	@ViewInject(R.id.search_filter)
	private TextView search_filter;
	
	/**
	 * Backs the history list: after refreshData, index 0 is always the clear row and saved
	 * searches start at index 1, which onItemClick relies on.
	 */
	private List<String> list;
	private MyAdapter adapter;
	private MyFragment resultFrag;
	/**
	 * Read from the launching intent and handed to the result fragment; it is null when the extra
	 * is absent.
	 */
	private String fromHandlerId = "";
	/**
	 * Set only by the filter popup; showSearchResult sends nothing for a value outside 0 to 2.
	 */
	private int type = 0;	// 0 全部  1 问答  2 桔子
	/**
	 * Set by the text watcher from whether the box is empty, so the same button either closes the
	 * screen or runs a search.
	 */
	private int cancelType = 0;	// 0 取消  1 搜索
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
        // Injection must happen before initView, which uses the injected views.
        ViewUtils.inject(this);
        
        resultFrag = new MyFragment();
		// The fragment receives its start page as a JSON string under the "data" argument, here a
		// bundled asset page.
		Bundle bundle = new Bundle();
		JSONObject data = new JSONObject();
		try {
			data.put("url","file:///android_asset/orange/search.html");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("data",data.toString());
		resultFrag.setArguments(bundle);
		fromHandlerId = getIntent().getStringExtra("fromHandlerId");
		resultFrag.fromHandlerId = fromHandlerId;
        getSupportFragmentManager().beginTransaction().replace(R.id.search_result_frame, resultFrag).commit();
        
        // initView creates list and adapter, so it must run before refreshData, which clears and
        // fills them.
        initView();
        refreshData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/*
	 * 刷新数据
	 */
	private void refreshData(){
		String userId = historyUserId();
		DbUtils db = DbUtils.create(this);
		try {
			// orderBy with true sorts by id descending, so with limit(10) this yields the ten most
			// recently inserted rows for this user.
			List<SearchDBEntity> dbList = db.findAll(Selector.from(SearchDBEntity.class).where("userId", "=", userId).orderBy("id",true).limit(10));
			// On a null result the list keeps its previous contents; on the first load it stays
			// empty, with no clear row.
			if(dbList!=null){
				list.clear();
				list.add("清理搜索记录");
				for(SearchDBEntity entity : dbList){
					list.add(entity.getSearchContent());
				}
				adapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 初始化视图
	 */
	private void initView(){
		list = new ArrayList<String>();
		adapter = new MyAdapter();
		search_listview.setAdapter(adapter);
		search_listview.setOnItemClickListener(this);
		search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = search_content.getText().toString();
                // Whenever the box becomes empty, results are hidden and history is reloaded, so a
                // cleared box always shows fresh history.
                if(TextUtils.isEmpty(content) || content.length()==0){
                    search_result_frame.setVisibility(View.GONE);
                    search_listview.setVisibility(View.VISIBLE);
                    refreshData();
                }
                
                if (TextUtils.isEmpty(content)) {
                	cancelType = 0;
					search_cancel.setText("取消");
				}else {
					cancelType = 1;
					search_cancel.setText("搜索");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		/*
		 * 软键盘搜索键监听
		 */
		search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepting UNSPECIFIED as well as SEARCH lets a plain Enter trigger a search;
				// returning true consumes every editor action, not only these two.
				if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH){
					search();
				}
				return true;
			}
		});
	}
	/*
	 * 搜索
	 */
	private void search(){
		String content = search_content.getText().toString();
		// An empty query only shows a toast; nothing is saved and the views do not switch.
		if(TextUtils.isEmpty(content)){
			toastInfo("请输入您要搜索的内容！");
		}else {
			DbUtils db = DbUtils.create(this);
			try {
				String userId = historyUserId();
				// Deduplicates per user: a repeated query is not inserted again and keeps its old
				// id, so it does not move up. After searching "a", then "b", then "a", history
				// shows "b" above "a".
				SearchDBEntity dbEntity = db.findFirst(Selector.from(SearchDBEntity.class).where("searchContent", "=", content).and("userId", "=", userId));
				if(dbEntity==null){
					SearchDBEntity entity = new SearchDBEntity();
					entity.setSearchContent(content);
					entity.setUserId(userId);
					db.save(entity);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The views switch and the query is sent even if the database step threw.
			search_result_frame.setVisibility(View.VISIBLE);
			search_listview.setVisibility(View.GONE);
			showSearchResult(content);
		}
	}
	
	/*
	 * 加载搜素结果
	 */
	private void showSearchResult(String content){
		if(resultFrag!=null){
			try {
				// Builds {"method": ..., "data": {"type": ..., "keyword": content}}. Filter 2 with
				// keyword "x" sends method cbSearchOrange with data type "1"; filters 0 and 1 both
				// send data type "0" and differ only by method name.
				switch(type){
					/*
					 * 全部
					 */
					case 0:
						JSONObject cbSearchAllJob = new JSONObject();
						JSONObject allJob = new JSONObject();
						allJob.put("type", "0");
						allJob.put("keyword", content);
						cbSearchAllJob.put("method", "cbSearchAll");
						cbSearchAllJob.put("data", allJob);
						resultFrag.webView.send(cbSearchAllJob.toString());
						break;
					/*
					 * 问答
					 */
					case 1:
						JSONObject cbSearchQaJob = new JSONObject();
						JSONObject qaJob = new JSONObject();
						qaJob.put("type", "0");
						qaJob.put("keyword", content);
						cbSearchQaJob.put("method", "cbSearchQa");
						cbSearchQaJob.put("data", qaJob);
						resultFrag.webView.send(cbSearchQaJob.toString());
						break;
					/*
					 * 桔子
					 */
					case 2:
						JSONObject cbSearchOrange = new JSONObject();
						JSONObject orangeJob = new JSONObject();
						orangeJob.put("type", "1");
						orangeJob.put("keyword", content);
						cbSearchOrange.put("method", "cbSearchOrange");
						cbSearchOrange.put("data", orangeJob);
						resultFrag.webView.send(cbSearchOrange.toString());
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}
	/*
	 * 取消
	 */
	@OnClick(R.id.search_cancel)
	private void cancel(View view){
		// The label was set with cancelType in the text watcher, so the button does what it shows.
		if(cancelType == 0){
			finish();
		}else {
			search();
		}
	}
	
	/*
	 * 筛选
	 */
	@OnClick(R.id.search_filter)
	private void filterClick(View view){
		showFilterPop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the clear row placed by refreshData; after the delete, refreshData reloads from
		// this user's now-empty rows.
		if(position==0){
			DbUtils db = DbUtils.create(this);
			try {
				// Deletes only the current user's saved searches.
				String userId = historyUserId();
				db.delete(SearchDBEntity.class, WhereBuilder.b("userId", "=", userId));
				refreshData();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else {
			// Filling the box does not search by itself; the text watcher switches the button to
			// search, and the cursor is moved to the end of the text.
			search_content.setText(list.get(position));
			search_content.setSelection(list.get(position).length());
		}
	}
	/*
	 * 搜索数据列表适配器
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView ==null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the row layout's root layout params are not
				// applied.
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search, null);
				holder.item_search_content = (TextView) convertView.findViewById(R.id.item_search_content);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row keeps its holder in the view tag, so only the text is rebound.
			holder.item_search_content.setText(list.get(position));
			return convertView;
		}
	}
	
	class ViewHolder{
		TextView item_search_content;
	}
	
	/*
	 * 显示筛选类型 
	 */
	private PopupWindow filterPop;
	/**
	 * A new popup and content view are built on every click and replace filterPop; each option
	 * sets type and the label, then dismisses.
	 */
	private void showFilterPop(){
		View view = LayoutInflater.from(this).inflate(R.layout.pop_search_filter, null);
		TextView pop_search_filter_all = (TextView) view.findViewById(R.id.pop_search_filter_all);
		pop_search_filter_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				search_filter.setText("全部");
				dismissFilterPop();
			}
		});
		
		TextView pop_search_filter_qa = (TextView) view.findViewById(R.id.pop_search_filter_qa);
		pop_search_filter_qa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				search_filter.setText("问答");
				dismissFilterPop();
			}
		});
		
		TextView pop_search_filter_orange = (TextView) view.findViewById(R.id.pop_search_filter_orange);
		pop_search_filter_orange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				search_filter.setText("桔子");
				dismissFilterPop();
			}
		});
		
		// 100 dp wide. A non-null background together with focusable and outside-touchable lets a
		// tap outside or Back close the popup.
		filterPop = new PopupWindow(ScreenUtils.dipToPx(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
		filterPop.setContentView(view);
		filterPop.setFocusable(true);
		filterPop.setOutsideTouchable(true);
		filterPop.setBackgroundDrawable(new BitmapDrawable());
		// Shown directly below the filter label with no offset.
		filterPop.showAsDropDown(search_filter, 0, 0);
		filterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
	}
	/*
	 * 隐藏筛选类型
	 */
	private void dismissFilterPop(){
		// Guarded so a click on an option is harmless if the popup was already dismissed or never
		// shown.
		if(filterPop!=null && filterPop.isShowing()){
			filterPop.dismiss();
		}
	}

	/** The user whose history is kept: the signed-in one, or "no" when nobody is. */
	private String historyUserId() {
		String userId = GlobalData.getUserId();
		return TextUtils.isEmpty(userId) ? "no" : userId;
	}

}

/*
 * Shows a list of tour-group evaluation prompts, one row per EvaluationModel, and starts the
 * rating flow from a row's button. getView binds each model's icon, name and time, plus a fixed
 * invitation message built from the group name, and picks an active or greyed button from
 * isEvaluation. Tapping the active button stores the row in currentClickPosition and calls
 * readEvaluation. readEvaluation notifies the server and opens the bundled evaluation page in a
 * web view activity only if the server call succeeds.
 */
package com.android.travelorange.activity.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.R;
import com.android.travelorange.activity.news.model.EvaluationModel;
import com.garrivo.jsmodel.MNWebViewActivity;
import com.garrivo.net.ServerApi;
import com.garrivo.widgets.common.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationAdapter extends BaseAdapter {
	private List<EvaluationModel> list;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Position of the row whose evaluate button was last tapped; it stays -1 until the first tap
	 * and is never reset by this class.
	 */
	public int currentClickPosition = -1;
	
	public EvaluationAdapter(Context context, List<EvaluationModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Built once and reused by every getView call, so all avatars share the same placeholders,
		// caching and rounded display.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.default_avator_group)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_avator_group)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_avator_group)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 创建配置过的DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; otherwise an out-of-range position throws from the list
		// itself.
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated without a parent and get a fresh holder; recycled rows reuse the
		// holder kept in the view tag and skip the findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_evaluation, null);
			holder.item_evaluation_avator = (CircleImageView) convertView
					.findViewById(R.id.item_evaluation_avator);
			holder.item_evaluation_name = (TextView) convertView
					.findViewById(R.id.item_evaluation_name);
			holder.item_evaluation_time = (TextView) convertView
					.findViewById(R.id.item_evaluation_time);
			holder.item_evaluation_content = (TextView) convertView
					.findViewById(R.id.item_evaluation_content);
			holder.item_evaluation_isunread = (TextView) convertView
					.findViewById(R.id.item_evaluation_isunread);
			holder.item_evaluation = (TextView) convertView
					.findViewById(R.id.item_evaluation);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A null entry leaves a recycled row showing whatever it last displayed.
		final EvaluationModel model = list.get(position);
		if (model != null) {
			// 图片
			ImageLoader.getInstance().displayImage(model.getGroupIcon(),
					holder.item_evaluation_avator, options);
			// 标题
			holder.item_evaluation_name.setText(model.getGroupName());
			// 时间
			holder.item_evaluation_time.setText(model.getTime());
			// 内容
			String content = "亲，您参加的团<"+model.getGroupName()+">行程已结束， 您觉得你的桔子导游怎么样呢？是不是棒棒哒？ 来给桔子评价吧~您的评价是我们桔子们成长的动力呢~";
			holder.item_evaluation_content.setText(content);
			// 是否评价
			if (model.isEvaluation()) {
				holder.item_evaluation.setText("去评价");
				holder.item_evaluation.setTextColor(0xffffb834);
				holder.item_evaluation
						.setBackgroundResource(R.drawable.round_all_nine_one_orange_line);
				holder.item_evaluation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// position and model are final captures of this binding, so the listener
						// acts on the row as it was when bound; the model id is what
						// readEvaluation sends as groupId.
						currentClickPosition = position;
							readEvaluation(model.getId());
					}
				});
				// Re-enables clicks in case an earlier grey binding of this recycled view turned
				// them off.
				holder.item_evaluation.setClickable(true);
			} else {
				holder.item_evaluation.setText("已评价");
				holder.item_evaluation.setTextColor(0xffc2c2c2);
				holder.item_evaluation
						.setBackgroundResource(R.drawable.round_all_nine_one_gray_line);
				holder.item_evaluation.setClickable(false);
			}
			// 是否已读
			if (model.isEvaluation() && model.isUnRead()) {
				holder.item_evaluation_isunread.setVisibility(View.VISIBLE);
			} else {
				holder.item_evaluation_isunread.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder{
		CircleImageView item_evaluation_avator;
		TextView item_evaluation_name;
		TextView item_evaluation_time;
		TextView item_evaluation_content;
		TextView item_evaluation_isunread;
		TextView item_evaluation;
	}
	
	/**
	 * Sends the id as groupId to group/readEvaluationGroups; the response data is ignored, and
	 * success only triggers navigation.
	 */
	public void readEvaluation(final String groupId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId));
		ServerApi.request(context, "group/readEvaluationGroups", params,
				new ServerApi.ServerApiHandler() {
					@Override
					public void handleSuccess(JSONObject dataJob) {
						// 跳评价页面
						Intent intent = new Intent(context, MNWebViewActivity.class);
						JSONObject data = new JSONObject();
						try {
							// The activity gets one JSON string extra named data, holding the
							// local asset page URL with the same id as its groupid query, the page
							// title and the back icon name. A JSONException here is only logged,
							// and no page opens.
							data.put("url", "file:///android_asset/orange/group_evaluate.html?groupid="+groupId);
							data.put("title", "评价桔子");
							data.put("leftImage", "navbar_back");
							intent.putExtra("data", data.toString());
							context.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void handleFailed(String errMessage) {
						// On failure the server's message is shown as a short toast, and no page
						// opens.
						Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
					}
				});
	}
}

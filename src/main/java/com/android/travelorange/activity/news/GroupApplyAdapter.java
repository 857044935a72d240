/*
 * Lists requests to join a group. Each row shows the applicant's icon and name, the group name and
 * how the request arose. It then shows either the outcome or refuse and agree buttons, chosen from
 * the entity's opType. A button click sends the choice through opApplyMessage. On success the
 * entity's opType is rewritten and the list redrawn, so the same row then shows the outcome
 * instead of the buttons.
 */
package com.android.travelorange.activity.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.easemob.applib.utils.UserUtils;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 申请入团adapter
 * @ClassName: GroupApplyAdapter 
 */
public class GroupApplyAdapter extends BaseAdapter {
	/**
	 * This is cast to BaseActivity when a request starts and ends, so the adapter must be built
	 * with such an activity.
	 */
	private Context context;
	/**
	 * The caller's list is held by reference, so entities updated after a reply are the caller's
	 * own objects.
	 */
	private List<GroupApplyEntity> list;
	private LayoutInflater inflater;

	public GroupApplyAdapter(Context context, List<GroupApplyEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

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
		// Final so the click listeners created below can capture this row's entity.
		final GroupApplyEntity entity = (GroupApplyEntity) getItem(position);
		ViewHolder holder;
		// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_apply, null);
			holder.group_apply_icon = (ImageView) convertView
					.findViewById(R.id.group_apply_icon);
			holder.group_apply_status_container = (RelativeLayout) convertView
					.findViewById(R.id.group_apply_status_container);
			holder.group_apply_op_container = (LinearLayout) convertView
					.findViewById(R.id.group_apply_op_container);
			holder.group_apply_op_refuse = (Button) convertView
					.findViewById(R.id.group_apply_op_refuse);
			holder.group_apply_op_agree = (Button) convertView
					.findViewById(R.id.group_apply_op_agree);
			holder.group_apply_status = (TextView) convertView
					.findViewById(R.id.group_apply_status);
			holder.group_apply_nickname = (TextView) convertView
					.findViewById(R.id.group_apply_nickname);
			holder.group_apply_groupname = (TextView) convertView
					.findViewById(R.id.group_apply_groupname);
			holder.group_apply_type = (TextView) convertView
					.findViewById(R.id.group_apply_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserUtils.getInstance().setIconAndName(context, entity.getUserId(),
				holder.group_apply_icon, holder.group_apply_nickname);
		holder.group_apply_groupname.setText(entity.getGroupOwner());
		holder.group_apply_groupname.setText(entity.getGroupName());

		// Both are compared as strings from the literal side, so a null value just falls through
		// to the later branches.
		String opType = entity.getOpType();
		String applyType = entity.getApplyType();
		
		if("0".equals(applyType)){
			holder.group_apply_type.setText("游客申请入团");
		}else if("1".equals(applyType)){
			holder.group_apply_type.setText("您邀请加入");
		}

		// opType "1" and "2" are finished requests and show only the status text; any other value,
		// including null, counts as pending.
		if ("1".equals(opType)) {// 同意
			holder.group_apply_status.setText("已同意");
			holder.group_apply_status.setVisibility(View.VISIBLE);
			holder.group_apply_op_container.setVisibility(View.GONE);
		} else if ("2".equals(opType)) {// 拒绝
			holder.group_apply_status.setText("已拒绝");
			holder.group_apply_status.setVisibility(View.VISIBLE);
			holder.group_apply_op_container.setVisibility(View.GONE);
		} else {// 处理
			holder.group_apply_op_container.setVisibility(View.VISIBLE);
			holder.group_apply_status.setVisibility(View.GONE);

			// Listeners are set only on pending rows; finished rows hide the button container with
			// GONE, so a recycled row's old listeners cannot be reached.
			holder.group_apply_op_refuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Refuse sends "2" and agree sends "1", the same values getView checks
							// to pick the row's state.
							opApplyMessage(entity.getGroupId(), entity.getUserId(), "2", entity);
						}
					});
			
			holder.group_apply_op_agree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							opApplyMessage(entity.getGroupId(), entity.getUserId(), "1", entity);
						}
					});
		}
		
		return convertView;
	}
	
	
	
	/**
	 * 回复入团信息通知
	 * @param groupId
	 * @param userId
	 * @param OPType 操作状态 1同意 2拒绝
	 */
	private void opApplyMessage(String groupId, String userId, final String OPType, final GroupApplyEntity entity){
		((BaseActivity)context).showProgressDialog("正在加载....");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("groupId", groupId));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("OPType", OPType));
        
        // The reply comes back through the handler; the progress dialog shown above is dismissed
        // on both success and failure.
        ServerApi.request("message/opApplyMessage", params, new ServerApi.ServerApiHandler(){
			@Override
			public void handleSuccess(JSONObject dataJob) {
				((BaseActivity)context).dismissProgressDialog();
				Toast.makeText(context, "操作成功!", Toast.LENGTH_SHORT).show();
				// Storing the sent OPType makes the redraw from notifyDataSetChanged show the
				// outcome text and hide the buttons.
				entity.setOpType(OPType);
				notifyDataSetChanged();
			}
			
			@Override
			public void handleFailed(String errMessage) {
				((BaseActivity)context).dismissProgressDialog();
				// The entity is left unchanged on failure, so the row keeps its buttons and the
				// choice can be sent again.
				Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
			}
        });
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView group_apply_icon;
		TextView group_apply_nickname;
		TextView group_apply_groupname;
		TextView group_apply_type;
		TextView group_apply_status;
		Button group_apply_op_refuse;
		Button group_apply_op_agree;
		LinearLayout group_apply_op_container;
		RelativeLayout group_apply_status_container;
	}
}

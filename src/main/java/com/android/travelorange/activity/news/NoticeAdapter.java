/*
 * Lists notices, each row showing read status, content, a month-day date, and the issuing group's
 * name and icon. Group details come from GroupInfoUtils, which may fill the row's views later from
 * a server reply. It fills them only if the recycled view still asks for that group.
 */
package com.android.travelorange.activity.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.utils.DateUtils;

import java.util.List;

/**
 * 通知adapter
 * @ClassName: NoticeAdapter 
 */
public class NoticeAdapter extends BaseAdapter {
	private Context context;
	private List<NoticeEntity> list;
	private LayoutInflater inflater;

	public NoticeAdapter(Context context, List<NoticeEntity> list) {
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
		NoticeEntity entity = (NoticeEntity) getItem(position);
		ViewHolder holder;
		// A row's views are inflated and looked up once; recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notice, null);
			holder.item_notice_icon = (ImageView) convertView.findViewById(R.id.item_notice_icon);
			holder.item_notice_name = (TextView) convertView.findViewById(R.id.item_notice_name);
			holder.item_notice_status = (TextView) convertView.findViewById(R.id.item_notice_status);
			holder.item_notice_message = (TextView) convertView.findViewById(R.id.item_notice_message);
			holder.item_notice_time = (TextView) convertView.findViewById(R.id.item_notice_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set text and background, so a recycled row never keeps the previous
		// notice's status look.
		if(entity.isUnread()){
			holder.item_notice_status.setText("未读");
			holder.item_notice_status.setBackgroundResource(R.drawable.round_all_fifteen_red);
		}else{
			holder.item_notice_status.setText("已读");
			holder.item_notice_status.setBackgroundResource(R.drawable.bg_read);			
		}
		holder.item_notice_message.setText(entity.getNoticeContent());
		
		// A publish time equal to this value makes the row fall back to the creation time;
		// whichever is chosen is formatted by DateUtils.getMDData.
		if("0000-00-00 00:00:00".equals(entity.getPublishTime())){
			holder.item_notice_time.setText(DateUtils.getMDData(entity.getCreateTime()));
		}else{
			holder.item_notice_time.setText(DateUtils.getMDData(entity.getPublishTime()));
		}
		// This is called for every row, recycled or not, so the view's latest group id replaces
		// any earlier pending lookup.
		GroupInfoUtils.getInstance().setGroupInfo(context, entity.getGroupId(), holder.item_notice_name, holder.item_notice_icon);
		return convertView;
	}


	class ViewHolder {
		ImageView item_notice_icon;
		TextView item_notice_name;
		TextView item_notice_status;
		TextView item_notice_message;
		TextView item_notice_time;
	}
}

package com.android.travelorange.activity.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.easemob.applib.utils.DateUtils;
import com.easemob.applib.utils.UserUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.garrivo.widgets.common.CircleImageView;

import java.util.Date;
import java.util.List;

/**
 * One row per conversation. Where the name and avatar come from depends on the conversation type.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private static final String TAG = "ChatAllHistoryAdapter";
	private LayoutInflater inflater;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId,
			List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_chat_all_history, null);
			holder.item_all_history_avator_container = (RelativeLayout) convertView
					.findViewById(R.id.item_all_history_avator_container);
			holder.item_all_history_avator = (CircleImageView) convertView
					.findViewById(R.id.item_all_history_avator);
			holder.item_all_history_name = (TextView) convertView
					.findViewById(R.id.item_all_history_name);
			holder.item_all_history_status = (TextView) convertView
					.findViewById(R.id.item_all_history_status);
			holder.item_all_history_time = (TextView) convertView
					.findViewById(R.id.item_all_history_time);
			holder.item_all_history_message = (TextView) convertView
					.findViewById(R.id.item_all_history_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取与此用户/群组的会话
		EMConversation conversation = getItem(position);
		// 获取用户username或者群组groupid
		String username = conversation.getUserName();

		if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
			// 群聊消息，显示群聊头像
			GroupInfoUtils.getInstance().setGroupInfo(getContext(), username, holder.item_all_history_name, holder.item_all_history_avator);
		} else if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
			EMChatRoom room = EMChatManager.getInstance().getChatRoom(username);
        	// A chat room that is unknown locally or has no name shows its id instead.
        	holder.item_all_history_name.setText(room!=null && !TextUtils.isEmpty(room.getName()) ? room.getName() : username);
		}else {
			UserUtils.getInstance().setIconAndName(getContext(), username, holder.item_all_history_avator, holder.item_all_history_name);
		}

		// The badge shows the unread count, for example "3未读", or "已读" when the count is zero.
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.item_all_history_status.setText(conversation.getUnreadMsgCount() + "未读");
			holder.item_all_history_status.setBackgroundResource(R.drawable.round_all_fifteen_red);
		}else {
			holder.item_all_history_status.setText("已读");
			holder.item_all_history_status.setBackgroundResource(R.drawable.bg_read);
		}

		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			// 把最后一条消息的内容作为item的message内容
			holder.item_all_history_message.setText(
					getMessageDigest(lastMessage, (getContext())), TextView.BufferType.SPANNABLE);
			holder.item_all_history_time
					.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			// A failed outgoing last message forces the red badge even at zero unread, which shows
			// "0未读".
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.item_all_history_status.setText(conversation.getUnreadMsgCount() + "未读");
				holder.item_all_history_status.setBackgroundResource(R.drawable.round_all_fifteen_red);
			}
		}

		return convertView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		// Short preview text for the list row. Types not listed below show "其他" and are logged.
		String digest = "";
		switch (message.getType()) {
		case IMAGE: // 图片消息
			digest = "[Picture]";
			break;
		case TXT: // 文本消息
			// A TXT message is expected to carry a TextMessageBody; any other body type makes this
			// cast throw.
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		case VOICE: // 语音消息
			digest = "[Voice]";
			break;
		default:
			EMLog.e(TAG, "unknow type");
			digest = "其他";
			return digest;
		}

		return digest;
	}

	class ViewHolder {
		/** 和谁的聊天记录 */
		RelativeLayout item_all_history_avator_container;
		CircleImageView item_all_history_avator;
		TextView item_all_history_name;

		/** 最后一条消息的内容 */
		TextView item_all_history_message;
		/** 最后一条消息的时间 */
		TextView item_all_history_time;
		/** 未读消息个数 */
		TextView item_all_history_status;
	}
}

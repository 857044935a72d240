/*
 * Builds the news tab and keeps its row marks in step with the server. onCreateView hides the rows
 * the user's kind does not see, lists the chats through refresh, then asks the server through
 * refreshHeaderData which lists hold news. The answer fills newestTimes, and onClick saves the
 * tapped row's entry in MyApplication before opening it, so the next refreshHeaderData compares
 * against that saved time.
 */
package com.android.travelorange.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.travelorange.MyApplication;
import com.android.travelorange.R;
import com.android.travelorange.global.GlobalData;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.garrivo.net.ServerApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tab: the message lists at the top (a member sees trip notices and alerts, a guide join
 * requests and group transfers, both see system messages), each marked while it holds news, and
 * the chats below. Opening a list of timed messages keeps its newest time, so it counts as read.
 */
public class NewsFragment extends Fragment implements View.OnClickListener {

    /**
     * Indexed by the server's message type 0 to 5; an entry stays null until an answer carried
     * that type, and onClick then saves nothing.
     */
    private final String[] newestTimes = new String[6];
    private TextView tripNotice, alert, system, groupTransfer, groupApply;
    private ChatAllHistoryAdapter adapter;
    /**
     * The adapter holds this very list, so refresh changes it in place instead of replacing it.
     */
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        tripNotice = row(view, R.id.news_trip_notice);
        alert = row(view, R.id.news_alert);
        system = row(view, R.id.news_system);
        groupTransfer = row(view, R.id.news_group_transfer);
        groupApply = row(view, R.id.news_group_apply);
        // User type "2" is the guide; two rows swap in for two others, and the system row shows
        // for both.
        boolean guide = "2".equals(GlobalData.getUserType());
        tripNotice.setVisibility(guide ? View.GONE : View.VISIBLE);
        alert.setVisibility(guide ? View.GONE : View.VISIBLE);
        groupTransfer.setVisibility(guide ? View.VISIBLE : View.GONE);
        groupApply.setVisibility(guide ? View.VISIBLE : View.GONE);
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations);
        ((ListView) view.findViewById(R.id.news_chat_list)).setAdapter(adapter);
        refresh();
        refreshHeaderData();
        return view;
    }

    private TextView row(View view, int id) {
        TextView row = (TextView) view.findViewById(id);
        row.setOnClickListener(this);
        return row;
    }

    /** Asks the server which lists hold news and marks them. */
    public void refreshHeaderData() {
        ServerApi.request("message/getMessageInfo", null, new ServerApi.ServerApiHandler() {
            @Override
            public void handleSuccess(JSONObject dataJob) {
                JSONArray infos = dataJob.optJSONArray("msgInfo");
                boolean[] news = new boolean[6];
                for (int i = 0; infos != null && i < infos.length(); i++) {
                    JSONObject info = infos.optJSONObject(i);
                    int type = info.optInt("type", -1);
                    // Types outside 0 to 5 would overrun both arrays, so they are skipped.
                    if (type < 0 || type > 5) continue;
                    newestTimes[type] = info.optString("newestTime", "");
                    // Types 0 and 1 take the server's unread flag; the others count as news when
                    // the newest time is non-empty and differs from the saved one, e.g. saved "t1"
                    // and server "t2" marks the row, and once a tap saves "t2" the next answer
                    // leaves it unmarked.
                    news[type] = type < 2 ? info.optBoolean("isUnRead", false) : !newestTimes[type].isEmpty() && !newestTimes[type].equals(storedTime(type));
                }
                mark(tripNotice, news[0]);
                mark(alert, news[1]);
                mark(groupApply, news[2]);
                mark(system, news[3]);
                mark(groupTransfer, news[4]);
            }

            @Override
            public void handleFailed(String errorMsg) {
            }
        });
    }

    /** Lists the chats again. */
    public void refresh() {
        conversations.clear();
        conversations.addAll(EMChatManager.getInstance().getAllConversations().values());
        // Null until onCreateView has made the adapter, since refresh is public.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void mark(TextView row, boolean news) {
        // Stripping the dot first makes the call repeatable: marking a marked row again still
        // shows one dot.
        String text = row.getText().toString().replace(" •", "");
        row.setText(news ? text + " •" : text);
    }

    private String storedTime(int type) {
        MyApplication app = MyApplication.getInstance();
        // Only types 2 and 3 have their own saved time; every other type reads the group transfer
        // time.
        return type == 2 ? app.getApplyNewestTime() : type == 3 ? app.getSystemNewestTime() : app.getGroupTransferNewestTime();
    }

    @Override
    public void onClick(View v) {
        MyApplication app = MyApplication.getInstance();
        Intent intent;
        if (v == tripNotice) {
            intent = new Intent(getActivity(), TripNoticeActivity.class);
        } else if (v == alert) {
            intent = new Intent(getActivity(), NoticeListActivity.class).putExtra("noticeType", NoticeListActivity.ALERT);
        } else if (v == system) {
            if (newestTimes[3] != null) app.setSystemNewestTime(newestTimes[3]);
            intent = new Intent(getActivity(), SystemListActivity.class).putExtra("listType", 0);
        } else if (v == groupTransfer) {
            if (newestTimes[4] != null) app.setGroupTransferNewestTime(newestTimes[4]);
            intent = new Intent(getActivity(), SystemListActivity.class).putExtra("listType", 1);
        } else {
            if (newestTimes[2] != null) app.setApplyNewsetTime(newestTimes[2]);
            intent = new Intent(getActivity(), GroupApplyActivity.class);
        }
        // The dot goes at once; the next refreshHeaderData sets it again if the server still
        // reports news for that row.
        mark((TextView) v, false);
        startActivity(intent);
    }
}

/*
 * Shows a chat group's name, its member grid and a per-group vibrate switch for the id passed as
 * the "groupId" extra. onCreate reads that id, injects the views and runs initView, which binds an
 * adapter to listForMembers. onResume then refills that same list from the server on a background
 * thread and posts the change to the UI thread. For user type "2", two marker entries "-1" and
 * "-2" are appended, so the last two grid cells act as the delete-mode toggle and the invite
 * button. Tapping a member in delete mode asks for confirmation, calls the server, and on success
 * removes that id from the shared list.
 */
package com.android.travelorange.activity.orange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.android.travelorange.activity.main.ContactsActivity;
import com.android.travelorange.global.GlobalData;
import com.android.travelorange.utils.DialogUtils;
import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.jsmodel.MNWebViewActivity;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情
 */
public class GroupDetailActivity extends BaseActivity {

    private NoScrollGridView group_detail_gv;
    /**
     * Filled in place (clear, addAll, remove) and never reassigned after initView, so the list
     * handed to the adapter constructor is the one that changes.
     */
    private List<String> listForMembers;
    private String groupId;
    private GroupDetailAdapter adapter;
    @ViewInject(R.id.group_detail_member_count)
    private TextView group_detail_member_count;
    @ViewInject(R.id.group_detail_group_name)
    private TextView group_detail_group_name;
    @ViewInject(R.id.group_detail_no_excuse)
    private ImageView group_detail_no_excuse;

    /**
     * The id goes under the key "groupId", which is the key onCreate reads back.
     */
    public static void jumpToGroupDetailActivity(Activity ac, String u) {
        Intent i = new Intent(ac, GroupDetailActivity.class);
        i.putExtra("groupId", u);
        ac.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        groupId = getIntent().getStringExtra("groupId");
        // The grid has no @ViewInject, so it is looked up by hand; this must happen before
        // initView sets its adapter and click listener.
        group_detail_gv = (NoScrollGridView) findViewById(R.id.group_detail_gv);
        // Injection must run before initView and the vibrate icon below, because both use the
        // @ViewInject fields.
        ViewUtils.inject(this);
        initView();
        boolean isNo;
        // A stored true shows the "kai" image and false shows "guan"; noExcuseClick uses the same
        // mapping.
        isNo = HXPreferenceUtils.getInstance().isNoVibrate(groupId);
        if (isNo) {
            group_detail_no_excuse.setImageResource(R.drawable.kai);
        } else {
            group_detail_no_excuse.setImageResource(R.drawable.guan);
        }
    }

    private void initView() {
        // The group is read from the local cache here and may be null, in which case the fixed
        // title "群信息" is shown.
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        String groupName = "群信息";
        if (group != null)
            groupName = group.getGroupName();
        group_detail_group_name.setText(groupName);
        // The list starts empty and gets its first members in onResume.
        listForMembers = new ArrayList<>();
        adapter = new GroupDetailAdapter(this, listForMembers);
        group_detail_gv.setAdapter(adapter);
        group_detail_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // For user type "1", only the first cell reacts, opening the profile page with
                // that member's id as the id query parameter.
                if ("1".equals(GlobalData.getUserType()) && position == 0) {
                    //点击首位成员  进入个人详情
                    JSONObject data = new JSONObject();
                    try {
                        data.put("url", "file:///android_asset/orange/personal_details.html?id=" + listForMembers.get(position));
                        data.put("leftImage", "navbar_back");
                        data.put("title", "个人详情");
                        Intent i = new Intent(GroupDetailActivity.this, MNWebViewActivity.class);
                        i.putExtra("data", data.toString());
                        startActivity(i);
                    } catch (JSONException e) {
                    }
                } else if ("2".equals(GlobalData.getUserType())) {
                    // With members [a, b, c, "-1", "-2"] (size 5), position 3 toggles delete mode,
                    // position 4 opens the invite screen, and positions 1 and 2 can be deleted
                    // while delete mode is on; position 0 is never deletable.
                    if (position == listForMembers.size() - 2) {
                        if (adapter.isDelete) {
                            adapter.isDelete = false;
                        }
                        else {
                            adapter.isDelete = true;
                        }
                        // Redraws the grid so the cells reflect the new isDelete state.
                        adapter.notifyDataSetChanged();
                    } else if (position == listForMembers.size() - 1) {
                        //邀请群成员
                        Intent i = new Intent(GroupDetailActivity.this,ContactsActivity.class);
                        i.putExtra("groupId", groupId);
                        startActivity(i);
                    } else if (position == listForMembers.size() - 2 || position == listForMembers.size() - 1 ) {

                    } else if (position != 0 && adapter.isDelete) {
                        DialogUtils du = new DialogUtils();
                        du.showSureDialog(true, GroupDetailActivity.this, "删除群成员", "确认删除该成员？", new DialogUtils.DialogSureResponse() {
                            @Override
                            public void responseDialogUnsure() {

                            }

                            @Override
                            public void responseDialogSure() {
                                // position is final so that the dialog callback can use it; the
                                // member id is looked up only when the user confirms.
                                removeUerFromGroup(position);
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Members are fetched again on every resume, so the grid reflects changes made while
        // another screen, such as the invite screen, was in front.
        super.onResume();
        //获取群成员信息
        getGroupMember();
    }

    /**
     * The members parameter is a one-element JSON-style array string, so member u1 is sent as
     * ["u1"].
     */
    private void removeUerFromGroup(final int position) {
        showProgressDialog("正在删除....");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("groupId", groupId));
        StringBuffer sb = new StringBuffer();
        sb.append("[\"");
        // Reading the id here, rather than in the callback, guards against getGroupMember
        // refilling the list while the request is in flight.
        final String member = listForMembers.get(position);
        sb.append(member);
        sb.append("\"]");
        Log.e("123123123",groupId+"--------"+sb.toString());
        params.add(new BasicNameValuePair("members", sb.toString()));

        // The progress dialog shown above is dismissed in both the success and the failure
        // callback.
        ServerApi.request("group/delGroupMembers", params, new ServerApi.ServerApiHandler() {
            @Override
            public void handleSuccess(JSONObject dataJob) {
                try {
                    toastInfo("删除成功！");
                    dismissProgressDialog();
                    // The local list is only changed after the server reports success, removing the
                    // same member id that was sent.
                    listForMembers.remove(member);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void handleFailed(String errMessage) {
                dismissProgressDialog();
                toastInfo(errMessage);
            }
        });
    }

    /**
     * getGroupFromServer is a network call, so it runs on a new thread, and every view and list
     * change is posted back with runOnUiThread.
     */
    private void getGroupMember() {
        new Thread() {
            public void run() {
                try {
                    final EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    // The members are copied, so the markers added below do not change the group
                    // object's own list.
                    final List<String> members = new ArrayList<>(group.getMembers());
                    final boolean isOwner;
                    if ("2".equals(GlobalData.getUserType())) {
                        isOwner = true;
                    } else {
                        isOwner = false;
                    }
                    if (isOwner) {
                        // The order matters: "-1" lands at size-2 (the delete toggle) and "-2" at
                        // size-1 (invite), which are the positions the click handler checks.
                        members.add("-1");
                        members.add("-2");
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The list is swapped only on the UI thread, so the adapter never sees
                            // it change from the worker thread.
                            listForMembers.clear();
                            listForMembers.addAll(members);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (isOwner) {
                                // The two markers are left out of the count: 3 members plus 2
                                // markers gives a size of 5, and the label shows 3.
                                group_detail_member_count.setText("全部群成员（" + (listForMembers.size() - 2) + "）");
                            } else {
                                group_detail_member_count.setText("全部群成员（" + listForMembers.size() + "）");
                            }
                        }
                    });
                } catch (EaseMobException e) {
                    // If the fetch fails, the list and label keep their previous contents and
                    // nothing is shown to the user.
                    e.printStackTrace();
                }

            }
        }.start();

    }

    @OnClick(R.id.left_btn_container)
    private void back(View v) {
        finish();
    }

    @OnClick(R.id.group_detail_group_name)
    private void groupNameClick(View v) {

    }

    @OnClick(R.id.group_detail_no_excuse)
    private void noExcuseClick(View v) {
        boolean isNo;
        // Each tap writes the opposite of the stored flag and swaps the icon to match, so repeated
        // taps alternate between true/"kai" and false/"guan".
        isNo = HXPreferenceUtils.getInstance().isNoVibrate(groupId);
        if (isNo) {
            HXPreferenceUtils.getInstance().addOrUpdateVibrate(groupId, false);
            group_detail_no_excuse.setImageResource(R.drawable.guan);
        } else {
            HXPreferenceUtils.getInstance().addOrUpdateVibrate(groupId, true);
            group_detail_no_excuse.setImageResource(R.drawable.kai);
        }
    }

}

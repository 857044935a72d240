/*
 * Feeds a grid of group members from a list of ids in which two marker ids stand for the action
 * cells. getView inflates a fresh cell for each position, fills real members through UserUtils and
 * reads the public isDelete flag, so a change of that flag shows only after the grid redraws, e.g.
 * after notifyDataSetChanged.
 */
package com.android.travelorange.activity.orange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.easemob.applib.utils.UserUtils;

import java.util.List;

/**
 * The member grid of a group: each member's avatar and name; the cell "-1" switches delete mode,
 * "-2" invites. In delete mode the members but the first (the owner) show a delete mark.
 */
public class GroupDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> memberIds;
    /**
     * Also picks the label of the "-1" cell, one text for each state.
     */
    public boolean isDelete = false;

    public GroupDetailAdapter(Context context, List<String> memberIds) {
        this.context = context;
        this.memberIds = memberIds;
    }

    @Override
    public int getCount() {
        return memberIds.size();
    }

    @Override
    public Object getItem(int position) {
        return memberIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so no cell carries state over from another position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_detail, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.item_group_detail_icon);
        TextView name = (TextView) view.findViewById(R.id.item_group_detail_name);
        String id = memberIds.get(position);
        if ("-1".equals(id)) {
            icon.setImageResource(R.drawable.group_member_delete);
            name.setText(isDelete ? "完成" : "删除");
        } else if ("-2".equals(id)) {
            icon.setImageResource(R.drawable.group_member_add);
            name.setText("邀请");
        } else {
            UserUtils.getInstance().setIconAndName(context, id, icon, name);
            // Position 0 never shows the mark, whatever the flag; the marker cells leave it as the
            // layout has it.
            view.findViewById(R.id.item_group_detail_delete).setVisibility(isDelete && position != 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}

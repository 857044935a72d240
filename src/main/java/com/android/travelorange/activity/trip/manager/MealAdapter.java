/*
 * Shows a meal's kinds as cells in the shared trip choice layout, the background marking the
 * selected one. The list of models is the adapter's state: itemClick rewrites every model's flag
 * and redraws, and getView only reads name and flag.
 */
package com.android.travelorange.activity.trip.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.model.MealSelectModel;

import java.util.List;

/** The meal kinds of a meal, one of them selected. */
public class MealAdapter extends BaseAdapter {

    private final List<MealSelectModel> list;
    private final CreateTripActivity context;

    public MealAdapter(List<MealSelectModel> list, CreateTripActivity context) {
        this.list = list;
        this.context = context;
    }

    /** The name of the kind at a position. */
    public String getSelectedMealName(int position) {
        // Goes by position, not by the selected flag, so the caller passes the position it
        // selected.
        return list.get(position).getDinnername();
    }

    /** Selects the kind at a position, and only it. */
    public void itemClick(int position) {
        // A position outside the list leaves no kind selected, e.g. 5 in a list of 3.
        for (int i = 0; i < list.size(); i++) list.get(i).setSelected(i == position);
        notifyDataSetChanged();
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
        // A recycled cell shows the right kind because text and background are both set again
        // below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_trip_choice, parent, false);
        MealSelectModel model = list.get(position);
        ((TextView) view.findViewById(R.id.item_trip_choice_name)).setText(model.getDinnername());
        view.setBackgroundResource(model.isSelected() ? R.drawable.trip_vehicle_selected : R.drawable.trip_vehicle_unselected);
        return view;
    }
}

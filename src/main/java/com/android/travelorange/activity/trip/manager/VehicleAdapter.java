/*
 * Shows a leg's means of transport in the shared trip choice layout, one cell for each model.
 * getView reuses recycled cells, loads the icon address through ImageLoader and paints the
 * background from the model's flag; nothing here changes a flag, so the selection is set on the
 * models and a notifyDataSetChanged shows it.
 */
package com.android.travelorange.activity.trip.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.model.VehicleModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The means of transport of a leg: icon and name, the selected one marked. */
public class VehicleAdapter extends BaseAdapter {

    private final List<VehicleModel> list;
    private final CreateTripActivity context;

    public VehicleAdapter(List<VehicleModel> list, CreateTripActivity context) {
        this.list = list;
        this.context = context;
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_trip_choice, parent, false);
        VehicleModel model = list.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.item_trip_choice_icon);
        // Set on every pass, so a cell shows its icon whatever the layout's default is.
        icon.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(model.getVehicleIcon(), icon);
        ((TextView) view.findViewById(R.id.item_trip_choice_name)).setText(model.getVehicleName());
        // Both backgrounds are set each time, so a recycled cell never keeps an earlier cell's
        // mark.
        view.setBackgroundResource(model.isSelected() ? R.drawable.trip_vehicle_selected : R.drawable.trip_vehicle_unselected);
        return view;
    }
}

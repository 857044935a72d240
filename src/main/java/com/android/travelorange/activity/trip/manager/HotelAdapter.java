/*
 * Shows a hotel's photo list as image cells: each cell is inflated anew from the layout shared
 * with the trip choices, its icon made visible, and an ordinary entry handed to ImageLoader as the
 * image's address, which loads it into the icon.
 */
package com.android.travelorange.activity.trip.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The hotel's photos; the item "-1" is the cell that adds more. */
public class HotelAdapter extends BaseAdapter {

    private final List<String> images;
    private final CreateTripActivity context;
    private final HotelManager manager;

    public HotelAdapter(List<String> images, CreateTripActivity context, HotelManager manager) {
        this.images = images;
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_trip_choice, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.item_trip_choice_icon);
        // MealAdapter uses the same layout without touching the icon, so this cell sets the
        // visibility itself.
        icon.setVisibility(View.VISIBLE);
        String image = images.get(position);
        // The marker is compared by value, so the add cell never goes through ImageLoader.
        if ("-1".equals(image)) icon.setImageResource(R.drawable.group_member_add);
        else ImageLoader.getInstance().displayImage(image, icon);
        return view;
    }
}

/*
 * Builds the free-activity toggle for one trip day and keeps it in step with that day's
 * FreeStyleModel from CreateTripActivity.stokenList. The constructor creates a vertical container,
 * inflates the toggle row only when the model was found, and always appends the container to the
 * trip container. Each tap flips the model's flag between 0 and 1 and swaps the icon to match.
 */
package com.android.travelorange.activity.trip.manager;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.model.FreeStyleModel;

public class FreeStyleManager {
    private CreateTripActivity context;
    private LinearLayout tripContainer;
    private LinearLayout freeStyleContainer;
    /**
     * The day's model, shared by reference, so a toggle here changes the trip data directly; it
     * stays null if the day lookup fails.
     */
    private FreeStyleModel model;
    public FreeStyleManager(CreateTripActivity context,LinearLayout tripContainer,int day) {
        this.context = context;
        this.tripContainer = tripContainer;
        freeStyleContainer = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        freeStyleContainer.setLayoutParams(linearParams);
        freeStyleContainer.setOrientation(LinearLayout.VERTICAL);
        try {
            model = context.stokenList.get(day).getFreeStyle();
        }catch (Exception e){
            Log.e("CreateTripActivity","FreeStyleManager ---- perhaps index out of bounds!!!!");
        }
        initView();
    }

    private void initView() {
        if(model!=null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            initLayoutWithModel(inflater);
        }
        // Appended even when model is null, which leaves an empty container in the trip layout.
        tripContainer.addView(freeStyleContainer);
    }

    private void initLayoutWithModel(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.trip_freestyle_layout,null);
        final ImageView trip_frestyle_select = (ImageView)view.findViewById(R.id.trip_frestyle_select);
        RelativeLayout trip_freestyle_select_container = (RelativeLayout)view.findViewById(R.id.trip_freestyle_select_container);
        // Any flag value other than 0 is drawn as selected.
        if(model.getIsFreeStyle()==0){
            trip_frestyle_select.setImageResource(R.drawable.trip_vehicle_unselected);
        }else{
            trip_frestyle_select.setImageResource(R.drawable.trip_vehicle_selected);
        }
        trip_freestyle_select_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the values 0 and 1 are flipped; any other value leaves both the model and
                // the icon unchanged on tap.
                if(model.getIsFreeStyle()==0){
                    trip_frestyle_select.setImageResource(R.drawable.trip_vehicle_selected);
                    model.setIsFreeStyle(1);  //自由活动 默认0无 1有
                }else if(model.getIsFreeStyle()==1){
                    trip_frestyle_select.setImageResource(R.drawable.trip_vehicle_unselected);
                    model.setIsFreeStyle(0);
                }
            }
        });

        freeStyleContainer.addView(view);
    }

    // 0 shows the container, 1 hides it
    public void setVisible(int visible) {
        if(visible==0){
            freeStyleContainer.setVisibility(View.VISIBLE);
        }else if(visible==1){
            freeStyleContainer.setVisibility(View.GONE);
        }
    }

}

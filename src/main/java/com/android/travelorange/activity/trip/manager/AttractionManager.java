/*
 * Builds and edits the attraction blocks for one trip day, each block a view bound to one
 * AttractionsModel from the activity's per-day list. The constructor loads that list, and initView
 * makes one block per model (or a single blank block) inside a private vertical container, which
 * it then appends to the shared trip container. Each block's listeners write straight into its own
 * model. The add and delete handlers keep models, the container and plusList in step, so that only
 * the last block offers an add button. checkData validates every model when the activity asks.
 */
package com.android.travelorange.activity.trip.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.model.AttractionsModel;
import com.android.travelorange.activity.trip.model.TripUtils;

import java.util.ArrayList;
import java.util.List;

public class AttractionManager {

	private static final String TITLE_ATTRACTION = "景点及活动";
	
	private CreateTripActivity context;
	private LinearLayout tripContainer;
	/**
	 * Holds the models in block order; the blocks' add and delete handlers change this list
	 * directly.
	 */
	private List<AttractionsModel> models;

	private LinearLayout attractionContainer;

	/**
	 * Holds one add button per block, in block order, so the visibility passes can leave only the
	 * last one shown.
	 */
	private List<TextView> plusList = new ArrayList<TextView>();
	
	
	public AttractionManager(CreateTripActivity context, LinearLayout tripContainer, int day){
		this.context = context;
		this.tripContainer = tripContainer;
		attractionContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		attractionContainer.setLayoutParams(params);
		attractionContainer.setOrientation(LinearLayout.VERTICAL);
		// If the day has no entry, the error is logged and models stays null; initView then starts
		// a new list.
		try {
			models = context.stokenList.get(day).getAttractioins();
		} catch (Exception e) {
			Log.e("CreateTripActivity", "AttractionManager ---- perhaps index out of bounds!!!!");
		}
		
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// A day with no attractions still gets one blank block, so there is always a form to fill
		// in.
		if(models==null || models.size() == 0){
			if(models==null){
				models = new ArrayList<AttractionsModel>();
			}
			AttractionsModel attrModel = new AttractionsModel();
			attrModel.checkIsOk();
			models.add(attrModel);
			initLayoutWithModel(attrModel, 0,inflater);
		}else{
			for (int i = 0; i < models.size(); i++) {
				if(i==0){
					initLayoutWithModel(models.get(i),i,inflater);
				}else{
					initLayoutWithModel(models.get(i),i, inflater);
				}
			}
		}
		// The container is appended once, after all starting blocks exist; blocks added later go
		// into attractionContainer, which is already attached.
		tripContainer.addView(attractionContainer);
	}


	/**
	 * 0 shows the section and 1 hides it, matching AllTripManager's codes; any other value is
	 * ignored.
	 */
	public void setVisible(int visible) {
		if(visible == 0){
			attractionContainer.setVisibility(View.VISIBLE);
		}else if(visible == 1){
			attractionContainer.setVisibility(View.GONE);
		}
		
	}

	/**
	 * position is fixed when the block is built and is not read afterwards.
	 */
	private void initLayoutWithModel(final AttractionsModel attractionsModel,final int position,final LayoutInflater inflater) {
		// Every listener below captures this block's own model and views, so an edit in one block
		// touches no other block's model.
		final View view = inflater.inflate(R.layout.trip_attraction_layout, null);
		final TextView trip_attr_start_time = (TextView) view.findViewById(R.id.trip_attr_start_time);
		final EditText trip_attr_endlocation_show = (EditText) view.findViewById(R.id.trip_attr_endlocation_show);
		final EditText trip_attr_desc = (EditText) view.findViewById(R.id.trip_attr_desc);
		final RelativeLayout trip_attr_show_or_hide_container = (RelativeLayout) view.findViewById(R.id.trip_attr_show_or_hide_container);
		final ImageView trip_attr_show_or_hide = (ImageView) view.findViewById(R.id.trip_attr_show_or_hide);
		final LinearLayout trip_attr_container = (LinearLayout) view.findViewById(R.id.trip_attr_container);
		
		trip_attr_show_or_hide_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Toggles the detail area and swaps the arrow icon to match the new state.
				if(View.GONE==trip_attr_container.getVisibility()){
					trip_attr_show_or_hide.setImageResource(R.drawable.trip_traffic_hide);
					trip_attr_container.setVisibility(View.VISIBLE);
				}else {
					trip_attr_show_or_hide.setImageResource(R.drawable.trip_traffic_show);
					trip_attr_container.setVisibility(View.GONE);
				} 
			}
		});
		
		RelativeLayout trip_attr_delete_container = (RelativeLayout) view.findViewById(R.id.trip_attr_delete_container);
		final TextView trip_attr_plus_attr = (TextView) view.findViewById(R.id.trip_attr_plus_attr);
		
		trip_attr_delete_container.setVisibility(View.VISIBLE);
		trip_attr_delete_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A block is cleared instead of removed while it is the only one, so the
				// day always keeps one block.
				if(models.size()<=1){
					attractionsModel.setStartTime("");
					attractionsModel.setRemark("");
					attractionsModel.getSightInfo().clear();
					attractionsModel.getEndLocation().clear();
					attractionsModel.checkIsOk();

					trip_attr_start_time.setText("请选择起始时间");
					trip_attr_endlocation_show.setText("");
					trip_attr_desc.setText("");
				}else{
					// Model, view and add button are removed together to keep models, the
					// container and plusList aligned. The loop then shows the add button again on
					// whichever block is now last.
					models.remove(attractionsModel);
					attractionContainer.removeView(view);
					plusList.remove(trip_attr_plus_attr);
					for(int i=0; i<plusList.size(); i++){
						if (i == plusList.size()-1) {
							plusList.get(i).setVisibility(View.VISIBLE);
						}else {
							plusList.get(i).setVisibility(View.GONE);
						}
					}
				}
				
			}
			
		});
		
		if(!TextUtils.isEmpty(attractionsModel.getStartTime())){
			trip_attr_start_time.setText(attractionsModel.getStartTime());
		}
		
		trip_attr_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 asks TripUtils for a start time; if the choice fails, the model and label
				// stay unchanged.
				TripUtils.chooseDataByType(context, 1, new TripUtils.TripHandler() {
					@Override
					public void handlerSuccess(String data) {
						attractionsModel.setStartTime(data);
						trip_attr_start_time.setText(data);
					}
					@Override
					public void handlerDefeat(String data) {

					}
				});
			}
		});
		
		// Joins the chosen sight names with the enumeration comma: [A, B, C] becomes A、B、C, and an
		// empty list leaves the field blank.
		String sightNames = "";
		for (int i = 0; i < attractionsModel.getEndLocation().size(); i++) {
			sightNames += attractionsModel.getEndLocation().get(i);
			if(i!=attractionsModel.getEndLocation().size()-1){
				sightNames += "、";
			}
		}
		trip_attr_endlocation_show.setText(sightNames);
		
		final Button trip_attr_endlocation_add = (Button) view.findViewById(R.id.trip_attr_endlocation_add);
		trip_attr_endlocation_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three activity fields are set before getLocationData so that, while that
				// call runs, they name this block's text field and model.
				context.currentLocationTV = trip_attr_endlocation_show;
				context.isAttraction = true;
				context.currentAttractionsModel = attractionsModel;
				context.getLocationData(1,TITLE_ATTRACTION);
			}
		});
		
		
		Button trip_attr_endlocation_minus = (Button) view.findViewById(R.id.trip_attr_endlocation_minus);
		trip_attr_endlocation_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SightDeleteDialogUtil du = new SightDeleteDialogUtil();
				du.showDialog(context,attractionsModel.getEndLocation(),new SightDeleteDialogUtil.DialogDeleteResponse() {
					@Override
					public void responseDialogConfirm(List<String> selectedSightNames) {
						// Each selected name is removed from both getEndLocation and getSightInfo,
						// and the field text is then rebuilt with the same join as above.
						for(int i=0; i<selectedSightNames.size(); i++){
							attractionsModel.getEndLocation().remove(selectedSightNames.get(i));
							attractionsModel.getSightInfo().remove(selectedSightNames.get(i));
						}
						context.toastInfo("删除成功！");

						String sightNames = "";
						for (int i = 0; i < attractionsModel.getEndLocation().size(); i++) {
							sightNames += attractionsModel.getEndLocation().get(i);
							if(i!=attractionsModel.getEndLocation().size()-1){
								sightNames += "、";
							}
						}
						trip_attr_endlocation_show.setText(sightNames);
					}
				});
			}
		});

		
		if(!TextUtils.isEmpty(attractionsModel.getRemark())){
			trip_attr_desc.setText(attractionsModel.getRemark());
		}
		
		trip_attr_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Copies the whole current text into the model on every change, so the remark
				// always matches the field.
				String desc = trip_attr_desc.getText().toString();
				attractionsModel.setRemark(desc);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
		trip_attr_plus_attr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new block is allowed only when every existing model reports isDataOver; a
				// single unfinished block stops the add and shows a toast instead.
				boolean isOk = true;
				for (int i = 0; i < models.size(); i++) {
					if(!models.get(i).isDataOver()){
						isOk = false;
						break;
					}
				}
				if(isOk){
					final AttractionsModel model = new AttractionsModel();
					model.checkIsOk();
					models.add(model);
					// The new block goes at the end of the list, and the scroll view is moved down
					// by 50 pixels.
					initLayoutWithModel(model,models.size()-1,inflater);
					context.create_trip_scroll.scrollBy(0, 50); 
				}else{
					context.toastInfo("请填写全部信息！");
				}
			}
		});
		// The button is registered before the visibility pass below, so this newest button is the
		// one left visible.
		plusList.add(trip_attr_plus_attr);
		// only the last block shows its "add" button
		for(int i=0; i<plusList.size(); i++){
			if (i == plusList.size()-1) {
				plusList.get(i).setVisibility(View.VISIBLE);
			}else {
				plusList.get(i).setVisibility(View.GONE);
			}
		}
		attractionContainer.addView(view);
	}
	
	/**
	 * Returns "1" when every model is complete and "-1" when models is null. Otherwise it returns
	 * a message naming the first incomplete block by its 1-based position; a failure at index 1
	 * reports block 2.
	 */
	public String checkData(){
		String msg = "1";
		if(models!=null){
			for (int i = 0; i < models.size(); i++) {
				AttractionsModel model = models.get(i);
				model.checkIsOk();
				if(!model.isOk()){
					msg = "第" + (i+1) + "个景点没有填写完整！";
					return msg;
				}
			}
		}else {
			msg = "-1";
		}
		return msg;
	}
	
}

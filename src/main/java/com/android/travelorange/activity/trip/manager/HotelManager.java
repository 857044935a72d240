/*
 * Builds the hotel section of the trip editor and keeps a HotelModel in step with it. The
 * constructor takes the model from the activity's stokenList, inflates one hotel form into its own
 * vertical wrapper, and appends that wrapper to the trip container. The model's image list is the
 * grid's data, and the grid treats its last entry as an add tile; the refresh methods rebuild the
 * list ending with a "-1" placeholder. Picking photos and searching hotels are handed to the
 * activity, and refreshHotelName and refreshWithHotelData are the entry points for feeding their
 * results back. checkData reports whether the model is complete.
 */
package com.android.travelorange.activity.trip.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.HotelSearchActivity;
import com.android.travelorange.activity.trip.model.HotelModel;
import com.android.travelorange.activity.trip.model.TripUtils;
import com.android.travelorange.utils.DialogUtils;
import com.garrivo.widgets.common.MostHeightGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelManager {
	
	private CreateTripActivity context;
	private LinearLayout hotelContainer;
	
	private HotelAdapter adapter;
	private HotelModel model;
	
	private EditText trip_hotel_name_input;//搜索酒店名称的框
	private MostHeightGridView trip_hotel_pics;//多张酒店的图片
	private EditText trip_hotel_desc_input;//酒店的描述
	private RelativeLayout trip_hotel_pic_plus;//添加酒店的图片
	
	/**
	 * Outer container passed in by the activity; hotelContainer is added to it once, in initView,
	 * so setVisible can hide the whole section.
	 */
	private LinearLayout tripContainer;
	
	/**
	 * index selects the entry in activity.stokenList; any exception there is logged and leaves
	 * model null, and initView then adds only the empty wrapper.
	 */
	public HotelManager(CreateTripActivity activity,LinearLayout containter,int index){
		this.context = activity;
		this.tripContainer = containter;
		hotelContainer = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
		hotelContainer.setLayoutParams(p);
		hotelContainer.setOrientation(LinearLayout.VERTICAL);
		
		try{
			this.model = activity.stokenList.get(index).getHotel();
		}catch(Exception e){
			Log.e("CreateTripActivity", "HotelManager ---- perhaps index out of bounds!!!!");
		}
		
		this.initView();
	}
	
	private void initView(){
		// Without a model no form is inflated, so the view fields stay null.
		if(model != null){
			model.checkIsOk();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			initLayoutWithModel(inflater);
		}
		
		tripContainer.addView(hotelContainer);
	}

	
	/*初始化酒店主体布局*/
	public void initLayoutWithModel(LayoutInflater inflater){
		View view = inflater.inflate(R.layout.trip_hotel_layout, null);
		
		//初始化酒店搜索框
		trip_hotel_name_input = (EditText)view.findViewById(R.id.trip_hotel_name_input);
		if(!TextUtils.isEmpty(model.getHotelName())){
			this.trip_hotel_name_input.setText(model.getHotelName());
		}
		//点击弹出搜索界面
		trip_hotel_name_input.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				HotelSearchActivity.jumpToHereForResult(context);
			}
		});
		//初始化酒店图片
		if(model.getHotelImages().size()==0){
			model.getHotelImages().add("-1");
		}
		//酒店多图
		trip_hotel_pics = (MostHeightGridView)view.findViewById(R.id.trip_hotel_pics);
		adapter = new HotelAdapter(model.getHotelImages(),context,this);
		this.trip_hotel_pics.setAdapter(adapter);
		this.trip_hotel_pics.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
				// The last cell is the add tile; any other position opens that image for browsing.
				if(position==model.getHotelImages().size()-1){
					// Points the activity's shared fields at this hotel's model and adapter before
					// the picker opens.
					context.currentHotelMode = model;
					context.currentHotelAdapter = adapter;
					// The limit counts the placeholder, so at most 9 real images: 9 images plus
					// "-1" gives size 10 and shows the toast.
					if(model.getHotelImages().size()<10){
						ArrayList<String> list = new ArrayList<String>();
						list.add("拍照");
						list.add("相册");
						list.add("取消");
						DialogUtils du = new DialogUtils();
						du.showBottomListDialog(context, "", list, new DialogUtils.DialogBottomListResponse(){
							@Override
							public void responseDialogSelected(int whichSelect) {
								// The first entry calls photoPicker with a limit of 1, the second
								// with the room left; the third entry, and any other index, does
								// nothing.
								switch(whichSelect){
									case 0:
										TripUtils.photoPicker(context, 0,1);
										break;
									case 1:
										// Room left is 10 minus the size: 3 images plus "-1" is
										// size 4, so up to 6 more may be picked.
										int count = 10-model.getHotelImages().size();
										TripUtils.photoPicker(context, 2,count);
										break;	
								}
							}
						});
					}else{
						context.toastInfo("最多只能选择9张图片！");
					}
				}else{
					//浏览当前的图片列表
					TripUtils.browserPics(context,model.getHotelImages().get(position));
				}
			}
		});
		
		//初始化图片上传按钮
		trip_hotel_pic_plus = (RelativeLayout)view.findViewById(R.id.trip_hotel_pic_plus);
		// Same picker flow as the add tile, reached from the plus button that is shown while the
		// grid is hidden.
		trip_hotel_pic_plus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.currentHotelMode = model;
				context.currentHotelAdapter = adapter;
				if(model.getHotelImages().size()<10){
					ArrayList<String> list = new ArrayList<String>();
					list.add("拍照");
					list.add("相册");
					list.add("取消");
					DialogUtils du = new DialogUtils();
					du.showBottomListDialog(context, "", list, new DialogUtils.DialogBottomListResponse(){
						@Override
						public void responseDialogSelected(int whichSelect) {
							switch(whichSelect){
								case 0:
									TripUtils.photoPicker(context, 0,1);
									break;
								case 1:
									int count = 10-model.getHotelImages().size();
									TripUtils.photoPicker(context, 2,count);
									break;	
							}
						}
					});
				}else{
					context.toastInfo("最多只能选择9张图片！");
				}
			}
		});
		
		
		
		// More than one entry means at least one real image besides the placeholder, so the grid
		// replaces the plus button.
		if(model.getHotelImages()!=null&&model.getHotelImages().size()>1){
			this.trip_hotel_pic_plus.setVisibility(View.GONE);
			this.trip_hotel_pics.setVisibility(View.VISIBLE);
		}else{
			this.trip_hotel_pic_plus.setVisibility(View.VISIBLE);
			this.trip_hotel_pics.setVisibility(View.GONE);
		}
		//初始化酒店描述
		trip_hotel_desc_input = (EditText)view.findViewById(R.id.trip_hotel_desc_input);
		if(!TextUtils.isEmpty(model.getDesc())){
			this.trip_hotel_desc_input.setText(model.getDesc());
		}
		this.trip_hotel_desc_input.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Copies the whole text into the model on each change, including changes made by
				// setText elsewhere in this class.
				String content = trip_hotel_desc_input.getText().toString();
				model.setDesc(content);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}	
		});
		
		//删除
		RelativeLayout trip_hotel_delete_container = (RelativeLayout)view.findViewById(R.id.trip_hotel_delete_container);
		trip_hotel_delete_container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View p) {
				// After deleteAllData the fields are reloaded from the model, and the adapter is
				// told because the list may have changed in place.
				model.deleteAllData();
				trip_hotel_desc_input.setText(model.getDesc());
				trip_hotel_name_input.setText(model.getHotelName());
				adapter.notifyDataSetChanged();
				if(model.getHotelImages()!=null&&model.getHotelImages().size() > 1){
					trip_hotel_pic_plus.setVisibility(View.GONE);
					trip_hotel_pics.setVisibility(View.VISIBLE);
				}else{
					trip_hotel_pic_plus.setVisibility(View.VISIBLE);
					trip_hotel_pics.setVisibility(View.GONE);
				}
			}
		});
		hotelContainer.addView(view);
	}
	
	/**刷新处理选择完酒店以后**/
	public void refreshHotelName(String name){
		// The name is stored only once the form exists; the image reset below runs either way.
		if(trip_hotel_name_input!=null){
			model.setHotelName(name);
			trip_hotel_name_input.setText(name);
		}
		// Choosing a new hotel discards its images and description; the list becomes ["-1"], so
		// the plus button shows.
		model.getHotelImages().clear();
		model.getHotelImages().add("-1");
		adapter.notifyDataSetChanged();
		if(model.getHotelImages()!=null&&model.getHotelImages().size() > 1){
			trip_hotel_pic_plus.setVisibility(View.GONE);
			trip_hotel_pics.setVisibility(View.VISIBLE);
		}else{
			trip_hotel_pic_plus.setVisibility(View.VISIBLE);
			trip_hotel_pics.setVisibility(View.GONE);
		}
		
		if(trip_hotel_desc_input!=null){
			model.setDesc("");
			trip_hotel_desc_input.setText("");
		}
	}
	
	/**
	 * hotelImages arrives as the text of a JSON array, so ["a","b"] becomes [a, b, -1]. A missing
	 * key counts as "", which clears the name and description but leaves the images unchanged. A
	 * JSONException skips the rest of the steps.
	 */
	public void refreshWithHotelData(JSONObject obj){
		try{
			if(obj!=null){
				String hotelName = "";
				if(obj.has("hotelName")){
					hotelName = obj.getString("hotelName");
				}
				if(trip_hotel_name_input!=null){
					model.setHotelName(hotelName);
					trip_hotel_name_input.setText(hotelName);
				}
				
				String imgs = "";
				if(obj.has("hotelImages")){
					imgs = obj.getString("hotelImages");
				}
				if(!TextUtils.isEmpty(imgs)){
					JSONArray array = new JSONArray(imgs);
					model.getHotelImages().clear();
					for(int i=0;i<array.length();i++){
						model.getHotelImages().add(array.getString(i));
					}
					model.getHotelImages().add("-1");
					adapter.notifyDataSetChanged();
					if(model.getHotelImages()!=null&&model.getHotelImages().size()> 1){
						trip_hotel_pic_plus.setVisibility(View.GONE);
						trip_hotel_pics.setVisibility(View.VISIBLE);
					}else{
						trip_hotel_pic_plus.setVisibility(View.VISIBLE);
						trip_hotel_pics.setVisibility(View.GONE);
					}
				}
				
				String desc = "";
				if(obj.has("desc")){
					desc = obj.getString("desc");
				}
				if(trip_hotel_desc_input!=null){
					trip_hotel_desc_input.setText(desc);
					model.setDesc(desc);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Forces the grid on and the plus button off, the same pair the size checks above toggle.
	 */
	public void showPicList(){
		trip_hotel_pic_plus.setVisibility(View.GONE);
		trip_hotel_pics.setVisibility(View.VISIBLE);
	}
	
	public void hidePicList(){
		trip_hotel_pic_plus.setVisibility(View.VISIBLE);
		trip_hotel_pics.setVisibility(View.GONE);
	}
	
	/**
	 * 关掉当前的组件展示 0 显示  1 关掉
	 */
	public void setVisible(int type){
		// 0 shows the section, 1 hides it, and any other value leaves it as it is.
		if(type==0){
			hotelContainer.setVisibility(View.VISIBLE);
		}else if(type==1){
			hotelContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns "1" when the model is complete, "-1" when there is no model, and otherwise a prompt
	 * built from the model's error message.
	 */
	public String checkData(){
		String msg = "1";
		if(model!=null){
			if(!model.isOk()){
				msg = "请填写"+model.getErrMsg();
			}
		}else{
			msg = "-1";
		}
		return msg;
	}
	
}

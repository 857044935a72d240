/*
 * Lets a user fill in a multi-day trip one day at a time and posts it to the server. On start it
 * reads a JSON intent extra and loads the vehicle list. It then creates one empty day model per
 * day, or, when modifying, fills the day models from the server's existing travels. setUpMenuView
 * builds a day tab bar and hands a container to AllTripManager for the selected day.
 * onActivityResult reads the public current* fields and the isAttraction, isStartLocation and
 * isCut flags to decide where a returned location, sight, hotel or photo goes. Saving checks every
 * day up to the current one, then posts each day on a worker thread.
 */
package com.android.travelorange.activity.trip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.Constant;
import com.android.travelorange.R;
import com.android.travelorange.activity.trip.manager.AllTripManager;
import com.android.travelorange.activity.trip.manager.HotelAdapter;
import com.android.travelorange.activity.trip.manager.QiniuImagesUploadUtils;
import com.android.travelorange.activity.trip.model.AttractionsModel;
import com.android.travelorange.activity.trip.model.HotelModel;
import com.android.travelorange.activity.trip.model.MealModel;
import com.android.travelorange.activity.trip.model.StokenModel;
import com.android.travelorange.activity.trip.model.TransportationModel;
import com.android.travelorange.activity.trip.model.VehicleModel;
import com.android.travelorange.db.SightEntity;
import com.android.travelorange.utils.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.jsmodel.MNWebViewActivity;
import com.garrivo.jsmodel.plugins.MNActivityCollector;
import com.garrivo.net.HttpProxy;
import com.garrivo.net.ServerApi;
import com.garrivo.net.ServerApiConfig;
import com.garrivo.photopicker.crop.UCrop;
import com.garrivo.utils.photo.PhotoManager;
import com.garrivo.utils.photo.UriUtils;
import com.garrivo.widgets.common.MenuStatusModel;
import com.garrivo.widgets.common.MenuWithThreeState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建行程页面
 */
public class CreateTripActivity extends BaseActivity {

    /**
     * Log tag used throughout the class.
     */
    public static final String TAG = "CreateTripActivity";
    
    /**
     * Page id under which onCreate registers this activity with MNActivityCollector.
     */
    private static final String RESORTS_7 = "RESORTS_7"; //创建行程页面
    private static final String RESORTS_2 = "RESORTS_2";
    private static final String SIGHTNAME = "SIGHTNAME";  //景区名称
    /**
     * Page id passed as the "pageId" extra when createClick opens the success web page.
     */
    private static final String RESORTS_8 = "RESORTS_8";  //创建成功页面

    @ViewInject(R.id.create_trip_scroll)
    public ScrollView create_trip_scroll;
    @ViewInject(R.id.create_trip_container)
    private LinearLayout create_trip_container;
    @ViewInject(R.id.create_trip_back)
    private RelativeLayout create_trip_back;
    @ViewInject(R.id.create_trip_create)
    private RelativeLayout create_trip_create;

    /**
     * Day tab bar; created in setUpMenuView with one item per day.
     */
    private MenuWithThreeState menu;
    
    /**
     * Zero-based index of the day tab now shown. It is changed only by tabMenuStyle and bounds
     * both validation and upload in createClick.
     */
    private int currentDay = 0;
    
    /**
     * Millisecond timestamp of day 0; uploadStokenData adds whole days to it to get each day's
     * date.
     */
    private long startday;
    /**
     * Number of trip days from the intent; onCreate finishes the activity unless it is above zero,
     * so stokenList and the menu always have at least one entry.
     */
    private int days;
    private String groupId;
	private String groupName;
	private String code;
	private String modelGroupId;
    
    /**
     * Builds the views for one day inside tripContainer. onActivityResult and uploadManyPics reach
     * the hotel views through its hotelManager field.
     */
    private AllTripManager tripManager;
    public LinearLayout tripContainer;
    
    /**
     * Filled from the "vehicles" reply in onCreate before any day view is built.
     */
    public List<VehicleModel> vehicleList = new ArrayList<VehicleModel>();
    /**
     * One model per day, indexed by day number; built by initTravelData or getTravelFromServer,
     * read by the checks and uploads.
     */
    public List<StokenModel> stokenList;
    
    /** 当前交通工具模型数据 */
    public TransportationModel currentTransportationModel;
    /** 当前景点模型数据 */
    public AttractionsModel currentAttractionsModel;
    /**
     * Hotel model whose image list receives uploaded photo URLs in uploadManyPics.
     */
    public HotelModel currentHotelMode;
    /** 当前景点控件 */
    public TextView currentLocationTV;
    /** 当前酒店控件适配器  */
    public HotelAdapter currentHotelAdapter;
    /** 景点判断 */
    public boolean isAttraction = false;
	/**
	 * Set to true when the location picker should fill the transport start; otherwise the end is
	 * filled. onActivityResult resets it to false after each use.
	 */
	public boolean isStartLocation = false;
	private boolean isLastDay = false;
	/**
	 * True when the intent's "isModify" value is 0. It enables the back button, the
	 * discard-changes dialog on back, loading existing travels, and the early finish after saving.
	 */
	private boolean isModify;
	/**
	 * Written by the upload worker thread and read on the UI thread after all posts, so it is
	 * volatile to make the worker's write visible.
	 */
	private volatile boolean uploadFailed = false;
	/**
	 * 1：选图后直接上传；0：选图后先裁剪再上传
	 */
	public int isCut = 1;

    
    /**
     * Starts this activity with a JSON string under "data"; getIntentData reads keys day,
     * startday, groupId, modelGroupId, code, groupName and isModify from it.
     */
    public static void jumpToCreateTripActivity(Activity mContext, String data) {
        Intent intent = new Intent(mContext, CreateTripActivity.class);
        intent.putExtra("data", data);
        mContext.startActivity(intent);
    }
    
   
    
	/**
	 * Opens the location picker, forwarding the selection type and page title.
	 */
	public void getLocationData(int selectType, String title) {

		 CountryLocationsActivity.jumpToHereForResult(this, selectType,title);
	}

    @Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Asks the server for full details of newly chosen sights and stores each under its name in
	 * currentAttractionsModel's sight info. This replaces the empty placeholder objects that
	 * onActivityResult inserted for those names.
	 */
	private void getSightInfoWithSightId(final ArrayList<SightEntity> sightList) {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	// Builds a JSON array of quoted ids by hand and skips empty ids. A comma is added only
    	// once something follows "[". Example: ids a, empty, b give ["a","b"].
    	for(int i=0; i<sightList.size(); i++) {
    		if(!TextUtils.isEmpty(sightList.get(i).getId())) {
    			if (sb.length() > 1) {
    				sb.append(",");
				}
    			sb.append("\"");
    			sb.append(sightList.get(i).getId());
    			sb.append("\"");
    			
    		}
    	}
    	sb.append("]");
    	
    	Log.e(TAG,sb.toString());
    	
    	params.add(new BasicNameValuePair("sightsId", sb.toString()));
    	
		// The failure handler does nothing, so the placeholder sight objects stay in place when
		// this request fails.
		ServerApi.request("common/getSightsIdWithObj",params,new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				Log.e(TAG, dataJob.toString());
				
				/*
				[
			    {
			        "id": "56d11a857e1ae0a20d4c0cdf",
			        "name": "科隆大教堂",
			        "introduce": "",
			        "topTags": "古建筑",
			        "sightsEnName": "Dom Zu K\u00f6ln",
			        "starNum": "1",
			        "contry": "德国",
			        "area": ""
			    },
			    {
			        "id": "56d11a857e1ae0a20d4c0cf9",
			        "name": "科隆动物园\/水族馆",
			        "introduce": "",
			        "topTags": "动物园",
			        "sightsEnName": "Zoologischer Garten K\u00f6ln Neubau",
			        "starNum": "4",
			        "contry": "德国",
			        "area": ""
			    }
				]
				*/
				
				
				new Thread(){
					@Override
					public void run() {
						super.run();
						
						try {
							// A reply without a "sights" array throws here and nothing is stored;
							// a bad single entry is skipped by the inner catch and the rest are
							// still stored.
							JSONArray sightsArr = dataJob.getJSONArray("sights");
							if (sightsArr!=null) {
								for(int i=0;i<sightsArr.length();i++) {
									try {
										JSONObject sightObj = sightsArr.getJSONObject(i);
										String name = sightObj.getString("name");
										
										if(currentAttractionsModel.getSightInfo().containsKey(name)) {
										}
										
										// put overwrites any earlier value for the same name, so
										// the server object replaces the placeholder whether or
										// not the key was already present.
										currentAttractionsModel.getSightInfo().put(name, sightObj);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			
			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_travel);
        // Field injection must run after setContentView so the annotated views exist; the
        // visibility calls below depend on it.
        ViewUtils.inject(this);
        
        // Must run before the vehicle request because its success handler tests days and then uses
        // startday, modelGroupId and isModify.
        getIntentData();
        
		// The on-screen back button is shown only in modify mode.
		if (isModify) {
			create_trip_back.setVisibility(View.VISIBLE);
		} else {
			create_trip_back.setVisibility(View.GONE);
		}
        
        MNActivityCollector.addActivity(RESORTS_7,this);
        
        // 初始化交通工具数据
        ServerApi.request("common/getVehicle",null,new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				try {
					// A missing "vehicles" array or a bad entry throws out of the loop, leaving
					// vehicleList with the entries added so far. The day-count check below still
					// runs.
					JSONArray vehiclesArr = dataJob.getJSONArray("vehicles");
					for(int i=0; i<vehiclesArr.length(); i++) {
						VehicleModel model = new VehicleModel();
						model.setId(vehiclesArr.getJSONObject(i).getString("id"));
						model.setVehicleIcon(vehiclesArr.getJSONObject(i).getString("vehicleIcon"));
						model.setVehicleName(vehiclesArr.getJSONObject(i).getString("vehicleName"));
						
						vehicleList.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Day data and the menu are built only after vehicles are loaded. A days value of
				// 0, for example from a missing or unparsable extra, closes the page with a toast.
				if (days > 0) {
					initTravelData();
				} else {
					toastInfo("行程天数小于0！");
					finish();
				}
			}
			
			@Override
			public void handleFailed(String errMessage) {
				toastInfo("获取交通工具数据失败！");
				finish();
			}
		});
	}
	

	/**
	 * Fields are read in a fixed order, and the first missing or mistyped key throws and leaves
	 * every later field at its default. Example: without "code", groupName stays null and isModify
	 * stays false. An empty extra leaves days at 0.
	 */
	private void getIntentData() {
		String data = getIntent().getStringExtra("data");

		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject dataJob = new JSONObject(data);
				days = dataJob.getInt("day");
				startday = dataJob.getLong("startday");
				groupId = dataJob.getString("groupId");
				modelGroupId = dataJob.getString("modelGroupId");
				code =dataJob.getString("code");
				groupName = dataJob.getString("groupName");
				int type = dataJob.getInt("isModify");
				isModify = type == 0 ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();;
			}
		}
	}


	/**
	 * A new trip gets one blank model per day and shows the menu at once; a modified trip builds
	 * the list from the server first.
	 */
	private void initTravelData() {
		stokenList = new ArrayList<StokenModel>();
		
		if (!isModify) {
			for (int i = 0; i < days; i++) {
				StokenModel stokenModel = new StokenModel();
				stokenList.add(stokenModel);
			}
			
			setUpMenuView();
			return;
		}
		getTravelFromServer();//获取服务器上已有的行程数据
	}


	/**
	 * Loads the saved travels for modelGroupId and lines them up with the local day count before
	 * the menu is built.
	 */
	private void getTravelFromServer() {
		showProgressDialog("正在获取行程数据！");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId",modelGroupId));
		ServerApi.request("travel/getTravels",params,new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
                /*
                {
			    "resultCode": 0,
			    "resultMessage": "",
			    "travels": [		获取错误的时候 "travel":null
			        {
		
			        },
			        {
		
			        }
			    	]
				}
				*/

				
				try {
					JSONArray travels = dataJob.optJSONArray("travels");
					// Example with days = 3: five travels parse only the first three; one travel
					// parses day 0 and adds blank days 1 and 2; a missing "travels" array gives
					// three blank days. In every case stokenList ends with one entry per day.
					if(travels!=null && travels.length() >= days) {
						for (int i=0; i<travels.length(); i++) {
							if (i>=days) {
								break;
							}
							JSONObject travelJob = travels.getJSONObject(i);
							parseStrokenData(travelJob);
						}
					} else if(travels!=null && travels.length() < days) {
						for(int i=0; i<days; i++) {
							if (i<travels.length()) {
								JSONObject travelJob = travels.getJSONObject(i);
								parseStrokenData(travelJob);
							}else {
								StokenModel stokenModel = new StokenModel();
								stokenList.add(stokenModel);
							}
						}
					} else {
						for (int i = 0; i < days; i++) {
							StokenModel stokenModel = new StokenModel();
							stokenList.add(stokenModel);
						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The progress dialog is dismissed and the menu is built even after a parse
				// exception, using whatever days were added before it.
				dismissProgressDialog();
				setUpMenuView();
			}
			
			@Override
			public void handleFailed(String errMessage) {
				dismissProgressDialog();
				toastInfo("获取行程数据失败！");
				finish();
			}
		});
	}


	/**
	 * Turns one saved day into a StokenModel and appends it to stokenList. Each section is parsed
	 * inside its own try, so a malformed section leaves only that part empty. A null travel adds
	 * nothing.
	 */
	private void parseStrokenData(JSONObject travelJob) {
		if (travelJob!=null) {
			StokenModel stokenModel = new StokenModel();
			
			/*
			{
	            		"vehicles": "[
	            		{"transportID":"1","startLocation":"北京","endLocation":"莫斯科","startDate":"1452496176363","endDate":"1452582576363"},
	            		{"transportID":"2","startLocation":"北京2","endLocation":"莫斯科2","startDate":"1452582576364","endDate":"1452668976364"}
	            		]", 

	            		"scenicSpots": "[
	            		{"introduction":"","starNum":"3","name":"圣彼得堡涅瓦大街","timeContent":"15-30分钟","id":"56950a95eaa36f4f584fde2f"},
	            		{"introduction":"","starNum":"3","name":"艾尔米塔什博物馆","timeContent":"25-40分钟","id":"56950a96eaa36f4f584fde30"}
	            		]", 

	            		"dinners": "{
	            			"breakfast":{
	            					"comment":"评论1",
	            					"tag":["标签1","标签2",...],
	            					"recommend":"推荐1"
	            			}

	            			"lunch":{
	            					"comment":"评论2",
	            					"tag":["标签2","标签3",...],
	            					"recommend":"推荐2"
	            			}

	            			"dinner":{
	            					"comment":"评论3",
	            					"tag":["标签4","标签5",...],
	            					"recommend":"推荐3"
	            			}

	            		}", 

	            		"hotels": "{
		            			"hotelImages":["url1","url2"], 
		            			"hotelName":"圣彼得堡艾美饭店",
		            			"hotelStartTime":"125641513264", 
		            			"hotelEndTime":"125641546464", 
		            			"cityName":"莫斯科",
		            			"isIncludeMeal":1,
		            			
		            	}"
            		
	            		
	        		}
			 */
			
			try {
				// A missing "isFreeStyle" key defaults to 0 instead of throwing.
				int i = travelJob.has("isFreeStyle")?travelJob.getInt("isFreeStyle"):0;
				stokenModel.getFreeStyle().setIsFreeStyle(i);
			} catch (JSONException e) {
				Log.e("CreateTripActivity", "freestyle json exception !");
			}
			
			try {
				// Vehicles, scenic spots, dinners and hotels arrive as JSON text inside string
				// fields, so each value is read as a string and parsed a second time.
				String vehiclesStr = travelJob.getString("vehicles");
				JSONArray vehiclesArr = new JSONArray(vehiclesStr);
				for(int i=0; i<vehiclesArr.length(); i++) {
					TransportationModel model = new TransportationModel();
					model.parseData(vehiclesArr.getJSONObject(i));
					
					stokenModel.getTransportations().add(model);
				}
			} catch (JSONException e) {
				Log.e("CreateTripActivity", "vehicles json exception !");
			}
			
			try {
				String scenicSpotsStr = travelJob.getString("scenicSpots");
				JSONArray scenicSpotsArr = new JSONArray(scenicSpotsStr);
				for(int i=0; i<scenicSpotsArr.length(); i++) {
					AttractionsModel model = new AttractionsModel();
					model.parseData(scenicSpotsArr.getJSONObject(i));
					
					stokenModel.getAttractioins().add(model);
				}
				
			}  catch (JSONException e) {
				Log.e("CreateTripActivity", "scenicSpots json exception !");
			}
			
			try {
				String dinnersStr = travelJob.getString("dinners");
				JSONObject dinnersObj = new JSONObject(dinnersStr);
				// Only the breakfast, lunch and dinner keys are read; a missing meal leaves no
				// entry in the meal map, and other keys are ignored.
				if(dinnersObj.has("breakfast")) {
					JSONObject breakfastJob = dinnersObj.getJSONObject("breakfast");
					MealModel modelBreakfast = new MealModel();
					modelBreakfast.parseData(breakfastJob);
					stokenModel.getMealModels().put("breakfast", modelBreakfast);
				}

				if(dinnersObj.has("lunch")) {
					JSONObject lunchJob = dinnersObj.getJSONObject("lunch");
					MealModel modelLunch = new MealModel();
					modelLunch.parseData(lunchJob);
					stokenModel.getMealModels().put("lunch", modelLunch);
				}

				if(dinnersObj.has("dinner")) {
					JSONObject dinnerJob = dinnersObj.getJSONObject("dinner");
					MealModel modelDinner = new MealModel();
					modelDinner.parseData(dinnerJob);
					stokenModel.getMealModels().put("dinner", modelDinner);
				}

			}  catch (JSONException e) {
				Log.e("CreateTripActivity", "dinners json exception !");
			}
			
			try {
				String hotelsStr = travelJob.getString("hotels");
				JSONObject hotelsJob = new JSONObject(hotelsStr);
				stokenModel.getHotel().parseData(hotelsJob);
			}  catch (JSONException e) {
				Log.e("CreateTripActivity", "hotels json exception !");
			}
			
			// Appending keeps list position equal to day order, because callers call this once per
			// day in sequence.
			stokenList.add(stokenModel);
		}
	}

	/**
	 * Builds the day tab bar, a 1-pixel divider and the day container, then shows day 0.
	 * menuList.get(0) relies on days being above zero, which onCreate ensures.
	 */
	private void setUpMenuView() {
        
        menu = new MenuWithThreeState(this);
        List<MenuStatusModel> menuList = new ArrayList<MenuStatusModel>();
        for(int i=0; i<days; i++) {
            MenuStatusModel model = new MenuStatusModel();
            model.setContent("第"+(i+1)+"天");
            // Every tab starts in state 3, and the first is then set to state 2 to mark day 0 as
            // selected.
            model.setState(3);
            menuList.add(model);
        }
		menuList.get(0).setState(2);
        menu.setContentView(menuList);
        
        menu.setListener(new MenuWithThreeState.ItemClickListener() {
            
            @Override
            public void onItemClickListener(int position) {
                // With a manager in place, moving back (currentDay above position) checks only the
                // day being left. Moving forward or staying checks every day before the target.
                // Example: from day 2, tapping day 0 checks day 2; tapping day 4 checks days 0 to
                // 3.
                if(tripManager!=null) {
                	//判断选中的时候页面在前进还是后退
                	
                    if(currentDay > position){
                        if(checkCurrentDayData()) {
                            tabMenuStyle(position);
                            tripManager.initView(startday, position);
                        }
                    } else {
                        if(checkDataBeforeAndIncludedCurrentDay(position-1)) {
                            tabMenuStyle(position);
                            tripManager.initView(startday, position);
                        }
                    }
                    
                } else {
                        // Without a manager, moving back is not checked, and moving forward checks
                        // days 0 through the target itself before a new manager is built for that
                        // day.
                        if(currentDay > position){
                            tabMenuStyle(position);
                            tripManager = new AllTripManager(CreateTripActivity.this,tripContainer,startday,position);
                            
                        } else {
                            if(checkDataBeforeAndIncludedCurrentDay(position)) {
                                tabMenuStyle(position);
                                tripManager = new AllTripManager(CreateTripActivity.this,tripContainer,startday,position);
                            }
                        }
                }
            }
        });
        create_trip_container.addView(menu);
        
        View viewLine = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        viewLine.setLayoutParams(params);
        viewLine.setBackgroundColor(getResources().getColor(R.color.comment_line));
        create_trip_container.addView(viewLine);
        
        tripContainer = new LinearLayout(this);
        LinearLayout.LayoutParams tripContainerParams = 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tripContainer.setOrientation(LinearLayout.VERTICAL);
        tripContainer.setLayoutParams(tripContainerParams);
        create_trip_container.addView(tripContainer);
        
        // Shows day 0 on open. currentDay is already 0, which matches this view.
        tripManager = new AllTripManager(CreateTripActivity.this,tripContainer,startday,0);
	}



	/**
	 * Marks the tapped tab, records it as currentDay and clears the old day's views. Callers then
	 * build the new day into the emptied container.
	 */
	private void tabMenuStyle(int position) {
		menu.setItemClickStyle(position);
		menu.setNotifycationWithData();
		currentDay = position;
		
		tripContainer.removeAllViews();
	}
	

    @OnClick(R.id.create_trip_back)
    private void back(View view) {
    	backClick();
    }
	

	/**
	 * In modify mode the back key asks for confirmation before discarding changes; otherwise it
	 * behaves as usual.
	 */
	@Override
	public void onBackPressed() {

		if (isModify) {
			backClick();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Confirming finishes the page without saving; cancelling does nothing.
	 */
	private void backClick() {

		DialogUtils du = new DialogUtils();
        du.showSureDialog(true, this, "提示", "您要取消此次行程修改吗", new DialogUtils.DialogSureResponse() {
			
			@Override
			public void responseDialogUnsure() {
				
			}
			
			@Override
			public void responseDialogSure() {
				finish();
			}
		});
	}
    
    /**
     * Validates only the day being left. The last day is checked with checkIsOk(true) and earlier
     * days with checkIsOk(false). A currentDay beyond the list matches neither branch and passes.
     */
    private boolean checkCurrentDayData() {
        if(currentDay < stokenList.size()-1) {
            if(!stokenList.get(currentDay).checkIsOk(false)) {
                toastInfo("您所在天的行程数据没有全部填写！");
                return false;
            }
        } else if(currentDay == stokenList.size()-1) {
            if(!stokenList.get(currentDay).checkIsOk(true)) {
                toastInfo("您所在天的行程数据没有全部填写！");
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Validates days 0 through position in order and stops at the first incomplete one, naming it
     * one-based in the toast. The final day of the trip is the only one checked with true. A
     * negative position checks nothing and passes.
     */
    private boolean checkDataBeforeAndIncludedCurrentDay(int position) {
        for(int i=0; i<=position; i++) {
            if(i != stokenList.size() - 1) {
                if(!stokenList.get(i).checkIsOk(false)) {
                    toastInfo("第"+(i+1)+"天的行程数据没有全部填写！");
                    return false;
                }
            } else {
                if(!stokenList.get(i).checkIsOk(true)) {
                    toastInfo("第"+(i+1)+"天的行程数据没有全部填写！");
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Saves every day up to the current one. Reaching the final day completes the flow; saving an
     * earlier day only confirms with a toast.
     */
    @OnClick(R.id.create_trip_create)
    private void createClick(View view) {
    	
    	// isLastDay is set before the worker starts so the UI-thread callback can branch on it.
    	// Example with 3 days: currentDay 2 sets it to true, 0 or 1 to false.
    	if (stokenList.size()-1 > currentDay) {
			isLastDay = false;
		}else {
			isLastDay = true;
		}
    	
        if(!checkDataBeforeAndIncludedCurrentDay(currentDay)) {
        	return;
        }
        
        // Cleared before each save so a failure from an earlier attempt does not carry over.
        uploadFailed = false;
        showProgressDialog("正在上传行程....");
        
        // Every save re-posts days 0 through currentDay, one blocking request at a time, off the
        // main thread. If any day's post fails, a failure toast is shown instead of the success
        // toast or page.
        new Thread(){
            @Override
            public void run() {
            	
                for(int i=0; i<=currentDay; i++) {
                    uploadStokenData(stokenList.get(i), i);
                }
				
                runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						dismissProgressDialog();
						
						
						if (uploadFailed) {
							toastInfo("上传行程失败！");
							return;
						}
						
						if (isLastDay) { //只有最后一天才跳转到创建团成功页面！
							
							/**
							 * 修改行程成功后，返回上一个页面，不加载H5了
							 */
							if (isModify) {
								// A modification of the group's own travels ends here with a
								// toast. Otherwise creation continues to the success page.
								if (!TextUtils.isEmpty(modelGroupId) && modelGroupId.equals(groupId) && isModify) {
									toastInfo("修改行程成功！");
									finish();
									return;
								}
							}
							
							
							//创建团页面，行程创建成功页面
							String url = "file:///android_asset/orange/"
									+ "group_create_ok.html"
									+ "?code="+code
									+ "&id="+groupId
									+ "&name="+groupName;
							
	
							JSONObject job = new JSONObject();
	
							try {
								job.put("url", url);
								job.put("title", "创建团成功");
								job.put("rightImage", "share");
								job.put("leftImage", "navbar_back");
	
								Intent intent = new Intent(CreateTripActivity.this,MNWebViewActivity.class);
								intent.putExtra("data", job.toString());
								
								// The page id tells the web view which page this is; RESORTS_8 is
								// the constant for the creation success page.
								intent.putExtra("pageId", RESORTS_8);
								startActivity(intent);
								finish();
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}else {
							toastInfo("保存数据成功！");
						}
					}
				});
            }
        }.start();
        
        
    }
    
    
    /**
     * Serializes one day and posts it synchronously, so it must run off the main thread;
     * createClick calls it from its worker. A reply that is not OK sets uploadFailed instead of
     * throwing.
     */
    private void uploadStokenData(StokenModel stokenModel, final int dayIndex) {
    	
    	/*
		{
			"transportID":"1",
			"startLocation":"北京","endLocation":"莫	斯科",
			"startDate":"1452496176363",
			"endDate":"1452582576363"
		}
    	 */
    	
    	/*
		{
			"introduction":"",
			"starNum":"3",
			"name":"圣彼得堡涅瓦大街",
			"timeContent":"15-30分钟",
			"id":"56950aa9eaa36f4f584fde31"
		}
    	 */

    	/*
    	{
			"breakfast":{
					"comment":"评论1",
					"tag":["标签1","标签2",...],
					"recommend":"推荐1"
			}

			"lunch":{
					"comment":"评论2",
					"tag":["标签2","标签3",...],
					"recommend":"推荐2"
			}

			"dinner":{
					"comment":"评论3",
					"tag":["标签4","标签5",...],
					"recommend":"推荐3"
			}

		}
    	*/
    	
    	JSONArray vehicles = new JSONArray();
    	for(int i=0; i<stokenModel.getTransportations().size(); i++) {
    		JSONObject json = stokenModel.getTransportations().get(i).toJson();
    		// Models whose toJson returns null are left out of the posted array.
    		if(json!=null) {
    			vehicles.put(json);
    		}
    	}
    	
    	JSONArray scenicSpots = new JSONArray();
    	for(int i=0; i<stokenModel.getAttractioins().size(); i++) {
    		JSONObject json = stokenModel.getAttractioins().get(i).toJson();
    		if(json!=null) {
    			scenicSpots.put(json);
    		}
    	}
    	
    	JSONObject dinners = new JSONObject();
    	// Only meals present in the map are sent, mirroring how parseStrokenData reads them back.
    	if(stokenModel.getMealModels().containsKey("breakfast")) {
    		try {
				dinners.put("breakfast", stokenModel.getMealModels().get("breakfast").toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	if(stokenModel.getMealModels().containsKey("lunch")) {
    		try {
				dinners.put("lunch", stokenModel.getMealModels().get("lunch").toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	if(stokenModel.getMealModels().containsKey("dinner")) {
    		try {
				dinners.put("dinner", stokenModel.getMealModels().get("dinner").toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	JSONObject hotels = stokenModel.getHotel().toJson();
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// Days are posted under groupId, while getTravelFromServer loads them by modelGroupId.
    	params.add(new BasicNameValuePair("groupId",groupId));
    	params.add(new BasicNameValuePair("vehicles",vehicles.toString()));
    	params.add(new BasicNameValuePair("scenicSpots",scenicSpots.toString()));
    	params.add(new BasicNameValuePair("dinners",dinners.toString()));
    	params.add(new BasicNameValuePair("hotels",hotels.toString()));
        params.add(new BasicNameValuePair("isFreeStyle",stokenModel.getFreeStyle().getIsFreeStyle()+""));
        
        // Day offset in milliseconds; the 1000L forces long math. In int, 25 days would be
        // 2,160,000,000, above the int maximum. Example: dayIndex 2 adds 172,800,000 ms to
        // startday.
        long currentTime = startday+dayIndex*1000L*60*60*24;
        Date date = new Date(currentTime);
        // Formatted in the device's default time zone, so the date sent is the local calendar day
        // of that instant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = dateFormat.format(date);
        
        params.add(new BasicNameValuePair("groupDate",dateString));

        String returnContent = HttpProxy.doPostWithoutThread(ServerApiConfig.SERVER_URL + "travel/createTravel", params);
        Log.e(TAG, String.valueOf(returnContent));
        if (!isReplyOk(returnContent)) {
            uploadFailed = true;
        }
    }
    
    /**
     * A reply counts as OK only when it is JSON with "err" equal to 0. Empty text, non-JSON text
     * or a missing "err" (read as -1) all count as failure.
     */
    private boolean isReplyOk(String returnContent) {
        if (TextUtils.isEmpty(returnContent)) {
            return false;
        }
        try {
            return new JSONObject(returnContent).optInt("err", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }
    
    
    /**
     * Starts the crop screen with a square aspect ratio and writes a timestamp-named PNG to the
     * external storage root.
     */
    private void startCropActivity(Uri uri) {
        Uri mDestinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),  "截图"+System.currentTimeMillis()+".png"));
        
        UCrop uCrop = UCrop.of(uri, mDestinationUri);
        uCrop = uCrop.withAspectRatio(1, 1);
        
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat( Bitmap.CompressFormat.PNG);
        // PNG is lossless, so the platform's Bitmap compression ignores this quality value.
        options.setCompressionQuality(50);
        
        uCrop.withOptions(options).start(this);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode---"+requestCode+"---resultCode---"+resultCode);
        
        // An id from the hotel picker triggers a full hotel lookup. Without one only the name is
        // shown, and any error there, such as a manager not yet built, is swallowed.
        if(requestCode == Constant.REQUEST_CODE_HOTEL && resultCode == RESULT_OK && data!=null) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(id)) {
                getHotelDataWithID(id);
            }else {
                try {
                    tripManager.hotelManager.refreshHotelName(name);
                } catch (Exception e) {
                }
            }
        }
        
        
        /*
        RESULT_OK 且返回列表为空，说明没选景点
    
         把已有的景点都从选中的景点中移除，
         */
        if(requestCode == Constant.REQUEST_CODE_LOCATION_COUNTRY && resultCode == RESULT_OK) {
            
        	// Location results are handled on a worker thread, and every view update is posted
        	// back with runOnUiThread.
        	new Thread(){
        		public void run() {
        			
        			
        			if(data != null) {
        				ArrayList<SightEntity> sightList = (ArrayList<SightEntity>) data.getSerializableExtra("returnList");
                        // An empty or missing selection changes nothing and leaves both mode flags
                        // as they were.
                        if(sightList == null || sightList.size()==0) {
                            Log.e(TAG, "no sight selected");
                            return;
                        }
                        
                        // In sight mode the flag is cleared first, so the next result goes to
                        // transport handling unless the flag is set again.
                        if(isAttraction) {
                            isAttraction = false;
                            
                            if(currentAttractionsModel!=null) {
                                
                                ArrayList<SightEntity> newSightList = new ArrayList<SightEntity>();
                                for(int i=0; i<sightList.size(); i++) {
                                    // Names already in the list are dropped. Example: existing [A]
                                    // and chosen [A, B] leave [B] as new.
                                    if(!currentAttractionsModel.getEndLocation().contains(sightList.get(i).getName())) {
                                        newSightList.add(sightList.get(i));
                                    }
                                }
                                
                                if(newSightList.size()>0) {
                                    for(int i=0; i<newSightList.size(); i++) {

                                        currentAttractionsModel.getEndLocation().add(newSightList.get(i).getName());
                                        
                                        // An empty object holds each new name's place until
                                        // getSightInfoWithSightId stores the server's details
                                        // under the same name.
                                        currentAttractionsModel.getSightInfo().put(newSightList.get(i).getName(), new JSONObject());
                                        currentAttractionsModel.checkIsOk();

                                    }
                                    
                                    String sightNames = "";
                                    // Joins all names, old and new, with the "、" separator.
                                    // Example: [A, B] becomes "A、B".
                                    for(int i=0; i<currentAttractionsModel.getEndLocation().size(); i++) {
                                        sightNames += currentAttractionsModel.getEndLocation().get(i);
                                        
                                        if(i != currentAttractionsModel.getEndLocation().size()-1) {
                                            sightNames +="、";
                                        }
                                    }
                                    
                                    final String sightNamesFinal = sightNames;
                                    runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            
                                            currentLocationTV.setText(sightNamesFinal);
                                        }
                                    });
                                    
                                    runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Only the newly added sights are requested, so
											// earlier ones keep their stored details.
											getSightInfoWithSightId(newSightList);
										}
									});
                                	
                                    return;
                                } else {
                                    runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            
                                            toastInfo("所选景点已经选过了！");
                                        }
                                    });
                                    return;
                                }

                            }
                        } else {
                            // Transport mode uses the first chosen name as the address. If reading
                            // it throws, the address falls back to empty text.
                            String address = "";
                            try {
                                address = sightList.get(0).getName();
                            } catch (Exception e) {
                                address = "";
                            }
                            
                            if(currentTransportationModel!=null) {
                                if(isStartLocation) {
                                    currentTransportationModel.setStartLocation(address);
                                } else {
                                    currentTransportationModel.setEndLocation(address);
                                }
                            }
                            
                            // Reset after every transport result, so the next one fills the end
                            // location unless the flag is set again.
                            isStartLocation = false;
                            
                            final String addressContent = address;
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    
                                    currentLocationTV.setText(addressContent);
                                }
                            });
                        }
        			}
        			
        			
        		};
        	}.start();
            
        }
        

        
        // A result for request 101 that carries data is read as a list of picture paths under
        // "pics".
        if(requestCode==101 && resultCode==RESULT_OK && data!=null) {
        	ArrayList<String> pics = data.getStringArrayListExtra("pics");
        	uploadManyPics(pics);
        } else if(requestCode==101 && resultCode==RESULT_OK) {
        	
        	if (isCut == 1) {
                String path= PhotoManager.onActivityResult(requestCode, resultCode, data, this);
                ArrayList<String> pics = new ArrayList<String>();
                pics.add(path);
				uploadManyPics(pics);
			
			} else if (isCut == 0) {
				
				Uri selectedUri = data != null ? data.getData() : null;
				if (selectedUri != null) {
					startCropActivity(data.getData());
				} else {
					Toast.makeText(this, "没有获取到正确的图片路径", Toast.LENGTH_SHORT).show();
				}
			}
        } else if(requestCode==PhotoManager.REQUEST_CAMERA && resultCode==RESULT_OK) {

        	// From the camera, isCut 1 uploads the photo at once, and isCut 0 passes the result to
        	// PhotoManager's crop handling; its return value is unused here.
        	if (isCut == 1) {
                String path= PhotoManager.onActivityResult(requestCode, resultCode, data, this);
                ArrayList<String> pics = new ArrayList<String>();
                pics.add(path);
				uploadManyPics(pics);
				
			} else if (isCut == 0) {
				PhotoManager.onActivityResultCrop(this, requestCode, resultCode, data);
			}
        } else if(requestCode==PhotoManager.REQUEST_CROP && resultCode==RESULT_OK) {
            String path= PhotoManager.onActivityResultCrop(this,requestCode, resultCode, data);
            ArrayList<String> pics = new ArrayList<String>();
            pics.add(path);
			uploadManyPics(pics);

        } else if(requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data!=null){
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
            	
            	String cropPath = UriUtils.getPath(this, resultUri);
            	ArrayList<String> pics = new ArrayList<String>();
            	pics.add(cropPath);
            	uploadManyPics(pics);
            }
        }
    }

	/**
	 * Looks up the full hotel record by id and fills the hotel views with it. Errors are printed,
	 * and a failed request leaves the views as they are.
	 */
	private void getHotelDataWithID(String hotelId) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("hotelId",hotelId));
		ServerApi.request("travel/getHotelObjWithIds",params,new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				
				if (dataJob!=null) {
					try {
						tripManager.hotelManager.refreshWithHotelData(dataJob.getJSONObject("hotel"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void handleFailed(String errMessage) {
				
			}
		});
	}



	/**
	 * Uploads local image paths and adds the returned remote URLs to the current hotel. A null or
	 * empty list returns at once.
	 */
	private void uploadManyPics(ArrayList<String> pics) {
		
		if(pics == null || pics.size()==0) {
            return;
		}
		
		QiniuImagesUploadUtils.uploadManyPics(this, pics, new QiniuImagesUploadUtils.UploadFinishHandler() {
			
			@Override
			public void handle(ArrayList<String> qiniuPics) {
				// addAll at index 0 puts the new images ahead of existing ones.
				currentHotelMode.getHotelImages().addAll(0, qiniuPics);
				
				currentHotelAdapter.notifyDataSetChanged();
				//改变页面所显示的图片个数。
				tripManager.hotelManager.showPicList();
				
				// Resets to direct upload after each finished upload, so crop mode lasts for one
				// pick unless isCut is set to 0 again.
				isCut = 1;
			
			}
		});
	}
    
}

package com.android.travelorange.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.travelorange.BaseActivity;
import com.android.travelorange.MyApplication;
import com.android.travelorange.R;
import com.android.travelorange.activity.main.MainFragment;
import com.android.travelorange.activity.my.MyFragment;
import com.android.travelorange.activity.news.NewsFragment;
import com.android.travelorange.activity.orange.OrangeTreeFragment;
import com.android.travelorange.activity.user.LoginActivity;
import com.android.travelorange.global.GlobalData;
import com.android.travelorange.net.NetManager;
import com.android.travelorange.utils.CommonUtils;
import com.android.travelorange.utils.KeyBoardUtils;
import com.android.travelorange.utils.QQShareUtils;
import com.android.travelorange.utils.SignDialogUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.jsmodel.LocalStorageUtils;
import com.garrivo.jsmodel.MNWebViewFragment;
import com.garrivo.jsmodel.plugins.MNActivityCollector;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App主页
 */
public class MainActivity extends BaseActivity implements
		AMapLocationListener,EMEventListener {

	/**
	 * Set in onCreate to the latest instance.
	 */
	public static MainActivity mainInstance;
	public static double latitude;
	public static double longitude;
	public boolean isForeground;

	private FragmentManager manager;
	private int currentTabIndex;// 当前选择的底部菜单

	private boolean isRefreshHome = false;
	private boolean isRefreshTrip = false;

	// 提示状态
	private boolean isReadTripNotice = false;
	private boolean isReadAlert = false;
	private boolean isReadGroupApply = true;
	private boolean isReadSystemNotice = true;
	private boolean isReadGroupTransfer = true;
	private boolean isReadVote = true;
	private String applyNewestTime;
	private String systemNewestTime;
	private String groupTransferNewestTime;
	private String voteNewestTime;

	private MainFragment fragmentHome;
	public OrangeTreeFragment fragmentTree;
	private MNWebViewFragment fragmentTrip;
	private NewsFragment fragmentNews;
	private MyFragment fragmentMy;

	private static final int MSG_SET_ALIAS = 1001;
	@ViewInject(R.id.bottom_input_et)
	public EditText bottom_input_et;
	@ViewInject(R.id.bottom_input_send)
	public Button bottom_input_send;
	@ViewInject(R.id.main_bottom_container)
	public LinearLayout main_bottom_container;
	@ViewInject(R.id.main_bottom_container_line)
	public LinearLayout main_bottom_container_line;
	@ViewInject(R.id.main_bottom_input)
	public LinearLayout main_bottom_input;

	@ViewInject(R.id.menu_one_icon)
	private ImageView menu_one_icon;
	@ViewInject(R.id.menu_two_icon)
	private ImageView menu_two_icon;
	@ViewInject(R.id.menu_three_icon)
	private ImageView menu_three_icon;
	@ViewInject(R.id.menu_four_icon)
	private ImageView menu_four_icon;
	@ViewInject(R.id.menu_five_icon)
	private ImageView menu_five_icon;

	@ViewInject(R.id.menu_one_text)
	private TextView menu_one_text;
	@ViewInject(R.id.menu_two_text)
	private TextView menu_two_text;
	@ViewInject(R.id.menu_three_text)
	private TextView menu_three_text;
	@ViewInject(R.id.menu_four_text)
	private TextView menu_four_text;
	@ViewInject(R.id.menu_five_text)
	private TextView menu_five_text;
	@ViewInject(R.id.chat_count)
	private TextView chat_count;

	// 极光推送
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.e("123123123", "Set alias in handler." + msg.obj);
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				break;
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			Log.e("123123123", "code---" + code + "---alias---" + alias);
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			// 6002 is the timeout code. The retry is posted with a delay of 1000 * 60 = 60000 ms,
			// and only while a network is connected. Without a network the alias is not retried at
			// all.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				// 延迟 60 秒来调用 Handler 设置别名
				if (CommonUtils.isNetWorkConnected(getApplicationContext())) {
					// The alias is carried back from the callback as the message object, so the
					// retry sets the same alias.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					logs = "No network";
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
			Log.e("123123123", "logs--------" + logs);
		}
	};

	/**
	 * 跳转到首页
	 * 
	 * @param activity
	 */
	public static void jumpToMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Static references let other classes reach this activity and the last location.
		mainInstance = this;
		MNActivityCollector.addActivity("index", this);

		manager = getSupportFragmentManager();
		// Views must be injected before setTabSellection(0), because setMenuSelection writes to
		// the injected menu views. The manager must also be set first, since the tab switch begins
		// a transaction on it.
		ViewUtils.inject(this);
		setTabSellection(0);

		setJpushAlias();
		if (!GlobalData.isJustSee()) {
			checkDoingGroups();
		}

		// 检查签到情况
		if (!GlobalData.isJustSee()) {
			getSign(false);
			// 获取新消息
			refreshUnreadData();
		}
		NetManager.getAppVersion(MainActivity.this);
	}

	/**
	 * 获取新消息
	 */
	private void refreshUnreadData() {
		ServerApi.request("message/getMessageInfo", null, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				try {
					if (dataJob != null) {
						JSONArray msgInfoArr = dataJob.getJSONArray("msgInfo");
						for (int i = 0; i < msgInfoArr.length(); i++) {
							JSONObject msgInfoJob = msgInfoArr.getJSONObject(i);
							int type = msgInfoJob.getInt("type");
							// Types 0 and 1 store the server's "isUnRead" value as is, and a
							// missing key counts as true. The member rule below therefore reports
							// no news only when both of these flags are false.
							switch (type) {
							case 0:
								isReadTripNotice = msgInfoJob
										.has("isUnRead") ? msgInfoJob
										.getBoolean("isUnRead") : true;
								break;
							case 1:
								isReadAlert = msgInfoJob.has("isUnRead") ? msgInfoJob
										.getBoolean("isUnRead") : true;
								break;
							// Types 2 to 5 share one rule: an empty "newestTime" counts as read, a
							// time equal to the one stored locally counts as read, and anything
							// else counts as unread. "continue" and "break" both move on to the
							// next item, because the switch is the last statement in the loop.
							case 2:
								// getString throws when "newestTime" is missing. That ends the
								// whole parse, keeps the flags set so far, and skips the
								// news-state update below.
								applyNewestTime = msgInfoJob
										.getString("newestTime");
								String localNewestTime = MyApplication
										.getInstance().getApplyNewestTime();
								if (TextUtils.isEmpty(msgInfoJob
										.getString("newestTime"))) {
									isReadGroupApply = true;
									continue;
								} else if (!TextUtils.isEmpty(localNewestTime)
										&& localNewestTime.equals(msgInfoJob
												.getString("newestTime"))) {
									isReadGroupApply = true;
									continue;
								} else {
									isReadGroupApply = false;
								}
								break;
							case 3:

								systemNewestTime = msgInfoJob
										.getString("newestTime");
								if (TextUtils.isEmpty(msgInfoJob
										.getString("newestTime"))) {
									isReadSystemNotice = true;
									continue;
								}
								String localSystemNewestTime = MyApplication
										.getInstance().getSystemNewestTime();
								if (!TextUtils.isEmpty(localSystemNewestTime)
										&& localSystemNewestTime
												.equals(msgInfoJob
														.getString("newestTime"))) {
									isReadSystemNotice = true;
									continue;
								} else {
									isReadSystemNotice = false;
								}
								break;
							case 4:
								groupTransferNewestTime = msgInfoJob
										.getString("newestTime");
								if (TextUtils.isEmpty(msgInfoJob
										.getString("newestTime"))) {
									isReadGroupTransfer = true;
									continue;
								}
								String localGroupTransferNewestTime = MyApplication
										.getInstance()
										.getGroupTransferNewestTime();
								if (!TextUtils
										.isEmpty(localGroupTransferNewestTime)
										&& localGroupTransferNewestTime
												.equals(msgInfoJob
														.getString("newestTime"))) {
									isReadGroupTransfer = true;
									continue;
								} else {
									isReadGroupTransfer = false;
								}
								break;
							case 5:
								voteNewestTime = msgInfoJob
										.getString("newestTime");
								if (TextUtils.isEmpty(msgInfoJob
										.getString("newestTime"))) {
									isReadVote = true;
									continue;
								}
								String localVoteNewestTime = MyApplication
										.getInstance().getVoteNewestTime();
								if (!TextUtils.isEmpty(localVoteNewestTime)
										&& localVoteNewestTime
												.equals(msgInfoJob
														.getString("newestTime"))) {
									isReadVote = true;
									continue;
								} else {
									isReadVote = false;
								}
								break;
							default:
								break;
							}
						}

						// 更新消息提醒状态
						String userType = GlobalData.getUserType();
						if ("1".equals(userType)) {// 成员
							if (!isReadAlert && !isReadTripNotice
									&& isReadSystemNotice && isReadVote) {
								MyApplication.getInstance().setIsHasNews(false);
								refreshNoticeIcon(false);
							} else {
								MyApplication.getInstance().setIsHasNews(true);
								refreshNoticeIcon(false);
							}
						} else if ("2".equals(userType)) {// 管理组织
							if (isReadGroupApply && isReadSystemNotice
									&& isReadGroupTransfer && isReadVote) {
								MyApplication.getInstance().setIsHasNews(false);
								refreshNoticeIcon(false);
							} else {
								MyApplication.getInstance().setIsHasNews(true);
								refreshNoticeIcon(false);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void handleFailed(String errMessage) {

			}
		});
	}

	/**
	 * 设置极光推送别名
	 */
	private void setJpushAlias() {
		if (!GlobalData.isJustSee()) {
			// 调用 Handler 来异步设置别名
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
					GlobalData.getUserId()));
		}
	}

	/**
	 * 获取签到信息
	 */
	public void getSign(final boolean isShowNecessary) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userType", GlobalData.getUserType()));
		params.add(new BasicNameValuePair("userId", GlobalData.getUserId()));

		ServerApi.request("account/getSign", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				try {
					if (dataJob != null) {
						// Only the first entry of "sign" is read. An empty or missing array
						// throws, and the catch silently swallows it, so no dialog appears.
						JSONObject signJob = dataJob.getJSONArray("sign")
								.getJSONObject(0);
						int type = signJob.getInt("type");
						int num = signJob.getInt("num");

						// Passing true forces the dialog for any type. With false it appears only
						// for type 1.
						if (isShowNecessary) {
							// 必须签到
							new SignDialogUtils().showSignDialog(
									MainActivity.this, type, num);
						} else {
							if (type == 1) {
								// 未签到
								new SignDialogUtils().showSignDialog(
										MainActivity.this, type, num);
							}
						}

					}
				} catch (Exception e) {
				}
			}

			@Override
			public void handleFailed(String errMessage) {
			}
		});

	}

	/**
	 * 检查是否有正在进行中的队伍
	 */
	private void checkDoingGroups() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("startIndex", "0"));
		// One group is enough to show that a group in progress exists. Only a non-empty "groups"
		// array starts position reporting.
		params.add(new BasicNameValuePair("num", "1"));

		ServerApi.request("group/getGroups", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				try {
					if (dataJob != null) {
						if (dataJob.has("groups")
								&& dataJob.getJSONArray("groups").length() > 0) {
							// 获取正在进行中队伍的位置上报和拉取时间
							getReportPositionTime();
						}
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void handleFailed(String errMessage) {

			}
		});

	}

	// 获取位置上报时间
	private void getReportPositionTime() {
		ServerApi.request("position/getPositionsTime", null,
				new ServerApi.ServerApiHandler() {

					@Override
					public void handleSuccess(JSONObject dataJob) {

						if (dataJob != null) {
							try {
								int reportIntervalTime = dataJob
										.getInt("reportIntervalTime");
								int pullIntervalTime = dataJob
										.getInt("pullIntervalTime");
								GlobalData
										.setReportIntervalTime(reportIntervalTime);
								GlobalData
										.setPullIntervalTime(pullIntervalTime);

								// 开始定位上报
								getLocationWithGD(reportIntervalTime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void handleFailed(String errMessage) {
					}
				});
	}

	// 位置上报
	public AMapLocationClient mLocationClient;
	public AMapLocationClientOption mLocationOption = null;
	// Set in onDestroy, guarded by this activity's lock.
	private boolean mDestroyed = false;

	private void getLocationWithGD(final int reportIntervalTime) {

		// The client is built on a separate thread and stored in the fields. If the activity was
		// destroyed meanwhile, the client is released instead of started. This runs at most once per activity, through
		// checkDoingGroups in onCreate.
		new Thread() {

			public void run() {
				AMapLocationClient client = new AMapLocationClient(
						getApplicationContext());
				client.setLocationListener(MainActivity.this);
				mLocationOption = new AMapLocationClientOption();
				mLocationOption
						.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				mLocationOption.setNeedAddress(true);
				mLocationOption.setOnceLocation(false);
				mLocationOption.setWifiActiveScan(true);
				mLocationOption.setMockEnable(false);
				// The server interval is in seconds and the client takes milliseconds, so 30
				// becomes 30000.
				mLocationOption.setInterval(reportIntervalTime * 1000);

				client.setLocationOption(mLocationOption);
				synchronized (MainActivity.this) {
					if (mDestroyed) {
						client.onDestroy();
						return;
					}
					mLocationClient = client;
					// 每隔固定时间发起一次定位请求，在onDestroy()中停止
					mLocationClient.startLocation();
				}
			};
		}.start();

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		if (amapLocation != null) {
			// 定位成功回调信息，设置相关消息
			if (amapLocation.getErrorCode() == 0) {
				amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
				double latitude = amapLocation.getLatitude();// 获取纬度
				double longitude = amapLocation.getLongitude();// 获取经度

				MainActivity.latitude = latitude;
				MainActivity.longitude = longitude;

				// The position is sent as "[lat,lng]", for example "[30.5,114.3]".
				String reportContent = "[" + latitude + "," + longitude + "]";

				// 上报位置
				reportPosition(reportContent);
			}
		}
	}

	private void reportPosition(String reportContent) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("position", reportContent));

		ServerApi.request("position/reportPos", params, new ServerApi.ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {

			}

			@Override
			public void handleFailed(String errMessage) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Chat events are received from here until onStop, which unregisters this listener.
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck });
		isForeground = true;

		// 游客不显示新消息
		if (GlobalData.isJustSee()) {
			chat_count.setVisibility(View.GONE);
		} else {
			refreshNoticeIcon(false);
		}

		// A "1" marks both the home and the trip pages stale. The key is cleared right away so the
		// flag is used only once. The visible tab reloads now, and the other one reloads when
		// setTabSellection next shows it.
		String value = LocalStorageUtils.getLocalStorageWithKey("groupRefresh");
		if ("1".equals(value)) {
			isRefreshHome = true;
			isRefreshTrip = true;
			LocalStorageUtils.setLocalStorageWithKey("groupRefresh", "");
			if (currentTabIndex == 0) {
				// If the fragment or its WebView does not exist yet, the flag stays set. Creating
				// the fragment later clears it, because a new page loads fresh anyway.
				if (fragmentHome != null && fragmentHome.webView != null) {
					fragmentHome.webView.reload();
					isRefreshHome = false;
				}
			} else if (currentTabIndex == 2) {
				if (fragmentTrip != null && fragmentTrip.webView != null) {
					fragmentTrip.webView.reload();
					isRefreshTrip = false;
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * 刷新消息通知图标
	 */
	public void refreshNoticeIcon(boolean isRefreshNews) {
		// Without server news, the dot reflects chat only: it is visible if any conversation has
		// an unread message. With server news it is always visible, and the news header reloads
		// only when the caller asks and the news tab is current.
		if (!MyApplication.getInstance().isHasNews()) {
			Hashtable<String, EMConversation> conversations = EMChatManager
					.getInstance().getAllConversations();
			for (EMConversation conversation : conversations.values()) {// 遍历会话
				if (conversation.getUnreadMsgCount() != 0) {// 有未读信息显示提示小点
					chat_count.setVisibility(View.VISIBLE);
					return;
				}
			}
			chat_count.setVisibility(View.GONE);
		} else {
			chat_count.setVisibility(View.VISIBLE);
			if (currentTabIndex == 3 && fragmentNews != null && isRefreshNews) {
				fragmentNews.refreshHeaderData();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			mDestroyed = true;
			if (null != mLocationClient) {
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			}
		}
	}

	protected long lastPressBackTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("1111111", "dispatchKeyEvent");

		// 返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive(bottom_input_et);

			if (isOpen) {
				bottom_input_et.setText("");
				// This hides the input row and restores the menu bar. Unlike
				// resetStyleWithoutKeyboard, it does not call hideSoftInput.
				main_bottom_container.setVisibility(View.VISIBLE);
				main_bottom_input.setVisibility(View.GONE);
				return true;
			} else if (event.getAction() != KeyEvent.ACTION_UP) {
				long l = System.currentTimeMillis() - lastPressBackTime;
				lastPressBackTime = System.currentTimeMillis();

				Log.d("1111111", "l-----" + l);

				if (l < 3000) {
					finish();

					return super.dispatchKeyEvent(event);
				} else {
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 还原底部样式
	 */
	public void resetStyleWithoutKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive(bottom_input_et);

		if (isOpen) {
			bottom_input_et.setText("");
			KeyBoardUtils.hideSoftInput(MainActivity.this, bottom_input_et);

			main_bottom_container.setVisibility(View.VISIBLE);
			main_bottom_input.setVisibility(View.GONE);
		}
	};

	/**
	 * 设置底部选中的菜单
	 */
	private void setMenuSelection(int index) {

		// All items are reset first, so exactly one item, or none for an unknown index, shows as
		// selected.
		resetBottomMenu();

		switch (index) {
		case 0:
			menu_one_icon.setImageResource(R.drawable.menu_home_selected);
			menu_one_text.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			break;
		case 1:
			menu_two_icon.setImageResource(R.drawable.menu_tree_selected);
			menu_two_text.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			break;
		case 2:
			menu_three_icon.setImageResource(R.drawable.menu_trip_selected);
			menu_three_text.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			break;
		case 3:
			menu_four_icon.setImageResource(R.drawable.menu_news_selected);
			menu_four_text.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			break;
		case 4:
			menu_five_icon.setImageResource(R.drawable.menu_my_selected);
			menu_five_text.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			break;

		default:
			break;
		}
	}

	/**
	 * 重置底部菜单点击状态
	 */
	private void resetBottomMenu() {
		menu_one_icon.setImageResource(R.drawable.menu_home_unselected);
		menu_one_text.setTextColor(getResources().getColor(
				R.color.comment_gray));
		menu_two_icon.setImageResource(R.drawable.menu_tree_unselected);
		menu_two_text.setTextColor(getResources().getColor(
				R.color.comment_gray));
		menu_three_icon.setImageResource(R.drawable.menu_trip_unselected);
		menu_three_text.setTextColor(getResources().getColor(
				R.color.comment_gray));
		menu_four_icon.setImageResource(R.drawable.menu_news_unselected);
		menu_four_text.setTextColor(getResources().getColor(
				R.color.comment_gray));
		menu_five_icon.setImageResource(R.drawable.menu_my_unselected);
		menu_five_text.setTextColor(getResources().getColor(
				R.color.comment_gray));
	}

	// ================== 菜单点击事件 start
	// =======================================
	@OnClick(R.id.menu_one_container)
	private void oneClick(View v) {
		setTabSellection(0);
	}

	@OnClick(R.id.menu_two_container)
	private void twoClick(View v) {
		setTabSellection(1);
	}

	@OnClick(R.id.menu_three_container)
	private void threeClick(View v) {
		// Guests cannot open this tab. They are sent to login and this activity is finished.
		if (GlobalData.isJustSee()) {
			LoginActivity.jumpToLoginActivity(MainActivity.this);
			finish();
		} else {
			setTabSellection(2);
		}
	}

	@OnClick(R.id.menu_four_container)
	private void fourClick(View v) {
		if (GlobalData.isJustSee()) {
			LoginActivity.jumpToLoginActivity(MainActivity.this);
			finish();
		} else {
			setTabSellection(3);
		}
	}

	@OnClick(R.id.menu_five_container)
	private void fiveClick(View v) {
		setTabSellection(4);
	}

	// ================== 菜单点击事件 end
	// =======================================

	/**
	 * 底部菜单点击选中切换
	 */
	public void setTabSellection(int index) {
		// Every fragment that exists is hidden first, then the chosen one is added on first use or
		// shown again. Each fragment is created once and kept. An index outside 0 to 4 leaves
		// every tab hidden and unselected, yet currentTabIndex is still set to it.
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);

		setMenuSelection(index);
		switch (index) {
		case 0:
			if (fragmentHome == null) {
				fragmentHome = new MainFragment();
				
				// Home loads a different page for user type "2".
				if(GlobalData.getUserType().equals("2")){
					fragmentHome.defaultUrl = "file:///android_asset/orange/index2.html";	
				}else{
					fragmentHome.defaultUrl = "file:///android_asset/orange/index.html";
				}
				fragmentHome.title = "首页";
				fragmentHome.openCache = 0;
				transaction.add(R.id.main_content, fragmentHome);
				// A fragment that was just created loads its page fresh, so a pending reload
				// request is dropped.
				isRefreshHome = false;
			} else {
				transaction.show(fragmentHome);
				if (isRefreshHome) {
					fragmentHome.webView.reload();
					isRefreshHome = false;
				}
			}
			break;
		case 1:
			if (fragmentTree == null) {
				fragmentTree = new OrangeTreeFragment();
				transaction.add(R.id.main_content, fragmentTree);
			} else {
				transaction.show(fragmentTree);
			}
			break;
		case 2:
			if (fragmentTrip == null) {
				fragmentTrip = new MNWebViewFragment();
				fragmentTrip.defaultUrl = "file:///android_asset/orange/calendar.html";
				if ("2".equals(GlobalData.getUserType())) {// 团长
					fragmentTrip.leftTitle = "创建团";
				}
				fragmentTrip.title = "";
				fragmentTrip.openCache = 0;
				transaction.add(R.id.main_content, fragmentTrip);
				isRefreshTrip = false;
			} else {
				transaction.show(fragmentTrip);
				if (isRefreshTrip) {
					fragmentTrip.webView.reload();
					isRefreshTrip = false;
				}
			}
			break;
		case 3:
			if (fragmentNews == null) {
				fragmentNews = new NewsFragment();
				transaction.add(R.id.main_content, fragmentNews);
			} else {
				transaction.show(fragmentNews);
			}
			break;
		case 4:
			if (fragmentMy == null) {
				fragmentMy = new MyFragment();
				fragmentMy.defaultUrl = "file:///android_asset/orange/mine.html";
				transaction.add(R.id.main_content, fragmentMy);
			} else {
				transaction.show(fragmentMy);
			}
			break;
		default:
			break;
		}

		transaction.commit();
		currentTabIndex = index;
	}

	/*
	 * 隐藏所有fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fragmentHome != null) {
			transaction.hide(fragmentHome);
		}
		if (fragmentTree != null) {
			transaction.hide(fragmentTree);
		}
		if (fragmentTrip != null) {
			transaction.hide(fragmentTrip);
		}
		if (fragmentNews != null) {
			transaction.hide(fragmentNews);
		}
		if (fragmentMy != null) {
			transaction.hide(fragmentMy);
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: { // 普通消息
			Log.d("123123123", "-----EventNewMessage-----");

			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier()
					.viberateAndPlayTone(message);
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

			refreshUI();
			break;
		}
		case EventOfflineMessage: {
			refreshUI();
			break;
		}
		case EventConversationListChanged: {
			refreshUI();
			break;
		}
		default:
			break;
		}
	}

	private void refreshUI() {
		// The view changes are posted to the UI thread, whichever thread delivers the chat event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any new or offline message shows the dot without counting unread messages. The
				// news list refreshes only while its tab is current.
				chat_count.setVisibility(View.VISIBLE);
				if (currentTabIndex == 3 && fragmentNews != null) {
					fragmentNews.refresh();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed on to QQShareUtils.
		QQShareUtils.tencentActivityResult(MainActivity.this, requestCode,
				resultCode, data);
	}
}

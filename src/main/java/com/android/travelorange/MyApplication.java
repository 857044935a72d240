/*
 * Application subclass that sets up process-wide services once, in onCreate. It stores itself as
 * the static instance, configures Universal Image Loader caching, starts JPush, initialises the
 * Easemob chat helper and registers with WeChat. It also keeps, in shared preferences, the newest
 * message time for each message category and a has-news flag. Each key ends in
 * GlobalData.getUserId(), so every user has separate values.
 */
package com.android.travelorange;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.travelorange.global.GlobalData;
import com.android.travelorange.utils.SharedPreferenceUtils;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

@SuppressWarnings("deprecation")
public class MyApplication extends Application {

	// 应用实例
	private static MyApplication instance = null;

	// 微信接入码
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;

	// 电话号码
	public static String phoneNumber;
	// 倒计时相关
	public static int lastTimeRequestVC = 0;
	/**
	 * Verification-code countdown state. The left-time fields start at 60, and because they are
	 * public statics they last for the whole process and are shared by every screen that reads
	 * them.
	 */
	public static int leftTime = 60;
	public static int registeLastTimeRequestVC = 0;
	public static int registeLeftTime = 60;
	public static boolean isNewGroupCreate = false;
	
	// 环信登录
	private static MyHXSDKHelper myHxHelper;
	static {
		// The static block creates the helper before onCreate runs, so initEMTalk always has a
		// helper to initialise.
		myHxHelper = new MyHXSDKHelper();
	}
	
	// QQ接入码
	public static final String QQ_APP_ID= "YOUR_QQ_APP_ID";

	/**
	 * Returns null until onCreate has run, because instance is assigned only there.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 设置
		instance = this;
		
		/*** 
		 * 初始化imageloader 
		 */  
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(  
		        getApplicationContext())  
		        .memoryCacheExtraOptions(480, 800)  
		        // max width, max height 可选 默认使用屏幕的高宽值  
		        .threadPoolSize(2)  
		        // 线程池的大小  
		        .threadPriority(2)  
		        // 线程的优先等级 优先等级小于正常线程。 能保证UI的绘制在第一位
		        .denyCacheImageMultipleSizesInMemory()  
		        // 当同一个Uri获取不同大小的图片时 缓存到内存中只会缓存一个。默认会缓存多个不同大小的相同图片
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())  
		        // 缓存到SDCard中的文件名生成规则 默认是将uri进行hashcode
		        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		        .memoryCacheSize(2 * 1024 * 1024)  
		        .diskCacheSize(5 * 1024 * 1024)  
		        .tasksProcessingOrder(QueueProcessingType.LIFO)  
		        .diskCache(new UnlimitedDiscCache(new File(Constant.IMAGE_DIRECTORY))) 
		        //当SDCard中不存在时，通过这个方式下载
		        .imageDownloader(  
		                new BaseImageDownloader(getApplicationContext(), 5 * 1000, 5 * 1000))   
		        .build();  
		// The config caps decoded images at 480x800 in memory, uses two loader threads, keeps 2 MB
		// in memory, writes files under Constant.IMAGE_DIRECTORY, and serves the newest requests
		// first (LIFO). Downloads use a 5 s connect timeout and a 5 s read timeout.
		L.writeLogs(false);  
		// Initialising here, before any activity is created, lets every screen call
		// ImageLoader.getInstance() without configuring it again.
		ImageLoader.getInstance().init(config);  
		
		// 初始化极光推送
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        // Debug logging is switched on just before JPush starts.
        JPushInterface.init(this);     		// 初始化 JPush
		
		// 初始化环信IM
        initEMTalk();

		// 注册至微信
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// Registers APP_ID with WeChat so that later share or login calls through api can reach
		// the WeChat app. The api object is created with signature checking enabled.
		api.registerApp(APP_ID);
		
	}
	
	private void initEMTalk(){
		// onCreate assigns instance before it calls this, so the helper receives the live
		// application object.
		myHxHelper.onInit(instance);
	}
	
	/**
	 * 退出环信IM
	 * @param unbindDeviceToken 是否解除推送
	 * @param callback 退出结果回调
	 */
	public void logout(boolean unbindDeviceToken,EMCallBack callback){
		// Delegates to the chat helper, which reports the result through callback.
		myHxHelper.logout(unbindDeviceToken,callback);
	}
	
	/**
	 * 设置 最新的 系统消息 时间
	 * @param time
	 */
	public void setSystemNewestTime(String time){
		// Stored in the "newesttime" preference file under "system" plus the user id; for example,
		// user id 42 gives the key system42.
		SharedPreferenceUtils.setStringSP(instance, "newesttime", "system"+GlobalData.getUserId(), time);
	}
	
	/**
	 * 获取 最新的 系统消息 时间
	 */
	public String getSystemNewestTime(){
		// Returns an empty string when no time has been saved for this user.
		return SharedPreferenceUtils.getStringSP(instance, "newesttime", "system"+GlobalData.getUserId(), "");
	}
	
	/**
	 * 设置 最新的 组队邀请消息 时间
	 * @param time
	 */
	public void setGroupTransferNewestTime(String time){
		// Same file, but with the grouptransfer prefix, so this category never overwrites the
		// system time.
		SharedPreferenceUtils.setStringSP(instance, "newesttime", "grouptransfer"+GlobalData.getUserId(), time);
	}
	
	/**
	 * 获取 最新的 组队邀请消息 时间
	 */
	public String getGroupTransferNewestTime(){
		return SharedPreferenceUtils.getStringSP(instance, "newesttime", "grouptransfer"+GlobalData.getUserId(), "");
	}
	
	/**
	 * 设置 最新的 【处理中的】好友申请消息 时间
	 * @param time
	 */
	public void setApplyNewsetTime(String time){
		// Uses the apply prefix in the same "newesttime" file.
		SharedPreferenceUtils.setStringSP(instance, "newesttime", "apply"+GlobalData.getUserId(), time);
	}
	
	/**
	 * 获取 最新的 【处理中的】好友申请消息 时间
	 */
	public String getApplyNewestTime(){
		return SharedPreferenceUtils.getStringSP(instance, "newesttime", "apply"+GlobalData.getUserId(), "");
	}
	
	/**
	 * 设置 最新的 发起的投票被投票等消息
	 * @param time
	 */
	public void setVoteNewestTime(String time){
		// Uses the vote prefix in the same "newesttime" file.
		SharedPreferenceUtils.setStringSP(instance, "newesttime", "vote"+GlobalData.getUserId(), time);
	}
	
	
	/**
	 * 获取 最新的 发起的投票被投票等消息
	 */
	public String getVoteNewestTime(){
		return SharedPreferenceUtils.getStringSP(instance, "newesttime", "vote"+GlobalData.getUserId(), "");
	}
	
	/**
	 * 设置是否有新的消息
	 * @param isHasNews
	 */
	public void setIsHasNews(boolean isHasNews){
		// Stored in a separate "newInfo" file under isHasNews plus the user id; the getter below
		// returns false when nothing has been saved.
		SharedPreferenceUtils.setBooleanSP(instance, "newInfo", "isHasNews"+GlobalData.getUserId(), isHasNews);
	}
	
	/**
	 * 是否有新的消息
	 */
	public boolean isHasNews(){
		return SharedPreferenceUtils.getBooleanSP(instance, "newInfo", "isHasNews"+GlobalData.getUserId(), false);
	}

}

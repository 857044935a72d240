/*
 * Shows a bridged web page under a configurable navigation bar, set up from a JSON "data" argument
 * holding url, title, left and right button image or text, naviBgColor and type. onCreate parses
 * that JSON into fields. onCreateView then inflates the layout and runs createWebView, which wires
 * pull-to-refresh, JS dialogs, the SyncManager interface and the bridge handlers listed in
 * res/xml/mnwbplugins.xml before loading the URL. Only after that does it call initTitle, which
 * needs the web view. Lifecycle changes, refresh gestures and nav button taps reach the page as
 * JSON strings of the form {"method": name, "data": {}} sent through webView.send.
 */
package com.garrivo.jsmodel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.garrivo.jsmodel.plugins.SyncManager;
import com.garrivo.widgets.pullableview.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MNWebViewFragment extends Fragment {
	private final String TAG = "MNWebViewFragment";
	public BridgeWebView webView;
	public PullToRefreshLayout swipeLayout;
	public String defaultUrl;

	public String title;
	public String leftImage;
	public String leftTitle;
	public String rightImage;
	public String rightTitle;
	public String naviBgColor;
	public int openCache;
	public RelativeLayout view;
	public String fromHandlerId;
	/**
	 * A value of 1 makes initTitle hide the whole navigation bar and skip looking up its views;
	 * any other value builds the bar.
	 */
	public int type = 0;

	/**
	 * Rebuilt by createWebView with the default handler first and then each configured plugin;
	 * onActivityResult and onDestroy are forwarded through this list.
	 */
	private ArrayList<BridgeHandler> allPlugins = new ArrayList<BridgeHandler>();
	DefaultHandler mainHandler;
	public RelativeLayout mnweb_view_title_container;
	public TextView title_center;
	private TextView title_right;
	private ImageView  user_left;
	public TextView  user_left_content;
	public ImageView title_righticon;
	private RelativeLayout ll_left;
	private RelativeLayout rl_right;
	/**
	 * Lets onResume skip the first call, so viewWillAppear is sent only when the page becomes
	 * visible again, not when it first opens.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String data = bundle.getString("data");
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject dataJob = new JSONObject(data);
					// Each missing key falls back to "" (type to 0); if the JSON fails to parse,
					// the fields not yet set stay null, which the isEmpty checks and setUrl
					// tolerate.
					this.defaultUrl = dataJob.has("url") ? dataJob
							.getString("url") : "";
					this.title = dataJob.has("title") ? dataJob
							.getString("title") : "";
					this.leftImage = dataJob.has("leftImage") ? dataJob
							.getString("leftImage") : "";
					this.leftTitle = dataJob.has("leftTitle") ? dataJob
							.getString("leftTitle") : "";
					this.rightImage = dataJob.has("rightImage") ? dataJob
							.getString("rightImage") : "";
					this.rightTitle = dataJob.has("rightTitle") ? dataJob
							.getString("rightTitle") : "";
					this.naviBgColor = dataJob.has("naviBgColor") ? dataJob
							.getString("naviBgColor") : "";
					this.type = dataJob.has("type") ? dataJob.getInt("type")
							: 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// mainHandler is also the first entry of allPlugins, so the loop below skips it to avoid
		// calling its onDestroy twice.
		if (mainHandler != null)
			mainHandler.onDestroy();
		for (int i = 0; i < allPlugins.size(); i++) {
			BridgeHandler bh = allPlugins.get(i);
			if (bh != mainHandler)
				bh.onDestroy();
		}
		// Handlers are torn down before this call, so their onDestroy still runs against a live
		// WebView.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_mnweb_view, container, false);
		createWebView();
		initTitle(title);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every handler, the default one included, receives every result; none is consumed or
		// filtered here.
		for (int i = 0; i < allPlugins.size(); i++) {
			BridgeHandler bh = allPlugins.get(i);
			bh.onActivityResult(requestCode, resultCode, data);
		}
		Log.d("数据-->2", "555");
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows creation, when the page is just loading, so only later resumes
		// notify it.
		if (isFirst) {
			isFirst = false;
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("method", "viewWillAppear");
				jsonObject.put("data", new JSONObject());
				webView.send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unlike onResume, this notifies the page on every pause, including the first one.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "viewWillDisappear");
			jsonObject.put("data", new JSONObject());
			webView.send(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Despite the name, the fallback waits 7 seconds on a background thread and then ends the
	 * refresh on the UI thread if the layout is still refreshing. It returns early when the
	 * fragment is no longer attached to an activity.
	 */
	private void refreshFinishFiveMinuteOverlay() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(7 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The check keeps this from finishing a refresh that has already been
						// ended by other code.
						if (swipeLayout != null && swipeLayout.isRefreshing())
							swipeLayout.refreshFinish(1);
					}
				});
			}
		}.start();
	}

	private void createWebView() {
		webView = (BridgeWebView) view.findViewById(R.id.webView);
		this.swipeLayout = (PullToRefreshLayout) this.view
				.findViewById(R.id.swipeContainer);
		// Both gestures ask the page for data and then start the 7-second fallback, so the
		// indicator cannot stay open if the page never answers.
		swipeLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", "cbDownRefreshData");
					jsonObject.put("data", new JSONObject());
					webView.send(jsonObject.toString());
					refreshFinishFiveMinuteOverlay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", "cbUpLoadData");
					jsonObject.put("data", new JSONObject());
					webView.send(jsonObject.toString());
					refreshFinishFiveMinuteOverlay();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// The page is always fetched from the network, never from the WebView cache; the openCache
		// field is not consulted.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Alerts and confirms are shown as non-cancelable native dialogs and return true, so the
		// WebView shows nothing itself. The page's script stays blocked until the user taps a
		// button, which calls result.confirm or result.cancel.
		webView.setWebChromeClient(new WebChromeClient() {
			// js alert回调
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Log.d("数据-->2", "4444");
				new AlertDialog.Builder(getActivity())
						.setTitle("")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}

			// js confirm回调
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				Log.d("数据-->2", "3333");
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle("");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

		});
		// Exposes a SyncManager bound to the hosting activity to page scripts as the global
		// "SyncManager".
		webView.addJavascriptInterface(new SyncManager(getActivity()),
				"SyncManager");

		// Cleared first so that a recreated view does not keep handlers from the previous WebView.
		allPlugins.clear();
		mainHandler = new DefaultHandler();
		allPlugins.add(mainHandler);
		webView.setDefaultHandler(mainHandler);
		// Each handler gets its webView and fragment before onCreate, so onCreate can already use
		// them.
		mainHandler.webView = webView;
		mainHandler.fragment = this;
		mainHandler.onCreate();
		ArrayList<PluginEntry> plugins = loadPluginConfig();
		for (int i = 0; i < plugins.size(); i++) {
			PluginEntry en = plugins.get(i);
			// A handler that cannot be built is only logged, so calls to that plugin name find no
			// registered handler.
			BridgeHandler bh = instantiateHandler(en.pluginHanlder);
			if (bh == null) {
				Log.e(TAG, "BridgeHandler not instantiated: " + en.pluginHanlder);
			} else {
				webView.registerHandler(en.pluginName, bh);
				allPlugins.add(bh);
				bh.webView = webView;
				bh.fragment = this;
				bh.onCreate();
			}
		}

		// The URL is loaded only after every handler is registered, so the page's first bridge
		// calls can reach them; a null or empty URL loads nothing.
		setUrl(this.defaultUrl);
	}

	private ArrayList<PluginEntry> loadPluginConfig() {
		ArrayList<PluginEntry> retArr = new ArrayList<PluginEntry>();
		// The resource is looked up first under this class's package and then under the app's
		// package; getIdentifier returns 0 when a name is absent, and an empty list is returned if
		// both lookups fail.
		int id = getResources().getIdentifier("mnwbplugins", "xml",
				getClass().getPackage().getName());
		if (id == 0) {

			id = getResources().getIdentifier("mnwbplugins", "xml",
					getActivity().getPackageName());
			if (id == 0) {
				Log.e(TAG, "res/xml/mnwbplugins.xml is missing!");
				return retArr;
			}

		}
		XmlResourceParser xml = getResources().getXml(id);
		// Starting at -1 makes the first pass only advance the parser; after that, every <plugin>
		// tag at any depth adds an entry, with null for a missing name or handler attribute.
		int eventType = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xml.getName();

				if (tagName.equals("plugin")) {
					String name = xml.getAttributeValue(null, "name");
					String pluginHandler = xml.getAttributeValue(null,
							"handler");
					PluginEntry entry = new PluginEntry(name, pluginHandler);
					retArr.add(entry);
				}
			}
			// Parse errors are only printed and the loop asks for the next event again.
			try {
				eventType = xml.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		xml.close();
		return retArr;
	}

	/**
	 * Resolves a simple class name inside com.garrivo.jsmodel.plugins, e.g. handler "Foo" becomes
	 * com.garrivo.jsmodel.plugins.Foo, and needs a no-argument constructor. It returns null for a
	 * null or empty name, for a class that is not a BridgeHandler, or when loading or construction
	 * throws.
	 */
	private BridgeHandler instantiateHandler(String handlerName) {
		BridgeHandler ret = null;
		try {
			Class<?> c = null;
			// handlers are looked up in the plugins package
			if (handlerName != null
					&& !(handlerName.equals(""))) {
				String handlerFullName = "com.garrivo.jsmodel.plugins."
						+ handlerName;
				c = Class.forName(handlerFullName);
			}
			if (c != null && BridgeHandler.class.isAssignableFrom(c)) {
				ret = (BridgeHandler) c.newInstance();
			}
		} catch (Exception e) { // this will catch ClassNotFoundException,
								// InstantiationException,
								// IllegalAccessException
			e.printStackTrace();
			System.out
					.println("Error adding plugin " + handlerName + ".");
		}
		return ret;
	}

	/**
	 * Must run after createWebView, because disableDrag at the end uses webView.
	 */
	public void initTitle(String title) {
		mnweb_view_title_container = (RelativeLayout) view
				.findViewById(R.id.mnweb_view_title_container);
		if (type == 1) {
			mnweb_view_title_container.setVisibility(View.GONE);
		} else {
			title_center = (TextView) view.findViewById(R.id.user_title);
			title_center.setText(title);
			
			user_left_content = (TextView) view.findViewById(R.id.user_left_content);
			title_right = (TextView) view.findViewById(R.id.user_right);
			title_righticon = (ImageView) view
					.findViewById(R.id.user_righticon);
			ll_left = (RelativeLayout) view.findViewById(R.id.ll_left);
		
			user_left = (ImageView) view.findViewById(R.id.user_left);
			rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
			// The image is applied first and a non-empty title then hides it, so when both are
			// configured the text wins; the right side works the same way.
			setLeftImage(leftImage);
			if (!TextUtils.isEmpty(leftTitle)) {

				ll_left.setVisibility(View.VISIBLE);
				user_left.setVisibility(View.GONE);
				user_left_content.setVisibility(View.VISIBLE);
				user_left_content.setText(leftTitle);
			}
			setRightImage(rightImage);
			if (!TextUtils.isEmpty(rightTitle)) {
				rl_right.setVisibility(View.VISIBLE);
				title_right.setVisibility(View.VISIBLE);
				title_righticon.setVisibility(View.GONE);
				title_right.setText(rightTitle);
				title_right.setVisibility(View.VISIBLE);
			}

			ll_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("method", "tapNavLeftBtn");
						jsonObject.put("data", new JSONObject());
						webView.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			rl_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("method", "tapNavRightBtn");
						jsonObject.put("data", new JSONObject());
						webView.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Pull-down and pull-up start disabled whenever the bar is built; enableDrag turns
			// both back on.
			disableDrag();
		}
	}

	/**
	 * The drawable name is resolved in the com.android.travelorange package; a name that is not
	 * found gives id 0. An empty name leaves the button as it is.
	 */
	public void setLeftImage(String leftImage) {
		if (!TextUtils.isEmpty(leftImage)) {
			ll_left.setVisibility(View.VISIBLE);
			user_left.setVisibility(View.VISIBLE);
			user_left_content.setVisibility(View.GONE);
			int drawableId = getResources().getIdentifier(leftImage,
					"drawable", "com.android.travelorange");
			user_left.setImageResource(drawableId);
		}
	}

	public void setRightImage(String rightImage) {
		if (!TextUtils.isEmpty(rightImage)) {
			rl_right.setVisibility(View.VISIBLE);
			title_right.setVisibility(View.GONE);
			title_righticon.setVisibility(View.VISIBLE);
			int drawableId = getResources().getIdentifier(rightImage,
					"drawable", "com.android.travelorange");
			title_righticon.setImageResource(drawableId);
		}
	}

	/**
	 * A null or empty URL is ignored and keeps the current page and defaultUrl.
	 */
	public void setUrl(String url) {
		if (url == null || url.length() == 0)
			return;
		defaultUrl = url;
		webView.loadUrl(defaultUrl);
	}

	/**
	 * title_center is only looked up by initTitle when type is not 1.
	 */
	public void setTitle(String title) {
		title_center.setText(title);
	}

	public void setNavRightTitle(String navRightTitle) {
		title_right.setVisibility(View.VISIBLE);
		title_right.setText(navRightTitle);
		title_righticon.setVisibility(View.GONE);
	}

	public void setNavRightIcon(int drawableId) {
		title_right.setVisibility(View.GONE);
		title_righticon.setVisibility(View.VISIBLE);
		title_righticon.setImageResource(drawableId);
	}

	public void setDefaultLeftNavBtn() {
		ll_left.setVisibility(View.VISIBLE);
	}

	public void enableDrag() {
		webView.setCanPullDown(true);
		webView.setCanPullUp(true);
	}

	public void disableDrag() {
		webView.setCanPullDown(false);
		webView.setCanPullUp(false);
	}

	public void hideTitle() {
		mnweb_view_title_container.setVisibility(View.GONE);
	}

	public void showTitle() {
		mnweb_view_title_container.setVisibility(View.VISIBLE);
	}
}

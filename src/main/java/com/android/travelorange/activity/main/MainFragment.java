/*
 * Home-screen web view fragment that swaps the base title bar for a custom one with a search entry
 * and a customer-service call button. The bar tints once the page scrolls past 50 px, and the page
 * reloads on resume when isHasNewGroup is set.
 */
package com.android.travelorange.activity.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.MyApplication;
import com.android.travelorange.R;
import com.android.travelorange.activity.user.LoginActivity;
import com.android.travelorange.global.GlobalData;
import com.android.travelorange.net.NetManager;
import com.android.travelorange.utils.DialogUtils;
import com.android.travelorange.utils.MakePhoneUtils;
import com.garrivo.jsmodel.BridgeWebView;
import com.garrivo.jsmodel.MNWebViewFragment;

import java.util.ArrayList;

/**
 * 首页
 */
public class MainFragment extends MNWebViewFragment {
	/**
	 * Custom title bar; it is added over the fragment's view and recoloured by the scroll
	 * listener.
	 */
	private View extraView;
	private TextView title_main_search;

	private ImageView title_main_phone;
	/**
	 * Public flag read in onResume to decide whether the page must reload.
	 */
	public boolean isHasNewGroup = false;
	/**
	 * 隐藏全局标题栏，改用自定义标题栏
	 */
	@Override
	public void initTitle(String title) {
		super.initTitle(title);
		// Hides the base title bar so that only extraView is shown.
		mnweb_view_title_container.setVisibility(View.GONE);

		extraView = LayoutInflater.from(getActivity()).inflate(
				R.layout.title_main, null);

		title_main_search = (TextView) extraView
				.findViewById(R.id.title_main_search);
		title_main_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		
		title_main_phone = (ImageView) extraView
				.findViewById(R.id.title_main_phone);
		title_main_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guest users are sent to login, and the hosting activity is closed.
				if (GlobalData.isJustSee()) {
					LoginActivity.jumpToLoginActivity(getActivity());
					getActivity().finish();
				} else {
					// The service number is read from MyApplication; when it is empty a toast is
					// shown instead of the dialog.
					if (!TextUtils.isEmpty(MyApplication.phoneNumber)) {						
						DialogUtils du = new DialogUtils();
						ArrayList<String> items = new ArrayList<String>();
						items.add(MyApplication.phoneNumber);
						items.add("拨打");
						items.add("取消");
						du.showBottomListDialog(getActivity(), "", items, new DialogUtils.DialogBottomListResponse() {
							
							@Override
							public void responseDialogSelected(int position) {
								// Item 0 (the number itself) and item 1 ("拨打") both place the
								// call; item 2 ("取消") falls through to do nothing.
								switch (position) {
								case 0:
								case 1:
									MakePhoneUtils.immdediateCall(getActivity(), MyApplication.phoneNumber);
									break;

								default:
									break;
								}
								
							}
						});
					} else {
						Toast.makeText(getActivity(), "获取客服电话失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		view.addView(extraView);

		/**
		 * 监听webview滚动
		 */
		webView.setOnCustomScroolChangeListener(new BridgeWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// At 50 px or less the bar is fully transparent (ARGB 0); past that it becomes
				// opaque orange 0xffffb834.
				if (webView.getScrollY() <= 50) {
					extraView.setBackgroundColor(0);
				} else {
					extraView.setBackgroundColor(0xffffb834);
				}
			}
		});
		
		// Called each time initTitle runs, alongside the title setup.
		NetManager.getConstant();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null check skips the reload if the web view does not exist yet.
		if (isHasNewGroup && webView != null) {
			webView.reload();
		}
	}
}

/*
 * Launch screen that decides where the user goes next. On first run it opens the guide pages. If a
 * login is stored, it logs in again with the saved credentials before opening the main screen.
 * Otherwise it opens the main screen at once. The first-run flag comes from BaseInfoSPUtils, and
 * the login state and credentials come from BasicDataSP.
 */
package com.android.travelorange;

import android.os.Bundle;

import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.data.BaseInfoSPUtils;
import com.android.travelorange.net.NetManager;
import com.android.travelorange.sp.BasicDataSP;
import com.garrivo.navigation.NavigationActivity;

public class LoadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);

		// 判断是否是首次登陆
		boolean isFirst = BaseInfoSPUtils.getInstance().getIsFirst(this);

		if (isFirst) { // 首次登陆，则显示 引导页
			NavigationActivity.jumpToNavigation(this);
			finish();
		} else { // 正常登陆
			// 判断是否登陆
			boolean isLogin = BasicDataSP.getInstance().isLogin();
			if (isLogin) {// 如果登录过，则登录
				login();
			} else {
				MainActivity.jumpToMainActivity(this);
				finish();
			}
		}
	}

	private void login() {
		String username = BasicDataSP.getInstance().getUsername();
		String pwd = BasicDataSP.getInstance().getPassword();
		String userType=BasicDataSP.getInstance().getUserType();
		
		// Only a success handler is given, so this screen finishes only after the login succeeds.
		NetManager.login(false,this, username, pwd, userType,
				new NetManager.NetManagerHandler() {

					@Override
					public void handleSuccess() {
						MainActivity.jumpToMainActivity(LoadActivity.this);
						finish();
					}
				});
	}

}

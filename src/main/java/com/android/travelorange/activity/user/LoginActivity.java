/*
 * Runs the login screen: two tabs choose the user type sent with the request, and a login button
 * checks the network and non-empty fields, then calls NetManager.login. On success it opens the
 * main screen and finishes itself. Other buttons open registration or password reset.
 */
package com.android.travelorange.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.net.NetManager;
import com.android.travelorange.utils.CommonUtils;
import com.android.travelorange.utils.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginActivity extends BaseActivity {

	public static void jumpToLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	@ViewInject(R.id.login_username_input)
	private EditText login_username_input;

	@ViewInject(R.id.login_pwd_input)
	private EditText login_pwd_input;

	@ViewInject(R.id.login_type_visitor)
	private TextView login_type_visitor;

	@ViewInject(R.id.login_type_guide)
	private TextView login_type_guide;

	/**
	 * User type sent with the login; "2" matches the guide tab, which is the default, and the
	 * visitor tab sets "1".
	 */
	private String userType = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ViewUtils.inject(this);
	}

	@OnClick(R.id.login_back)
	private void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.login_type_guide)
	private void userTypeGuideClick(View v) {

		userType = "2";
		login_type_guide
				.setBackgroundResource(R.drawable.user_type_left_selected);
		login_type_guide.setTextColor(0xffffffff);
		login_type_visitor.setBackgroundColor(Color.TRANSPARENT);
		login_type_visitor.setTextColor(0xffffB834);
	}

	@OnClick(R.id.login_type_visitor)
	private void userTypeVisitorClick(View v) {

		userType = "1";
		login_type_visitor
				.setBackgroundResource(R.drawable.user_type_right_selected);
		login_type_visitor.setTextColor(0xffffffff);
		login_type_guide.setBackgroundColor(Color.TRANSPARENT);
		login_type_guide.setTextColor(0xffffB834);
	}

	/**
	 * The keyboard is hidden first. With no network no field is read; otherwise an empty username
	 * or password stops the request with one message.
	 */
	@OnClick(R.id.login_login)
	private void clickLogin(View v) {
		KeyBoardUtils.hideSoftInput(this);

		if (!CommonUtils.isNetWorkConnected(this)) {
			toastInfo("请先检查您的网络！");
		} else {
			String usernameStr = login_username_input.getText().toString();
			String pwdStr = login_pwd_input.getText().toString();
			if (TextUtils.isEmpty(usernameStr)) {
				toastInfo("用户名不能为空！");
			} else if (TextUtils.isEmpty(pwdStr)) {
				toastInfo("密码不能为空！");
			} else {

				requestLogin(usernameStr.trim(), pwdStr.trim());
			}
		}
	}

	/**
	 * The values arrive already trimmed. finish() after opening the main screen removes login from
	 * the back stack; this handler only covers success.
	 */
	private void requestLogin(String username, String pwd) {
		NetManager.login(true, this, username, pwd, userType,
				new NetManager.NetManagerHandler() {

					@Override
					public void handleSuccess() {

						MainActivity.jumpToMainActivity(LoginActivity.this);
						finish();
					}
				});
	}

	@OnClick(R.id.quick_login)
	private void clickRegister(View v) {
		RegisterActivity.JumpToRegisterActivity(this);
	}

	/**
	 * Opens the reset screen without finishing, so back returns here.
	 */
	@OnClick(R.id.login_forget)
	private void forgetClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ForgetPwdActivity.class);
		startActivity(intent);
	}

}

/*
 * Runs the sign-up screen. A phone number gets an SMS code through NetManager, and a 60-second
 * countdown locks the request button; the countdown works as on the reset screen but uses its own
 * registe* fields in MyApplication, so the two screens do not share a countdown. Two tabs set the
 * user type. After a successful registration, type "2" opens a web page for qualification approval
 * and type "1" opens the main screen. A toggle shows or hides the password.
 */
package com.android.travelorange.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.MyApplication;
import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.net.NetManager;
import com.android.travelorange.utils.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.jsmodel.MNWebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	public static void JumpToRegisterActivity(Activity activity) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivity(intent);
	}

	@ViewInject(R.id.register_guide)
	private TextView register_guide;

	@ViewInject(R.id.register_visitor)
	private TextView register_visitor;

	@ViewInject(R.id.register_username_input)
	private EditText register_username_input;

	@ViewInject(R.id.register_vc_input)
	private EditText register_vc_input;

	@ViewInject(R.id.register_get_vc)
	private TextView register_get_vc;

	@ViewInject(R.id.register_pwd_input)
	private EditText register_pwd_input;

	/**
	 * Seconds until the code button unlocks; 60 is the idle value that onDestroy checks.
	 */
	private int leftTime = 60;
	private Timer timer = new Timer();
	private TimerTask task;

	private String userType = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);

		// Saved seconds minus the time elapsed since they were saved: 30 saved at T and reopened
		// at T+10 resumes at 20. An idle save stores a timestamp of 0, which makes this negative.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		int lastLeftTime = MyApplication.registeLeftTime - currentTime
				+ MyApplication.registeLastTimeRequestVC;
		if (lastLeftTime > 0) {
			MyApplication.registeLeftTime = 60;
			MyApplication.registeLastTimeRequestVC = 0;
			leftTime = lastLeftTime; // 更新定时器剩余时间
			showLeftTime(); // 显示剩余时间
		}
	}

	/**
	 * The task == null check keeps only one countdown task running. If onDestroy has already
	 * nulled the timer, nothing is scheduled.
	 */
	private void showLeftTime() {

		// 通过定时器更新界面显示
		register_get_vc.setClickable(false);
		register_get_vc.setTextColor(0xffB8B8B8);
		register_get_vc.setText("（" + leftTime + "）后重新获取");

		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					leftTime--;
					register_get_vc.post(activon);
				}
			};
			if (timer != null) {
				timer.schedule(task, 0, 1000);
			}
		}
	}

	/**
	 * Posted from the timer thread so views are only touched on the UI thread; at zero it resets
	 * to 60 and unlocks the button.
	 */
	Runnable activon = new Runnable() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void run() {
			if (leftTime == 0) {
				stopTask();
				leftTime = 60;
				register_get_vc.setClickable(true);
				register_get_vc.setTextColor(0xff2CB0B7);
				register_get_vc.setText("获取短信验证码");
			} else {
				register_get_vc.setTextColor(0xffB8B8B8);
				register_get_vc.setText("（" + leftTime + "）后重新获取");
			}
		}
	};

	private void stopTask() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Stores the remaining seconds and, only for a running countdown, the current epoch second
	 * before cancelling the timer for good.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		int time;
		if (leftTime == 60) { // 没有正在进行的倒计时
			MyApplication.registeLastTimeRequestVC = 0;
		} else {
			time = (int) (System.currentTimeMillis() / 1000);
			MyApplication.registeLastTimeRequestVC = time;

		}
		MyApplication.registeLeftTime = leftTime;

		stopTask();
		timer.cancel();
		timer = null;
	}

	@OnClick(R.id.register_back)
	private void clickBack(View v) {
		finish();
	}

	/**
	 * Each tab sets userType and swaps the highlight; this value also chooses the page opened
	 * after registration.
	 */
	@OnClick(R.id.register_guide)
	private void clickGuide(View v) {
		userType = "2";
		register_guide.setBackgroundResource(R.drawable.user_type_left_selected);
		register_guide.setTextColor(0xffffffff);
		register_visitor.setBackgroundResource(0);
		register_visitor.setTextColor(0xffffB834);
	}

	@OnClick(R.id.register_visitor)
	private void clickVisitor(View v) {
		userType = "1";
		register_visitor
				.setBackgroundResource(R.drawable.user_type_right_selected);
		register_visitor.setTextColor(0xffffffff);
		register_guide.setBackgroundColor(0);
		register_guide.setTextColor(0xffffB834);
	}

	/**
	 * The code is requested with "1" here, while the reset screen passes "2"; the countdown starts
	 * only on success.
	 */
	@OnClick(R.id.register_get_vc)
	private void clickGetVC(View v) {

		String usernameStr = register_username_input.getText().toString();

		boolean isMobileRight = checkMobile(usernameStr);
		if (isMobileRight) {
			NetManager.getMobileCode(this, "1", usernameStr.trim(),
					new NetManager.NetManagerHandler() {

						@Override
						public void handleSuccess() {
							showLeftTime();
						}
					});
		}

	}

	/**
	 * Shows a message and fails on empty input or on any length other than 11 characters; the
	 * content is not checked.
	 */
	private boolean checkMobile(String usernameStr) {
		boolean pass = true;
		if (TextUtils.isEmpty(usernameStr)) {
			toastInfo("请先输入您的手机号！");
			pass = false;
		} else if (usernameStr.length() != 11) {
			toastInfo("手机格式不正确！");
			pass = false;
		}
		return pass;
	}

	/**
	 * All three checks run before the combined test, so several empty fields produce several
	 * messages in one click.
	 */
	@OnClick(R.id.register_register)
	private void clickRegister(View v) {
		KeyBoardUtils.hideSoftInput(this);

		String mobile = null;
		String password = null;
		String vCode = null;

		mobile = register_username_input.getText().toString();
		boolean isMobileRight = checkMobile(mobile);

		vCode = register_vc_input.getText().toString();
		boolean isVCodeRight = checkVCode(vCode);

		password = register_pwd_input.getText().toString();
		boolean isPasswordRight = checkPassword(password);

		if (isMobileRight && isVCodeRight && isPasswordRight) {

			NetManager.register(this, mobile.trim(), password.trim(), userType,
					vCode.trim(), new NetManager.NetManagerHandler() {

						@Override
						public void handleSuccess() {
							toastInfo("注册成功！");

							Intent intent = new Intent();
							// For type "2" the web screen gets a JSON extra naming a bundled asset
							// page, a title and a back icon. A JSONException is only printed, and
							// the activity still starts.
							if ("2".equals(userType)) {
								intent.setClass(RegisterActivity.this,
										MNWebViewActivity.class);
								JSONObject job = new JSONObject();
								try {
									job.put("url",
											"file:///android_asset/orange/approve.html");
									job.put("title", "资质认证");
									job.put("leftImage", "navbar_back");
									intent.putExtra("pageId", "pageId");
									intent.putExtra("data", job.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								intent.setClass(RegisterActivity.this,
										MainActivity.class);

							}
							startActivity(intent);
							finish();

						}
					});
		}

	}

	/**
	 * True means the next click reveals the password; the field starts masked.
	 */
	private boolean isShowPWD = true;

	@OnClick(R.id.quick_register_show_pwd)
	private void showPWDClick(View v) {
		if (isShowPWD) {
			register_pwd_input
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			isShowPWD = false;
		} else {
			register_pwd_input
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			isShowPWD = true;
		}
		// Puts the cursor after the last character once the transformation changes.
		String pwd = register_pwd_input.getText().toString();
		if (!TextUtils.isEmpty(pwd)) {
			register_pwd_input.setSelection(pwd.length());
		}
	}

	private boolean checkVCode(String vCode) {
		boolean pass = true;
		if (TextUtils.isEmpty(vCode)) {
			toastInfo("验证码错误！");
			pass = false;
		}

		return pass;
	}

	private boolean checkPassword(String password) {
		boolean pass = true;
		if (TextUtils.isEmpty(password)) {
			toastInfo("请输入密码！");
			pass = false;
		}
		return pass;
	}

}

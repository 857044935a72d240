/*
 * Runs the reset-password screen: it requests an SMS code for the entered phone number, then sends
 * that code with a new password to the server. While the code button is locked, a java.util.Timer
 * task lowers leftTime once a second and posts activon to the UI thread, which redraws the button
 * label and unlocks it at zero. onDestroy saves the remaining seconds and a timestamp in
 * MyApplication fields, and onCreate reads them back so a countdown continues across visits. A
 * successful reset stores the credentials in BasicDataSP and closes the screen.
 */
package com.android.travelorange.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.MyApplication;
import com.android.travelorange.R;
import com.android.travelorange.net.NetManager;
import com.android.travelorange.sp.BasicDataSP;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.net.ServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	public static void jumpToForgetPwdActivity(Activity activity) {
		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		activity.startActivity(intent);
	}

	@ViewInject(R.id.forget_username)
	private EditText forget_username;

	@ViewInject(R.id.forget_pwd)
	private EditText forget_pwd;

	@ViewInject(R.id.forget_vcode)
	private EditText forget_vcode;

	@ViewInject(R.id.forget_get_vc)
	private TextView forget_get_vc;

	/**
	 * Seconds left before another code can be requested; 60 means no countdown is running, which
	 * onDestroy relies on.
	 */
	private int leftTime = 60;
	private Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_forget_pwd);
		ViewUtils.inject(this);

		// Rebuilds the countdown from the values onDestroy saved. For example, 40 seconds saved at
		// time T and reopened at T+15 gives 40 - (T+15) + T = 25. When nothing was saved,
		// lastTimeRequestVC is 0, so the result is 60 minus the current epoch seconds, which is
		// negative and skipped.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		int lastLeftTime = MyApplication.leftTime
				- currentTime
				+ MyApplication.lastTimeRequestVC;
		if (lastLeftTime > 0) {
			// The saved values are cleared once used, so a later visit does not restore them
			// again.
			MyApplication.leftTime = 60;
			MyApplication.lastTimeRequestVC = 0;
			leftTime = lastLeftTime; // 更新定时器剩余时间
			showLeftTime(); // 显示剩余时间
		}

	}

	/**
	 * Locks the button and starts one repeating task; the task == null guard stops a second click
	 * or restore from scheduling a second task that would count twice as fast.
	 */
	private void showLeftTime() {

		// 通过定时器更新界面显示
		forget_get_vc.setClickable(false);
		forget_get_vc.setTextColor(0xffB8B8B8);
		forget_get_vc.setText("（" + leftTime + "）后重新获取");

		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					leftTime--;
					forget_get_vc.post(activon);
				}
			};
			if (timer != null) {
				// The zero delay makes the first run happen at once, so the label drops from 60 to
				// 59 almost immediately.
				timer.schedule(task, 0, 1000);
			}
		}
	}

	/**
	 * Runs on the UI thread via post. At zero it cancels the task and resets leftTime to 60 so the
	 * next showLeftTime starts a full countdown.
	 */
	Runnable activon = new Runnable() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void run() {
			if (leftTime == 0) {
				stopTask();
				leftTime = 60;
				forget_get_vc.setClickable(true);
				forget_get_vc.setTextColor(0xff2CB0B7);
				forget_get_vc.setText("获取短信验证码");
			} else {
				forget_get_vc.setTextColor(0xffB8B8B8);
				forget_get_vc.setText("（" + leftTime + "）后重新获取");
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
	 * The state is saved before stopTask and timer.cancel. The timer is set to null so the null
	 * check in showLeftTime skips scheduling on the cancelled timer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		int time;
		if (leftTime == 60) { // 没有正在进行的倒计时
			MyApplication.lastTimeRequestVC = 0;
		} else {
			time = (int) (System.currentTimeMillis() / 1000);
			MyApplication.lastTimeRequestVC = time;
		}
		MyApplication.leftTime = leftTime;

		stopTask();
		timer.cancel();
		timer = null;
	}

	@OnClick(R.id.forget_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.forget_get_vc)
	private void getVC(View v) {
		// Only emptiness and an 11-character length are checked, on the text as typed; the
		// countdown starts only after the server call succeeds.
		String mobile = forget_username.getText().toString();
		boolean isMobileRight = checkMobile(mobile);
		if (isMobileRight) {
			NetManager.getMobileCode(this, "2", mobile, new NetManager.NetManagerHandler() {

				@Override
				public void handleSuccess() {
					showLeftTime();
				}
			});
		}
	}

	private boolean checkMobile(String mobile) {
		boolean pass = false;
		if (TextUtils.isEmpty(mobile)) {
			toastInfo("请先输入您的手机号！");

		} else if (mobile.length() != 11) {

			toastInfo("手机格式不正确！");
		} else {
			pass = true;
		}
		return pass;
	}

	@OnClick(R.id.forgetpwd_reset)
	private void resetClick(View v) {
		final String username = forget_username.getText().toString();
		final String pwd = forget_pwd.getText().toString();
		String vCode = forget_vcode.getText().toString();
		if (TextUtils.isEmpty(username)) {
			toastInfo("请输入您的手机号！");
		} else if (username.length() != 11) {
			toastInfo("手机号格式错误！");
		} else if (TextUtils.isEmpty(pwd)) {
			toastInfo("请输入密码！");
		} else if (TextUtils.isEmpty(vCode)) {
			toastInfo("请输入验证码！");
		} else {
			changePassword(username.trim(), pwd.trim(), vCode.trim());
		}
	}

	/**
	 * The dialog is dismissed on both outcomes. On success the new password is stored with the
	 * login flag, so the user counts as signed in after the screen finishes; on failure the server
	 * message is shown.
	 */
	private void changePassword(final String username, final String pwd,
			String vCode) {
		showProgressDialog("正在修改密码....");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("smsCode", vCode));
		params.add(new BasicNameValuePair("platformId", username));
		params.add(new BasicNameValuePair("password", pwd));
		ServerApi.request("account/changePassword", params,
				new ServerApi.ServerApiHandler() {

					@Override
					public void handleSuccess(JSONObject dataJob) {
						dismissProgressDialog();
						BasicDataSP.getInstance().setIsLogin(true);
						BasicDataSP.getInstance().setUsername(username);
						BasicDataSP.getInstance().setPassword(pwd);
						toastInfo("修改密码成功！");
						finish();
					}

					@Override
					public void handleFailed(String errMessage) {
						dismissProgressDialog();
						toastInfo(errMessage);
					}
				});
	}
}

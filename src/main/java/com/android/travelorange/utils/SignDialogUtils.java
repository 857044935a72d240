/*
 * Shows a centered dialog for the monthly sign-in. The dialog displays the current month, a
 * sign-in count and a calendar set to today, and has a confirm button that calls sign. The dialog
 * is kept in signDialog. Both the back button and sign's success callback close it through
 * dismisssSignDialog, so only the most recently shown dialog can be closed.
 */
package com.android.travelorange.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.R;
import com.android.travelorange.global.GlobalData;
import com.garrivo.net.ServerApi;
import com.garrivo.net.ServerApi.ServerApiHandler;
import com.garrivo.widgets.common.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignDialogUtils {
	private Dialog signDialog;
	
	/**
	 * type 1 makes the confirm button call sign, and type 0 shows it as already signed and
	 * unclickable. num is the count displayed and the base for the increment after a successful
	 * sign-in.
	 */
	public void showSignDialog(final Activity activity, int type, final int num){
		Time time = new Time();
		signDialog = new Dialog(activity, R.style.CustomProgressDialog);	
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sign, null);
		TextView sign_month= (TextView) view.findViewById(R.id.sign_month);
		final Button sign_confirm = (Button) view.findViewById(R.id.sign_confirm);
		final TextView sign_count = (TextView) view.findViewById(R.id.sign_count);
		ImageView sign_back = (ImageView) view.findViewById(R.id.sign_back);
		sign_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismisssSignDialog();
			}
		});
		
		sign_count.setText(num+"");
		time.setToNow();
		// Time.month is zero-based, so January (0) is shown as 1.
		int month = time.month+1;
		sign_month.setText(month+"月份");
		if(type==1){
			sign_confirm.setClickable(true);
			sign_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sign(activity,num,sign_count,sign_confirm);
					
				}
			});
			
			
		}else if(type==0){
			sign_confirm.setText("已签到");
			sign_confirm.setTextColor(activity.getResources().getColor(R.color.comment_gray));
			sign_confirm.setBackgroundResource(R.drawable.round_all_nine_light);
			sign_confirm.setClickable(false);
		}
		
		CalendarView calendar = (CalendarView) view.findViewById(R.id.calendar);
		SimpleDateFormat sdf;
		Calendar cal;
		Date dt;
		try {
			cal = Calendar.getInstance();
			sdf = new SimpleDateFormat("yyyy-MM-dd");  
			// Rebuilds today from its fields as an unpadded string such as year-3-7 and parses it,
			// giving today at midnight for the calendar.
			dt = sdf.parse(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE));	
			calendar.setCalendarData(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		signDialog.setContentView(view);
		
		Window window = signDialog.getWindow();  
		window.getAttributes().gravity = Gravity.CENTER;
		// Screen width from ScreenUtils minus 60 pixels.
		window.getAttributes().width = ScreenUtils.getScreenSize(activity)[0]-60;
		
        signDialog.setCanceledOnTouchOutside(true);
        signDialog.show();
	}
	
	/**
	 * Returns the number of days in the current month. After setting day 1, roll moves the day
	 * back by one but wraps within the month instead of changing it, so a 30-day month yields 30.
	 */
	public int getCurrentMonthDay() {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		a.roll(Calendar.DATE, -1);// 日期回滚1天，也就是最后一天
		return a.get(Calendar.DATE);
	}
	
	/**
	 * Posts the current user's type and id to account/sign. On success the count shows num+1 (4
	 * becomes 5), the button gets the same signed look as type 0, and the dialog closes. On
	 * failure only a toast appears and the button stays clickable for another try.
	 */
	protected void sign(final Activity activity,final int num,final TextView sign_count,final Button sign_confirm) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userType", GlobalData.getUserType()));
		params.add(new BasicNameValuePair("userId", GlobalData.getUserId()));
		ServerApi.request("account/sign", params, new ServerApiHandler() {

			@Override
			public void handleSuccess(JSONObject dataJob) {
				Toast.makeText(activity, "签到成功！", Toast.LENGTH_SHORT).show();
				sign_count.setText((num+1)+"");
				sign_confirm.setTextColor(activity.getResources().getColor(R.color.comment_gray));
				sign_confirm.setBackgroundResource(R.drawable.round_all_nine_light);
				sign_confirm.setText("已签到");
				sign_confirm.setClickable(false);
				dismisssSignDialog();
			}

			@Override
			public void handleFailed(String errMessage) {
				Toast.makeText(activity, "签到失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public void dismisssSignDialog(){
		// Does nothing before the first show or after the dialog has already closed.
		if (signDialog != null && signDialog.isShowing()) {
			signDialog.dismiss();
		}
	}
}

/*
 * Shows a full-width bottom sheet with three share targets and a cancel button. A tap on a target
 * closes the sheet and passes a platform code to the caller, which performs the share itself. The
 * sheet is kept in a field so dismissShareFriendDialog can close it, and a new show call replaces
 * that field.
 */
package com.android.travelorange.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.travelorange.R;

public class ShareDialogUtils {
	private Dialog shareFriendDialog;
	
	public void showShareFriendDialog(final Activity activity, final DialogShareResponse handler){
		shareFriendDialog = new Dialog(activity, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.bottom_share, null);

		LinearLayout bottom_share_friend_circel_contrainer = (LinearLayout)view.findViewById(R.id.bottom_share_friend_circel_contrainer);
		// Platform codes sent to handleShare are 1 for bottom_share_friend_circel_contrainer, 2
		// for bottom_qq_container and 3 for bottom_share_wechat_container.
		bottom_share_friend_circel_contrainer.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// The sheet is closed before the handler runs, so it is already gone when the
				// share starts.
				dismissShareFriendDialog();
				if(handler != null) {
					handler.handleShare(1);
				}
			}
		});
				
		LinearLayout bottom_qq_container = (LinearLayout)view.findViewById(R.id.bottom_qq_container);
		bottom_qq_container.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dismissShareFriendDialog();
				if(handler != null) {
					handler.handleShare(2);
				}
			}
		});
				
		LinearLayout bottom_share_wechat_container	= (LinearLayout)view.findViewById(R.id.bottom_share_wechat_container);
		bottom_share_wechat_container.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dismissShareFriendDialog();
				if(handler != null) {
					handler.handleShare(3);
				}
			}
		});
				
		Button bottom_share_cancel	= (Button)view.findViewById(R.id.bottom_share_cancel);
		bottom_share_cancel.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Cancel only closes the sheet, and the handler is not called.
				dismissShareFriendDialog();
			}
		});
			
		shareFriendDialog.setContentView(view);
		// Sets the width to the screen width in pixels from ScreenUtils' cached metrics, so the
		// sheet spans the screen.
		shareFriendDialog.getWindow().getAttributes().width = ScreenUtils.getScreenSize(activity)[0];
		shareFriendDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		shareFriendDialog.setCanceledOnTouchOutside(true);
		shareFriendDialog.show();
		
	}
	
	public void dismissShareFriendDialog() {
		if (shareFriendDialog != null && shareFriendDialog.isShowing()) {
			shareFriendDialog.dismiss();
		}
	}
	
	public interface DialogShareResponse{
		public void handleShare(int platform);
	}
}

/*
 * Shows a QR image built from a string passed in the launching intent and closes itself when the
 * image is tapped. jumpToQRActivity stores the string under the "code" extra. onCreate sizes the
 * window, reads that extra into the code field, then renders a square bitmap through
 * QuickMarkUtils into the image view.
 */
package com.garrivo.quickmark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.travelorange.R;
import com.android.travelorange.utils.ScreenUtils;

/**
 * 二维码显示
 */
public class QuickMarkActivity extends Activity implements View.OnClickListener {

	private ImageView qr_img;
	// 二维码信息
	private String code;

	public static void jumpToQRActivity(Activity act, String code) {
		Intent intent = new Intent(act, QuickMarkActivity.class);
		intent.putExtra("code", code);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is made full width with wrapped height before the layout is set, so the
		// screen hugs the QR image vertically.
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1f;
		window.setAttributes(params);
		setContentView(R.layout.activity_quick_mark);
		// Intent data must be read before initView, because showQR uses the code field.
		initIntentData();
		initView();
	}

	private void initIntentData() {
		code = getIntent().getStringExtra("code");
		Log.d("123123123", "--------" + code);
	}

	private void initView() {
		qr_img = (ImageView) this.findViewById(R.id.qr_img);
		qr_img.setOnClickListener(this);

		showQR();
	}

	private void showQR() {
		// One pixel size is passed as both width and height, so the rendered QR stays square.
		int wh = ScreenUtils.dipToPx(this, 300);
		Bitmap bitmap = QuickMarkUtils.createQRImage(code, wh, wh);
		// If no bitmap is produced, the image view keeps whatever its layout gives it.
		if (bitmap != null) {
			qr_img.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_img:
			finish();
			break;
		}
	}

}

/*
 * Hosts one bridged web page per screen by putting an MNWebViewFragment into R.id.main_layout. The
 * fragment receives the intent's "data" string as its argument. When the intent carries a
 * non-empty "pageId", the activity is also registered with MNActivityCollector under that id.
 */
package com.garrivo.jsmodel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.garrivo.jsmodel.plugins.MNActivityCollector;

public class MNWebViewActivity extends BaseActivity {
	private String pageId = "";
	private String data = "";
	private String title = "";
	private String url = "";
	private String fromHandlerId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mnweb_view);

		Intent intent = this.getIntent();
		this.pageId = intent.getStringExtra("pageId");
		if (!TextUtils.isEmpty(this.pageId))
			MNActivityCollector.addActivity(this.pageId, this);
		this.data = intent.getStringExtra("data");
		this.fromHandlerId = intent.getStringExtra("fromHandlerId");
		MNWebViewFragment mnWebViewFragment = new MNWebViewFragment();
		Bundle bundle = new Bundle();
		// The fragment parses this string as JSON in its own onCreate; a missing extra arrives
		// there as null and is ignored.
		bundle.putString("data", this.data);
		mnWebViewFragment.setArguments(bundle);
		mnWebViewFragment.fromHandlerId = this.fromHandlerId;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_layout, mnWebViewFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

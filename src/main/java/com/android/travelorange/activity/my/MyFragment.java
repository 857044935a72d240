/*
 * Web view fragment that hides its title container each time a title is set; SearchActivity uses
 * it to host the search result page.
 */
package com.android.travelorange.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrivo.jsmodel.MNWebViewFragment;

public class MyFragment extends MNWebViewFragment implements View.OnClickListener{
	
	private Button my_chat_test;
	private Button my_logout;
	private View fragLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initTitle(String title) {
		super.initTitle(title);
		mnweb_view_title_container.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	}
}

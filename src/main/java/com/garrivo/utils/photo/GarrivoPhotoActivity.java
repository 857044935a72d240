/*
 * Picker screen that shows all device images in a grid and returns the paths the user ticked.
 * Callers start it with jumpToGarrivoPhotoForResult, giving a limit and a request code. The
 * activity and its adapter share listForPhotos: the adapter flips each entity's selected flag in
 * place and enforces the limit, and the confirm click collects the selected paths. Those paths go
 * back under the "pics" extra with RESULT_OK.
 */
package com.garrivo.utils.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;

import java.util.ArrayList;

/**
 * 本地图片 -- 快选方案
 */
public class GarrivoPhotoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout garrivo_photo_back_container;
	private Button garrivo_photo_confirm;
	private GridView garrivo_photo_gv;
	private TextView garrivo_photo_no;

	/**
	 * The adapter holds this same list reference, so it is refilled in place with clear/addAll
	 * rather than replaced.
	 */
	private ArrayList<GarrivoPhotoEntity> listForPhotos = new ArrayList<GarrivoPhotoEntity>();

	private GarrivoPhotoAdapter adapter;
	// 选择图片的上限
	private int maxNumber;

	public static void jumpToGarrivoPhotoForResult(Activity activity,
			int maxNumber, int requestCode) {
		Intent intent = new Intent(activity, GarrivoPhotoActivity.class);
		intent.putExtra("maxNumber", maxNumber);
		activity.startActivityForResult(intent, requestCode);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garrivo_photo);
		// Falls back to a limit of 9 when the caller passes no "maxNumber" extra.
		maxNumber = this.getIntent().getIntExtra("maxNumber", 9);
		initView();
	}

	private void initView() {
		garrivo_photo_back_container = (RelativeLayout) this
				.findViewById(R.id.garrivo_photo_back_container);
		garrivo_photo_back_container.setOnClickListener(this);

		garrivo_photo_confirm = (Button) this
				.findViewById(R.id.garrivo_photo_confirm);
		garrivo_photo_confirm.setOnClickListener(this);

		garrivo_photo_gv = (GridView) this.findViewById(R.id.garrivo_photo_gv);
		garrivo_photo_no = (TextView) this.findViewById(R.id.garrivo_photo_no);

		// The confirm button is handed to the adapter so it can rewrite the button label as
		// selections change.
		adapter = new GarrivoPhotoAdapter(this, listForPhotos,
				garrivo_photo_confirm, maxNumber);
		garrivo_photo_gv.setAdapter(adapter);

		// Runs after the adapter is attached, so notifyDataSetChanged redraws the grid with the
		// loaded photos.
		initPhotoData();

	}

	/**
	 * 显示所有图片
	 */
	private void initPhotoData() {
		listForPhotos.clear();
		listForPhotos.addAll(AlbumHelper.getAllPhotos(this));
		adapter.notifyDataSetChanged();
		// With no photos, the grid is hidden and the empty-state text is shown instead.
		if (listForPhotos.size() == 0) {
			garrivo_photo_gv.setVisibility(View.GONE);
			garrivo_photo_no.setVisibility(View.VISIBLE);
		} else {
			garrivo_photo_gv.setVisibility(View.VISIBLE);
			garrivo_photo_no.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.garrivo_photo_back_container:
			// Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
			// data.
			finish();
			break;
		case R.id.garrivo_photo_confirm:
			// Paths are gathered in list order, which is descending media ID. If nothing is
			// ticked, an empty list is still returned with RESULT_OK.
			ArrayList<String> pics = new ArrayList<String>();
			for (int i = 0; i < listForPhotos.size(); i++) {
				if (listForPhotos.get(i).isSelected()) {
					pics.add(listForPhotos.get(i).getImagePath());
				}
			}
			Intent intent = new Intent();
			intent.putExtra("pics", pics);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}

	}

}

/*
 * Draws a horizontal row of dot images used as a page indicator. setCountNum rebuilds the dots,
 * all unselected, and setSelectOrder marks one dot as selected. setCountNum must run before
 * setSelectOrder, because the dot array is created there.
 */
package com.garrivo.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.travelorange.R;

public class ImageCountView extends LinearLayout {

	private ImageView[] images;
	
	private int round_select = R.drawable.point_in;
	private int round_unselect = R.drawable.point_out;
	
	/**
	 * Only dots drawn afterwards use these images, so call this before setCountNum and
	 * setSelectOrder.
	 */
	public void setImageResourse(int select,int unselect){
		this.round_select = select;
		this.round_unselect = unselect;
	}
	
	public ImageCountView(Context context) {
		this(context, null);
	}

	public ImageCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(HORIZONTAL);
	}

	public void setCountNum(int count) {
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				ImageView image_exists = images[i];
				removeView(image_exists);
			}
		}
		images = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(getContext());
			image.setImageResource(round_unselect);
			// 28 pixels of horizontal padding on each side spaces the dots apart.
			image.setPadding(28, 0, 28, 0);
			images[i] = image;
			addView(image);
		}
	}

	public void setSelectOrder(int order) {
		// An index at or past the count changes nothing. For example, with 3 dots, order 1 selects
		// the second dot and clears the other two.
		if (order < images.length) {
			int i = 0;
			for (ImageView image : images) {
				if(i == order){
					image.setImageResource(round_select);
				}else{
					image.setImageResource(round_unselect);
				}
				i++;
			}
		}
	}
}

/*
 * Shows a swipeable set of images: it reads a URL array and a starting index from the launching
 * intent, builds one ImageDetailFragment per URL, and gives them to a FragmentStatePagerAdapter.
 * An ImageCountView indicator gets the page count and the selected index, and a page-change
 * listener keeps it in step as the user swipes.
 */
package com.garrivo.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.travelorange.R;
import com.garrivo.navigation.ImageCountView;
import com.garrivo.widgets.common.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity {
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private MyViewPager image_pager;
	private int pagerPosition;
	private ImageCountView image_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// Falls back to the first image when the intent carries no index.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		initView();
	}

	private void initView() {
		image_pager = (MyViewPager) findViewById(R.id.image_pager);
		image_count = (ImageCountView) findViewById(R.id.image_count);

		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// With no URLs, the pager gets no adapter and the counter is never set up.
		if (urls == null || urls.length == 0) {
			return;
		}
		List<ImageDetailFragment> listForFrag = new ArrayList<ImageDetailFragment>();
		for (int i = 0; i < urls.length; i++) {
			listForFrag.add(ImageDetailFragment.newInstance(urls[i]));
		}

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), listForFrag);
		image_pager.setAdapter(mAdapter);
		// An out-of-range start index leaves the pager on its first page, with the counter and
		// page listener never set.
		if (pagerPosition >= urls.length) {
			return;
		}
		image_count.setCountNum(urls.length);
		image_count.setSelectOrder(pagerPosition);
		image_pager.setCurrentItem(pagerPosition);
		// Each page selection moves the counter's highlight to that page.
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				image_count.setSelectOrder(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Serves the prebuilt fragments by position from a list that is fixed when the adapter is
	 * constructed.
	 */
	class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<ImageDetailFragment> listForFrag;

		public ImagePagerAdapter(FragmentManager fm, List<ImageDetailFragment> listForFrag) {
			super(fm);
			this.listForFrag = listForFrag;
		}

		@Override
		public int getCount() {
			return listForFrag.size();
		}

		@Override
		public Fragment getItem(int position) {
			return listForFrag.get(position);
		}

	}

}

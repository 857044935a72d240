/*
 * Builds one page per drawable id, inflating item_navigation and using the id as the page
 * background. Built views are cached by position in mapForItem. instantiateItem returns the cached
 * view if there is one, otherwise it inflates and adds a new one, and destroyItem removes the view
 * from both the container and the map. The page view itself is the key object, so isViewFromObject
 * compares by identity.
 */
package com.garrivo.navigation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.data.BaseInfoSPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationAdapter extends PagerAdapter{

	private List<Integer> listForImageResource;
	private Map<Integer, View> mapForItem;
	private LayoutInflater inflater;
	
	private Activity context;
	
	public NavigationAdapter(List<Integer> listForImageResource, Context context) {
		super();
		this.listForImageResource = listForImageResource;
		// The context must be an Activity, because the jump button finishes it; any other Context
		// fails this cast.
		this.context = (Activity) context;
		this.inflater = LayoutInflater.from( context );
		mapForItem = new HashMap<Integer, View>();
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero pages.
		if( listForImageResource == null || listForImageResource.size() == 0 )
			return 0;
		return listForImageResource.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView( mapForItem.get( position ) );
		mapForItem.remove( position );
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if( !(mapForItem.containsKey( position ) && mapForItem.get( position ) != null) ){
			View view = (View) inflater.inflate(R.layout.item_navigation, null);
			initItemView(view, position);
			container.addView( view );
			mapForItem.put( position, view );
		}
		
		return mapForItem.get( position );
	}
	
	private void initItemView(View view,int position) {
		RelativeLayout navigation_item_bg = (RelativeLayout) view
				.findViewById(R.id.navigation_item_bg);
		navigation_item_bg.setBackgroundResource(listForImageResource.get(position));
		ImageView item_navigation_jump = (ImageView) view
				.findViewById(R.id.item_navigation_jump);
		
		// Only the last page shows the jump button. For example, with 3 images, position 2
		// satisfies 2+1 == 3.
		if((position+1) == listForImageResource.size()){
			item_navigation_jump.setVisibility(View.VISIBLE);
			item_navigation_jump.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the first run as done before starting MainActivity and finishing this
					// screen, the same steps as the swipe exit in NavigationActivity.
					BaseInfoSPUtils.getInstance().setIsFirst(context, false);
					MainActivity.jumpToMainActivity(context);
					context.finish();
				}
			});
		}else{
			item_navigation_jump.setVisibility(View.GONE);
		}
	}

}

/*
 * Horizontally scrolling row of fixed-width menu cells, each showing a model's content styled by
 * its state: 1 (visited, marker shown), 2 (current) or 3 (unselected). setContentView rebuilds
 * every cell and keeps them in listForViews at the same index as the models. itemClick and
 * setItemClickStyle only change model states, so setNotifycationWithData or another setContentView
 * call must follow to restyle the cells. A tap on a cell is forwarded to the listener as its
 * index.
 */
package com.garrivo.widgets.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 三态菜单
 */
public class MenuWithThreeState extends HorizontalScrollView {

	private Context context;
	// 子布局容器
	private LinearLayout child;

	/**
	 * The caller's list is kept by reference, so the state changes below mutate the caller's
	 * models.
	 */
	private List<MenuStatusModel> items;

	// 记录数据model的view集合
	private List<RelativeLayout> listForViews;

	// 每一个item的宽度
	private int itemWidth;

	// 设置监听
	private ItemClickListener listener;

	/**
	 * The listener is read at click time, so it may be set before or after cells are built.
	 */
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public MenuWithThreeState(Context context) {
		this(context, null);
	}

	public MenuWithThreeState(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All constructors end here. The single LinearLayout is the scroll view's one direct child and
	 * holds every cell.
	 */
	public MenuWithThreeState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		listForViews = new ArrayList<RelativeLayout>();
		child = new LinearLayout(context);
		addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置数据
	 * 
	 * @param items
	 */
	public void setContentView(List<MenuStatusModel> items) {
		this.items = items;
		// Old cells and their references are dropped before the new list is laid out.
		child.removeAllViews();
		listForViews.clear();
		// Width is computed only on the first non-null list and reused afterwards. It is screen
		// width divided by 5, e.g. 1080 px gives 216 px, so five cells fit and more cells scroll.
		if (itemWidth == 0 && items != null) {
			itemWidth = getItemWidth(5);
		}
		// A null list leaves the row empty.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				setItemContent(i);
			}
		}
	}

	/**
	 * 单个条目内容填充
	 * 
	 * @param index
	 *            当前条目序号
	 */
	private void setItemContent(final int index) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.item_menu_with_three_state, null);
		// Cell height is 45 dp, e.g. 135 px at density 3.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				itemWidth, dipToPx(45));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(layoutParams);

		// index is captured per cell, so each cell reports its own position in items.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClickListener(index);
				}
			}
		});
		TextView menu_content = (TextView) view.findViewById(R.id.menu_content);
		menu_content.setText(items.get(index).getContent());

		int state = items.get(index).getState();
		ImageView menu_is_already = (ImageView) view
				.findViewById(R.id.menu_is_already);
		// State values other than 1, 2 or 3 leave the cell as the layout inflated it.
		switch (state) {
		case 1: // 已选择过
			menu_is_already.setVisibility(View.VISIBLE);
			menu_content
					.setBackgroundResource(R.drawable.bg_menu_selected_already);
			menu_content
					.setTextColor(context.getResources().getColor(
							R.color.menu_selected));
			break;
		case 2: // 当前选中
			menu_is_already.setVisibility(View.GONE);
			menu_content.setBackgroundResource(R.drawable.bg_menu_selected);
			menu_content.setTextColor(context.getResources().getColor(
					R.color.comment_white));
			break;
		case 3: // 未选择
			menu_is_already.setVisibility(View.GONE);
			menu_content.setBackgroundResource(R.drawable.bg_menu_unselected);
			menu_content.setTextColor(context.getResources().getColor(
					R.color.menu_unselected));
			break;
		}
		// Cells are appended in item order, which keeps listForViews indices aligned with items.
		listForViews.add(view);
		child.addView(view);
	}

	/**
	 * 点击当前条目
	 * 
	 * @param itemCount
	 */
	public void itemClick(int itemCount) {
		// Every non-unselected entry is demoted to visited, then the target becomes current.
		// Example: states [2,3,3] with itemClick(1) become [1,2,3].
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getState() != 3) {
				items.get(i).setState(1);
			}
		}
		items.get(itemCount).setState(2);
	}

	/**
	 * 点击当前条目(刷新方式)
	 * 
	 * @param itemCount
	 */
	public void setItemClickStyle(int itemCount) {
		// Entries before the target become visited, the target becomes current, and later entries
		// keep their state, except a current one, which is demoted. Example: [3,2,3,3] with index
		// 2 becomes [1,1,2,3].
		for (int i = 0; i < items.size(); i++) {
			if (i < itemCount) {
				items.get(i).setState(1);
			} else if (i == itemCount) {
				items.get(i).setState(2);
			} else {
				if (items.get(i).getState() == 2) {
					items.get(i).setState(1);
				}
			}
		}
	}

	/**
	 * 数据更新，样式也更新
	 */
	public void setNotifycationWithData() {
		// Walks the cells built by setContentView and reads the model at the same index. The item
		// layout's child 0 must be the TextView and child 1 the marker.
		for (int i = 0; i < this.listForViews.size(); i++) {
			int state = items.get(i).getState();
			Log.e("123123123", "state---" + state);
			switch (state) {
			case 1: // 已选择过
				listForViews.get(i).getChildAt(1).setVisibility(View.VISIBLE);
				listForViews.get(i).getChildAt(0)
						.setBackgroundResource(R.drawable.bg_menu_selected_already);
				((TextView) listForViews.get(i).getChildAt(0)).setTextColor(context
						.getResources().getColor(R.color.menu_selected));
				break;
			case 2: // 当前选中
				listForViews.get(i).getChildAt(1).setVisibility(View.GONE);
				listForViews.get(i).getChildAt(0)
						.setBackgroundResource(R.drawable.bg_menu_selected);
				((TextView) listForViews.get(i).getChildAt(0)).setTextColor(context
						.getResources().getColor(R.color.comment_white));
				break;
			case 3: // 未选择
				listForViews.get(i).getChildAt(1).setVisibility(View.GONE);
				listForViews.get(i).getChildAt(0)
						.setBackgroundResource(R.drawable.bg_menu_unselected);
				((TextView) listForViews.get(i).getChildAt(0)).setTextColor(context
						.getResources().getColor(R.color.menu_unselected));
				break;
			}
		}
	}

	/**
	 * Splits the full screen width evenly; any remainder pixels are dropped by integer division.
	 */
	private int getItemWidth(int itemCount) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels / itemCount;
	}

	/**
	 * Multiplies dp by the display density and truncates toward zero.
	 */
	private int dipToPx(int dp) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return (int) (dp * dm.density);
	}

	/**
	 * 菜单点击事件接口回调
	 */
	public interface ItemClickListener {
		/**
		 * Receives the index of the tapped cell within the list given to setContentView.
		 */
		public void onItemClickListener(int index);
	}

}

/*
 * Binds image entities to grid cells. It loads each thumbnail from its file path with Universal
 * Image Loader and shows a tick icon that toggles the entity's selected flag. Selections are
 * written straight into the shared list. The limit is enforced by recounting selected entries on
 * every tap, and the activity's confirm button label is rewritten with the new count. Cells are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.garrivo.utils.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.travelorange.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 本地图片展示
 */
public class GarrivoPhotoAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 图片数据
	 */
	private List<GarrivoPhotoEntity> list;
	private LayoutInflater inflater;
	private Button garrivo_photo_confirm;

	// 图片上限
	private int maxNumber;

	public GarrivoPhotoAdapter(Context context, List<GarrivoPhotoEntity> list,
			Button garrivo_photo_confirm, int maxNumber) {
		this.maxNumber = maxNumber;
		this.context = context;
		this.list = list;
		this.garrivo_photo_confirm = garrivo_photo_confirm;
		inflater = LayoutInflater.from(context);

		// Built once and reused for every cell. The same placeholder shows while loading, for an
		// empty URI and on decode failure. resetViewBeforeLoading clears a recycled cell's old
		// thumbnail, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.garrivo_photo_defeat)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.garrivo_photo_defeat)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.garrivo_photo_defeat)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// 已经选择的个数
	public int getSelectedItemCount() {
		// A full scan on each call, so every tap costs time proportional to the number of photos.
		int count = 0;
		for (GarrivoPhotoEntity garrivoPhotoEntity : list) {
			if (garrivoPhotoEntity.isSelected())
				count++;
		}
		return count;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int item) {
		return list.get(item);
	}

	public long getItemId(int id) {
		// The position doubles as the item ID.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only when no recycled cell is supplied; otherwise it
		// reuses the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_garrivo_photo, null);
			holder.item_garrivo_photo_icon = (ImageView) convertView
					.findViewById(R.id.item_garrivo_photo_icon);
			holder.item_garrivo_photo_isselected = (ImageView) convertView
					.findViewById(R.id.item_garrivo_photo_isselected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copies let the click listener capture this binding. A new listener replaces the
		// old one on every bind, so a recycled cell always acts on its current position.
		final int currentPosition = position;
		final ViewHolder currentHolder = holder;
		ImageLoader.getInstance().displayImage(
				"file://" + list.get(currentPosition).getImagePath(),
				holder.item_garrivo_photo_icon, options);
		// The tick icon is reset from the model on every bind, because a recycled cell may still
		// show another item's state.
		if (list.get(currentPosition).isSelected()) {
			holder.item_garrivo_photo_isselected
					.setImageResource(R.drawable.garrivo_photo_yes);
		} else {
			holder.item_garrivo_photo_isselected
					.setImageResource(R.drawable.garrivo_photo_no);
		}

		holder.item_garrivo_photo_isselected
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int selectedCount = getSelectedItemCount();
						// 已经选择的图片达到了上限，且当前图片未被选择
						if (selectedCount >= maxNumber
								&& !list.get(currentPosition).isSelected()) {
							Toast.makeText(context,
									"你最多只能选择" + maxNumber + "个图片！",
									Toast.LENGTH_SHORT).show();
						} else {
							if (list.get(currentPosition).isSelected()) {
								list.get(currentPosition).setSelected(false);
								currentHolder.item_garrivo_photo_isselected
										.setImageResource(R.drawable.garrivo_photo_no);
							} else {
								list.get(currentPosition).setSelected(true);
								currentHolder.item_garrivo_photo_isselected
										.setImageResource(R.drawable.garrivo_photo_yes);
							}
							// Recounted after the toggle. With 3 selected and a limit of 9, the
							// label becomes "3/9  确定"; at zero it reverts to the plain label.
							int currentSelectedCount = getSelectedItemCount();
							if (currentSelectedCount == 0) {
								garrivo_photo_confirm.setText("确定");
							} else {
								garrivo_photo_confirm.setText(currentSelectedCount
										+ "/" + maxNumber + "  确定");
							}
						}
					}
				});

		return convertView;
	}

	class ViewHolder {
		ImageView item_garrivo_photo_icon;
		ImageView item_garrivo_photo_isselected;
	}

	// 使用universal-image-loader加载图片
	private DisplayImageOptions options;
}

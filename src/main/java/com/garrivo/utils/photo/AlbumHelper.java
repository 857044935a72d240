/*
 * Builds the list of device images from the media store's external image table. It asks for each
 * row's file path and ID, sorted by ID ascending. It wraps each path in an unselected entity and
 * reverses the list, so the highest IDs come first. A null or empty cursor yields an empty list.
 */
package com.garrivo.utils.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumHelper {
	/**
	 * 得到图片的所有路径
	 */
	public static ArrayList<GarrivoPhotoEntity> getAllPhotos(Activity act) {
		ArrayList<GarrivoPhotoEntity> galleryList = new ArrayList<GarrivoPhotoEntity>();
		ContentResolver cr = act.getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		// The sort is by _ID ascending; the reverse further down turns it into descending ID
		// order.
		Cursor imagecursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media._ID);
		if (imagecursor != null && imagecursor.getCount() > 0) {
			while (imagecursor.moveToNext()) {
				GarrivoPhotoEntity item = new GarrivoPhotoEntity();
				String path = new String();
				int dataColumn = imagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				path = imagecursor.getString(dataColumn);
				item.setImagePath(path);
				item.setSelected(false);
				galleryList.add(item);
			}
		}
		// The cursor is closed even when it had zero rows; only a null cursor is skipped.
		if (imagecursor != null) {
			imagecursor.close();
		}
		Collections.reverse(galleryList);
		return galleryList;
	}

}

package com.android.travelorange.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Image helpers for the WeChat share: a bitmap as PNG bytes, and a thumbnail of an image file. */
public class Util {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) bmp.recycle();
        return out.toByteArray();
    }

    /** The image scaled to height x width (cropped to that shape when crop), or null when it cannot be read. */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) return null;
        if (crop) {
            int side = Math.min(bmp.getWidth(), bmp.getHeight());
            bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
        }
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }
}

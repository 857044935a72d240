package com.garrivo.photopicker.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Crops a picture with the system's crop screen: of(source, destination), the aspect ratio and the
 * output format, then start(activity); the result comes back on REQUEST_CROP with the
 * destination in getOutput.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_OUTPUT_URI = "com.garrivo.photopicker.crop.OutputUri";

    private final Uri source;
    private final Uri destination;
    private float aspectX;
    private float aspectY;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", (int) (aspectX * 100));
            intent.putExtra("aspectY", (int) (aspectY * 100));
        }
        intent.putExtra("outputFormat", options.format.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The cropped picture of a crop result. */
    public static Uri getOutput(Intent result) {
        Uri output = result.getParcelableExtra(EXTRA_OUTPUT_URI);
        return output != null ? output : result.getData();
    }

    /** The format and quality the cropped picture is saved in. */
    public static class Options {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }

        public void setCompressionQuality(int quality) {
            this.quality = quality;
        }
    }
}

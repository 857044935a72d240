package com.garrivo.utils.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.android.travelorange.Constant;

import java.io.File;

/**
 * Takes a picture with the camera (request 102) or picks one from the album (101), and crops one
 * with the system's crop screen (105); the results come back as file paths.
 */
public class PhotoManager {

    public static final int REQUEST_ALBUM = 101;
    public static final int REQUEST_CAMERA = 102;
    public static final int REQUEST_CROP = 105;

    private static File cameraFile;
    private static File cropFile;

    public static void carema(Activity activity) {
        cameraFile = newFile("camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void ablum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** The path of the picture taken or picked, or null. */
    public static String onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (resultCode != Activity.RESULT_OK) return null;
        if (requestCode == REQUEST_CAMERA) return cameraFile == null ? null : cameraFile.getPath();
        if (requestCode == REQUEST_ALBUM && data != null) return UriUtils.getPath(activity, data.getData());
        return null;
    }

    /** Opens the crop screen for a picture taken or picked (null then), or gives the cropped picture's path. */
    public static String onActivityResultCrop(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return null;
        if (requestCode == REQUEST_CROP) return cropFile == null ? null : cropFile.getPath();
        String path = onActivityResult(requestCode, resultCode, data, activity);
        if (path == null) return null;
        cropFile = newFile("crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(activity, new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
        return null;
    }

    private static File newFile(String prefix) {
        File dir = new File(Constant.IMAGE_DIRECTORY);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    static Uri uriOf(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}

package com.garrivo.quickmark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;

/**
 * Scans a QR code: takes a picture with the camera and reads the code in it; hands its text back
 * as the extra "result". Closes without a result when no picture is taken.
 */
public class MipcaActivityCapture extends BaseActivity {

    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        String result = QuickMarkUtils.decode(picture);
        if (result == null) {
            if (picture != null) Toast.makeText(this, "没有识别到二维码", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}

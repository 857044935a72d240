package com.android.travelorange.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Phone calls. */
public class MakePhoneUtils {

    /** Opens the dialler with the number, ready to call. */
    public static void immdediateCall(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}

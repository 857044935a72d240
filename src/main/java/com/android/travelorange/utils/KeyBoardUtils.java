package com.android.travelorange.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Hides the soft keyboard. */
public class KeyBoardUtils {

    /** Hides the keyboard of the screen's focused view. */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) hide(activity, focus);
    }

    /** Hides the keyboard that types into the given field. */
    public static void hideSoftInput(Context context, EditText editText) {
        hide(context, editText);
    }

    private static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

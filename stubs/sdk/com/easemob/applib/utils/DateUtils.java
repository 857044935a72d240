/**
 * Stand-in for the Easemob 2.x demo helper library "applib" (shipped with the unserved SDK, not in the project): a message time as a list shows it: "HH:mm" today, "MM-dd HH:mm" this year,
 * "yyyy-MM-dd HH:mm" before.
 */
package com.easemob.applib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) pattern = "yyyy-MM-dd HH:mm";
        else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) pattern = "MM-dd HH:mm";
        else pattern = "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}

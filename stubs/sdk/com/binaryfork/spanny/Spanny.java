/**
 * Stand-in for Spanny (not served by any registry): a SpannableStringBuilder whose appends chain
 * and can put one span over the text they add. An image span over empty text gets one object
 * replacement character to draw on, so the image shows.
 */
package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

public class Spanny extends SpannableStringBuilder {

    public Spanny() {
        super("");
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanny append(CharSequence text, Object span) {
        if ((text == null || text.length() == 0) && span instanceof ReplacementSpan) text = "\uFFFC";
        int start = length();
        super.append(text);
        if (length() > start) setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}

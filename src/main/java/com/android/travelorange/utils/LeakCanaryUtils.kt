package com.android.travelorange.utils

/** Works around leaks that the leak checker reports in the framework. */
object LeakCanaryUtils {

    /** TextLine keeps the last laid-out lines (and through their spans, a closed screen) in a static cache. */
    fun clearTextLineCache() {
        try {
            val field = Class.forName("android.text.TextLine").getDeclaredField("sCached")
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val cached = field.get(null) as? Array<Any?> ?: return
            synchronized(cached) { java.util.Arrays.fill(cached, null) }
        } catch (e: Exception) {
            // not there on this platform: nothing to clear
        }
    }
}

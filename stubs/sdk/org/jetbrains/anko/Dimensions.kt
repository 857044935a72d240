/** Stand-in for Anko (not served by any registry): only `dip`, dp to pixels for this context. */
package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

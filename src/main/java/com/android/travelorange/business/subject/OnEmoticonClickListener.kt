/*
 * A callback for an emoticon tap that passes the view, the emoticon tag and its position.
 */
package com.android.travelorange.business.subject

import android.view.View

interface OnEmoticonClickListener {
    fun onEmoticonClick(view: View, emot: String, pos: Int)
}

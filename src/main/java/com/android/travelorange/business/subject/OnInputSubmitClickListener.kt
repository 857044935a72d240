/*
 * A callback for submitted dialog input; the text, emoticon tag, target id and display name may
 * each be null.
 */
package com.android.travelorange.business.subject

import android.app.Dialog

interface OnInputSubmitClickListener {
    fun onInputSubmitClick(dialog: Dialog, content: String?, image: String?, targetId: Long?, displayName: String?)
}

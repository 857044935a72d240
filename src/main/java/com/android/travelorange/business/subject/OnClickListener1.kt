/*
 * A callback that receives the clicked dialog and a string flag.
 */
package com.android.travelorange.business.subject

import android.app.Dialog

interface OnClickListener1 {
    fun onClick(dialog: Dialog, flag: String)
}

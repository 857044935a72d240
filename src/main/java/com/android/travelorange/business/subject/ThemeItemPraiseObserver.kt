/*
 * On a successful praise request, marks the content as praised, swaps the count icon to the
 * pressed image and raises the shown count by one.
 */
package com.android.travelorange.business.subject

import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.compatGetDrawable

class ThemeItemPraiseObserver(
        private val content: ContentInfo,
        private val listener: ThemeItemPraiseListener
) : SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        content.praise = true
        listener.holder.vPraiseCount.setCompoundDrawables(compatGetDrawable(R.mipmap.subject_praise_pressed_tiny), null, null, null)
        // The response is empty, so the count is updated locally, e.g. 5 becomes 6.
        content.praiseNum++
        listener.holder.vPraiseCount.text = content.praiseNum.toString()
    }
}

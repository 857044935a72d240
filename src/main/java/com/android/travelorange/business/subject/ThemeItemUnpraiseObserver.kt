/*
 * On a successful unpraise request, clears the praise flag, restores the normal icon and lowers
 * the shown count by one, undoing ThemeItemPraiseObserver.
 */
package com.android.travelorange.business.subject

import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.compatGetDrawable

class ThemeItemUnpraiseObserver(
        private val content: ContentInfo,
        private val listener: ThemeItemPraiseListener
) : SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        content.praise = false
        listener.holder.vPraiseCount.setCompoundDrawables(compatGetDrawable(R.mipmap.subject_praise_normal_tiny), null, null, null)
        // Counted locally because the response is empty: praise then unpraise goes 5, 6, 5.
        content.praiseNum--
        listener.holder.vPraiseCount.text = content.praiseNum.toString()
    }
}

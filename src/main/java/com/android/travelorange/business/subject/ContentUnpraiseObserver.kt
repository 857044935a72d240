/*
 * Runs when an unlike request succeeds and mirrors ContentPraiseObserver on the shared
 * ContentInfo. It clears isPraise, restores the normal icon, lowers the shown count and broadcasts
 * the post. Because isPraise changes only here, the next tap sends a like.
 */
package com.android.travelorange.business.subject

import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.compatGetDrawable
import com.android.travelorange.postEvent

class ContentUnpraiseObserver(
    private val contentInfo: ContentInfo,
    private val listener: PraiseContentClickListener
) : SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        contentInfo.isPraise = false
        val d = compatGetDrawable(R.mipmap.subject_praise_normal)
        listener.holder.vPraiseCount.setCompoundDrawables(d, null, null, null)
        // Adding -1 subtracts one; for example, 8 becomes 7 and the label shows "7".
        contentInfo.praiseNum = contentInfo.praiseNum + -1
        listener.holder.vPraiseCount.text = "${contentInfo.praiseNum}"

        postEvent(Bus.POST_INFO_CHANGED, listener.holder.adapter.activity.contentInfo)
    }
}

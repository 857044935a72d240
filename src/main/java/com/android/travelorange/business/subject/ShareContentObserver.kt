/*
 * Observes a share request. On success it shows a completion sneaker, raises the current content's
 * share count locally and updates the count view if it exists.
 */
package com.android.travelorange.business.subject

import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.subject.SubjectVideoActivity.ContentHeaderAdapter

class ShareContentObserver(private val adapter: ContentHeaderAdapter) : SimpleObserver<EmptyEntity, EmptyEntity>() {
    override fun onSuccess(o: EmptyEntity) {
        Const.sneaker(adapter.activity, "分享完成", R.mipmap.sneaker_success)
        adapter.activity.contentInfo.shareNum += 1L
        adapter.vShareCount?.text = adapter.activity.contentInfo.shareNum.toString()
    }
}

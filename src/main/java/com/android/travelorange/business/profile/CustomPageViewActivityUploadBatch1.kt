/*
 * Emits, for a batch upload, every non-null entity of the list that still has a local Uri, in list
 * order.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.view.PictureEntity

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class CustomPageViewActivityUploadBatch1(private val localList: List<PictureEntity?>): FlowableOnSubscribe<PictureEntity> {
    override fun subscribe(s: FlowableEmitter<PictureEntity>) {
        localList.filterNotNull().filter {
            it.localUri != null
        }.forEach {
            s.onNext(it)
        }
        // Completion comes even when nothing matched, so an empty list gives an empty stream.
        s.onComplete()
    }
}

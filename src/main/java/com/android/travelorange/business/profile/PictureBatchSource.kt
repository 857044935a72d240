/*
 * Emits each picture in the list that has a localUri, in list order, then completes; null entries
 * and those without a localUri are skipped, so an empty or fully uploaded list signals only
 * completion.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.view.PictureEntity
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class PictureBatchSource constructor(private val localList: List<PictureEntity?>) : FlowableOnSubscribe<PictureEntity> {

    override fun subscribe(s: FlowableEmitter<PictureEntity>) {
        val list  = mutableListOf<PictureEntity?>()
        for (pic in localList) {
            if (pic?.localUri != null) {
                list.add(pic)
            }
        }
        for (p in list) {
            s.onNext(p!!)
        }
        s.onComplete()
    }
}

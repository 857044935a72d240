/*
 * Publisher that uploads one local picture: each subscribe fetches an upload token attached to the
 * activity, then hands the local Uri and the subscriber to the token observer.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.view.PictureEntity

import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

class CustomPageViewActivityUpload1(private val activity: CustomPageViewActivity, val pictureEntity: PictureEntity): Publisher<PictureEntity> {

    override fun subscribe(subscriber: Subscriber<in PictureEntity>) {
        // localUri must be set before subscribing; a null one throws here.
        val uri = pictureEntity.localUri!!
        activity.requester().queryUploadToken().requestSchedulers().attach(activity)
                .subscribe(CustomPageViewActivityUpload1_1(this, uri, subscriber))
    }
}

/*
 * Uploads one picture as a single-item Publisher. On subscription it asks the server for an upload
 * token, runs PictureHelper.compress on the local uri on the io scheduler, and passes the result
 * through a CompressedUrlUploader built with that token. The returned string comes back on the
 * main thread, becomes the picture's uri, and the entity is emitted once before completing. A
 * failure in the token request, the compression or the upload reaches the subscriber as onError.
 */
package com.android.travelorange.business.profile

import android.net.Uri
import com.android.travelorange.BaseActivity
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.utils.PictureHelper
import com.android.travelorange.view.PictureEntity
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

internal class UploadPublisher constructor(
        private val activity: BaseActivity,
        private val pictureEntity: PictureEntity) : Publisher<PictureEntity> {

    override fun subscribe(s: Subscriber<in PictureEntity>) {
        // The !! makes a null localUri throw at subscription, before any request is sent;
        // PictureBatchSource only emits entities whose localUri is set.
        val u = pictureEntity.localUri!!
        requester(activity)
                .queryUploadToken()
                .requestSchedulers()
                .attach(activity)
                .subscribe(object : SimpleObserver<PictureUploadTokenInfo, PictureUploadTokenInfo>() {
                    override fun onSuccess(t: PictureUploadTokenInfo) {
                        PictureHelper.compress(u)
                                .flatMap(CompressedUrlUploader(t))
                                .subscribeOn(Schedulers.io())
                                // the answer comes on the main thread, as the picture store's callback did: its receivers draw
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<String> {
                                    override fun accept(t: String) {
                                        pictureEntity.uri = Uri.parse(t)
                                        // Clearing localUri marks the picture as uploaded, so
                                        // PictureBatchSource skips it if the same list is batched
                                        // again.
                                        pictureEntity.localUri = null
                                        s.onNext(pictureEntity)
                                        s.onComplete()
                                    }
                                }, object : Consumer<Throwable> {
                                    override fun accept(t: Throwable) {
                                        s.onError(t)
                                    }
                                })
                    }

                    override fun onError(e: Throwable) {
                        // SimpleObserver's own error handling runs first, and the error is then
                        // forwarded so the subscriber's stream ends instead of waiting forever.
                        super.onError(e)
                        s.onError(e)
                    }
                })

    }
}

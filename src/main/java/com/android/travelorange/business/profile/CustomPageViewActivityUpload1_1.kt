/*
 * Continues an upload once the token arrives: compresses the local picture, uploads the file with
 * that token, points the entity at the uploaded URL and completes the subscriber. Any failure ends
 * the subscriber with that error instead.
 */
package com.android.travelorange.business.profile

import android.net.Uri

import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.utils.PictureHelper
import com.android.travelorange.view.PictureEntity

import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Subscriber

class CustomPageViewActivityUpload1_1(private val outer: CustomPageViewActivityUpload1, val uri: Uri, val subscriber: Subscriber<in PictureEntity>): SimpleObserver<PictureUploadTokenInfo, PictureUploadTokenInfo>() {
    override fun onSuccess(o: PictureUploadTokenInfo) {
        // Compression and upload run on the io scheduler; flatMap turns each compressed file into
        // one upload Observable.
        PictureHelper.compress(uri)
                .flatMap(CustomPageViewActivityUpload1_1OnSuccess1(o))
                .subscribeOn(Schedulers.io())
                // the answer comes on the main thread, as the picture store's callback did: its receivers draw
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<String> {
                    override fun accept(uploadedUrl: String) {
                        // With the remote Uri set and localUri cleared, UploadBatch1's filter
                        // skips this entity on a later batch.
                        outer.pictureEntity.uri = Uri.parse(uploadedUrl)
                        outer.pictureEntity.localUri = null
                        subscriber.onNext(outer.pictureEntity)
                        subscriber.onComplete()
                    }
                }, Consumer<Throwable> { err ->
                    subscriber.onError(err)
                }
                )
    }

    /**
     * super keeps SimpleObserver's own error handling, and the subscriber is told as well, so a
     * token failure also ends the upload stream.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        subscriber.onError(e)
    }
}

/*
 * Wraps PictureHelper.upload as an RxJava Function, so a flatMap over compressed Files can upload
 * each one with the same token info and emit a String.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.utils.PictureHelper
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File

class CompressedUrlUploader(
    private val info: PictureUploadTokenInfo
) : Function<File, Observable<String>> {
    override fun apply(compressedUrl: File): Observable<String> {
        return PictureHelper.upload(compressedUrl, info)
    }
}

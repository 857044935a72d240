/*
 * flatMap step of the upload chain: takes the compressed file and returns PictureHelper's upload
 * Observable for it, using the token info captured at construction.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.utils.PictureHelper

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File

class CustomPageViewActivityUpload1_1OnSuccess1(private val o: PictureUploadTokenInfo) : Function<File, Observable<String>> {
    override fun apply(it: File): Observable<String> {
        return PictureHelper.upload(it, o)
    }
}

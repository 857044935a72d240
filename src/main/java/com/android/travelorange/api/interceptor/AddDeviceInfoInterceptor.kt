/*
 * Adds device headers to each outgoing OkHttp request: the Android release, the app version code
 * and, when the brand has no Chinese characters, brand and model. It logs the values and passes
 * the rebuilt request down the chain.
 */
package com.android.travelorange.api.interceptor

import android.os.Build
import com.android.travelorange.Const
import com.android.travelorange.hasChinese
import okhttp3.Interceptor
import okhttp3.Response

class AddDeviceInfoInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val headersBuilders = request.newBuilder()

        headersBuilders.addHeader("platform", "Android " + Build.VERSION.RELEASE)
        headersBuilders.addHeader("appVersion", Const.appVersionCode.toString())

        // brand header is only sent when brand and model contain no Chinese characters
        if (Build.BRAND.hasChinese().not()) {
            // If only the model has Chinese characters, the value is the brand followed by a
            // trailing space.
            headersBuilders.addHeader(
                "brand",
                Build.BRAND.toString() + " " + if (Build.MODEL.hasChinese().not()) Build.MODEL.toString() else ""
            )
        }

        // The log always prints Build.BRAND, even when the brand header was skipped.
        Const.logd(
            "request Head [platform-" + "Android "
                    + Build.VERSION.RELEASE + "]" + "[appVersion-"
                    + Const.appVersionCode + "]" + "[brand-" + Build.BRAND
                    + "]"
        )
        return chain.proceed(headersBuilders.build())
    }
}

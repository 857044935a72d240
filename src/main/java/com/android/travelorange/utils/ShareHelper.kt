package com.android.travelorange.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.android.travelorange.toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import java.io.ByteArrayOutputStream

/**
 * Shares a web page to QQ, to a WeChat chat or to the WeChat moments: the page's url, a title, a
 * description and a logo (an image url).
 */
object ShareHelper {

    /** The app ids of the old MyApplication (APP_ID, QQ_APP_ID). */
    private const val WX_APP_ID = "YOUR_WEIXIN_APP_ID"
    private const val QQ_APP_ID = "YOUR_QQ_APP_ID"

    /** The WeChat thumbnail's side in pixels. */
    private const val THUMB_SIZE = 150

    fun qq(activity: Activity, url: String, subject: String, title: String, imgUrl: String, shareListener: IUiListener? = null) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", subject)
        params.putString("summary", title)
        params.putString("targetUrl", url)
        params.putString("imageUrl", imgUrl)
        Tencent.createInstance(QQ_APP_ID, activity.applicationContext).shareToQQ(activity, params, shareListener)
    }

    fun wechat(activity: Activity, url: String, subject: String, body: String, imgUrl: String) =
            wechat(activity, url, subject, body, imgUrl, SendMessageToWX.Req.WXSceneSession)

    fun wechatCircle(activity: Activity, url: String, subject: String, body: String, imgUrl: String) =
            wechat(activity, url, subject, body, imgUrl, SendMessageToWX.Req.WXSceneTimeline)

    /** Without WeChat on the phone a message says so and nothing is sent. */
    private fun wechat(activity: Activity, url: String, subject: String, body: String, imgUrl: String, scene: Int) {
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, WX_APP_ID, true)
        if (!api.isWXAppInstalled) {
            toast("检测到您的手机并未安装微信！")
            return
        }
        api.registerApp(WX_APP_ID)
        val msg = WXMediaMessage(WXWebpageObject(url))
        msg.title = subject
        msg.description = body
        val req = SendMessageToWX.Req()
        req.transaction = "webpage${System.currentTimeMillis()}"
        req.message = msg
        req.scene = scene
        // The logo goes as the thumbnail; a logo that can't be loaded leaves the page without one.
        Glide.with(activity).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val out = ByteArrayOutputStream()
                resource.compress(Bitmap.CompressFormat.JPEG, 85, out)
                msg.thumbData = out.toByteArray()
                api.sendReq(req)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                api.sendReq(req)
            }
        })
    }
}

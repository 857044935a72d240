package com.android.travelorange.view.imagecropper

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Takes a picture from the gallery or the camera through the system's own screens. The Uri forms
 * answer with the picture's Uri; the (title, width, height, circle) forms answer with a bitmap
 * cropped at the middle to width x height (and to a circle when asked). Leaving the system screen
 * without a picture completes with nothing.
 */
class RxImagePicker(private val activity: Activity) {

    /**
     * The system screens draw their own status bar, so there is nothing to pad by this height;
     * it is taken to keep the callers' chain.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setTranslucentStatusHeight(height: Int): RxImagePicker = this

    fun queryAlbum(): Observable<Uri> = album("选择图片")

    fun takeCamera(): Observable<Uri> = Observable.defer {
        // The camera writes into a new gallery entry, which needs no file provider.
        val output = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") })
                ?: return@defer Observable.error<Uri>(IllegalStateException("无法创建照片"))
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        request(intent) { ok, _ ->
            if (ok) output else {
                activity.contentResolver.delete(output, null, null)
                null
            }
        }
    }

    /** The title heads the chooser of the gallery apps. */
    fun queryAlbum(title: String, width: Int, height: Int, circle: Boolean): Observable<Bitmap> =
        cropped(album(title), width, height, circle)

    /** The camera opens at once, so the title is not shown. */
    @Suppress("UNUSED_PARAMETER")
    fun takeCamera(title: String, width: Int, height: Int, circle: Boolean): Observable<Bitmap> =
        cropped(takeCamera(), width, height, circle)

    private fun album(title: String): Observable<Uri> {
        val intent = Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title)
        return request(intent) { ok, data -> if (ok) data?.data else null }
    }

    /** Starts intent and answers with what result makes of (RESULT_OK, the returned data). */
    private fun request(intent: Intent, result: (Boolean, Intent?) -> Uri?): Observable<Uri> = Observable.create { emitter ->
        val host = activity as? FragmentActivity
        if (host == null) {
            emitter.onError(IllegalStateException("not a FragmentActivity: $activity"))
            return@create
        }
        val requester = Requester()
        requester.intent = intent
        requester.onResult = { resultCode, data ->
            result(resultCode == Activity.RESULT_OK, data)?.let { emitter.onNext(it) }
            emitter.onComplete()
        }
        host.supportFragmentManager.beginTransaction().add(requester, "RxImagePicker").commitAllowingStateLoss()
    }

    private fun cropped(uris: Observable<Uri>, width: Int, height: Int, circle: Boolean): Observable<Bitmap> =
        uris.observeOn(Schedulers.io())
            .map { crop(it, width, height, circle) }
            .observeOn(AndroidSchedulers.mainThread())

    private fun crop(uri: Uri, width: Int, height: Int, circle: Boolean): Bitmap {
        val resolver = activity.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        // Decodes at the smallest power-of-two cut that still covers width x height.
        var sample = 1
        while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        val source = resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
                ?: throw IllegalArgumentException("不是图片: $uri")
        if (width <= 0 || height <= 0) return source
        // The largest middle part of the picture with the width:height shape.
        val cutWidth = Math.min(source.width, (source.height.toLong() * width / height).toInt())
        val cutHeight = Math.min(source.height, (source.width.toLong() * height / width).toInt())
        val left = (source.width - cutWidth) / 2
        val top = (source.height - cutHeight) / 2
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        Canvas(out).drawBitmap(source, Rect(left, top, left + cutWidth, top + cutHeight), Rect(0, 0, width, height), paint)
        if (!circle) return out
        val round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        paint.shader = BitmapShader(out, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(round).drawOval(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
        return round
    }

    /** A fragment with no view that starts the system screen and hands back its result. */
    class Requester : Fragment() {
        var intent: Intent? = null
        var onResult: ((Int, Intent?) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val request = intent
            // After the app was killed and restored nobody waits for the answer any more.
            if (savedInstanceState != null || request == null) return finish()
            startActivityForResult(request, 1)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            onResult?.invoke(resultCode, data)
            finish()
        }

        private fun finish() {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }
}

package com.android.travelorange.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.android.travelorange.App
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream

/**
 * Pictures for the picture store (Qiniu): compress to a JPEG file, then upload with a token from
 * queryUploadToken; the answer is the picture's address on the token's site. The system property
 * "app.upload" (a host:port) points uploads at another store, such as a local stand-in.
 */
object PictureHelper {

    private const val MAX_SIDE = 1280

    fun compress(bitmap: Bitmap): Observable<File> = Observable.fromCallable { write(bitmap) }

    fun compress(uri: Uri): Observable<File> = Observable.fromCallable {
        val bytes = App.get().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        write(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    private fun write(source: Bitmap): File {
        val scale = MAX_SIDE.toFloat() / maxOf(source.width, source.height)
        val bitmap = if (scale < 1) Bitmap.createScaledBitmap(source, (source.width * scale).toInt(), (source.height * scale).toInt(), true) else source
        val file = File(App.get().cacheDir, "upload_${System.nanoTime()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file
    }

    /** Qiniu's uploader, pointed at "app.upload" when it is set. */
    @JvmStatic
    fun uploadManager(): UploadManager {
        val host = System.getProperty("app.upload") ?: return UploadManager()
        return UploadManager(Configuration.Builder().zone(FixedZone(arrayOf(host))).useHttps(false).build())
    }

    fun upload(file: File, token: PictureUploadTokenInfo): Observable<String> = Observable.fromCallable {
        val info = uploadManager().syncPut(file, null, token.token, null)
        if (!info.isOK || info.response == null) throw IllegalStateException(info.error ?: "上传失败")
        "http://${token.site}/${info.response.getString("key")}"
    }
}

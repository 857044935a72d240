/*
 * Pictures live in pictureInfoList and are shown one per cell, followed by a single add cell while
 * the list is below maxCount. Each cell reuses PictureEntityAdapter.Cell and is styled once, when
 * it is created, by its view type: the add cell and the picture cell each get their own mark and
 * listener. Removing and adding both change the list directly and then redraw everything with
 * notifyDataSetChanged. Adding goes through a sheet, then a permission request, then
 * RxImagePicker, whose result reaches the list through the add consumer.
 */
package com.android.travelorange.view

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.travelorange.convertDpToPx
import com.android.travelorange.holderActivity
import com.android.travelorange.requestPermissions
import com.android.travelorange.toastPicSubscribeUnhandledError
import com.android.travelorange.view.imagecropper.RxImagePicker
import io.reactivex.functions.Consumer

/**
 * A grid of up to maxCount pictures that the user adds to (a "+" cell: from the album or the
 * camera) and removes from ("×" on a picture); a tap on a picture shows it on the whole screen.
 * pictureInfoList holds the pictures: new ones with a localUri, sent ones with a uri. iwHelper:
 * see PictureEntityAdapter.
 */
class PictureEntityAdapter2(private val iwHelper: Any?, private val maxCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val pictureInfoList = ArrayList<PictureEntity>()

    fun set(list: List<PictureEntity>) {
        pictureInfoList.clear()
        // take keeps the size at maxCount or below; with maxCount 9 and 12 pictures given, only
        // the first 9 are kept and no add cell appears.
        pictureInfoList.addAll(list.take(maxCount))
        notifyDataSetChanged()
    }

    /**
     * The add cell takes one extra slot only below the limit: 3 pictures of 9 give 4 items, while
     * 9 of 9 give 9.
     */
    override fun getItemCount(): Int = pictureInfoList.size + if (pictureInfoList.size < maxCount) 1 else 0

    /**
     * The add cell is therefore always at the last position, right after the pictures.
     */
    override fun getItemViewType(position: Int): Int = if (position < pictureInfoList.size) TYPE_PICTURE else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = PictureEntityAdapter.Cell(parent.context)
        val mark = cell.vMark
        // The mark starts GONE in Cell; both types here show it.
        mark.visibility = View.VISIBLE
        if (viewType == TYPE_ADD) {
            mark.text = "+"
            mark.textSize = 32f
            mark.setTextColor(0xFF999999.toInt())
            mark.layoutParams = FrameLayout.LayoutParams(-2, -2, Gravity.CENTER)
            // The add cell is never bound, so its tap is wired once here, and it keeps the plain
            // grey background.
            cell.vImage.setOnClickListener { pick(it) }
        } else {
            mark.text = "×"
            mark.textSize = 14f
            mark.setBackgroundColor(0x88000000.toInt())
            val size = convertDpToPx(20f)
            mark.layoutParams = FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END)
            mark.setOnClickListener {
                // The position is read at tap time because holders are reused; it is -1 while the
                // cell has no position, and the indices check rejects that.
                val position = cell.adapterPosition
                if (position in pictureInfoList.indices) {
                    pictureInfoList.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }
        return cell
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add cell has nothing to bind.
        if (getItemViewType(position) == TYPE_PICTURE) (holder as PictureEntityAdapter.Cell).bind(pictureInfoList[position])
    }

    /** Offers the album or the camera, asks for the permissions they need, and adds the picture. */
    private fun pick(view: View) {
        // A view with no activity behind it opens nothing.
        val activity = holderActivity(view) ?: return
        val add = Consumer<android.net.Uri> { uri ->
            if (pictureInfoList.size < maxCount) {
                pictureInfoList.add(PictureEntity().apply { localUri = uri })
                notifyDataSetChanged()
            }
        }
        val error = Consumer<Throwable> { toastPicSubscribeUnhandledError(activity, it) }
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SheetDialog.Builder(activity)
            .addMenu("从相册中选择") { dialog, _ ->
                dialog.dismiss()
                // The album opens only when the permissions are granted; a denial does nothing.
                requestPermissions(activity, storage, Consumer { if (it) RxImagePicker(activity).queryAlbum().subscribe(add, error) })
            }
            .addMenu("拍一张") { dialog, _ ->
                dialog.dismiss()
                // The camera asks for CAMERA together with the storage permissions in one request.
                requestPermissions(activity, arrayOf(Manifest.permission.CAMERA) + storage,
                    Consumer { if (it) RxImagePicker(activity).takeCamera().subscribe(add, error) })
            }
            .create().show()
    }

    companion object {
        private const val TYPE_PICTURE = 0
        private const val TYPE_ADD = 1
    }
}

package com.android.travelorange.view

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.asImageInto
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.imagecropper.SquareImageView

/**
 * A grid of pictures (picked ones by their local Uri, sent ones by their address) to look at: a
 * tap shows the picture on the whole screen. iwHelper is the screen's picture viewer; its type is
 * not part of this build, so the grid shows the picture itself.
 */
class PictureEntityAdapter(private val iwHelper: Any?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pictures = ArrayList<PictureEntity>()

    /** Shows these pictures; a null one is left out. */
    fun set(list: List<PictureEntity?>) {
        pictures.clear()
        pictures.addAll(list.filterNotNull())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pictures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = Cell(parent.context)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Cell).bind(pictures[position])
    }

    /** A square picture with a corner text over it (a mark such as "×" or "+"), not shown when empty. */
    internal class Cell(context: Context) : RecyclerView.ViewHolder(FrameLayout(context)) {
        val vImage = SquareImageView(context)
        val vMark = TextView(context)

        init {
            val layout = itemView as FrameLayout
            layout.layoutParams = RecyclerView.LayoutParams(-1, -2)
            vImage.scaleType = ImageView.ScaleType.CENTER_CROP
            vImage.setBackgroundColor(0xFFE3E3E3.toInt())
            layout.addView(vImage, FrameLayout.LayoutParams(-1, -2))
            vMark.setTextColor(0xFFFFFFFF.toInt())
            vMark.gravity = Gravity.CENTER
            layout.addView(vMark, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
            vMark.visibility = View.GONE
        }

        /** Shows the picture; a tap opens it on the whole screen. */
        fun bind(picture: PictureEntity) {
            val address = address(picture)
            address.asImageInto(vImage, GlideOptions.CenterCrop)
            vImage.setOnClickListener { if (address != null) showPicture(vImage.context, address) }
        }
    }

    companion object {
        /** Where a picture is: its local Uri before it is sent, its address after. */
        internal fun address(picture: PictureEntity): String? = (picture.localUri ?: picture.uri)?.toString()

        /** The picture on a black screen, fitted; a tap closes it. */
        internal fun showPicture(context: Context, address: String) {
            val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(view)
            address.asImageInto(view)
            dialog.show()
        }
    }
}

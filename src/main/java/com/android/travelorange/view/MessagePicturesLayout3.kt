/*
 * Shows up to three square image thumbnails from a list of URLs. The layout holds three prebuilt
 * rows for one, two and three images. set() shows the row that matches the list size and hides the
 * other two. From three images on, a text on the third image counts the ones left out.
 */
package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.asImageInto
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.imagecropper.SquareImageView

/**
 * 图片布局，最多显示3张图片
 */
class MessagePicturesLayout3(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.message_pictures_layout, this)
    }


    fun set(urlList: List<String>) {
        // An empty list hides the whole view; no branch below matches, so the rows keep whatever a
        // previous call set.
        visibility = if(urlList.isEmpty()) View.GONE else View.VISIBLE
        if (urlList.size == 1)  {
            findViewById<LinearLayout>(R.id.layCount1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layCount2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layCount3).visibility = View.GONE
            urlList[0].asImageInto(
                findViewById<SquareImageView>(R.id.vImage11),
                GlideOptions.CenterCrop,
                R.drawable.b_gray_e3e3e3_shape
            )
        } else if (urlList.size == 2) {
            findViewById<LinearLayout>(R.id.layCount1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layCount2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layCount3).visibility = View.GONE
            urlList[0].asImageInto(
                findViewById<SquareImageView>(R.id.vImage21),
                GlideOptions.CenterCrop,
                R.drawable.b_gray_e3e3e3_shape
            )
            urlList[1].asImageInto(
                findViewById<SquareImageView>(R.id.vImage22),
                GlideOptions.CenterCrop,
                R.drawable.b_gray_e3e3e3_shape
            )
        } else if (urlList.size >= 3) {
            findViewById<LinearLayout>(R.id.layCount1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layCount2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layCount3).visibility = View.VISIBLE
            urlList[0].asImageInto(
                findViewById<SquareImageView>(R.id.vImage31),
                GlideOptions.CenterCrop,
                R.drawable.b_gray_e3e3e3_shape
            )
            urlList[1].asImageInto(
                findViewById<SquareImageView>(R.id.vImage32),
                GlideOptions.CenterCrop,
                R.drawable.b_gray_e3e3e3_shape
            )
            urlList[2].asImageInto(
                findViewById<SquareImageView>(R.id.vImage33),
                GlideOptions.CenterCrop,
                R.drawable.b_gray_e3e3e3_shape
            )
            if(urlList.size > 3) {
                // With five URLs this shows "+2" over the third image.
                findViewById<TextView>(R.id.vText33).text = "+${urlList.size - 3}"
                findViewById<TextView>(R.id.vText33).visibility = View.VISIBLE
            } else {
                // Hiding the label for exactly three clears a count left by an earlier longer
                // list.
                findViewById<TextView>(R.id.vText33).visibility = View.GONE
            }
        }
    }

}

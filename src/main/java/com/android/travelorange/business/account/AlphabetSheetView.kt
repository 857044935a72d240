/*
 * A vertical index bar that draws a list of short labels top to bottom and reports which one the
 * finger is over. onDraw splits the height, less a padding at each end, into equal slots and draws
 * one centred label per slot. dispatchTouchEvent turns the touch y into a slot index and calls the
 * listener when that index changes. The two methods share `choose`, which holds the index drawn in
 * the dark highlight colour.
 */
package com.android.travelorange.business.account

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.android.travelorange.convertDpToPx

class AlphabetSheetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * -1 means no entry is highlighted; only dispatchTouchEvent changes it, and onDraw compares
     * each index against it.
     */
    private var choose = -1  //选中
    private val paint = Paint()

    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null

    /**
     * A to Z by default, which setIndexText can replace; the entries "#" and "%" are drawn as
     * fixed two-character labels instead of themselves.
     */
    private var indexStrings = listOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
        "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )
    private val edgePadding = convertDpToPx(5f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewHeight = height
        val viewWidth = width
        val availableHeight = viewHeight - edgePadding * 2
        // Each label gets an equal slot, e.g. a 540px view with 10px padding leaves 520px, so 26
        // entries get 20px each.
        val singleHeight = availableHeight / indexStrings.size
        for (i in indexStrings.indices) {
            paint.color = 0xffffd100.toInt()
            paint.isAntiAlias = true

            if (i == choose) paint.color = 0xff1f1f1f.toInt()

            val finalDisplayChar: String
            // The two special entries use a smaller text size, 18 instead of 30, so their
            // two-character labels fit the slot width.
            if ("#" == indexStrings[i]) {
                paint.textSize = 18f
                finalDisplayChar = "热门"
            } else if ("%" == indexStrings[i]) {
                paint.textSize = 18f
                finalDisplayChar = "历史"
            } else {
                paint.textSize = 30f
                finalDisplayChar = indexStrings[i]
            }
            //x坐标
            val xPos = viewWidth / 2 - paint.measureText(finalDisplayChar) / 2
            //y坐标
            val yPos = (singleHeight * i + singleHeight + edgePadding).toFloat()
            // The baseline sits at the bottom of slot i, shifted down by the top padding: with
            // 20px slots and 10px padding, entry 0 is drawn at y=30 and entry 1 at y=50.
            canvas.drawText(finalDisplayChar, xPos, yPos, paint)
            // Clears text size and colour so the next entry starts from a blank paint; colour and
            // anti-aliasing are set again at the top of the loop.
            paint.reset()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        // curChoose是点击的字母的index
        val curChoose = (y / height * indexStrings.size).toInt()
        // The index is taken over the full view height, e.g. y=100 on a 520px view with 26 entries
        // gives 100/520*26=5, the sixth entry.
        when (action) {
            MotionEvent.ACTION_UP -> {
                choose = -1
                invalidate()
            }
            else -> {
                // Fires only when the finger moves into a different, in-range slot, so dragging
                // within one slot reports it once, and touches above or below the list are
                // ignored.
                if (choose != curChoose && curChoose >= 0 && curChoose < indexStrings.size) {
                    //字母点击监听不为空
                    onTouchingLetterChangedListener?.onTouchingLetterChanged(indexStrings[curChoose])
                    choose = curChoose
                    invalidate()
                }
            }
        }
        // Always consumes the event so that the view keeps receiving the move and up events of the
        // gesture.
        return true
    }

    fun setIndexText(indexStrings: List<String>) {
        this.indexStrings = indexStrings
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(onTouchingLetterChangedListener: OnTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String)
    }

}

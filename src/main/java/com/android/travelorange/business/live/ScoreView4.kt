package com.android.travelorange.business.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.android.travelorange.R
import kotlinx.android.synthetic.main.view_score4.view.*

/**
 * Five score icons for a score out of 5 that may have a fraction (see guide/ScoreView for whole
 * scores). Its icons have ids of their own (vStar1..5), as screens give these views ids such as
 * vScore1.
 */
class ScoreView4 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_score4, this)
    }

    // Fills the icons up to the score rounded to the nearest whole one (3.5 fills four, 3.4
    // three), clamped to 0..5.
    fun set(score: Float) {
        val filled = Math.round(score).coerceIn(0, 5)
        listOf(vStar1, vStar2, vStar3, vStar4, vStar5).forEachIndexed { i, v ->
            v.setImageResource(if (i < filled) R.mipmap.account_score_selected else R.mipmap.account_score_normal)
        }
    }
}

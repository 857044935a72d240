/*
 * Shows a rating as a row of five star images from view_score: set clamps the score into 0..5 and
 * lights that many images from the left with the selected drawable, leaving the rest on the normal
 * drawable.
 */
package com.android.travelorange.business.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.android.travelorange.R
import kotlinx.android.synthetic.main.view_score.view.*

class ScoreView @JvmOverloads constructor(context : Context, attrs : AttributeSet) : RelativeLayout(context,attrs) {

    // Inflating with this view as the root attaches view_score's children directly, which is what
    // lets vScore1 to vScore5 resolve as this view's synthetic properties.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_score, this)
    }

    // Every branch writes all five images, so a call fully replaces what an earlier call showed
    // and the result depends only on the latest score.
    fun set(score : Int){
        var targetScore = score
        // Out-of-range input is clamped, not rejected: set(-2) shows no selected images, the same
        // as 0, and set(7) shows all five, the same as 5.
        if (score < 0)
            targetScore = 0
        else if (score > 5)
            targetScore = 5
        // With targetScore n, images 1..n get account_score_selected and n+1..5 get
        // account_score_normal, so 3 lights vScore1 to vScore3. The clamp above guarantees one
        // branch always matches.
        when(targetScore){
            0 -> {
                vScore1.setImageResource(R.mipmap.account_score_normal)
                vScore2.setImageResource(R.mipmap.account_score_normal)
                vScore3.setImageResource(R.mipmap.account_score_normal)
                vScore4.setImageResource(R.mipmap.account_score_normal)
                vScore5.setImageResource(R.mipmap.account_score_normal)
            }
            1 -> {
                vScore1.setImageResource(R.mipmap.account_score_selected)
                vScore2.setImageResource(R.mipmap.account_score_normal)
                vScore3.setImageResource(R.mipmap.account_score_normal)
                vScore4.setImageResource(R.mipmap.account_score_normal)
                vScore5.setImageResource(R.mipmap.account_score_normal)
            }
            2 -> {
                vScore1.setImageResource(R.mipmap.account_score_selected)
                vScore2.setImageResource(R.mipmap.account_score_selected)
                vScore3.setImageResource(R.mipmap.account_score_normal)
                vScore4.setImageResource(R.mipmap.account_score_normal)
                vScore5.setImageResource(R.mipmap.account_score_normal)
            }
            3 -> {
                vScore1.setImageResource(R.mipmap.account_score_selected)
                vScore2.setImageResource(R.mipmap.account_score_selected)
                vScore3.setImageResource(R.mipmap.account_score_selected)
                vScore4.setImageResource(R.mipmap.account_score_normal)
                vScore5.setImageResource(R.mipmap.account_score_normal)
            }
            4 -> {
                vScore1.setImageResource(R.mipmap.account_score_selected)
                vScore2.setImageResource(R.mipmap.account_score_selected)
                vScore3.setImageResource(R.mipmap.account_score_selected)
                vScore4.setImageResource(R.mipmap.account_score_selected)
                vScore5.setImageResource(R.mipmap.account_score_normal)
            }
            5 -> {
                vScore1.setImageResource(R.mipmap.account_score_selected)
                vScore2.setImageResource(R.mipmap.account_score_selected)
                vScore3.setImageResource(R.mipmap.account_score_selected)
                vScore4.setImageResource(R.mipmap.account_score_selected)
                vScore5.setImageResource(R.mipmap.account_score_selected)
            }
        }
    }
}

/*
 * Shows three steps joined by two connector lines and marks the current step. The constructor
 * inflates the layout and then shows step 1. Each later call restyles all five views from scratch,
 * so the result depends only on the last step passed.
 */
package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.compatGetColor
import kotlin.jvm.JvmOverloads

class DriverStepView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        // Inflation must come before setCurrentStep, because that method looks up the inflated
        // children by id.
        LayoutInflater.from(context).inflate(R.layout.driver_step_view2, this)
        //默认显示第一步
        setCurrentStep(1)
    }

    /**
     * 该方法就是利用setBackgroundResource()来修改每步的drawable以实现效果。
     * 同时使用setBackgroundColor()来修改每步之间连接块的颜色
     * @param s 当前选择了多少步
     */
    fun setCurrentStep(s: Int) {
        // Values other than 1, 2 or 3 match no branch and leave the current look unchanged.
        when (s) {
            1 -> {
                findViewById<TextView>(R.id.vStep1).setBackgroundResource(R.drawable.step_selected)
                findViewById<TextView>(R.id.vStep2).setBackgroundResource(R.drawable.step_nomal)
                findViewById<TextView>(R.id.vStep3).setBackgroundResource(R.drawable.step_nomal)
                findViewById<View>(R.id.line_1).setBackgroundColor(compatGetColor(R.color.hint))
                findViewById<View>(R.id.line_2).setBackgroundColor(compatGetColor(R.color.hint))
            }
            // At step 2, line_1 turns colorPrimary and line_2 stays hint-coloured; at step 3, both
            // lines turn colorPrimary.
            2 -> {
                findViewById<TextView>(R.id.vStep1).setBackgroundResource(R.drawable.step_normal)
                findViewById<TextView>(R.id.vStep2).setBackgroundResource(R.drawable.step_selected)
                findViewById<TextView>(R.id.vStep3).setBackgroundResource(R.drawable.step_nomal)
                findViewById<View>(R.id.line_1).setBackgroundColor(compatGetColor(R.color.colorPrimary))
                findViewById<View>(R.id.line_2).setBackgroundColor(compatGetColor(R.color.hint))
            }
            3 -> {
                findViewById<TextView>(R.id.vStep1).setBackgroundResource(R.drawable.step_normal)
                findViewById<TextView>(R.id.vStep2).setBackgroundResource(R.drawable.step_normal)
                findViewById<TextView>(R.id.vStep3).setBackgroundResource(R.drawable.step_selected)
                findViewById<View>(R.id.line_1).setBackgroundColor(compatGetColor(R.color.colorPrimary))
                findViewById<View>(R.id.line_2).setBackgroundColor(compatGetColor(R.color.colorPrimary))
            }
        }
    }

}

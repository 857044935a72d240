/*
 * A horizontal bar of seven equally weighted labels, each showing its number above its name.
 * Setting currentStep recolours them so the first currentStep labels use the primary colour and
 * the rest the hint colour.
 */
package com.android.travelorange.business.profile.driver

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.compatGetColor

/** The seven steps of the car-guide certification; the steps up to currentStep are marked. */
class DriverStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val steps = listOf("身份证", "准营证", "运输证", "驾驶证", "行驶证", "保险", "确认").mapIndexed { i, name ->
        TextView(context).apply {
            text = "${i + 1}\n$name"
            gravity = Gravity.CENTER
            textSize = 11f
            // Width 0 with weight 1 for each of the seven labels gives them equal shares of the
            // bar.
            this@DriverStepView.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    var currentStep: Int = 1
        set(value) {
            field = value
            // With value 3, indices 0 to 2 (steps 1 to 3) are marked. A value of 0 marks none, and
            // 7 or more marks all.
            steps.forEachIndexed { i, v -> v.setTextColor(compatGetColor(if (i < value) R.color.colorPrimary else R.color.hint)) }
        }

    init {
        // The "= 1" initializer sets the backing field without running the setter, so this call is
        // what first colours the labels. steps is declared above, so it exists by now.
        currentStep = 1
    }
}

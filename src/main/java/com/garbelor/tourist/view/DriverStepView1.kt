/*
 * Shows a three-step progress indicator made of an icon and a label per step. On construction it
 * inflates its layout into itself and shows step 1. setCurrentStep then switches each icon between
 * its selected and normal image and each label between the normal and content color.
 */
package com.garbelor.tourist.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.compatGetColor
import kotlinx.android.synthetic.main.driver_step_view1.view.*

class DriverStepView1 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        // Passing this as the root attaches the inflated children here, so vStep and tv_step views
        // resolve; this must run before setCurrentStep.
        LayoutInflater.from(context).inflate(R.layout.driver_step_view1, this)
        // Step 1 is highlighted before any caller sets a step.
        setCurrentStep(1)
    }

    // Highlights every step up to and including the given one
    fun setCurrentStep(s: Int) {
        // Any value other than 1, 2 or 3 matches no branch and leaves the previous highlighting
        // unchanged.
        when(s){
            1 -> {
                vStep1.setImageResource(R.mipmap.driver_step_1_selected)
                vStep2.setImageResource(R.mipmap.driver_step_2_normal)
                vStep3.setImageResource(R.mipmap.driver_step_3_normal)

                // Reached labels use the normal color and later labels the content color, so
                // setCurrentStep(2) colors labels 1 and 2 normal and label 3 content.
                tv_step1.setTextColor(compatGetColor(R.color.normal))
                tv_step2.setTextColor(compatGetColor(R.color.content))
                tv_step3.setTextColor(compatGetColor(R.color.content))
            }
            2 -> {
                vStep1.setImageResource(R.mipmap.driver_step_1_selected)
                vStep2.setImageResource(R.mipmap.driver_step_2_selected)
                vStep3.setImageResource(R.mipmap.driver_step_3_normal)

                tv_step1.setTextColor(compatGetColor(R.color.normal))
                tv_step2.setTextColor(compatGetColor(R.color.normal))
                tv_step3.setTextColor(compatGetColor(R.color.content))
            }
            3 -> {
                vStep1.setImageResource(R.mipmap.driver_step_1_selected)
                vStep2.setImageResource(R.mipmap.driver_step_2_selected)
                vStep3.setImageResource(R.mipmap.driver_step_3_selected)

                tv_step1.setTextColor(compatGetColor(R.color.normal))
                tv_step2.setTextColor(compatGetColor(R.color.normal))
                tv_step3.setTextColor(compatGetColor(R.color.normal))
            }
        }
    }

}

/*
 * A FrameLayout that only inflates live_group_member_info_group_layout into itself. It holds no
 * state and has no behaviour of its own.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.android.travelorange.R

class LiveGroupMemberInfoGroupLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.live_group_member_info_group_layout, this)
    }
}

/*
 * Inflates a fixed layout into this LinearLayout and shows one live member's avatar, nickname,
 * gender icon and role icon. The constructor inflates the layout and caches the scroll and content
 * views. Each call to set() then looks up the other child views by id and fills them from a
 * LiveMemberInfo.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.R
import com.android.travelorange.api.resp.LiveMemberInfo
import com.android.travelorange.circleCrop
import com.android.travelorange.load

/**
 * 观众和爬梯手顶部信息显示布局
 */
class LiveMemberInfoTopLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Assigned once in init after inflation; declared non-null, so they must be found in the
     * inflated layout.
     */
    var vNestedScroll: NestedScrollView
    var layContent: LinearLayout


    init {
        // Using this as the root attaches the inflated children to this view, so the findViewById
        // calls below and in set() can find them.
        LayoutInflater.from(context).inflate(R.layout.live_tourist_info_top_layout, this)
        vNestedScroll = findViewById(R.id.vNestedScroll)
        layContent = findViewById(R.id.layContent)
    }

    fun set(liveMemberInfo: LiveMemberInfo) {
        val userInfo = liveMemberInfo.userObj
        // If userObj is null, the avatar, name and gender views keep whatever they showed before.
        if (userInfo != null) {
            findViewById<ImageView>(R.id.vAvatar).load(userInfo.icon, circleCrop(userInfo))
            findViewById<TextView>(R.id.vDisplayName).text = userInfo.nickName
            findViewById<ImageView>(R.id.vGender).setImageResource(
                    if (userInfo.gender != null && userInfo.gender == 1) {
                        R.mipmap.gender_male
                    } else {
                        R.mipmap.gender_female
                    }
            )
        }
        // Only types 1 and 2 set an icon; any other value leaves vType as it was, which can keep a
        // previous member's icon.
        when (liveMemberInfo.type) {
            1 -> {
                findViewById<ImageView>(R.id.vType).setImageResource(R.mipmap.live_group_tip2)
            }
            2 -> {
                findViewById<ImageView>(R.id.vType).setImageResource(R.mipmap.live_tourist_tip2)
            }
        }
    }
}

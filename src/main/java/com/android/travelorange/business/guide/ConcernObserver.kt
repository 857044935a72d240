/*
 * Applies a successful follow or unfollow reply to the guide detail screen. It flips the stored
 * follow flag, redraws the follow text and icon, posts a bus event with the guide's userId and new
 * state, and logs an analytics event.
 */
package com.android.travelorange.business.guide

import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.postEvent

internal class ConcernObserver(
        val clickListener: ConcernClickListener,
        val isOrangeFocus: Boolean) : SimpleObserver<EmptyEntity, EmptyEntity>() {

    override fun onSuccess(o: EmptyEntity) {
        // The flag is set to the opposite of the state captured at click time: "1" after a follow
        // and "0" after an unfollow. The text, icon and event below all read it back through
        // isFocus().
        clickListener.activity.oi.isFocus = if (isOrangeFocus) "0" else "1"
        clickListener.activity.findViewById<TextView>(R.id.vConcernText)
                .setText(if (clickListener.activity.oi.isFocus()) "已关注" else "关注")
        clickListener.activity.findViewById<ImageView>(R.id.vConcernImage)
                .setImageResource(if (clickListener.activity.oi.isFocus()) R.mipmap.guide_detail_concern_selected else R.mipmap.guide_detail_concern_normal)
        postEvent(Bus.MAIN_ORANGE_CONCERN_REFRESH,
                clickListener.activity.oi.userId, clickListener.activity.oi.isFocus())

        // Keys and values are matched by position, so both arrays must keep the same order and the
        // same length of seven.
        analyticsOnEvent("orange_attention_id",
                arrayOf("level", "evaluation", "gender", "location", "userType",
                        "clickPage", "attentionType"),
                arrayOf(clickListener.activity.oi.lv.toString(),
                        clickListener.activity.oi.rate(),
                        if (clickListener.activity.oi.gender == GuideInfo.GENDER_FEMALE) "女" else "男",
                        clickListener.activity.oi.location ?: "",
                        "导游", "详情页面", if (isOrangeFocus) "取消关注" else "关注"))
    }
}

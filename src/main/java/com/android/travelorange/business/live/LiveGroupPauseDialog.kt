/*
 * Builds a centered, full-width pause dialog for a live session. Builder keeps elapsed seconds,
 * planned total seconds and a callback in a private Params holder, and create() reads them once to
 * fill two styled text lines and wire the buttons. The resume and finish buttons hand the dialog
 * and an action string to the callback and leave dismissal to it; only the dismiss view closes the
 * dialog itself. setParams has to run before create(), or both times stay 0 and the buttons do
 * nothing.
 */
package com.android.travelorange.business.live

import android.app.Dialog
import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.zeroFill
import com.binaryfork.spanny.Spanny

class LiveGroupPauseDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    interface OnClickListener {
        fun onClick(dialog: Dialog, action: String)
    }

    class Builder(context: Context) {

        private val p = Params().apply { mContext = context }

        /**
         * Both times are seconds, since create() splits them by 3600 and 60.
         */
        fun setParams(liveTime: Int, totalTime: Int, callback: OnClickListener): Builder {
            p.currLiveTime = liveTime
            p.planTotalTime = totalTime
            p.cb = callback
            return this
        }

        fun create(): LiveGroupPauseDialog {
            // hasShadow has no setter in Builder, so it keeps its default of true and the shadow
            // theme is the one picked.
            val dialog = LiveGroupPauseDialog(p.mContext,
                    if (p.hasShadow) R.style.Theme_Light_NoTitle_Dialog
                    else R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            val window = dialog.getWindow()
            if (window != null) {
                val decorView = window.getDecorView()
                // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges,
                // while WRAP_CONTENT height follows the inflated layout.
                decorView.setPadding(0, 0, 0, 0)
                // 获取的是WindowManager.LayoutParams 父类LayoutParams.
                val lp = window.getAttributes()
                // 设置dialog 布局宽度、高度
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.setAttributes(lp)
                window.setGravity(Gravity.CENTER)
            }
            val view = LayoutInflater.from(p.mContext).inflate(R.layout.live_group_pause_dialog, null)
            view.findViewById<View>(R.id.vDismiss).setOnClickListener { dialog.dismiss() }
            val vText1 = view.findViewById<TextView>(R.id.vText1)
            val currLiveTime = p.currLiveTime
            val planTotalTime = p.planTotalTime
            val overflowPlanTime = currLiveTime > planTotalTime
            // Example: currLiveTime 3725 gives 1 h, 2 min, 5 s, shown zero-filled.
            val liveHour = currLiveTime / 3600
            val liveMin = currLiveTime % 3600 / 60
            val liveSec = currLiveTime % 3600 % 60
            // Integer division truncates toward zero before abs, so leftover seconds are dropped:
            // 3725 against a plan of 3600 gives 125 / 60 = 2 minutes over, and 3500 against 3600
            // gives -100 / 60 = -1, shown as 1 minute left.
            val overflowMin = Math.abs((currLiveTime - planTotalTime) / 60)
            vText1.text = Spanny().append("距离开始讲解已过 ")
                    .append("${liveHour.zeroFill()}:${liveMin.zeroFill()}:${liveSec.zeroFill()}",
                            ForegroundColorSpan(0xffffa100.toInt()))
            val vText2 = view.findViewById<TextView>(R.id.vText2)
            vText2.text = Spanny().append("距预计讲解结束时间 ")
                    .append(if (overflowPlanTime) "已超出" else "还有", ForegroundColorSpan(0xffffa100.toInt()))
                    .append(" $overflowMin ", ForegroundColorSpan(0xffff0000.toInt()))
                    .append("分钟", ForegroundColorSpan(0xffffa100.toInt()))
            val vResume = view.findViewById<View>(R.id.vResume)
            // With a null callback the click is ignored and the dialog stays open.
            vResume.setOnClickListener { p.cb?.onClick(dialog, "resume") }
            val vFinish = view.findViewById<View>(R.id.vFinish)
            vFinish.setOnClickListener { p.cb?.onClick(dialog, "finish") }
            dialog.setContentView(view)
            // canCancel is only reachable through Params and is never changed from true, so back
            // and outside touches always close the dialog.
            dialog.setCanceledOnTouchOutside(p.canCancel)
            dialog.setCancelable(p.canCancel)
            return dialog
        }
    }

    private class Params {
        lateinit var mContext: Context
        internal var hasShadow: Boolean = true
        internal var canCancel: Boolean = true
        var currLiveTime: Int = 0
        var planTotalTime: Int = 0
        var cb: OnClickListener? = null
    }
}

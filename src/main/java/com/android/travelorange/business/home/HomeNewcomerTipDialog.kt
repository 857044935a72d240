/*
 * Builds a full-width dialog anchored to the bottom, with a close button and four entries that
 * each dismiss it and open their own tip screen. Callers must go through Builder because the
 * constructor is private.
 */
package com.android.travelorange.business.home

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.android.travelorange.R
import com.android.travelorange.startActivity

class HomeNewcomerTipDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {

    /**
     * Options that Builder collects and create reads; Builder has no setter for hasShadow, so
     * create always picks the shadow theme.
     */
    private class Params {
        lateinit var mContext : Context
        internal var hasShadow = true
        internal var canCancel = true
    }

    class Builder(context: Context) {
        private val p: Params = Params()

        init {
            p.mContext = context
        }

        fun setCancelable(cc: Boolean): Builder {
            p.canCancel = cc
            return this
        }

        fun create(): HomeNewcomerTipDialog {
            val d = HomeNewcomerTipDialog(p.mContext,
                    if (p.hasShadow) R.style.Theme_Light_NoTitle_Dialog else
                        R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            // Window attributes are set before the content view. If the window is null, the dialog
            // keeps its theme's default size, position and animation.
            val window = d.window
            if (window != null) {
                window.setWindowAnimations(R.style.Animation_Bottom_Rising)
                window.decorView.setPadding(0, 0, 0, 0)

                val lp = window.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
                window.setGravity(Gravity.BOTTOM)
            }

            // Inflated with no parent, so the layout root's own layout params are dropped and the
            // window attributes above decide the size.
            val view = LayoutInflater.from(p.mContext).inflate(R.layout.home_newcomer_tip_dialog, null)

            view.findViewById<View>(R.id.vClose).setOnClickListener {
                d.dismiss()
            }
            view.findViewById<View>(R.id.vStep).setOnClickListener {
                d.dismiss()
                // The dialog is dismissed first, then the next screen is started from the clicked
                // view.
                it.startActivity(TipWxDemandActivity::class.java)
            }
            view.findViewById<View>(R.id.layInfo).setOnClickListener {
                d.dismiss()
                it.startActivity(TipGuideInfoActivity::class.java)
            }
            view.findViewById<View>(R.id.layAudit).setOnClickListener {
                d.dismiss()
                it.startActivity(TipAuditActivity::class.java)
            }
            view.findViewById<View>(R.id.layTime).setOnClickListener {
                d.dismiss()
                it.startActivity(TipGuideArrangeActivity::class.java)
            }

            d.setContentView(view)
            d.setCanceledOnTouchOutside(p.canCancel)
            // canCancel drives both outside-touch and back-key cancelling, so with
            // setCancelable(false) only vClose or an entry closes the dialog.
            d.setCancelable(p.canCancel)
            return d
        }
    }
}

package com.android.travelorange.business.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.api.resp.OrderInfo
import com.android.travelorange.business.guidance.OrderDetailActivity
import com.android.travelorange.startActivity

/** The actions under an order; in a list ("list") the one action opens the order. */
class OrderFlowMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var cb: SimpleCallbackImpl? = null
    private val vDetail = TextView(context).apply {
        text = "查看详情"
        setOnClickListener { cb?.guideOpenDetail() }
        this@OrderFlowMenuLayout.addView(this)
    }

    fun setCb(cb: SimpleCallbackImpl) {
        this.cb = cb
    }

    /** "list": the order is shown in a list, so the menu offers its detail. */
    fun setView(mode: String) {
        vDetail.visibility = if (mode == "list") VISIBLE else GONE
    }

    /** Where the menu acts: the screen and the order. */
    abstract class SimpleCallbackImpl {
        abstract fun getContext(): Activity
        abstract fun getOrderInfo(): OrderInfo

        fun guideOpenDetail() = getContext().startActivity(OrderDetailActivity::class.java, mapOf("orderNo" to getOrderInfo().orderNo))
    }
}

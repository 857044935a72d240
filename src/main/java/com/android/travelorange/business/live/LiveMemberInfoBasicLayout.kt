/*
 * Shows a member's basic details as a single card inside a `RecyclerView` driven by vlayout's
 * `DelegateAdapter`. `set` stores the `LiveMemberInfo` in `lmi` and notifies the adapter. On
 * rebind, the card's holder reads `lmi` and fills four text fields. The recycler is also exposed
 * through `getScrollableView` for `LiveMemberInfoPageLayout`.
 */
package com.android.travelorange.business.live

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.R
import com.android.travelorange.api.resp.LiveMemberInfo
import com.android.travelorange.initialAdapter
import com.android.travelorange.secondsDayTimeInfo

class LiveMemberInfoBasicLayout(context: Context): FrameLayout(context), LiveMemberInfoPageLayout.ScrollableViewProvider {
    private val basicAdapter = TouristInfoBasicAdapter()
    /**
     * Stays null until `set` is called. While it is null, `refresh` leaves the card's text views
     * unchanged.
     */
    var lmi: LiveMemberInfo? = null

    inner class TouristInfoBasicAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun getItemCount(): Int {
            // The adapter always has exactly one row: the basic-info card. It is shown even before
            // data arrives.
            return 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val vView = LayoutInflater.from(parent.context).inflate(R.layout.live_tourist_info_basic_layout, parent, false)
            return ViewHolder(vView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val vValue1: TextView
            val vValue2: TextView
            val vValue3: TextView
            val vValue4: TextView

            init {
                vValue1 = itemView.findViewById<TextView>(R.id.vValue1)
                vValue2 = itemView.findViewById<TextView>(R.id.vValue2)
                vValue3 = itemView.findViewById<TextView>(R.id.vValue3)
                vValue4 = itemView.findViewById<TextView>(R.id.vValue4)
            }

            fun refresh() {
                lmi?.let {
                    // `createTime` is formatted by the `secondsDayTimeInfo` extension.
                    vValue1.text = "${it.createTime.secondsDayTimeInfo()}"
                    // `joinType` 1 gets its own label, 2 and 3 share a second label, and any other
                    // value clears the field.
                    when (it.joinType) {
                        1 -> {
                            vValue2.text = "旅团号加入"
                        }
                        2, 3 -> {
                            vValue2.text = "扫码付费加入"
                        }
                        else -> {
                            vValue2.text = ""
                        }
                    }
                    vValue3.text = "${it.payMoney} 元"
                    // `listenTime` is split into whole minutes and the remainder. For example, 125
                    // gives 2 and 5, shown as "2 分 5 秒".
                    val listenMin = it.listenTime / 60
                    val listenSec = it.listenTime % 60
                    vValue4.text = "${listenMin} 分 $listenSec 秒"
                }
            }
        }
    }

    init {
        // The inflate must come first, because it adds `vRecycler` as a child that the next line
        // looks up.
        LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)
        findViewById<RecyclerView>(R.id.vRecycler).initialAdapter(listOf(basicAdapter))
    }

    fun set(liveMemberInfo: LiveMemberInfo) {
        this.lmi = liveMemberInfo
        // This rebinds the single row, so `refresh` runs again and reads the new `lmi`.
        this.basicAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the same recycler that the init block attached the adapter to.
     */
    override fun getScrollableView(): View {
        return findViewById<RecyclerView>(R.id.vRecycler)
    }
}

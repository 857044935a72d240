/*
 * Supplies a one-row vlayout section that shows an empty-state view in a linear layout. Creating a
 * view holder inflates the view and stores its root, reload text and icon in the adapter's public
 * fields. Until then, contentVisibility only records the visible flag. Each bind replays that flag
 * through contentVisibility: a hidden row collapses to its space height, and a shown row takes
 * contentHeight. Call setContentHeight before contentVisibility, because the stored height is
 * applied only when the row is shown.
 */
package com.android.travelorange.view.recyclerview.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.Const
import com.android.travelorange.R

class EmptyAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    private val singleLayoutHelper = LinearLayoutHelper()
    /**
     * Starts false, so the first bind hides the row unless it was shown earlier.
     */
    private var visible = false
    //内容高度
    private var contentHeight = Const.convertDpToPx(260f)
    //视图
    var layContent: View? = null
    var vEmptyIcon: ImageView? = null
    var vReload : TextView?= null




    /**
     * 控制是否显示
     */
    fun contentVisibility(visibility: Int, space: Int = Const.convertDpToPx(0f), bgColor: Int? = null) {
        layContent?.visibility = visibility
        // The row is collapsed rather than removed, because getItemCount stays 1.
        if (visibility == View.GONE) {
            visible = false
            layContent?.layoutParams?.height = space
        } else {
            visible = true
            layContent?.layoutParams?.height = contentHeight
        }
        if (bgColor != null) {
            val bg = bgColor?.toInt()
            layContent?.setBackgroundColor(bgColor)
        }
    }


    fun setContentHeight(height: Int) {
        contentHeight = height
    }

    //创建布局
    override fun onCreateLayoutHelper(): LayoutHelper {
        return singleLayoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_empty, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).refresh()
    }

    override fun getItemCount(): Int {
        return 1
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Each new holder replaces the views that the adapter's methods act on.
            layContent = itemView
            vReload = itemView.findViewById(R.id.vReload)
            vEmptyIcon = itemView.findViewById(R.id.vEmptyIcon)

            vEmptyIcon?.setPadding(0, Const.convertDpToPx(60f), 0, 0)

        }

        fun refresh() {
            // Rebinding keeps the current background and resets a hidden row to the zero-dp
            // default space.
            contentVisibility(if(visible) View.VISIBLE else View.GONE)
        }
    }

}

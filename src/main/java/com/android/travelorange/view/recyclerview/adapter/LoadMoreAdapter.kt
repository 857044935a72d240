package com.android.travelorange.view.recyclerview.adapter

import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.android.travelorange.Const
import com.android.travelorange.R

/**
 * 显示 正在加载中...
 */
class LoadMoreAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    private val singleLayoutHelper = SingleLayoutHelper()

    //内容高度
    var contentHeight: Int? = null
    //视图
    var layContent: View? = null
    var vLoadText: TextView? = null
    var vLoading: ImageView? = null



    /**
     * 刷新
     */
    fun refresh(loading: Boolean) {
        if (loading) {
            vLoading?.let {
                it.visibility = View.VISIBLE
                // Only an AnimationDrawable is started. Any other drawable is just shown.
                if (it.drawable != null && it.drawable is AnimationDrawable)
                    (it.drawable!! as AnimationDrawable).start()
            }
            vLoadText?.text = "正在加载更多数据"
        } else {
            vLoading?.let {
                if (it.drawable != null && it.drawable is AnimationDrawable)
                    (it.drawable!! as AnimationDrawable).stop()
                it.visibility = View.GONE
            }
            vLoadText?.text = "别扯了，我是有底线的"
        }
    }


    /**
     * 控制是否显示
     */
    fun contentVisibility(visibility: Int, space: Int = Const.convertDpToPx(12f), bgColor: Int? = null, visibleHeight: Int = -1) {
        // The visible height is read once, on the first call, and kept after that. View.height is
        // 0 if the row has not been laid out yet, and then the height from its layout params is kept.
        if (contentHeight == null) contentHeight = layContent?.let { if (it.height > 0) it.height else it.layoutParams?.height }
        layContent?.visibility = visibility
        if (visibility == View.GONE) {
            // A hidden row keeps a gap of space pixels, 12dp by default.
            layContent?.layoutParams?.height = space
        } else {
            layContent?.layoutParams?.height = if (visibleHeight >= 0) visibleHeight else contentHeight!!
        }
        if (bgColor != null) {
            val bg = bgColor?.toInt()
            layContent?.setBackgroundColor(bgColor)
        }

    }


    /** Before a page is asked for: the first page shows no row, a later one the loading row. */
    fun displayRefreshing(first: Boolean) {
        refresh(true)
        contentVisibility(if (first) View.GONE else View.VISIBLE)
    }

    /**
     * After a page of pageSize items came, total in all: true when it was the last page, which
     * then shows the end-of-list row (when there is anything listed).
     */
    fun hideRefreshing(total: Int, pageSize: Int?): Boolean {
        val over = (pageSize ?: 0) < Const.FETCH_SIZE
        refresh(false)
        contentVisibility(if (over && total > 0) View.VISIBLE else View.GONE)
        return over
    }

    //创建布局
    override fun onCreateLayoutHelper(): LayoutHelper {
        return singleLayoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_load_more, parent, false)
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
            // The views are written into the adapter fields, so refresh(loading) and
            // contentVisibility act on the most recently created row.
            layContent = itemView
            vLoadText = itemView.findViewById<TextView>(R.id.vLoadText)
            vLoading = itemView.findViewById<ImageView>(R.id.vLoading)

            // The row starts hidden. contentVisibility must be called to show it.
            layContent!!.visibility = View.GONE

        }

        fun refresh() {
            // Binding changes nothing. The state is set only through the adapter's own methods.
            Const.logd("LoadMoreAdapter refresh content !!")
        }
    }

}

/*
 * Handles a successful load of a guide's evaluation page by updating the fragment's views and
 * paging state. It shows the total count, then replaces or appends the adapter items depending on
 * the fragment's currentIndex. Next it toggles the empty view and the load-more row, and sets
 * fetchOver once a page comes back short. The list fades in last.
 */
package com.android.travelorange.business.guide

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.asyncTask
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.compatGetColor

/**
 * 功能描述:评价列表订阅者
 */
class EvaluationListObserver(private val fragment: GuideEvaluationFragment)
    : SimpleObserver<EvaluationInfo, EvaluationInfo>() {

    override fun onSuccess(o: EvaluationInfo) {
        // 刷新数字
        fragment.view!!.findViewById<TextView>(R.id.vCount).run {
            setBackgroundColor(compatGetColor(R.color.background_gray))
            visibility = View.VISIBLE
            // The label shows the server's total count o.count, not the number of items loaded so
            // far.
            text = "已评价${o.count}条"
        }

        val evaluationOnList = o.evaluation
        // currentIndex 0 means the first page, so the list is replaced; any later page is
        // appended.
        if (fragment.currentIndex == 0) {
            fragment.msgEvaluateAdapter.set(evaluationOnList)
        } else {
            fragment.msgEvaluateAdapter.add(evaluationOnList)
        }

        // 刷新空界面
        fragment.view!!.findViewById<LinearLayout>(R.id.layEmpty).visibility =
                if (fragment.msgEvaluateAdapter.itemCount < 1) View.VISIBLE else View.GONE
        // 刷新加载更多的显示
        fragment.loadMoreAdapter.contentVisibility(if (fragment.msgEvaluateAdapter.
                itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)

        // 刷新是否结束
        if (evaluationOnList.size < Const.FETCH_SIZE) {
            fragment.fetchOver = true
            fragment.loadMoreAdapter.refresh(false)
        }

        // The fade_in animation is run through the fragment's asyncTask helper after all the view
        // and adapter updates above.
        fragment.asyncTask(Runnable {
            fragment.view!!.findViewById<RecyclerView>(R.id.vRecycler).anim(R.anim.fade_in, 0)
        })
    }
}

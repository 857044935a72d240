/*
 * Fetches a guide's evaluations through clientUserEvaluationList, with the userId and userType
 * taken from the fragment arguments, and shows them in MsgEvaluateAdapter above a LoadMoreAdapter
 * footer. The first page is asked for in onViewCreated. Each later page starts at the current row
 * count when the list reaches its bottom, unless fetchOver is set. Replies go to
 * EvaluationListObserver, which is given this fragment, whose paging fields and adapters are
 * public.
 */
package com.android.travelorange.business.guide

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseFragment
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.initialAdapter
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

/**
 * The evaluations a guide received (arguments userId, and userType: who evaluated), a page at a
 * time as the list is scrolled to its end.
 */
class GuideEvaluationFragment : BaseFragment() {

    /**
     * Offset for the next request: 0 for the first page, then the number of rows held.
     */
    var currentIndex = 0
    /**
     * While it is true, reaching the bottom loads nothing.
     */
    var fetchOver = false
    /**
     * set replaces the rows and add appends to them; both redraw the list.
     */
    val msgEvaluateAdapter = MsgEvaluateAdapter()
    val loadMoreAdapter = LoadMoreAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.guide_evaluation_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vRecycler = view.findViewById<RecyclerView>(R.id.vRecycler)
        vRecycler.initialAdapter(listOf(msgEvaluateAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                currentIndex = msgEvaluateAdapter.itemCount
                // The footer shows loading before the request goes out.
                loadMoreAdapter.refresh(true)
                requestEvaluationList()
            }
        })
        requestEvaluationList()
    }

    private fun requestEvaluationList() {
        // arguments!! throws if the fragment has no arguments; GuideEvaluateListActivity supplies
        // both userId and userType.
        requester(this).clientUserEvaluationList(currentIndex, Const.FETCH_SIZE,
                arguments!!.getLong("userId"), arguments!!.getInt("userType"))
                .requestSchedulers().attach(this)
                .subscribe(EvaluationListObserver(this).ui(ReqUi().toast2()))
    }

    /** One evaluation a row: who, when, the score and what they wrote. */
    class MsgEvaluateAdapter : DelegateAdapter.Adapter<MsgEvaluateAdapter.ViewHolder>() {
        private val dataList = mutableListOf<EvaluationInfo>()

        /**
         * Clears the list and then reuses add, so both paths end in one notifyDataSetChanged.
         */
        fun set(list: List<EvaluationInfo>) {
            dataList.clear()
            add(list)
        }

        fun add(list: List<EvaluationInfo>) {
            dataList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.guide_evaluation_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val e = dataList[position]
            (e.visitorIcon ?: e.icon).asImageInto(holder.itemView.findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle)
            holder.itemView.findViewById<TextView>(R.id.vDisplayName).text = e.visitorNickName ?: e.nickName ?: "游客"
            // Dates are shown as yyyy-MM-dd, without a time.
            holder.itemView.findViewById<TextView>(R.id.vTime).text = e.evaTime.secondsDayTimeInfo("yyyy-MM-dd")
            holder.itemView.findViewById<ScoreView4>(R.id.layScore).set(e.evaScore)
            holder.itemView.findViewById<TextView>(R.id.vInfo).text = e.content
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}

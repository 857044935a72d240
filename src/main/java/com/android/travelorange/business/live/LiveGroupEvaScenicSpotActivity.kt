/*
 * Lists a live group's scenic-spot evaluations, with pull to refresh and paging on scroll. The
 * group arrives as JSON in the "liveGroupInfo" extra, and its groupId scopes every request.
 * currentIndex is the start of the next request: 0 on refresh, or the row count when scrolled to
 * the end. fetchOver stops paging once hideRefreshing reports the end. Three adapters are stacked
 * in the recycler: the rows, an empty view and the load-more footer.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.live_group_evaluation_activity.*

/**
 * 景区讲解评价: the evaluations of the group's spot explanations, paged, in the rows of the group
 * evaluations. Extra: "liveGroupInfo" (JSON).
 */
class LiveGroupEvaScenicSpotActivity : BaseActivity() {
    private var currentIndex = 0
    private var fetchOver = false
    private lateinit var liveGroupInfo: LiveGroupInfo
    private val evaluationAdapter = LiveGroupEvaGroupActivity.LiveGroupEvaluationAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    private val emptyAdapter = EmptyAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_evaluation_activity)
        layTitle?.title("景区评价")
        liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        vRecycler.initialAdapter(listOf(evaluationAdapter, emptyAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the rows already shown.
                currentIndex = evaluationAdapter.itemCount
                requestLiveEvaScenicSpotList()
            }
        })
        layRefresh.initialPullEvent(Runnable {
            currentIndex = 0
            // A refresh turns paging back on before it reloads from 0.
            fetchOver = false
            requestLiveEvaScenicSpotList()
        }, vRecycler)
        requestLiveEvaScenicSpotList()
    }

    private fun requestLiveEvaScenicSpotList() {
        // Captures the start index so that a later change to currentIndex, from a refresh or
        // another scroll, can't change whether this response replaces or appends.
        val requestIndex = currentIndex
        // Tells the footer whether this is a first load.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        requester().liveEvaScenicSpotList(currentIndex, Const.FETCH_SIZE, "", "", liveGroupInfo.groupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EvaluationInfo, EvaluationInfo>() {
                    override fun onSuccess(o: EvaluationInfo) {
                        // A response for index 0 replaces the rows; any other appends them.
                        evaluationAdapter.append(o.evaluation, requestIndex == 0)
                        // The empty view is visible only when no rows remain after this response.
                        emptyAdapter.contentVisibility(if (evaluationAdapter.itemCount == 0) View.VISIBLE else View.GONE, 0, 0xFFF0EFF5.toInt())
                        // hideRefreshing gets the total row count and this page's size, and its
                        // result decides whether further scrolls fetch again.
                        fetchOver = loadMoreAdapter.hideRefreshing(evaluationAdapter.itemCount, o.evaluation.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }
}

/*
 * Shows a paged list of the arenas the user has challenged, with pull-to-refresh and loading more
 * on scroll. onActivityCreated builds a DelegateAdapter on a VirtualLayoutManager, with the arena
 * adapter followed by a load-more footer. It then wires the refresh header and the bottom-scroll
 * listener, and sends the first request. requestQueryMyChallengeList shares currentIndex and
 * fetchOver with those callbacks. A refresh resets both, reaching the bottom sets currentIndex to
 * the number of items shown, and a short page sets fetchOver to stop paging. Bus events update
 * single arenas in place.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ArenaInfo
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class QuestionArenaSelfHistoryChallengerFragment : BaseFragment() {
    /**
     * Read from the arguments and sent unchanged with every list request.
     */
    private var status = 0
    /**
     * The offset for the next request: 0 replaces the list, and any other value must equal the
     * number of items already shown.
     */
    var currentIndex: Int = 0
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var questionArenaAdapter: QuestionArenaAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    /**
     * Set once a page comes back shorter than Const.FETCH_SIZE, and cleared only by a pull
     * refresh.
     */
    var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = arguments!!.getInt("status")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.question_arena_self_history_challenger_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<LinearLayout>(R.id.layEmpty).setBackgroundColor(compatGetColor(R.color.colorPrimaryBlue))
        val vRecycler = view!!.findViewById<RecyclerView>(R.id.vRecycler)
        virtualLayoutManager = VirtualLayoutManager(vRecycler.context)
        vRecycler.layoutManager = virtualLayoutManager
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        vRecycler.adapter = delegateAdapter
        questionArenaAdapter = QuestionArenaAdapter()
        // The adapters are added in this order so the footer is laid out after all arena items.
        delegateAdapter.addAdapter(questionArenaAdapter)
        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)
        PtrHeaderHelper.initDefault(activity, view!!.findViewById(R.id.layRefresh))
        view!!.findViewById<PtrFrameLayout>(R.id.layRefresh).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                currentIndex = 0
                // Both are reset before the request, so it asks for offset 0 and the response
                // replaces the list.
                fetchOver = false
                requestQueryMyChallengeList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean =
                PtrDefaultHandler.checkContentCanBePulledDown(frame, view!!.findViewById(R.id.vRecycler), header)

        })
        ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            override fun onScrollToBottom() {
                // Load the next page, starting after the items already shown
                if (!fetchOver) {
                    // For example, with 20 items shown the next request asks for offset 20.
                    currentIndex = questionArenaAdapter.getItemCount()
                    requestQueryMyChallengeList()
                }
            }
        })
        requestQueryMyChallengeList()
    }

    private fun requestQueryMyChallengeList() {
        // The offset is copied into a local, so the callback compares against the offset this
        // request was sent with, even if currentIndex changes before the response arrives.
        val offset = currentIndex
        loadMoreAdapter.refresh(true)
        // The footer content is hidden on the first page and shown while a later page loads.
        loadMoreAdapter.contentVisibility(
            if (offset == 0) View.GONE else View.VISIBLE,
            loadMoreAdapter.convertDpToPx(12f), null, -1
        )
        requester().queryMyChallengeList(
            offset, Const.FETCH_SIZE, status
        ).requestSchedulers().attach(this).subscribe(object : SimpleObserver<ArenaInfo.Wrapper, ArenaInfo>() {
            override fun onSuccess(o: ArenaInfo.Wrapper) {
                val list = o.arenaList
                if (offset == 0) {
                    questionArenaAdapter.set(list)
                } else if (offset == questionArenaAdapter.getItemCount()) {
                    questionArenaAdapter.add(list)
                } else {
                    // A page for an offset the list has already moved past.
                    return
                }
                // The count shown comes from the response, not from the adapter's size.
                view!!.findViewById<TextView>(R.id.vCount).text = ("已挑战" + o.count + "个擂台")
                view!!.findViewById<LinearLayout>(R.id.layEmpty).visibility =
                    if (questionArenaAdapter.getItemCount() < 1) View.VISIBLE else View.GONE
                loadMoreAdapter.contentVisibility(
                    if (questionArenaAdapter.getItemCount() >= Const.FETCH_SIZE) View.VISIBLE else View.GONE,
                    this.convertDpToPx(12f), null, -1
                )
                // A short page means the server has no more items, so the footer stops loading and
                // scrolling no longer fetches.
                if (list.size < Const.FETCH_SIZE) {
                    fetchOver = true
                    loadMoreAdapter.refresh(false)
                }
                view!!.findViewById<RecyclerView>(R.id.vRecycler).anim(R.anim.fade_in, 0)
            }
        }.ui(ReqUi().pull(view!!.findViewById(R.id.layRefresh)).toast2()))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.QUESTION_ARENA_REFRESH) {
            // This throws if the event's obj is not an ArenaInfo.
            val ai = event.obj as ArenaInfo
            questionArenaAdapter.refresh(ai)
        }
    }
}

/*
 * Shows a paged list of arenas from queryMyArenaList, filtered by the status in the fragment
 * arguments, with pull-to-refresh and load-more on scroll. onActivityCreated wires a
 * VirtualLayoutManager and DelegateAdapter that stack the arena adapter above a load-more footer,
 * then sends the first request. Both refresh and scroll-to-bottom set currentIndex and fetchOver
 * before calling requestQueryMyChallengeList. That method replaces the list for offset 0 and
 * appends for any other offset. QUESTION_ARENA_REFRESH bus events pass an updated ArenaInfo to the
 * adapter.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView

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
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ArenaInfo
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class QuestionArenaSelfHistoryChampionFragment : BaseFragment() {
    /**
     * Read from the "status" argument in onCreate and sent with every list request; onCreate
     * throws through the !! if the fragment has no arguments.
     */
    private var status = 0
    /**
     * Becomes true once a page returns fewer than FETCH_SIZE items, which stops scroll-triggered
     * loads until a pull-to-refresh clears it.
     */
    var fetchOver = false
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    private lateinit var questionArenaAdapter: QuestionArenaAdapter

    /**
     * Offset of the next request: 0 for a fresh load, otherwise the number of arenas already
     * shown.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = arguments!!.getInt("status")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.question_arena_self_history_champion_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.layEmpty).setBackgroundColor(compatGetColor(R.color.colorPrimaryBlue))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.vRecycler)
        virtualLayoutManager = VirtualLayoutManager(recyclerView.context)
        recyclerView.layoutManager = virtualLayoutManager
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        recyclerView.adapter = delegateAdapter
        questionArenaAdapter = QuestionArenaAdapter()
        // The order of addAdapter calls sets the stacking, so the arenas come first and the
        // load-more footer last.
        delegateAdapter.addAdapter(questionArenaAdapter)
        loadMoreAdapter = LoadMoreAdapter()
        delegateAdapter.addAdapter(loadMoreAdapter)

        PtrHeaderHelper.initDefault(activity, requireView().findViewById(R.id.layRefresh))

        requireView().findViewById<PtrFrameLayout>(R.id.layRefresh).setPtrHandler(object : PtrHandler {
            // A pull is allowed only when the RecyclerView is scrolled to its top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean =
                    PtrDefaultHandler.checkContentCanBePulledDown(frame, requireView().findViewById<RecyclerView>(R.id.vRecycler), header)

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Going back to offset 0 makes the response replace the list, and onSuccess drops
                // any later page still in flight.
                currentIndex = 0
                fetchOver = false
                requestQueryMyChallengeList()
            }
        })

        ScrollHelper.init(requireView().findViewById(R.id.vRecycler), virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            override fun onScrollToBottom() {
                if (fetchOver) return
                // The next offset is the count already loaded, so after two pages of 10 the
                // request starts at 20.
                currentIndex = questionArenaAdapter.itemCount
                requestQueryMyChallengeList()
            }
        })

        requestQueryMyChallengeList()
    }

    private fun requestQueryMyChallengeList() {
        loadMoreAdapter.let {
            it.refresh(true)
            // The footer content is hidden while the first page loads and shown while a later page
            // loads.
            it.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE,
                    it.convertDpToPx(12f), null, -1)
        }
        // Keeps the offset this request used, so onSuccess can tell a first page from a later one
        // even if currentIndex changes before the reply arrives.
        val requestIndex = currentIndex
        requester(this@QuestionArenaSelfHistoryChampionFragment)
                .queryMyArenaList(requestIndex, Const.FETCH_SIZE, status)
                .requestSchedulers()
                .attach(this@QuestionArenaSelfHistoryChampionFragment)
                .subscribe(object : SimpleObserver<ArenaInfo.Wrapper, ArenaInfo>() {
                    override fun onSuccess(f: ArenaInfo.Wrapper) {
                        // A later page that arrives after the list was reset to offset 0 is dropped.
                        if (requestIndex != 0 && currentIndex == 0) return
                        val data = f.arenaList
                        // Offset 0 replaces the adapter's data; any other offset appends the page.
                        if (requestIndex == 0)
                            questionArenaAdapter.set(data)
                        else
                            questionArenaAdapter.add(data)

                        // Shows the total count reported in the response, not the number of items
                        // loaded.
                        requireView().findViewById<TextView>(R.id.vCount).text = "已创建${f.count}个擂台"

                        requireView().findViewById<LinearLayout>(R.id.layEmpty).visibility = if (questionArenaAdapter.itemCount < 1) View.VISIBLE else View.GONE

                        loadMoreAdapter.let {
                            // The footer stays hidden while fewer than a full page of arenas is
                            // listed in total.
                            it.contentVisibility(if (questionArenaAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE,
                                    it.convertDpToPx(12f), null, -1)
                        }
                        // A short page marks the end; for example, 7 items against a FETCH_SIZE of
                        // 10 sets fetchOver and calls refresh(false) on the footer.
                        if (data.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }

                        requireView().findViewById<RecyclerView>(R.id.vRecycler).anim(R.anim.fade_in, 0)
                    }
                }.ui(ReqUi().pull(requireView().findViewById(R.id.layRefresh)).toast2()))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // Only QUESTION_ARENA_REFRESH is handled, and the cast throws if obj is not an ArenaInfo.
        if (event.act == Bus.QUESTION_ARENA_REFRESH) {
            val ai = event.obj as ArenaInfo
            questionArenaAdapter.refresh(ai)
        }
    }
}

/*
 * Shows a paged list of guide orders filtered by the status passed in the fragment's arguments,
 * with pull-to-refresh and load-more on scroll. Pull-to-refresh, scroll-to-bottom and a bus event
 * all set currentIndex and fetchOver, then call requestGuideOrderList, which fetches one page. The
 * response replaces the list when the page offset was 0 and appends to it otherwise. The fields
 * currentIndex, fetchOver and isRequesting are shared paging state across these callbacks.
 * onCreate must read status before onActivityCreated builds the adapter and sends the first
 * request.
 */
package com.android.travelorange.business.guidance

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.android.travelorange.App
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideOrderInfo
import com.android.travelorange.convertDpToPx
import com.android.travelorange.logd
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.refresh_list_layout.*

class GuideOrderFragment
    : BaseFragment() {

    // Read under the key "status" in onCreate, which throws if arguments are null. It is given to
    // both the adapter and every request.
    private var status = 0
    // Offset of the next page to fetch: 0 for the first page, otherwise the number of orders
    // already shown.
    var currentIndex = 0
    private lateinit var guideOrderAdapter: GuideOrderAdapter
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var loadMoreAdapter: LoadMoreAdapter
    // Set once a page comes back shorter than FETCH_SIZE, which stops scroll-to-bottom loads until
    // a refresh or bus event clears it.
    var fetchOver: Boolean = false
    // Only the scroll-to-bottom path checks this flag; refresh and the bus event request
    // regardless.
    var isRequesting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = arguments!!.getInt("status")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.refresh_list_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        layEmpty.setBackgroundColor(ContextCompat.getColor(App.get(), R.color.background_gray))

        vRecycler.apply {
            virtualLayoutManager = VirtualLayoutManager(context)

            layoutManager = virtualLayoutManager

            delegateAdapter = DelegateAdapter(virtualLayoutManager)

            adapter = delegateAdapter

            guideOrderAdapter = GuideOrderAdapter()
            guideOrderAdapter.status = status

            // Added before loadMoreAdapter so the load-more footer is laid out after the orders.
            delegateAdapter.addAdapter(guideOrderAdapter)
            loadMoreAdapter = LoadMoreAdapter()

            delegateAdapter.addAdapter(loadMoreAdapter)
        }

        PtrHeaderHelper.initDefault(activity, layRefresh)

        layRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Restarting at offset 0 makes onSuccess replace the list instead of appending.
                currentIndex = 0
                fetchOver = false
                requestGuideOrderList()
            }
        })

        ScrollHelper.init(vRecycler, virtualLayoutManager, object : ScrollHelper.OnScrollStateChangedListener {
            override fun onScrollToBottom() {
                if (isRequesting) {
                    logd("requestGetOrderList Api is requesting..")
                    return
                }
                if (!fetchOver) {
                    // With 20 orders shown, the next request asks for items starting at index 20.
                    currentIndex = guideOrderAdapter.itemCount
                    requestGuideOrderList()
                }
            }
        })

        requestGuideOrderList()
    }

    private fun requestGuideOrderList() {
        isRequesting = true
        // Captured so onSuccess chooses set or add by the offset this request used, even if
        // currentIndex changes meanwhile.
        val requestIndex = currentIndex
        loadMoreAdapter.refresh(true)
        // Footer content is hidden while the first page loads and shown with 12dp for later pages.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE, loadMoreAdapter.convertDpToPx(12f))

        requester(this)
                .queryGuideOrderList(requestIndex, Const.FETCH_SIZE, status)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<GuideOrderInfo, GuideOrderInfo>() {
                    override fun onSuccess(o: GuideOrderInfo) {
                        isRequesting = false
                        if (requestIndex == 0) {
                            guideOrderAdapter.set(o.orderList)
                        } else {
                            guideOrderAdapter.add(o.orderList)
                        }
                        // The empty view appears only when the list holds no orders after this
                        // update.
                        layEmpty.visibility = if (guideOrderAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // Footer stays hidden while fewer than one page of orders is shown in
                        // total.
                        loadMoreAdapter.contentVisibility(if (guideOrderAdapter.itemCount < Const.FETCH_SIZE) View.GONE else View.VISIBLE)

                        // A short page means the server has no more items: with FETCH_SIZE 10 and
                        // 7 returned, paging stops.
                        if (o.orderList.size < Const.FETCH_SIZE) {
                            fetchOver = true
                            loadMoreAdapter.refresh(false)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Only the flag is cleared; fetchOver is untouched, so the next scroll to
                        // bottom retries.
                        isRequesting = false
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // Reloads the list from the first page.
        if (event.act == Bus.SELECT_ORDER_LIST_NOTICE) {
            currentIndex = 0
            // Cleared so scroll-to-bottom paging works again after the reload.
            fetchOver = false
            requestGuideOrderList()
        }
    }
}

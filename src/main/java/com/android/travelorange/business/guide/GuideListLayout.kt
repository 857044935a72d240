/*
 * Shows a paged list of guides for one guide type. The RecyclerView joins guideAdapter with a
 * load-more footer. Scrolling to the bottom requests the next page, offset by the current item
 * count, and pull-to-refresh starts again from offset 0. setGuideTypeInfo must run before any
 * request, because guideType is lateinit. While attached, the view listens on EventBus to update
 * follow state and to reload after login or logout.
 */
package com.android.travelorange.business.guide

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.api.resp.GuideTypeInfo
import com.android.travelorange.convertDpToPx
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户-指南列表
 */
class GuideListLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** 指南适配器 **/
    private val guideAdapter = GuideAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    /** 指南类型 **/
    private lateinit var guideType: GuideTypeInfo

    /**
     * Must be called before the first refresh, scroll load or login/logout event, since each of
     * these reads guideType.
     */
    fun setGuideTypeInfo(gt: GuideTypeInfo) {
        guideType = gt
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)
        findViewById<RecyclerView>(R.id.vRecycler).setPadding(convertDpToPx(12f), 0, 0, 0)
        findViewById<RecyclerView>(R.id.vRecycler).initialAdapter(listOf(guideAdapter, loadMoreAdapter))
        findViewById<RecyclerView>(R.id.vRecycler).addScrollToBottomListener(Runnable {
            // fetchOver blocks more requests once the last page is reached. Otherwise the offset
            // becomes the loaded count, so with 20 items shown the next request starts at 20.
            if (!fetchOver) {
                currentIndex = guideAdapter.itemCount
                requestQueryGuideListByType()
            }
        })
        findViewById<PtrFrameLayout>(R.id.layRefresh).initialPullEvent(Runnable {
            /** 刷新 **/
            currentIndex = 0
            fetchOver = false
            requestQueryGuideListByType()
        }, findViewById(R.id.vRecycler))
    }

    /**
     * Offset sent with the next request. A value of 0 means the response replaces the list instead
     * of being appended.
     */
    private var currentIndex: Int = 0
    /**
     * Set from hideRefreshing after each response, and reset to false by refresh, login and
     * logout.
     */
    private var fetchOver: Boolean = false

    var pos = -1

    fun requestQueryGuideListByType() {
        loadMoreAdapter.refresh(true)
        // The footer content is hidden for a first-page load and visible while a further page
        // loads.
        loadMoreAdapter.contentVisibility(if (currentIndex == 0) View.GONE else View.VISIBLE,
                loadMoreAdapter.convertDpToPx(12f))

        // A negative type id sends null as the type filter.
        requester().queryGuideListByType(currentIndex,
                Const.FETCH_SIZE, if (guideType.id < 0) null else guideType.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                    override fun onSuccess(o: GuideInfo) {
                        val guideList = o.guideList
                        /** 刷新 **/
                        if (currentIndex == 0) {
                            guideAdapter.set(guideList)
                        } else {
                            guideAdapter.add(guideList)
                        }
                        // The empty-state view is shown only when the adapter holds no items after
                        // the update.
                        findViewById<LinearLayout>(R.id.layEmpty).visibility =
                                if (guideAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // The result is stored in fetchOver, which decides whether the next scroll
                        // to the bottom sends a request.
                        fetchOver = loadMoreAdapter.hideRefreshing(guideAdapter.itemCount, guideList.size)
                    }
                }.ui(ReqUi().pull(findViewById(R.id.layRefresh))))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach means bus events reach this view only
        // while it is in a window.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        val act = event.act
        when (act) {
        /** 设置关注 **/
            Bus.MAIN_ORANGE_CONCERN_REFRESH -> {
                // obj is cast to Long and obj2 to Boolean, so an event of this kind carrying other
                // types throws ClassCastException.
                if (event.obj != null) {
                    guideAdapter.notifyConcernChanged(event.obj as Long, event.obj2 as Boolean)
                }
            }
            // Login and logout both reset paging and reload the first page, so the list reflects
            // the new session.
            Bus.LOGIN -> {
                /** 登录 **/
                currentIndex = 0
                fetchOver = false
                requestQueryGuideListByType()
            }
            Bus.LOGOUT -> {
                /** 登出 **/
                currentIndex = 0
                fetchOver = false
                requestQueryGuideListByType()
            }
        }
    }

}

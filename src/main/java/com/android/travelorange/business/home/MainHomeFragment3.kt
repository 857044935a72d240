/*
 * Builds the home screen: a top area and a tabbed list area that share one coordinator behavior,
 * wrapped in a pull-to-refresh frame, plus a city label. Scrolling drives the search bar's color
 * and alpha through the behavior callback. Pull-to-refresh, login and logout all reload the top
 * banner and both demand lists. The city label is filled from a stored value, then the map
 * service's last city, then the 全国 fallback. Choosing a city in SwitchCityActivity stores it and
 * redraws the label.
 */
package com.android.travelorange.business.home

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.AMapLocationManager
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.activity
import com.android.travelorange.base
import com.android.travelorange.convertDpToPx
import com.android.travelorange.fromJson
import com.android.travelorange.spReadString
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.business.demand.WxDemandSearchActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.business.search.SwitchCityActivity
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.ColorEvaluator
import com.android.travelorange.view.MPtrClassicFrameLayout

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class MainHomeFragment3 : BaseFragment() {

    /**
     * Kept across view re-creation, so a city already chosen is not looked up again in
     * onActivityCreated.
     */
    private var locationCity: String? = null
    /**
     * Scroll distance, in pixels, over which the search bar finishes its color change.
     */
    private val edgeTopTitleY = convertDpToPx(100f)
    private val colorEvaluator = ColorEvaluator()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_home_fragment3, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        val act = activity()!!
        // The spacer view takes the status bar's height only when the activity draws under a
        // translucent status bar.
        if (act.base().isTranslucentStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view!!.findViewById<View>(R.id.vFit).layoutParams.height = Const.statusBarHeight
        }

        view!!.findViewById<LinearLayout>(R.id.laySearch).setOnClickListener {  }

        view!!.findViewById<TextView>(R.id.vSearchInput).setOnClickListener {
            startActivity(WxDemandSearchActivity::class.java)
        }

        //listen pager scroll current view
        view!!.findViewById<MainHomeTopLayout>(R.id.layTop).layPage = view!!.findViewById<MainHomePageLayout>(R.id.layPage)


        // The page layout's CoordinatorLayout behavior must be a MainHomeBehavior, or this cast
        // throws.
        val layCoordinator = view!!.findViewById<MainHomePageLayout>(R.id.layPage).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layCoordinator.behavior as MainHomeBehavior

        behavior.setScrollingCb(object : MainHomeBehavior.OnScrollChangeListener {

            override fun onNestedPreScroll() {
                // The top layout moves upward with negative translationY, so negating it gives the
                // distance scrolled so far.
                val topTitleTranslationY = -view!!.findViewById<MainHomeTopLayout>(R.id.layTop).translationY
                // Clamped to 1 past the edge; for example, a scroll of half of edgeTopTitleY gives
                // 0.5.
                val transitionPercent = if (topTitleTranslationY > edgeTopTitleY) 1f else topTitleTranslationY * 1f / edgeTopTitleY//0~1
                // The start color 0x00FFFFFF has zero alpha, and the end 0xFFFFD100 is fully
                // opaque.
                val currColor = colorEvaluator.evaluate(transitionPercent, 0x00FFFFFF, 0xFFFFD100.toInt())

                view!!.findViewById<LinearLayout>(R.id.laySearch).setBackgroundColor(currColor)

                // The input row's alpha runs from 0.9 at rest to 1.0 once the edge is passed; 0.5
                // gives 0.95.
                val alpha = (0.9 + 0.1 * transitionPercent).toFloat()
                view!!.findViewById<LinearLayout>(R.id.layInput).alpha = alpha
            }
        })

        view!!.findViewById<MPtrClassicFrameLayout>(R.id.layRefresh).run {
            PtrHeaderHelper.initDefault(context, this)
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    // The refresh frame is passed in, presumably so the banner request can end the
                    // refresh state.
                    view!!.findViewById<MainHomeTopLayout>(R.id.layTop).requestQueryBanner(view!!.findViewById<MPtrClassicFrameLayout>(R.id.layRefresh))
                    view!!.findViewById<MainHomePageLayout>(R.id.layPage).requestWxDemandInfoList()
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                    // A pull starts a refresh only when the top layout's inner scroll is at its
                    // top and the layout has not been moved by scrolling.
                    return view!!.findViewById<MainHomeTopLayout>(R.id.layTop).vNestedScroll.scrollY == 0 && view!!.findViewById<MainHomeTopLayout>(R.id.layTop).translationY == 0f
                }
            })
        }

        // Tries the stored city first, then the map service's last city; each step runs only while
        // the value is still null or empty.
        if (locationCity.isNullOrEmpty()) {
            locationCity = spReadString("location", "lastLocationCity")
        }

        if (locationCity.isNullOrEmpty()) {
            locationCity = AMapLocationManager.lastCity()
        }

        val areaName = if (locationCity.isNullOrEmpty()) {
            "全国"
        } else {
            locationCity
        }

        // From here on locationCity is never empty, so the label always gets text.
        locationCity = areaName



        fixedResetLocationText()


        view!!.findViewById<TextView>(R.id.vLocation).setOnClickListener {
            startActivityForResult(SwitchCityActivity::class.java, RequestCode.AREA)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the city picker started with RequestCode.AREA is handled.
        if (requestCode == RequestCode.AREA&&resultCode== Activity.RESULT_OK) {
            val result = data?.getStringExtra("result")
            if (!result.isNullOrEmpty()) {
                // The picker returns its choice as JSON, read as a
                // SearchCityAndScenicSpotResultAdapter.Item whose content must be non-null.
                val item = fromJson(result!!, SearchCityAndScenicSpotResultAdapter.Item::class.java)
                val areaName = item.content!!.name
                if (!areaName.isNullOrEmpty()) {
                    locationCity = areaName
                    // The choice is saved under the same keys onActivityCreated reads, so it is
                    // restored next time.
                    spWrite("location", "lastLocationCity", areaName!!)

                    fixedResetLocationText()
                }
            }
        }
    }

    /**
     * Shows the city with one administrative suffix removed: 市 or 县 drops one character, 地区 or 各岛
     * drops two, so "X地区" shows as "X"; other names show unchanged. Does nothing while
     * locationCity is null.
     */
    private fun fixedResetLocationText() {
        locationCity?.run {
            when {
                endsWith("市") -> view!!.findViewById<TextView>(R.id.vLocation).text = substring(0, this.length - 1)
                endsWith("县") -> view!!.findViewById<TextView>(R.id.vLocation).text = substring(0, this.length - 1)
                endsWith("地区") -> view!!.findViewById<TextView>(R.id.vLocation).text = substring(0, this.length - 2)
                endsWith("各岛") -> view!!.findViewById<TextView>(R.id.vLocation).text = substring(0, this.length - 2)
                else -> view!!.findViewById<TextView>(R.id.vLocation).text = this
            }
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            // Login and logout reload the same data as a pull-to-refresh, so the content matches
            // the new account state.
            Bus.LOGIN -> {
                view!!.findViewById<MainHomeTopLayout>(R.id.layTop).requestQueryBanner(view!!.findViewById<MPtrClassicFrameLayout>(R.id.layRefresh))
                view!!.findViewById<MainHomePageLayout>(R.id.layPage).requestWxDemandInfoList()
            }
            // Reloads only the live group section of the top layout.
            Bus.LIVE_GROUP_REFRESH -> {
                view!!.findViewById<MainHomeTopLayout>(R.id.layTop).requestLiveGroupInfo()
            }
            Bus.LOGOUT -> {
                view!!.findViewById<MainHomeTopLayout>(R.id.layTop).requestQueryBanner(view!!.findViewById<MPtrClassicFrameLayout>(R.id.layRefresh))
                view!!.findViewById<MainHomePageLayout>(R.id.layPage).requestWxDemandInfoList()
            }
        }
    }

}

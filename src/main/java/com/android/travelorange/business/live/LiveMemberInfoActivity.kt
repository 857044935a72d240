/*
 * Shows one live-group member's details by loading them from the server and handing the result to
 * a top layout and a paged layout. `onCreate` parses the tourist and group passed as JSON intent
 * extras, sets up pull-to-refresh, then issues the first request. Each later pull runs the same
 * request again. The refresh view starts invisible, and the same view is passed to `ReqUi`'s
 * `fadeIn` and `pull` for each request.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.view.View

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveMemberInfo
import com.android.travelorange.api.resp.TouristInfo
import com.android.travelorange.fromJson
import com.android.travelorange.utils.PtrHeaderHelper

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.live_member_info_activity.*

class LiveMemberInfoActivity : BaseActivity() {
    // Assigned in `onCreate` before any request runs; `requestLiveMemberInfo` reads its `userId`.
    lateinit var touristInfo: TouristInfo
    // Assigned in `onCreate`; supplies `groupId` for the request and is also passed to the page
    // layout.
    lateinit var liveGroupInfo: LiveGroupInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.live_member_info_activity)

        this.layRefresh.visibility = View.INVISIBLE // set initial invisible

        // Both fields must be parsed before the `requestLiveMemberInfo` call below, since that
        // request reads both of them.
        this.touristInfo = fromJson(intent.getStringExtra("touristInfo"), TouristInfo::class.java)
        this.liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)

        PtrHeaderHelper.initDefault(layRefresh.context, layRefresh)
        layRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // A pull is allowed only when the top layout's nested scroll is at its top and the
                // layout is not shifted. For example, a `scrollY` of 30 lets the gesture scroll
                // the content instead of starting a refresh.
                return findViewById<LiveMemberInfoTopLayout>(R.id.layTop).vNestedScroll.scrollY == 0 &&
                        findViewById<LiveMemberInfoTopLayout>(R.id.layTop).translationY == 0f
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                this@LiveMemberInfoActivity.requestLiveMemberInfo()
            }
        })
        requestLiveMemberInfo()
    }

    private fun requestLiveMemberInfo() {
        // On success, the same `memberObj` goes to both layouts. The page layout also receives
        // `liveGroupInfo`.
        requester(this).liveMemberInfo(liveGroupInfo.groupId, touristInfo.userId)
                .requestSchedulers()
                .attach(this)
                .subscribe(object: SimpleObserver<LiveMemberInfo, LiveMemberInfo>() {
                    override fun onSuccess(o: LiveMemberInfo) {
                        findViewById<LiveMemberInfoTopLayout>(R.id.layTop).set(o.memberObj)
                        findViewById<LiveMemberInfoPageLayout>(R.id.layPage).set(liveGroupInfo, o.memberObj)
                    }
                }.ui(ReqUi().fadeIn(layRefresh).pull(layRefresh)))
    }
}

/*
 * Shows a live group's invitation options as two swipeable pages, one for an invitation QR code
 * and one for an invitation number. onCreate keeps the content hidden, reads the group id from the
 * intent and requests the group info. When the response carries a nested group object, reset
 * builds both page layouts, fills them with that same object and links the pager to the tab strip.
 * Activity results are passed on to the QR layout, but only once reset has created it.
 */
package com.android.travelorange.business.live

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.toast
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.LiveGroupInfo

import kotlinx.android.synthetic.main.live_group_invitation_activity.*

class LiveGroupInvitationActivity : BaseActivity() {
    lateinit var liveGroupId: String
    private lateinit var liveGroupInfo: LiveGroupInfo

    private lateinit var layLiveGroupInvitationQr: LiveGroupInvitationQrLayout
    private lateinit var layLiveGroupInvitationNum: LiveGroupInvitationNumLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_invitation_activity)
        // Hidden until the group info arrives; the request's ReqUi is given layContent to fade in.
        layContent.visibility = View.INVISIBLE

        liveGroupId = intent.getStringExtra("liveGroupId")

        requestLiveGroupInfo()
    }

    private fun requestLiveGroupInfo() {
        requester().liveGroupInfo(liveGroupId)
                .requestSchedulers()
                .attach(this)
                .subscribe(
                        object : SimpleObserver<LiveGroupInfo, LiveGroupInfo>() {
                            override fun onSuccess(o: LiveGroupInfo) {
                                // A response without groupObj shows an error toast and closes the
                                // screen, so reset never runs and neither layout is created.
                                if (o.groupObj == null) {
                                    toast("数据错误309")
                                    finish()
                                    return
                                }
                                // Both pages display this nested object, not the outer response.
                                liveGroupInfo = o.groupObj!!
                                reset()
                            }

                        }.ui(ReqUi().fadeIn(layContent))
                )
    }

    private fun reset() {
        vPager.run {
            // Each layout is created once per reset. instantiateItem hands back these same
            // instances rather than building new views.
            layLiveGroupInvitationQr = LiveGroupInvitationQrLayout(context)
            layLiveGroupInvitationNum = LiveGroupInvitationNumLayout(context)

            adapter = object : PagerAdapter() {
                val list = listOf("邀请二维码(付费)", "团邀请码(免费)")

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view: View
                    // Position 0 is the QR page and 1 is the number page. Any other position gets
                    // a blank view that is never added to the container, though getCount of 2
                    // means only 0 and 1 are requested.
                    when (position) {
                        0 -> {
                            view = layLiveGroupInvitationQr.apply {
                                set(liveGroupInfo)
                                container.addView(this)
                            }
                        }
                        1 -> {
                            view = layLiveGroupInvitationNum.apply {
                                set(liveGroupInfo)
                                container.addView(this)
                            }
                        }
                        else -> {
                            view = View(container.context)
                        }
                    }
                    return view
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }

                // instantiateItem returns the page view itself, so each view serves as its own
                // key.
                override fun isViewFromObject(view: View, obj: Any) = view == obj

                override fun getCount() = list.size

                // These two titles label the tabs once vSmartTab is linked to the pager.
                override fun getPageTitle(position: Int) = list[position]

            }
        }
        vSmartTab.setViewPager(vPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results can arrive before reset has run, for example after a failed request or a missing
        // groupObj. Reading the lateinit field then would throw, so it is checked first.
        if (::layLiveGroupInvitationQr.isInitialized) {
            layLiveGroupInvitationQr.handleActivityResult(requestCode, resultCode, data)
        }
    }
}

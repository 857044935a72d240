/*
 * Shows one guide's profile, which is the user's own page when the guide id matches the logged-in
 * user. Loads the guide with queryGuideInfo when the screen opens and again on each
 * pull-to-refresh. Lets another user follow or unfollow the guide. The last loaded GuideInfo is
 * held in guideInfo; the follow handlers read it and change its isFocus flag in place. Bus events
 * and picture results refill the layouts from the current user when the page is the user's own.
 */
package com.android.travelorange.business.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.currUser
import com.android.travelorange.postEvent
import com.android.travelorange.setDrawableLeft
import com.android.travelorange.startActivity
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.MPtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class GuideInfoActivity : BaseActivity() {

    /**
     * Read from the "guideId" extra, and 0 when that extra is absent. It is compared with the
     * current user's id to choose the menus, and is the id every query sends.
     */
    private var guideId: Long = 0
    /**
     * Stays null until the first query succeeds, so a follow tap made before that does nothing.
     */
    var guideInfo: GuideInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_info_activity)

        val layRefresh = findViewById<MPtrClassicFrameLayout>(R.id.layRefresh)
        // The refresh layout starts hidden. The query hands it to ReqUi in its fadeInArr list
        // together with the shadow and the bottom bar.
        layRefresh.visibility = View.GONE

        guideId = intent.getLongExtra("guideId", 0)

        // When nobody is logged in, or the logged-in user is a different person, the other-user
        // menu is shown.
        App.get().currentUser.let {
            if (it != null && it.userId == guideId) {
                findViewById<LinearLayout>(R.id.laySelfMenu).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layOtherMenu).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.laySelfMenu).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layOtherMenu).visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.vScenicSpotEdit).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                startActivity(ScenicSpotActivity::class.java, mapOf(Pair("edit", true)))
            }

        })

        findViewById<FrameLayout>(R.id.layScenicSpot).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                startActivity(ScenicSpotActivity::class.java, mapOf(Pair("edit", false)))
            }

        })

        findViewById<TextView>(R.id.vEdit).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                startActivity(GuideInfoEditActivity::class.java, mapOf(Pair("type", "other")))
            }

        })

        findViewById<FrameLayout>(R.id.layConcern).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                guideInfo?.let {
                    // Focus state before the request, used for the analytics event
                    val isFocus = it.isFocus()
                    // A guide already followed gets the cancel request and any other guide gets
                    // the follow request. Both requests need userType to be non-null, or the `!!`
                    // throws.
                    if (isFocus) {
                        requester(this@GuideInfoActivity).cancelConcernGuide(it.userId, it.userType!!).requestSchedulers().attach(this@GuideInfoActivity).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                            override fun onSuccess(`object`: EmptyEntity) {
                                // Only the local flag changes after success; nothing is
                                // re-queried. The label, the colour and the bus event below all
                                // read this new value.
                                guideInfo!!.isFocus = "0"

                                findViewById<TextView>(R.id.vConcern).text = if (guideInfo!!.isFocus()) "已关注" else "关注"
                                // Grey text marks a followed guide and darker text an unfollowed
                                // one.
                                findViewById<TextView>(R.id.vConcern).setTextColor(if (guideInfo!!.isFocus()) 0xFF999999.toInt() else 0xFF333333.toInt())
                                setDrawableLeft<TextView>(findViewById(R.id.vConcern), R.mipmap.guide_info_concern)

                                // Posts the guide id and the new follow state so that listeners to
                                // MAIN_ORANGE_CONCERN_REFRESH can update their copies.
                                postEvent(Bus.MAIN_ORANGE_CONCERN_REFRESH, guideInfo!!.userId, guideInfo!!.isFocus())

                                // For example, tapping a followed guide makes isFocus true, so the
                                // cancel request runs and attentionType is sent as "取消关注". The
                                // gender field is "女" only for GENDER_FEMALE and "男" for every
                                // other value.
                                analyticsOnEvent(this,
                                        "orange_attention_id",
                                        arrayOf("level", "evaluation", "gender", "location", "userType", "clickPage", "attentionType"),
                                        arrayOf("${guideInfo!!.lv}", guideInfo!!.rate(), if (guideInfo!!.gender == GuideInfo.GENDER_FEMALE) "女" else "男", "${guideInfo!!.location}", "导游", "详情页面", if (isFocus) "取消关注" else "关注"))
                            }

                        }.ui(ReqUi().loadingDialog(this@GuideInfoActivity, "正在取消关注")))
                    } else {
                        requester(this@GuideInfoActivity).concernGuide(it.userId, it.userType!!).requestSchedulers().attach(this@GuideInfoActivity).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                            override fun onSuccess(`object`: EmptyEntity) {
                                // Mirror of the cancel branch: the flag becomes "1" and the same
                                // label, bus event and analytics steps follow.
                                guideInfo!!.isFocus = "1"

                                findViewById<TextView>(R.id.vConcern).text = if (guideInfo!!.isFocus()) "已关注" else "关注"
                                findViewById<TextView>(R.id.vConcern).setTextColor(if (guideInfo!!.isFocus()) 0xFF999999.toInt() else 0xFF333333.toInt())
                                setDrawableLeft<TextView>(findViewById(R.id.vConcern), R.mipmap.guide_info_concern)

                                postEvent(Bus.MAIN_ORANGE_CONCERN_REFRESH, guideInfo!!.userId, guideInfo!!.isFocus())

                                analyticsOnEvent(this,
                                        "orange_attention_id",
                                        arrayOf("level", "evaluation", "gender", "location", "userType", "clickPage", "attentionType"),
                                        arrayOf("${guideInfo!!.lv}", guideInfo!!.rate(), if (guideInfo!!.gender == GuideInfo.GENDER_FEMALE) "女" else "男", "${guideInfo!!.location}", "导游", "详情页面", if (isFocus) "取消关注" else "关注"))
                            }

                        }.ui(ReqUi().loadingDialog(this@GuideInfoActivity, "正在关注")))
                    }
                }
            }

        })

        val refresh = findViewById<MPtrClassicFrameLayout>(R.id.layRefresh)
        PtrHeaderHelper.initDefault(refresh.context, refresh)

        refresh.setPtrHandler(object : PtrHandler {

            // A pull may start only when the nested scroll sits at its top and the top layout is
            // not shifted. Otherwise a downward drag that should scroll content would trigger a
            // refresh.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return findViewById<GuideInfoTopLayout>(R.id.layTop).vNestedScroll.scrollY == 0 && findViewById<GuideInfoTopLayout>(R.id.layTop).translationY == 0f
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                requestQueryGuideInfo()
            }

        })

        requestQueryGuideInfo()
    }

    /**
     * Called once from onCreate and again on each pull. Every success replaces guideInfo and
     * redraws the follow button and both layouts.
     */
    private fun requestQueryGuideInfo() {
        requester(this).queryGuideInfo(guideId).requestSchedulers().attach(this).subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {

            override fun onSuccess(`object`: GuideInfo) {
                // The object from getGuideObj is stored here and also passed to the top and page
                // layouts below.
                guideInfo = `object`.getGuideObj()

                findViewById<TextView>(R.id.vConcern).text = if (guideInfo!!.isFocus()) "已关注" else "关注"
                findViewById<TextView>(R.id.vConcern).setTextColor(if (guideInfo!!.isFocus()) 0xFF999999.toInt() else 0xFF333333.toInt())
                setDrawableLeft<TextView>(findViewById(R.id.vConcern), R.mipmap.guide_info_concern)

                findViewById<TextView>(R.id.vAudit).setOnClickListener {
                }

                findViewById<GuideInfoTopLayout>(R.id.layTop).set(`object`.getGuideObj())

                findViewById<GuideInfoPageLayout>(R.id.layPage).set(`object`.getGuideObj())
            }

        }.ui(ReqUi()
                .pull(findViewById<MPtrClassicFrameLayout>(R.id.layRefresh))
                .fadeInArr(arrayOf(findViewById<MPtrClassicFrameLayout>(R.id.layRefresh), findViewById<View>(R.id.vShadow), findViewById<FrameLayout>(R.id.layBottom)))))
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // Reacts only on the user's own page, matched by comparing ids. Another guide's page keeps
        // the data it got from the server.
        if (event.act == Bus.PERSON_PROPERTIES_REFRESH && App.get().currentUser?.userId == guideId) {
            // Refills the top and page layouts from the current user, on the user's own page only.
            findViewById<GuideInfoTopLayout>(R.id.layTop).set(currUser(this))
            findViewById<GuideInfoPageLayout>(R.id.layPage).set(currUser(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, leaves the page unchanged.
        if (requestCode == RequestCode.LIFE_PICTURE && resultCode == Activity.RESULT_OK) {
            App.get().currentUser?.let { user ->
                data?.getStringExtra("pictureUrl")?.let {
                    // An empty URL is ignored, so the existing lifeIcon is never cleared.
                    if (it.isNotEmpty()) {
                        user.lifeIcon = it
                        // Assigns the changed user back to App so the new lifeIcon is held there
                        // as well. Only the top layout is refilled here; the page layout is left
                        // as it was.
                        App.get().currentUser = user

                        findViewById<GuideInfoTopLayout>(R.id.layTop).set(user)
                    }
                }
            }
        }
    }

}

/*
 * Lists the signed-in guide's scenic spots with a level for each; in edit mode the guide can also
 * add, re-level and delete spots. requestSelfScenicSpot rebuilds the spot rows from the server.
 * requestSearch fills a result list whose rows add a spot at level 1. Every change goes through
 * change, which reloads the spot list on success, so the rows show the server's state after each
 * edit. Rows are built in code by row, not by an adapter.
 */
package com.android.travelorange.business.guide

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.ScenicSpotInfo
import com.android.travelorange.api.resp.WxScenicSpotStatInfo
import com.android.travelorange.convertDpToPx
import io.reactivex.Observable

/**
 * The signed-in guide's scenic spots and how well the guide knows each. With the extra edit true
 * they are edited: search a spot and add it, tap a spot's level to change it, delete it.
 */
class ScenicSpotActivity : BaseActivity() {

    /**
     * Level n is shown as levels[n - 1], so level 1 is 了解 and level 3 is 精通.
     */
    private val levels = listOf("了解", "熟悉", "精通")
    private var edit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scenic_spot_activity)

        // Without the extra, edit stays false: the search bar is hidden and tapping a level does
        // nothing.
        edit = intent.getBooleanExtra("edit", false)
        findViewById<View>(R.id.laySearch).visibility = if (edit) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.vSearch).setOnClickListener { requestSearch() }
        requestSelfScenicSpot()
    }

    private fun requestSelfScenicSpot() {
        requester(this).locationSelfScenicSpot().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<WxScenicSpotStatInfo, WxScenicSpotStatInfo>() {
                    override fun onSuccess(o: WxScenicSpotStatInfo) {
                        val spots = o.sightList.orEmpty()
                        val lay = findViewById<LinearLayout>(R.id.laySpots)
                        lay.removeAllViews()
                        spots.forEach { spot ->
                            val lv = spot.sightsLv().coerceIn(1, levels.size)
                            // The action text is the level name. In edit mode a tap cycles it with
                            // lv % 3 + 1, turning 1 into 2, 2 into 3 and 3 back into 1. The 删除
                            // text is added only in edit mode; the delete listener is always
                            // passed, but row attaches it only when second is not null.
                            lay.addView(row(spot.sightsName() ?: "", levels[lv - 1], if (edit) "删除" else null,
                                    View.OnClickListener { if (edit) change(requester(this@ScenicSpotActivity).locationScenicSpotLvUpdate(spot.id, lv % levels.size + 1)) },
                                    View.OnClickListener { change(requester(this@ScenicSpotActivity).locationScenicSpotLvDel(spot.id, lv)) }))
                        }
                        // vEmpty shows only when the server returned no spots.
                        findViewById<View>(R.id.vEmpty).visibility = if (spots.isEmpty()) View.VISIBLE else View.GONE
                    }
                }.ui(ReqUi().toast2()))
    }

    private fun requestSearch() {
        val keyword = findViewById<EditText>(R.id.vKeyword).text.toString().trim()
        // Searches spots by the trimmed keyword, first page only; the remaining arguments are
        // fixed values.
        requester(this).locationScenicSpotList(keyword, 0, "", 0, Const.FETCH_SIZE).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<ScenicSpotInfo, ScenicSpotInfo>() {
                    override fun onSuccess(o: ScenicSpotInfo) {
                        val lay = findViewById<LinearLayout>(R.id.layResult)
                        lay.removeAllViews()
                        // Each result row has only an add action and no second text.
                        o.sightList.forEach { spot ->
                            lay.addView(row(spot.sightsName() ?: "", "添加", null, View.OnClickListener {
                                // The results are cleared before the add is sent, so the same row
                                // can't be tapped a second time.
                                lay.removeAllViews()
                                // A newly added spot starts at level 1 (了解).
                                change(requester(this@ScenicSpotActivity).locationScenicSpotLvAdd(spot.id, 1))
                            }, null))
                        }
                    }
                }.ui(ReqUi().toast2()))
    }

    /** Sends a change, then lists the spots again. */
    private fun change(request: Observable<EmptyEntity>) {
        // Only a success reloads the list; on failure the toast reports it and the rows stay as
        // they were.
        request.requestSchedulers().attach(this).subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
            override fun onSuccess(o: EmptyEntity) = requestSelfScenicSpot()
        }.ui(ReqUi().toast2()))
    }

    /**
     * Builds one horizontal row. The name takes the remaining width, followed by the orange action
     * text. When second is not null, a plain text with onSecond as its listener follows.
     */
    private fun row(name: String, action: String, second: String?, onAction: View.OnClickListener, onSecond: View.OnClickListener?) =
            LinearLayout(this).apply {
                val pad = convertDpToPx(15f)
                // Vertical padding is half of the 15dp horizontal padding.
                setPadding(pad, pad / 2, pad, pad / 2)
                addView(TextView(context).apply { text = name }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(context).apply {
                    text = action
                    setPadding(pad, 0, 0, 0)
                    setTextColor(0xFFFF8C00.toInt())
                    setOnClickListener(onAction)
                })
                if (second != null) addView(TextView(context).apply {
                    text = second
                    setPadding(pad, 0, 0, 0)
                    setOnClickListener(onSecond)
                })
            }
}

/*
 * Shows the phone area codes fetched from the server and returns the tapped one to the caller.
 * onCreate first sets up a RecyclerView whose adapter reads the areas list directly, then starts
 * the query. On success the list is replaced and the adapter is told to redraw, so the screen
 * shows no rows until the reply arrives. A row click passes that row's code and name to
 * setResultAndFinish, which ends the screen.
 */
package com.android.travelorange.business.account

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.PhoneAreaInfo
import com.android.travelorange.convertDpToPx
import com.android.travelorange.setResultAndFinish
import kotlinx.android.synthetic.main.phone_area_code_activity.*

/** Picks the phone's country code; returns "phoneAreaCode" and "phoneAreaName". */
class PhoneAreaCodeActivity : BaseActivity() {

    // The adapter reads this list directly and keeps no copy, so every change to it must be
    // followed by a notify call on the adapter, as onSuccess does.
    private val areas = mutableListOf<PhoneAreaInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_area_code_activity)
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = areas.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Rows are plain TextViews built in code rather than inflated: full width, wrapped
                // height, 15dp of padding on each side.
                val view = TextView(parent.context)
                val pad = convertDpToPx(15f)
                view.setPadding(pad, pad, pad, pad)
                view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val area = areas[position]
                (holder.itemView as TextView).text = "${area.areaName} +${area.areaCode}"
                // The listener is set again on every bind, so a recycled row returns the area it
                // shows now, not the one it was first bound to.
                holder.itemView.setOnClickListener {
                    setResultAndFinish(arrayOf("phoneAreaCode", "phoneAreaName"), arrayOf(area.areaCode, area.areaName))
                }
            }
        }
        requester().queryPhoneAreaCode(1, 1).requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<List<PhoneAreaInfo>, PhoneAreaInfo>() {
                override fun onSuccess(o: List<PhoneAreaInfo>) {
                    // Clearing before adding replaces the whole list, so an empty reply leaves an
                    // empty screen rather than the old rows.
                    areas.clear()
                    areas.addAll(o)
                    vRecycler.adapter!!.notifyDataSetChanged()
                }
            }.ui(ReqUi().toast2()))
    }
}

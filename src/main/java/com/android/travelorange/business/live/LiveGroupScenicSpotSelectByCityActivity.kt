/*
 * Lists the scenic spots of one city, reloads them from the server on every edit of the search
 * input, and returns the tapped spot to the caller as JSON before finishing. The city arrives as
 * JSON in the intent and is parsed once in onCreate. It must be set before the first
 * requestScenicSpotList call, which onCreate makes last. The menu button passes the typed text on
 * to the custom-spot screen, and onActivityResult relays what that screen returns under the same
 * key, so the caller gets one kind of result either way. Server answers fill the shared spots
 * list, which the adapter reads directly.
 */
package com.android.travelorange.business.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.api.resp.LiveSupplierScenicSpotInfo
import com.android.travelorange.api.resp.ScenicSpotInfo
import com.android.travelorange.fromJson
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import kotlinx.android.synthetic.main.live_group_scenic_spot_select_by_city_activity.*

/**
 * 选择景区: the scenic spots of a city (filtered by the typed name); the one picked is returned
 * as "scenicSpot" (ScenicSpotInfo JSON). A spot not in the list is made on the map
 * (LiveGroupScenicSpotCustomActivity2) and returned the same way. Extra: "cityInfo" (JSON).
 */
class LiveGroupScenicSpotSelectByCityActivity : BaseActivity() {

    private lateinit var cityInfo: CityInfo
    // Backing list of the adapter. Only onSuccess replaces its content, and it always calls
    // notifyDataSetChanged afterwards, so the RecyclerView never sees a size it was not told
    // about.
    private val spots = ArrayList<ScenicSpotInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_scenic_spot_select_by_city_activity)
        // lateinit: this must run before the title, the menu listener and the first request,
        // because all of them read cityInfo.
        cityInfo = fromJson(intent.getStringExtra("cityInfo"), CityInfo::class.java)
        layTitle?.title(cityInfo.name)
        layTitle?.vMenu?.setOnClickListener {
            // Passes the current input as the proposed name of the custom spot. The answer comes
            // back in onActivityResult under RequestCode.SCENIC_SPOT.
            startActivityForResult(LiveGroupScenicSpotCustomActivity2::class.java, RequestCode.SCENIC_SPOT,
                    arrayOf("cityInfo", "customScenicSpotName"), arrayOf(toJson(cityInfo), "${vInput.text}"))
        }
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = spots.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.poi_list_content, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val spot = spots[position]
                holder.itemView.findViewById<TextView>(R.id.vItem).text = spot.name
                holder.itemView.findViewById<TextView>(R.id.vSubtext).text = spot.cityName
                // The spot is serialized when the row is tapped, from the object bound to this
                // position.
                holder.itemView.setOnClickListener { setResultAndFinish(arrayOf("scenicSpot"), arrayOf(toJson(spot))) }
            }
        }
        vInput.addTextChangedListener(object : TextWatcher {
            // Each edit starts a new request and older ones keep running, so onSuccess filters out
            // stale answers by comparing keywords.
            override fun afterTextChanged(s: Editable?) = requestScenicSpotList()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // First load uses whatever the input holds, so the list shows before any typing.
        requestScenicSpotList()
    }

    private fun requestScenicSpotList() {
        val keyword = "${vInput.text}"
        // Page 0 with Integer.MAX_VALUE as the page size asks for the whole matching list at once,
        // with no paging.
        requester().liveScenicSpotList(keyword, cityInfo.id, 0, Integer.MAX_VALUE)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<LiveSupplierScenicSpotInfo, LiveSupplierScenicSpotInfo>() {
                    override fun onSuccess(o: LiveSupplierScenicSpotInfo) {
                        // Drops an answer whose keyword no longer matches the input. Typing "ab"
                        // fires "a" and then "ab"; if the "a" answer arrives last, it is ignored
                        // instead of overwriting the "ab" list.
                        if (keyword != "${vInput.text}") return
                        spots.clear()
                        spots.addAll(o.convertToScenicSpotForLiveGroupSelectByCity().sightList)
                        vRecycler.adapter!!.notifyDataSetChanged()
                        // The empty view shows only when the filtered list holds no spot.
                        vEmpty.visibility = if (spots.isEmpty()) View.VISIBLE else View.GONE
                    }
                }.ui(ReqUi().toast2()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or any other request code, is ignored and this screen stays open.
        if (requestCode == RequestCode.SCENIC_SPOT && resultCode == Activity.RESULT_OK) {
            // Forwards the child's JSON string without parsing it. If data is null, the extra is
            // null.
            setResultAndFinish(arrayOf("scenicSpot"), arrayOf(data?.getStringExtra("scenicSpot")))
        }
    }
}

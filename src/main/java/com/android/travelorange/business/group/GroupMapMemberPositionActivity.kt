/*
 * Shows where a group's members are, either as a list or as markers on a map, and a title menu
 * switches between the two views. The chosen view is stored separately for each operating user.
 * onCreate builds the adapter and the map, asks for coarse location before starting a location
 * manager, then starts a repeating poll. Each poll runs queryPositionList for status 1 and for
 * status 2, passes the merged result to MemberAdapter and redraws the markers through
 * setMapMarker. The activity forwards its lifecycle calls to the map view, and onDestroy releases
 * the location manager.
 */
package com.android.travelorange.business.group

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapsInitializer
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.MarkerOptions
import com.android.travelorange.AMapLocationManager
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.asyncInterval
import com.android.travelorange.asImageInto
import com.android.travelorange.compatGetColor
import com.android.travelorange.fromJson
import com.android.travelorange.isEmpty
import com.android.travelorange.requestPermissions
import com.android.travelorange.spReadInt
import com.android.travelorange.spReadString
import com.android.travelorange.spWrite
import com.android.travelorange.api.attach
import com.android.travelorange.api.requester
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.resp.PositionInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.SpaceItemDecoration
import com.google.gson.reflect.TypeToken

import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import kotlinx.android.synthetic.main.group_map_member_position_activity.*

class GroupMapMemberPositionActivity : BaseActivity(), AMapLocationListener {

    private lateinit var groupId: String
    private lateinit var vMenu: TextView
    // These strings are written to preferences as the mode value, so changing them changes which
    // stored choices match.
    private val MODE_MAP = "mapMode"
    private val MODE_LIST = "listMode"
    private lateinit var currentMode: String

    private var aMapLocationManager: AMapLocationManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_map_member_position_activity)

        groupId = intent.getStringExtra("groupId")

        // The preference key contains the operating uid, so each user keeps their own mode. With
        // nothing stored, the page opens in map mode.
        currentMode = spReadString(this, "app", "groupMapMemberPage#${Const.obtainOperateUid()}", MODE_MAP)
        if (currentMode == MODE_MAP) {
            // Map mode keeps the layout's initial visibility and only adds the menu, while list
            // mode below also swaps which view is shown.
            vMenu = layTitle!!.addTextMenu("列表模式")
        } else if (currentMode == MODE_LIST) {
            vMenu = layTitle!!.addTextMenu("地图模式")
            vRecycler.visibility = View.VISIBLE
            vMapView.visibility = View.GONE
        }

        // Each tap flips the mode, swaps which of list and map is visible, sets the menu text to
        // the other label and stores the new mode under the same per-user key read above.
        vMenu.setOnClickListener {
            if (currentMode == MODE_MAP) {

                currentMode = MODE_LIST
                vRecycler.visibility = View.VISIBLE
                vMapView.visibility = View.GONE
                vMenu.text = "地图模式"
                spWrite(this@GroupMapMemberPositionActivity, "app", "groupMapMemberPage#${Const.obtainOperateUid()}", currentMode)

            } else if (currentMode == MODE_LIST) {

                currentMode = MODE_MAP
                vRecycler.visibility = View.GONE
                vMapView.visibility = View.VISIBLE
                vMenu.text = "列表模式"
                spWrite(this@GroupMapMemberPositionActivity, "app", "groupMapMemberPage#${Const.obtainOperateUid()}", currentMode)

            }
        }

        vRecycler.itemAnimator = FadeInAnimator()
        vRecycler.addItemDecoration(SpaceItemDecoration(vRecycler.context)
                .setSpace(0.5f)
                .setSpaceColor(vRecycler.compatGetColor(R.color.divide_line)))
        vRecycler.layoutManager = LinearLayoutManager(vRecycler.context)
        // apply stores the adapter in memberAdapter before polling starts at the end of onCreate,
        // so the lateinit field is already set when the first response arrives.
        vRecycler.adapter = MemberAdapter().apply { memberAdapter = this }

        MapsInitializer.loadWorldGridMap(true)
        // The map view gets the saved state here, and the lifecycle methods below forward
        // onResume, onPause, onDestroy and onSaveInstanceState to it.
        vMapView.onCreate(savedInstanceState)
        vMapView.map.apply {

            mapType = AMap.MAP_TYPE_NORMAL
            isTrafficEnabled = false

        }

        // Location starts only after permission is granted. The null check stops a repeated grant
        // callback from creating a second manager.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                Consumer<Boolean> { state ->

                    if (state && aMapLocationManager == null) {
                        aMapLocationManager = AMapLocationManager.newInstance().apply {
                            registerCallback(this@GroupMapMemberPositionActivity)
                            resetLocationClientOption(true, true, 1000 * 2)
                            startLocation()
                        }
                    }

                })

        // Polling starts whether or not location permission was granted.
        autoNotifyPosition()
    }

    override fun onResume() {
        super.onResume()
        vMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        vMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        vMapView.onDestroy()
        // The callback is removed before the manager is stopped and released.
        aMapLocationManager?.unregisterCallback(this)
        aMapLocationManager?.stopLocationAndRelease()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        vMapView.onSaveInstanceState(outState)
    }

    override fun onLocationChanged(aMapLocation: AMapLocation) {
    }

    // Queries members with status 1 and status 2, merges both lists and shows them in the list and on the map
    private fun requestQueryPositionList() {
        // Both request streams are built and bound to this activity through attach before zipWith
        // subscribes to them together.
        val onlinePeoples = requester().queryPositionList(groupId, 1).requestSchedulers().attach(this)
        val outlinePeoples = requester().queryPositionList(groupId, 2).requestSchedulers().attach(this)
        // zipWith waits for one response from each request and pairs them. The adapter and markers
        // are updated inside the function, so the combined empty string is never used. If either
        // response fails assertRespCode, nothing changes for this poll.
        onlinePeoples.zipWith(outlinePeoples,
                BiFunction<PositionInfo, PositionInfo, String> { objPositionList1, objPositionList2 ->
                    if (Const.assertRespCode(objPositionList1) && Const.assertRespCode(objPositionList2)) {
                        val receiver = ArrayList<PositionInfo>()
                        // Status 1 entries come first and status 2 entries follow, so the list
                        // shows them in that order.
                        receiver.addAll(objPositionList1.extraReal() as List<PositionInfo>)
                        receiver.addAll(objPositionList2.extraReal() as List<PositionInfo>)
                        memberAdapter.set(receiver)
                        setMapMarker(receiver)
                    }
                    ""
                }
        ).subscribe({ }, { })
    }

    // Clears every marker, then adds one marker for each status 1 member that has a non-empty
    // position, plus one for the own location. Finally it fits the camera to all included points
    // with 12 pixels of padding.
    private fun setMapMarker(sourceList: List<PositionInfo> = ArrayList()) {
        vMapView.map.clear()
        val mLatlngBounds = LatLngBounds.Builder()

        sourceList.filter { it.position != null && it.position!!.isNotEmpty() && it.status == 1 }
                .forEach {
                    // position holds a JSON array of numbers, where element 0 becomes latitude and
                    // element 1 longitude. For example, "[30.5,114.3]" gives LatLng(30.5, 114.3).
                    val otherPeoplePosition = fromJson<List<Double>>(this, it.position!!, object : TypeToken<List<Double>>() {}.type)
                            .let { LatLng(it[0], it[1]) }

                    // isEmpty is the project's own LatLng check, and only positions that pass it
                    // are drawn and added to the bounds.
                    if (!otherPeoplePosition.isEmpty()) {
                        vMapView.map.addMarker(MarkerOptions()
                                .position(otherPeoplePosition)
                                .title(it.nickName)
                                .icon(BitmapDescriptorFactory.defaultMarker(210f))
                                .draggable(false))
                        mLatlngBounds.include(otherPeoplePosition)
                    }
                }

        // The own position comes from AMapLocationManager.lastLatLng rather than from
        // onLocationChanged, so it is refreshed only when a poll redraws the markers.
        val selfPosition = AMapLocationManager.lastLatLng()
        if (!selfPosition.isEmpty()) {
            vMapView.map
                    .addMarker(MarkerOptions().anchor(0.5f, 0.5f)
                            .position(selfPosition)
                            .title("我的位置")
                            .icon(BitmapDescriptorFactory.defaultMarker(0f))
                            .draggable(false))
                    .setRotateAngle(0.5f)
            mLatlngBounds.include(selfPosition)
        }

        vMapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(mLatlngBounds.build(), 12))
    }

    private fun autoNotifyPosition() {
        // The interval is read from the location preferences with a default of 20 and passed to
        // asyncInterval together with 1L.
        val pullIntervalTime = spReadInt(this, "location", "constPullIntervalTime", 20).toLong()

        asyncInterval(this, 1L, pullIntervalTime, Runnable {
            requestQueryPositionList()
        })
    }

    private lateinit var memberAdapter: MemberAdapter

    class MemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val dataList = ArrayList<PositionInfo>()

        /**
         * Replaces the whole data set and redraws every row. Calling it with no argument empties
         * the list.
         */
        fun set(sourceList: List<PositionInfo> = ArrayList()) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.group_map_member_position_list_content, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as ViewHolder
            val o = dataList[position]
            holder.refresh(o, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val vDisplayName = itemView.findViewById<TextView>(R.id.vDisplayName)
            var vAvatar = itemView.findViewById<ImageView>(R.id.vAvatar)
            var vState = itemView.findViewById<TextView>(R.id.vState)

            /**
             * pos and p keep the index and item this holder was last bound to.
             */
            var pos = -1
            lateinit var p: PositionInfo

            fun refresh(positionInfo: PositionInfo, position: Int) {
                this.p = positionInfo
                this.pos = position

                vDisplayName.text = this.p.nickName
                // Only status 1 shows the first label, and every other status, including 2, shows
                // the second.
                vState.text = if (this.p.status == 1) "在线" else "离线"
                this.p.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
            }
        }
    }
}

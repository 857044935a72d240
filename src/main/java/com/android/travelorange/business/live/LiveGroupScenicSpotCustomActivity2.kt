/*
 * Lets the user search scenic-spot POIs with AMap around the last known city, choose one on a map,
 * and return it as a newly created custom sight. Typed text flows through rxInputTextChanged (skip
 * flag, 500 ms debounce) into rxPoiSearch via switchMap, and the results fill
 * SearchPoiItemAdapter. Tapping a result stores selectedPoi, focuses the map, then schedules
 * requestLiveCreateCustomSight, whose success sets the activity result and finishes. The shared
 * flag inputFillByPoiSelect must be set just before any programmatic setText so that change does
 * not start a new search. Location updates start only after coarse-location permission is granted,
 * and each fix recenters the camera.
 */
package com.android.travelorange.business.live

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapsInitializer
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.android.travelorange.AMapLocationManager
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.api.resp.LiveScenicSpotInfo
import com.android.travelorange.api.resp.ScenicSpotInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.fromJson
import com.android.travelorange.hideSoftKeyboard
import com.android.travelorange.isEmpty
import com.android.travelorange.logd
import com.android.travelorange.requestPermissions
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.toJson
import com.android.travelorange.view.SpaceItemDecoration

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.live_group_scenic_spot_custom_activity2.*

class LiveGroupScenicSpotCustomActivity2 : BaseActivity(), AMapLocationListener {
    // Parsed from the "cityInfo" extra and later dereferenced with !!, so the request and its
    // success handler need it non-null.
    private var cityInfo: CityInfo? = null
    private var aMapLocationManager: AMapLocationManager? = null
    // Cached by mapCameraInit from the location manager's last known position.
    private var last: LatLng? = null
    // Optional starting keyword from the intent, used both to prefill the input and for the first
    // search.
    private var customScenicSpotName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_scenic_spot_custom_activity2)

        cityInfo = fromJson(intent.getStringExtra("cityInfo"), CityInfo::class.java)
        customScenicSpotName = intent.getStringExtra("customScenicSpotName")

        // The MapView must get every lifecycle call: onCreate here with the saved state, and the
        // matching calls in onResume, onPause, onDestroy and onSaveInstanceState below.
        MapsInitializer.loadWorldGridMap(true)
        vMapView.onCreate(savedInstanceState)
        layTitle?.setOnClickListener {
            hideSoftKeyboard()
            vRecycler.visibility = View.GONE
        }
        vMapView.map.apply {
            setOnMapTouchListener {
                hideSoftKeyboard()
                vRecycler.visibility = View.GONE
            }
            mapType = AMap.MAP_TYPE_NORMAL
            isTrafficEnabled = false
            mapCameraInit()
        }
        // The null check keeps a repeated grant callback from creating and registering a second
        // location client.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), Consumer { allGranted ->
            if (allGranted && aMapLocationManager == null) {
                aMapLocationManager = AMapLocationManager.newInstance().apply {
                    registerCallback(this@LiveGroupScenicSpotCustomActivity2)
                    resetLocationClientOption(true, true, 2000)
                    startLocation()
                }
            }
        })

        layInput.let {
            if (Build.VERSION.SDK_INT >= 21) {
                it.elevation = 4f
            }
        }
        // switchMap disposes the search for the previous keyword when a new one arrives, so only
        // the newest keyword's results reach the adapter; an empty list hides the dropdown.
        rxInputTextChanged(vInput).switchMap { rxPoiSearch(it) }.requestSchedulers().attach(vInput).subscribe({
            (vRecycler.adapter as SearchPoiItemAdapter).set(it)
            vRecycler.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            vRecycler.scrollToPosition(0)
        }, {
        })
        vInput.setText(customScenicSpotName)
        // Runs the first search directly with the passed name; a missing name becomes "", which
        // yields an empty list and keeps the dropdown hidden.
        rxPoiSearch(customScenicSpotName ?: "").requestSchedulers().attach(this).subscribe({
            (vRecycler.adapter as SearchPoiItemAdapter).set(it)
            vRecycler.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            vRecycler.scrollToPosition(0)
        }, {
        })
        vInputClear.setOnClickListener {
            // Set before setText so the filter drops the change caused by clearing and no search
            // runs for it.
            inputFillByPoiSelect = true
            vInput.setText("")
            vRecycler.visibility = View.GONE
        }
        vRecycler.run {
            if (Build.VERSION.SDK_INT >= 21) {
                elevation = 4f
            }
            layoutManager = LinearLayoutManager(context)
            layoutManager?.setAutoMeasureEnabled(true)
            addItemDecoration(SpaceItemDecoration(context)
                    .setSpace(0.5f)
                    .setSpaceColor(0xffdcdcdc.toInt()))
            adapter = SearchPoiItemAdapter().apply {
                cb = object : SearchPoiItemAdapter.Callback {
                    override fun onPoiItemClick(view: View, poiItem: PoiItem, position: Int) {
                        // setText below fires onTextChanged synchronously, which clears all map
                        // markers, so the marker from mapCameraFocus must be added after it or it
                        // would be wiped.
                        selectedPoi = poiItem
                        inputFillByPoiSelect = true
                        vInput.setText(poiItem.title)
                        vInput.setSelection(poiItem.title.length)
                        vRecycler.visibility = View.GONE
                        this@run.hideSoftKeyboard()
                        mapCameraFocus(poiItem)
                        // Scheduled with 1000 as the delay argument. The request reads the spot
                        // name from the input when it runs.
                        this@run.asyncTask(Runnable {
                            requestLiveCreateCustomSight()
                        }, 1000)
                    }
                }
            }
        }
    }

    internal var selectedPoi: PoiItem? = null
    // Builds the upload from selectedPoi's photo URLs (null or empty ones dropped), the city id
    // and name, the input text, and the POI coordinates formatted as strings, longitude first.
    internal fun requestLiveCreateCustomSight() {
        val pictureList = mutableListOf<String>()
        selectedPoi?.photos?.let {
            it.forEach { photo ->
                photo.url?.let {
                    if (!it.isNullOrEmpty()) {
                        pictureList.add(it)
                    }
                }
            }
        }
        this.requester().liveCreateCustomSight(cityInfo!!.id, cityInfo!!.name ?: "", "" + vInput.text,
                toJson(pictureList), "", "${selectedPoi?.latLonPoint?.longitude}", "${selectedPoi?.latLonPoint?.latitude}")
                .requestSchedulers().attach(this).subscribe(object : SimpleObserver<LiveScenicSpotInfo, LiveScenicSpotInfo>() {
            // Uses the server's sightId and the same picture JSON, marks the spot with
            // isCustomizeSight = 1, and returns it as JSON under the key "scenicSpot".
            override fun onSuccess(data: LiveScenicSpotInfo) {
                val scenicSpotInfo = ScenicSpotInfo().apply {
                    id = data.sightId!!.toLong()
                    pics = toJson(pictureList)
                    name = "" + vInput.text
                    cityId = cityInfo!!.id
                    cityName = cityInfo!!.name
                    isCustomizeSight = 1
                }
                setResultAndFinish(arrayOf("scenicSpot"), arrayOf(toJson(scenicSpotInfo)))
            }
        }.ui(ReqUi().loadingDialog(this@LiveGroupScenicSpotCustomActivity2, "上传自定义景点信息中")))
    }

    // Ignores the passed fix and recenters on AMapLocationManager's last position through
    // mapCameraInit.
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        mapCameraInit()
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
        aMapLocationManager?.run {
            // Unregistered before release so the released manager no longer calls back into this
            // destroyed activity.
            unregisterCallback(this@LiveGroupScenicSpotCustomActivity2)
            stopLocationAndRelease()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        vMapView.onSaveInstanceState(outState)
    }

    // Keeps its own copy of the list; set replaces the whole content and redraws every row.
    class SearchPoiItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val poiItems = ArrayList<PoiItem>()
        var cb: Callback? = null

        fun set(data: ArrayList<PoiItem>) {
            poiItems.clear()
            poiItems.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.poi_list_content, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val data = poiItems[position]
            viewHolder.refresh(data, position)
        }

        override fun getItemCount(): Int {
            return poiItems.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val vItem: TextView = itemView.findViewById(R.id.vItem)
            val vSubtext: TextView = itemView.findViewById(R.id.vSubtext)
            lateinit var poiItem: PoiItem
            var pos = -1

            init {
                // Registered once per holder. It reads poiItem and pos, which refresh overwrites
                // on every bind, so a click reports the item currently shown.
                itemView.setOnClickListener {
                    cb?.onPoiItemClick(itemView, poiItem, pos)
                }
            }

            fun refresh(poi: PoiItem, position: Int) {
                this.poiItem = poi
                pos = position

                // Rows get rounded corners only at the ends of a list of two or more. With 3
                // items, position 0 gets the top-rounded drawable, 2 the bottom-rounded one, and 1
                // the plain selector; a single item also uses the plain selector.
                var background = R.drawable.b_white_selector
                if (itemCount > 1 && pos == 0) {
                    background = R.drawable.b_white_round_4_top_selector
                } else if (itemCount > 1 && pos == itemCount - 1) {
                    background = R.drawable.b_white_round_4_bottom_selector
                }
                vItem.setBackgroundResource(background)

                vItem.text = poiItem.title
                vSubtext.text = poiItem.snippet
            }
        }

        interface Callback {
            fun onPoiItemClick(view: View, poiItem: PoiItem, position: Int)
        }
    }

    // One-shot flag: callers set it before a programmatic setText, and the filter in
    // rxInputTextChanged consumes it on the next text change and resets it, so exactly one change
    // is skipped.
    internal var inputFillByPoiSelect: Boolean = false
    // The watcher is added when the Observable is subscribed. Map markers are cleared on every
    // change, including skipped ones. Debounce emits a keyword only after 500 ms with no further
    // typing.
    private fun rxInputTextChanged(editText: EditText): Observable<String> {
        return Observable.create<String> {
            editText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Old markers are removed because the input no longer matches the focused POI.
                    vMapView.map.clear()
                    it.onNext(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }.filter {
            // Skip the one text change caused by filling or clearing the input programmatically
            if (inputFillByPoiSelect) {
                inputFillByPoiSelect = false
                return@filter false
            } else {
                return@filter true
            }
        }.debounce(500, TimeUnit.MILLISECONDS)
    }

    // An empty keyword emits an empty list without querying. Otherwise it searches the "风景名胜"
    // category in the city from AMapLocationManager.lastCity(), with page size 15 and pageNum 0.
    // Only code 1000 with non-null pois emits; any other result emits nothing, so the list on
    // screen stays as it was. The emitter never completes.
    private fun rxPoiSearch(keyword: String): Observable<ArrayList<PoiItem>> {
        return Observable.create { e ->
            if (keyword.isEmpty()) {
                e.onNext(arrayListOf())
            } else {
                val cityCode = AMapLocationManager.lastCity()
                logd("GroupMapSearchLocationActivity rxPoiSearch[$cityCode] $keyword")
                val query = PoiSearch.Query(keyword, "风景名胜", cityCode).apply {
                    pageSize = 15
                    pageNum = 0
                }
                PoiSearch(App.get(), query).apply {
                    setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                        override fun onPoiItemSearched(poiItem: PoiItem?, errorCode: Int) {
                            logd("GroupMapSearchLocationActivity onPoiItemSearched $poiItem")
                        }

                        override fun onPoiSearched(result: PoiResult?, code: Int) {
                            if (code == 1000 && result?.pois != null) {
                                logd("GroupMapSearchLocationActivity onPoiSearched ${result.pois.size}")
                                e.onNext(result.pois)
                            }
                        }
                    })
                    searchPOIAsyn()
                }
            }
        }
    }

    // Zooms to 16 on the POI, closer than the 12 used by mapCameraInit, and adds a fixed default
    // marker titled with the POI and shows its info window.
    internal fun mapCameraFocus(poiItem: PoiItem) {
        val poiLatLng = LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)
        CameraUpdateFactory.newLatLngZoom(poiLatLng, 16f).let {
            vMapView.map.moveCamera(it)
        }
        vMapView.map.addMarker(MarkerOptions().apply {
            position(poiLatLng)
            title(poiItem.title)
            draggable(false)
            icon(BitmapDescriptorFactory.defaultMarker())
        }).apply {
            showInfoWindow()
        }
    }

    private fun mapCameraInit() {
        // lastLatLng() must not return null because of the !! below; an isEmpty() position leaves
        // the camera where it is.
        last = AMapLocationManager.lastLatLng()
        if (!last!!.isEmpty()) {
            CameraUpdateFactory.newLatLngZoom(last, 12f).let {
                vMapView.map.moveCamera(it)
            }
        }
    }
}

/*
 * Lets the user type a place name, shows matching points of interest from the AMap POI search in a
 * list over the map, and returns the chosen text and coordinates as the activity result. Text
 * changes flow from InputTextWatcher into rxInputTextChanged, where they are filtered and
 * debounced, then switchMap into rxPoiSearch, whose list fills SearchPoiItemAdapter. Picking a row
 * sets selectedPoi and inputFillByPoiSelect, refills the input and moves the camera to a marker;
 * the flag makes the filter drop the text change caused by that refill. Once location permission
 * is granted, location updates only recentre the camera on the last known position.
 */
package com.android.travelorange.business.group

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.android.travelorange.hideSoftKeyboard
import com.android.travelorange.isEmpty
import com.android.travelorange.logd
import com.android.travelorange.requestPermissions
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.view.SpaceItemDecoration
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.group_map_search_location_activity.*

class GroupMapSearchLocationActivity : BaseActivity(), AMapLocationListener {
    private var aMapLocationManager: AMapLocationManager? = null

    // Last known position read by mapCameraInit; the camera moves to it only when isEmpty reports
    // it as non-empty.
    private var last: LatLng? = null

    // Set just before the code changes vInput itself, so the filter in rxInputTextChanged skips
    // exactly one following text change and then resets the flag.
    var inputFillByPoiSelect = false
    // POI whose coordinates go into the result; it is cleared by any user edit that passes the
    // filter and by the clear button.
    var selectedPoi: PoiItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_map_search_location_activity)
        MapsInitializer.loadWorldGridMap(true)
        // The MapView needs the activity lifecycle forwarded here and in onResume, onPause,
        // onDestroy and onSaveInstanceState.
        vMapView.onCreate(savedInstanceState)

        // Tapping the title bar or the map dismisses both the keyboard and the suggestion list.
        layTitle?.setOnClickListener {
            hideSoftKeyboard(this@GroupMapSearchLocationActivity)
            vRecycler.visibility = View.GONE
        }
        layTitle?.vMenu?.setOnClickListener {
            // Returns the input text with the coordinates of the last picked POI. Latitude and
            // longitude are empty strings when no POI was picked or the text changed since.
            setResultAndFinish(this, arrayOf("location", "latitude", "longitude"),
                    arrayOf(vInput.text.toString(), selectedPoi?.latLonPoint?.latitude?.toString() ?: "",
                            selectedPoi?.latLonPoint?.longitude?.toString() ?: ""))
        }
        val map = vMapView.map
        map.setOnMapTouchListener {
            hideSoftKeyboard(this@GroupMapSearchLocationActivity)
            vRecycler.visibility = View.GONE
        }
        map.mapType = AMap.MAP_TYPE_NORMAL
        map.isTrafficEnabled = false

        mapCameraInit()

        // The location client is created only after coarse location is granted, and the null check
        // stops a repeated grant from creating and registering a second client.
        requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), Consumer<Boolean> {
            if (it && aMapLocationManager == null) {
                aMapLocationManager = AMapLocationManager.newInstance().apply {
                    registerCallback(this@GroupMapSearchLocationActivity)
                    resetLocationClientOption(true, true, 2000)
                    startLocation()
                }
            }
        })

        // elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layInput.elevation = 4f
        }

        // switchMap drops a pending search when a newer keyword arrives, so a slow reply for "ab"
        // cannot overwrite the list for "abc"; the subscription ends on DESTROY.
        rxInputTextChanged(vInput)
                .switchMap(Function { keyword: String -> rxPoiSearch(keyword) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent<ArrayList<PoiItem>>(ActivityEvent.DESTROY))
                .subscribe(Consumer<ArrayList<PoiItem>> { poiList ->
                    val adapter = vRecycler.adapter as SearchPoiItemAdapter
                    adapter.set(poiList)
                    // An empty keyword yields an empty list, which hides the suggestions.
                    vRecycler.visibility = if (poiList.isEmpty()) View.GONE else View.VISIBLE
                    vRecycler.scrollToPosition(0)
                }, Consumer<Throwable> { it.printStackTrace() })

        vInputClear.setOnClickListener {
            // The flag stops the cleared text from starting a search, and resetting selectedPoi
            // makes the result carry empty coordinates.
            inputFillByPoiSelect = true
            selectedPoi = null
            vInput.setText("")
            vRecycler.visibility = View.GONE
        }

        // elevation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vRecycler.elevation = 4f
        }
        vRecycler.layoutManager = LinearLayoutManager(vRecycler.context)
        vRecycler.layoutManager?.isAutoMeasureEnabled = true
        vRecycler.addItemDecoration(SpaceItemDecoration(vRecycler.context)
                .setSpace(0.5f)
                .setSpaceColor(0xFFDCDCDC.toInt()))

        val recycler = vRecycler
        vRecycler.adapter = SearchPoiItemAdapter()
                .also { adapter ->
                    adapter.cb = object : SearchPoiItemAdapter.Callback {
                        override fun onPoiItemClick(view: View, poiItem: PoiItem, position: Int) {
                            selectedPoi = poiItem
                            inputFillByPoiSelect = true
                            // setText triggers InputTextWatcher, which clears the map and emits
                            // the title; the flag set above makes the filter drop it, so no search
                            // runs and selectedPoi survives.
                            vInput.setText(poiItem.title)
                            vInput.setSelection(poiItem.title.length)
                            vRecycler.visibility = View.GONE

                            recycler.hideSoftKeyboard()
                            // This runs after setText, so the marker it adds is not wiped by the
                            // map clear in InputTextWatcher.
                            mapCameraFocus(poiItem)
                        }
                    }
                }
    }

    // Each update recentres on AMapLocationManager.lastLatLng at zoom 12, not on the aMapLocation
    // passed in.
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
        // The callback is removed before the client is stopped and released.
        aMapLocationManager?.apply {
            unregisterCallback(this@GroupMapSearchLocationActivity)
            stopLocationAndRelease()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        vMapView.onSaveInstanceState(outState)
    }

    // Emits every change of editText through InputTextWatcher. The filter runs on each change
    // before the debounce, so selectedPoi is cleared as soon as the user edits. The debounce then
    // passes a keyword only after 500 ms without further changes: typing "c", "ca", "caf" quickly
    // yields just "caf".
    private fun rxInputTextChanged(editText: EditText): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            editText.addTextChangedListener(InputTextWatcher(this, emitter))
        })
                .filter({
                    // skip the change made when the input is filled from a selected POI
                    if (inputFillByPoiSelect) {
                        inputFillByPoiSelect = false
                        return@filter false
                    }
                    selectedPoi = null
                    true
                })
                .debounce(500, TimeUnit.MILLISECONDS)
    }

    // For an empty keyword, emits an empty list at once. Otherwise runs one asynchronous POI query
    // for page 0 of 15 results in the last known city, limited to a fixed category filter, and
    // emits its POIs, or an empty list when the result is null. The emitter is never completed;
    // switchMap disposes it when the next keyword arrives.
    private fun rxPoiSearch(keyword: String): Observable<ArrayList<PoiItem>> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<ArrayList<PoiItem>> ->
            if (keyword.isEmpty()) {
                emitter.onNext(arrayListOf())
            } else {
                val city = AMapLocationManager.lastCity()
                logd("GroupMapSearchLocationActivity rxPoiSearch[$city] $keyword")
                PoiSearch(App.get(), PoiSearch.Query(keyword,
                        "生活服务|餐饮服务|商务住宅|住宿服务|风景名胜|交通设施服务|科教文化服务",
                        city).apply {
                    pageSize = 15
                    pageNum = 0
                }).apply {
                    setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                        override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                            emitter.onNext(result?.pois ?: arrayListOf())
                        }

                        override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
                        }
                    })
                    searchPOIAsyn()
                }
            }
        })
    }

    // Moves the camera to the POI at zoom 16 and adds a fixed marker with its info window shown;
    // earlier markers are removed only by the map clear on each text change.
    fun mapCameraFocus(poiItem: PoiItem) {
        val latLng = LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)
        vMapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
        val poiMarker = vMapView.map.addMarker(MarkerOptions().position(latLng)
                .title(poiItem.title)
                .draggable(false)
                .icon(BitmapDescriptorFactory.defaultMarker()))
        poiMarker.showInfoWindow()
    }

    private fun mapCameraInit() {
        last = AMapLocationManager.lastLatLng()
        if (!isEmpty(last!!)) {
            vMapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    last,
                    12f))
        }
    }

    // Keeps its own list, so set replaces the contents instead of holding the caller's list; cb
    // receives row clicks.
    class SearchPoiItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val poiItems: ArrayList<PoiItem> = arrayListOf()
        var cb: Callback? = null

        fun set(data: ArrayList<PoiItem>) {
            poiItems.clear()
            poiItems.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.poi_list_content, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(poiItems[position], position)
        }

        override fun getItemCount(): Int {
            return poiItems.size
        }

        /**
         * Holders are recycled, so the click listener is attached once in init and reads poiItem
         * and pos, which refresh updates on every bind.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var poiItem: PoiItem
            val vItem: TextView = itemView.findViewById(R.id.vItem)
            val vSubtext: TextView = itemView.findViewById(R.id.vSubtext)
            var pos = -1

            init {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        cb?.onPoiItemClick(v, poiItem, pos)
                    }
                })
            }

            fun refresh(poi: PoiItem, position: Int) {
                poiItem = poi
                pos = position
                // With more than one row, the first row gets a rounded top and the last a rounded
                // bottom; with 3 rows, row 0 is top, row 1 plain and row 2 bottom. A single row
                // gets the plain background.
                vItem.setBackgroundResource(if (itemCount > 1 && pos == 0) {
                    R.drawable.b_white_round_4_top_selector
                } else if (itemCount > 1 && pos == itemCount - 1) {
                    R.drawable.b_white_round_4_bottom_selector
                } else {
                    R.drawable.b_white_selector
                })
                vItem.text = poiItem.title
                vSubtext.text = poiItem.snippet
            }
        }

        interface Callback {
            fun onPoiItemClick(view: View, poiItem: PoiItem, position: Int)
        }
    }
}

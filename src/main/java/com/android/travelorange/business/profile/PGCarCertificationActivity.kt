/*
 * Shows the current user's vehicle certification as read-only text fields and four photo grids,
 * all read from currUser().vehicleInfo. The grids are built empty first and then filled from the
 * stored photo strings. Three buttons open DriverGuideCarCertificationActivity at step 1, 2 or 3,
 * passing the vehicle info serialized as JSON. Every read uses !!, so the screen throws if the
 * current user or its vehicleInfo is null.
 */
package com.android.travelorange.business.profile

import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.PictureEntityAdapter
import com.android.travelorange.view.SpaceItemDecoration
import com.android.travelorange.view.WrappableGridLayoutManager
import com.google.gson.reflect.TypeToken
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter

class PGCarCertificationActivity : BaseActivity() {

    /**
     * Each adapter is assigned inside its RecyclerView setup block in onCreate. All later set()
     * calls depend on that assignment having run first, and reading an adapter before then throws.
     */
    private lateinit var carPhotoAdapter: PictureEntityAdapter
    private lateinit var drivingPhotoAdapter: PictureEntityAdapter
    private lateinit var forceSafePhotoAdapter: PictureEntityAdapter
    private lateinit var businessSafePhotoAdapter: PictureEntityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pgcar_certification_layout)

        findViewById<TextView>(R.id.tvCarModel).text = currUser().vehicleInfo!!.carModel

        val currentUser = App.get().currentUser
        val carType = currentUser!!.vehicleInfo!!.carType
        findViewById<TextView>(R.id.tvCarType).apply {
            // There is no else branch, so a carType outside 1 to 4 leaves whatever text the layout
            // already holds.
            when(carType) {
                1 -> text = "经济型"
                2 -> text = "舒适型"
                3 -> text = "商务型"
                4 -> text = "豪华型"
            }
        }

        findViewById<TextView>(R.id.tvCarColor).text = currUser().vehicleInfo!!.colour

        // carTypeInfo must also be non-null; the seat count gets the 座 suffix, so 5 shows as "5座".
        findViewById<TextView>(R.id.tvCarSeat).text = "${currUser().vehicleInfo!!.carTypeInfo!!.seat}座"

        findViewById<TextView>(R.id.tvCarNumber).text = currUser().vehicleInfo!!.drivingCarNum

        // The three expiry dates are stored values that secondsDayTimeInfo formats with the
        // "yyyy-MM-dd" pattern.
        findViewById<TextView>(R.id.tvDrivingEndTime).text = secondsDayTimeInfo(currUser().vehicleInfo!!.drivingEndTime, "yyyy-MM-dd")
        findViewById<TextView>(R.id.tvForceSafeEndTime).text = secondsDayTimeInfo(currUser().vehicleInfo!!.forceSafeEndTime, "yyyy-MM-dd")
        findViewById<TextView>(R.id.tvBusinessSafeEndTime).text = secondsDayTimeInfo(currUser().vehicleInfo!!.businessSafeEndTime, "yyyy-MM-dd")

        findViewById<RecyclerView>(R.id.rvPics).apply {
            // All four grids share this setup: four columns, 3f item spacing, and the real adapter
            // wrapped in AlphaInAnimationAdapter.
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            carPhotoAdapter = PictureEntityAdapter(iwHelper())
            // The RecyclerView gets the wrapper, but items are always pushed through
            // carPhotoAdapter, and the wrapper displays what that adapter holds.
            adapter = AlphaInAnimationAdapter(carPhotoAdapter)
            // Starting empty means the grid shows nothing if the parsing below fails.
            carPhotoAdapter.set(arrayListOf())
        }

        findViewById<RecyclerView>(R.id.rvDrivingPhoto).apply {
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            drivingPhotoAdapter = PictureEntityAdapter(iwHelper())
            adapter = AlphaInAnimationAdapter(drivingPhotoAdapter)
            drivingPhotoAdapter.set(arrayListOf())
        }

        findViewById<RecyclerView>(R.id.rvForceSafePhoto).apply {
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            forceSafePhotoAdapter = PictureEntityAdapter(iwHelper())
            adapter = AlphaInAnimationAdapter(forceSafePhotoAdapter)
            forceSafePhotoAdapter.set(arrayListOf())
        }

        findViewById<RecyclerView>(R.id.rvBusinessSafePhoto).apply {
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            businessSafePhotoAdapter = PictureEntityAdapter(iwHelper())
            adapter = AlphaInAnimationAdapter(businessSafePhotoAdapter)
            businessSafePhotoAdapter.set(arrayListOf())
        }

        // Only carPhoto holds several pictures. A stored array of two URLs becomes two
        // PictureEntity tiles.
        if (currUser().vehicleInfo!!.carPhoto.isNullOrEmpty()) {
            carPhotoAdapter.set(arrayListOf())
        } else {
            try {
                val list = ArrayList<PictureEntity>()
                // car photos are stored as a JSON array of URLs
                val urls: List<String> = fromJson(currUser().vehicleInfo!!.carPhoto!!, object : TypeToken<List<String>>() {}.type)
                urls.forEach {
                    val pictureEntity = PictureEntity()
                    pictureEntity.uri = Uri.parse(it)
                    list.add(pictureEntity)
                }
                carPhotoAdapter.set(list)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The driving, compulsory-insurance and business-insurance photos are each a single URL
        // string, so each grid shows at most one tile. In the empty case the adapter is set to an
        // empty list twice, which has the same result as once.
        val drivingPhotoList = ArrayList<PictureEntity>()
        if (currUser().vehicleInfo!!.drivingPhoto.isNullOrEmpty()) {
            drivingPhotoAdapter.set(arrayListOf())
        } else {
            val pictureInfo = PictureEntity()
            pictureInfo.uri = Uri.parse(currUser().vehicleInfo!!.drivingPhoto)
            drivingPhotoList.add(pictureInfo)
        }
        drivingPhotoAdapter.set(drivingPhotoList)

        val forceSafeList = ArrayList<PictureEntity>()
        if (currUser().vehicleInfo!!.forceSafePhoto.isNullOrEmpty()) {
            forceSafePhotoAdapter.set(arrayListOf())
        } else {
            val pictureInfo = PictureEntity()
            pictureInfo.uri = Uri.parse(currUser().vehicleInfo!!.forceSafePhoto)
            forceSafeList.add(pictureInfo)
        }
        forceSafePhotoAdapter.set(forceSafeList)

        val businessSafeList = ArrayList<PictureEntity>()
        if (currUser().vehicleInfo!!.businessSafePhoto.isNullOrEmpty()) {
            businessSafePhotoAdapter.set(arrayListOf())
        } else {
            val pictureInfo = PictureEntity()
            pictureInfo.uri = Uri.parse(currUser().vehicleInfo!!.businessSafePhoto)
            businessSafeList.add(pictureInfo)
        }
        businessSafePhotoAdapter.set(businessSafeList)

        // Each listener reads vehicleInfo when the click happens, not when the screen opens, so
        // the serialized JSON reflects the data at that moment. The "step" extra is the only
        // difference between the three buttons.
        findViewById<LinearLayout>(R.id.tvAlterDCertification).setOnClickListener {
            val vci = currUser().vehicleInfo!!
            startActivity(DriverGuideCarCertificationActivity::class.java, mapOf("vci" to toJson(vci), "step" to 1))
        }

        findViewById<LinearLayout>(R.id.tvAlterStep2).setOnClickListener {
            val vci = currUser().vehicleInfo!!
            startActivity(DriverGuideCarCertificationActivity::class.java, mapOf("vci" to toJson(vci), "step" to 2))
        }

        findViewById<LinearLayout>(R.id.tvAlterStep3).setOnClickListener {
            val vci = currUser().vehicleInfo!!
            startActivity(DriverGuideCarCertificationActivity::class.java, mapOf("vci" to toJson(vci), "step" to 3))
        }
    }
}

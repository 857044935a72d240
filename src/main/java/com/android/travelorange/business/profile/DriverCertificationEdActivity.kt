/*
 * Shows the current user's driver certification read-only, taking every value from
 * currUser(this).driveInfo, which must be non-null or the !! reads throw. The status code, dates,
 * vehicle type, licence number and certificate photos fill the layout in onCreate. The photos are
 * a JSON list of URI strings and are shown in a four-column grid. Tapping the alter row passes
 * driveInfo as JSON to DriverCertificationActivity with status "4", then closes this screen.
 */
package com.android.travelorange.business.profile

import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.resp.DriveInfo
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.view.ExpandedRecyclerView
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.PictureEntityAdapter
import com.android.travelorange.view.SpaceItemDecoration
import com.android.travelorange.view.WrappableGridLayoutManager
import com.google.gson.reflect.TypeToken
import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter

class DriverCertificationEdActivity : BaseActivity() {

    private lateinit var drivInfo: DriveInfo
    private lateinit var certificatePicturesAdapter: PictureEntityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_certification_ed_layout)
        // Only codes 1 to 4 set a label: not certified, under review, failed, succeeded. Any other
        // value leaves the layout's default text.
        when(currUser(this).driveStatus){
            1 ->  findViewById<TextView>(R.id.tvDriveCertificationStatus).text = "未认证"
            2 ->  findViewById<TextView>(R.id.tvDriveCertificationStatus).text = "审核中"
            3 ->  findViewById<TextView>(R.id.tvDriveCertificationStatus).text = "认证失败"
            4 ->  findViewById<TextView>(R.id.tvDriveCertificationStatus).text = "认证成功"
        }
        // The stored times are in seconds and are shown as dates only, with no time of day.
        findViewById<TextView>(R.id.tvCertificationTime).text = secondsDayTimeInfo(currUser(this).driveInfo!!.createTime,"yyyy-MM-dd")
        findViewById<TextView>(R.id.tvDriveStartTime).text = secondsDayTimeInfo(currUser(this).driveInfo!!.driveStartTime,"yyyy-MM-dd")
        findViewById<TextView>(R.id.tvDriveVehicleType).text = currUser(this).driveInfo!!.driveVehicleType
        findViewById<TextView>(R.id.tvDriverEndTime).text = secondsDayTimeInfo(currUser(this).driveInfo!!.driveEndTime,"yyyy-MM-dd")
        findViewById<TextView>(R.id.tvDrivingNumber).text = currUser(this).driveInfo!!.driveNum
        findViewById<ExpandedRecyclerView>(R.id.layDriverCertificatePictures).apply {
            layoutManager = WrappableGridLayoutManager(context, 4)
            addItemDecoration(SpaceItemDecoration(context).setSpace(3f))
            // The adapter is created and set to an empty list before the photos are parsed, so the
            // grid exists even when there are no photos.
            certificatePicturesAdapter = PictureEntityAdapter(iwHelper())

            adapter = AlphaInAnimationAdapter(certificatePicturesAdapter)
            //adapter渲染,数据刷新
            certificatePicturesAdapter.set(ArrayList())
        }
        //获取照片数据
        val pics = mutableListOf<PictureEntity>()
        // A null or empty drivePhoto skips parsing and leaves the grid empty. For example,
        // ["a","b"] yields two entities, each holding a parsed Uri.
        if (!currUser(this).driveInfo!!.drivePhoto.isNullOrEmpty()){
            for (pic in fromJson(this,currUser(this).driveInfo!!.drivePhoto!!, object : TypeToken<List<String>>(){}.type) as Iterable<String>){
                val it = PictureEntity()
                it.uri = Uri.parse(pic)
                pics.add(it)
            }
        }
        certificatePicturesAdapter.set(pics)
        //修改司机资质
        findViewById<LinearLayout>(R.id.tvAlterDCertification).setOnClickListener {
            // drivInfo is only assigned here, on click, so it stays uninitialised until the row is
            // tapped.
            drivInfo = currUser(this).driveInfo!!
            startActivity(this,DriverCertificationActivity::class.java,mapOf("status" to "4", "drivInfo" to toJson(this,drivInfo)))
            // Finishing this activity removes it from the back stack, so the edit screen does not
            // return here.
            finish()
        }
    }
}

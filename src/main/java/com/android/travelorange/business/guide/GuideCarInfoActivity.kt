/*
 * Fills a read-only car page from the CertificateInfo passed as JSON. When fromJson gives null, an
 * empty CertificateInfo is used instead, so every field shows blank rather than failing.
 */
package com.android.travelorange.business.guide

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.resp.CertificateInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.fromJson
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.utils.GlideOptions

/**
 * A guide's car (the extra certificateInfo, JSON of CertificateInfo): type, plate, photo and the
 * dates its licence and insurances run to.
 */
class GuideCarInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_car_info_activity)

        val ci = fromJson(intent.getStringExtra("certificateInfo"), CertificateInfo::class.java) ?: CertificateInfo()
        findViewById<TextView>(R.id.vCarType).text = ci.carTypeInfo?.name ?: ""
        findViewById<TextView>(R.id.vCarNumber).text = ci.drivingCarNum ?: ""
        findViewById<TextView>(R.id.vDrivingEndTime).text = date(ci.drivingEndTime)
        findViewById<TextView>(R.id.vForceSafeEndTime).text = date(ci.forceSafeEndTime)
        findViewById<TextView>(R.id.vBusinessSafeEndTime).text = date(ci.businessSafeEndTime)
        ci.carPhoto.asImageInto(findViewById<ImageView>(R.id.vCarPhoto), GlideOptions.CenterCrop)
    }

    /**
     * Both null and 0 mean no date and give an empty string; any other value is read as seconds
     * and shown as yyyy-MM-dd.
     */
    private fun date(seconds: Long?) = if (seconds == null || seconds == 0L) "" else seconds.secondsDayTimeInfo("yyyy-MM-dd")
}

/*
 * Loads the certificate car types once, in onCreate, and lists their names. Tapping a row returns
 * that type's id as the string extra carType and closes the screen. Leaving without a tap sets no
 * result here. A failed request leaves the list empty, and ReqUi shows a toast.
 */
package com.android.travelorange.business.profile.driver

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CertificateCarInfo
import com.android.travelorange.setResultAndFinish

/** Picks the car type from the server's list; the result is its id under "carType". */
class DriverCarTypeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driving_type_layout)
        layTitle?.title("选择车型")
        val list = findViewById<ListView>(R.id.lvDrivingType)
        requester().queryCertificateCarType().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<CertificateCarInfo>, CertificateCarInfo>() {
                    override fun onSuccess(o: List<CertificateCarInfo>) {
                        // The rows keep the order of o, so the click position indexes o directly.
                        list.adapter = ArrayAdapter(this@DriverCarTypeActivity, android.R.layout.simple_list_item_1, o.map { it.name })
                        // The id travels as a string: a type with id 3 returns "3".
                        list.setOnItemClickListener { _, _, position, _ ->
                            setResultAndFinish(arrayOf("carType"), arrayOf(o[position].id.toString()))
                        }
                    }
                }.ui(ReqUi().toast2()))
    }
}

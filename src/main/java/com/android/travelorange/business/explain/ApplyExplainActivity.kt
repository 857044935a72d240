/*
 * Lets the user pick a city on a search screen, type a sight name and a reason, and submit them as
 * an application for an explain product. Tapping the city row opens SearchCityActivity for a
 * result, and onActivityResult stores the returned city name and id in the two fields. The submit
 * button checks the city, then the sight name, then the reason, and shows a toast for the first
 * one that is missing. Only when all three are present does it call submitApply. On success,
 * submitApply shows a dialog whose button dismisses it and finishes the activity.
 */
package com.android.travelorange.business.explain

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.business.search.SearchCityActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toast
import com.android.travelorange.view.AlertDialog2

class ApplyExplainActivity : BaseActivity() {

    /**
     * Sent as a string in the apply request; it starts at 0 and changes only when a city result
     * tagged with action "location" comes back.
     */
    var uploadCityId: Int? = 0
    /**
     * Stays null until a city is chosen; the submit check treats null or empty as no city, and
     * that guard is what makes the non-null assertion in submitApply hold.
     */
    var locationCity: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_explain)
        findViewById<LinearLayout>(R.id.con_city).setOnClickListener {
            // The "action" extra set to "location" is read back in onActivityResult, and a result
            // without that value changes nothing.
            startActivityForResult(this, SearchCityActivity::class.java, RequestCode.AREA, arrayOf("action"), arrayOf("location"))
        }
        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            val sightName = findViewById<EditText>(R.id.sight).text.toString()
            val reason = findViewById<EditText>(R.id.reason).text.toString()
            if (locationCity.isNullOrEmpty()) {
                toast("请选择城市")
            } else if (sightName.isEmpty()) {
                toast("请输入景点名称")
            } else if (reason.isEmpty()) {
                toast("请输入申请原因")
            } else {
                submitApply(sightName, reason)
            }
        }
    }

    private fun submitApply(sightName: String, reason: String) {
        // Arguments go to applyProduct in the order city id, reason, sight name, city name; ReqUi
        // shows a loading dialog while the request runs.
        attach(requestSchedulers(requester(this).applyProduct(uploadCityId.toString(), reason, sightName, locationCity!!)), this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        logd(this, "apply success")
                        AlertDialog2.Builder(this@ApplyExplainActivity)
                                .setTitle("讲解产品申请中")
                                .setMessage("你的讲解产品申请正在审核，请保持手机畅通以便工作人员和你联系！如有疑问请拨打客服电话：021-55500000")
                                .setPositiveButton("知道了") { dialog: DialogInterface, i: Int ->
                                    dialog.dismiss()
                                    // The activity closes only after the user acknowledges the
                                    // success dialog, not as soon as the request succeeds.
                                    this@ApplyExplainActivity.finish()
                                }.create().show()
                    }
                }.ui(ReqUi().loadingDialog(this, "正在提交讲解产品申请")))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.AREA && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("result")?.let {
                if (!it.isNullOrEmpty()) {
                    // The "result" extra is JSON for one
                    // SearchCityAndScenicSpotResultAdapter.Item, which carries both the city name
                    // and its id.
                    val item = fromJson(this, it, SearchCityAndScenicSpotResultAdapter.Item::class.java)
                    val cityName = item.content!!.name
                    val cityId = item.cityId
                    // An empty name returns early, so the previously chosen city, label and id
                    // stay as they were.
                    if (cityName.isNullOrEmpty()) {
                        return
                    }
                    if ("location" == data?.getStringExtra("action")) {
                        locationCity = cityName
                        findViewById<TextView>(R.id.apply_city).text = cityName
                        uploadCityId = cityId.toInt()
                    }
                }
            }
        }
    }

}

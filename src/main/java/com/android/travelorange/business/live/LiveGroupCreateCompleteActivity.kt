/*
 * Shows the screen that follows a live group's creation. It parses a LiveGroupInfo from the JSON
 * in the "liveGroupInfo" intent extra, then fills in the group title and up to four
 * single-character invitation-code cells, and sets two styled tip texts. Two buttons open
 * LiveGroupActivity with the group id and then close this screen. The click handlers read the
 * liveGroupInfo that onCreate stored.
 */
package com.android.travelorange.business.live

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.fromJson
import com.android.travelorange.startActivity
import com.binaryfork.spanny.Spanny

class LiveGroupCreateCompleteActivity : BaseActivity() {


    /**
     * Set in onCreate before any listener is attached, so the click handlers can read it.
     */
    lateinit var liveGroupInfo: LiveGroupInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_group_create_complete_activity)

        liveGroupInfo = fromJson(intent.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java)
        liveGroupInfo.let {
            // When the code is null or empty, the title and all four code cells keep their layout
            // text.
            if (!it.identificationCode.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvLiveGroupName).text = it.groupName + "创建成功"
                // Each cell shows one character, and the length checks keep substring in range.
                // For example, "AB" fills vCode1 and vCode2 and leaves vCode3 and vCode4
                // untouched. Characters past the fourth are never shown.
                findViewById<TextView>(R.id.vCode1).text = it.identificationCode!!.substring(0, 1)
                if (it.identificationCode!!.length > 1) {
                    findViewById<TextView>(R.id.vCode2).text = it.identificationCode!!.substring(1, 2)
                }
                if (it.identificationCode!!.length > 2) {
                    findViewById<TextView>(R.id.vCode3).text = it.identificationCode!!.substring(2, 3)
                }
                if (it.identificationCode!!.length > 3) {
                    findViewById<TextView>(R.id.vCode4).text = it.identificationCode!!.substring(3, 4)
                }
            }
        }

        findViewById<TextView>(R.id.vTip).text = Spanny()
            .append(
                "您可在出团前一天提醒游客提前下载“伴个桔子游客端”APP，备好耳机设备，并在开播前告知游客该邀请码免费加入\n\n"
            )
            .append("如需继续免费邀请其他成员，请至“团主页-邀请听众-邀请码”中邀请\n\n")

        findViewById<TextView>(R.id.vTip1).text = Spanny()
            .append("你可在接待旅团的集合地或大巴等交通工具上告知旅团团员关注")
            .append("桔子随身听", ForegroundColorSpan(0xFFFFA100.toInt()))
            .append("小程序，并告知该邀请码免费加入。")

        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            startActivity(
                LiveGroupActivity::class.java,
                mapOf("liveGroupId" to liveGroupInfo.groupId)
            )
            finish()
        }

        findViewById<TextView>(R.id.vTripEdit).setOnClickListener {
            // liveMode!! throws if liveMode is null. Mode 1 sends option "tripEdit1" and mode 0
            // sends "tripEdit". Any other value opens nothing, yet the screen still finishes.
            liveGroupInfo.liveMode!!.let { liveMode ->
                if(liveMode==1){
                    startActivity(
                        LiveGroupActivity::class.java,
                        mapOf("option" to "tripEdit1","liveGroupId" to liveGroupInfo.groupId)
                    )
                }else if(liveMode==0){
                    startActivity(
                        LiveGroupActivity::class.java,
                        mapOf("option" to "tripEdit","liveGroupId" to liveGroupInfo.groupId)
                    )
                }
            }
            finish()
        }
    }

}

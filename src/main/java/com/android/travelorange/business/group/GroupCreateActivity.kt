/*
 * Creates a group from a name, two places and two days. start and end both begin as the current
 * time. Each date button opens a picker that writes into its own Calendar and then redraws both
 * day texts. The title menu checks the name and the order of the days, then sends createGroup with
 * the times in seconds. On success it toasts and closes.
 */
package com.android.travelorange.business.group

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GroupInfo
import com.android.travelorange.calendar
import com.android.travelorange.info
import com.android.travelorange.sneakerError
import com.android.travelorange.timeInSeconds
import com.android.travelorange.toast2
import com.android.travelorange.view.picker.DatePickerDialog
import kotlinx.android.synthetic.main.group_create_activity.*
import java.util.Calendar

/**
 * Creates a tour group: name, places, start and end day. A template (GroupTemplateListActivity)
 * fills the extra "groupName".
 */
class GroupCreateActivity : BaseActivity() {

    /**
     * Both are changed in place by pick and read by create, so they always hold what the two day
     * texts show.
     */
    private val start: Calendar = calendar()
    private val end: Calendar = calendar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_create_activity)
        vGroupName.setText(intent.getStringExtra("groupName") ?: "")
        showDays()
        // The Calendar itself is passed, not a copy, so the picker's listener updates start or end
        // directly.
        vStartTime.setOnClickListener { pick(start) }
        vEndTime.setOnClickListener { pick(end) }
        layTitle?.vMenu?.setOnClickListener { create() }
    }

    private fun pick(day: Calendar) {
        DatePickerDialog.Builder(this)
            .setDefaultValue(day)
            .setOnTimeSelectedListener(DatePickerDialog.OnDateSelectedListener { c ->
                day.timeInMillis = c.timeInMillis
                showDays()
            })
            .create().show()
    }

    /**
     * Both texts are redrawn each time, since one call serves both pickers.
     */
    private fun showDays() {
        vStartTime.text = start.info("yyyy-MM-dd")
        vEndTime.text = end.info("yyyy-MM-dd")
    }

    private fun create() {
        val name = vGroupName.text.toString().trim()
        when {
            name.isEmpty() -> sneakerError("请输入团名")
            // Checks run in order. before compares full times, so equal times pass and only an end
            // earlier than the start is refused.
            end.before(start) -> sneakerError("结束日期不能早于开始日期")
            else -> requester().createGroup("", name, start.timeInSeconds(), end.timeInSeconds(), start.timeInSeconds(),
                vStartLocation.text.toString(), vEndLocation.text.toString(), "", "", "", "", 1, null)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<GroupInfo, GroupInfo>() {
                    override fun onSuccess(o: GroupInfo) {
                        toast2("创建成功")
                        // The screen closes only on success. On failure the loading dialog from
                        // ReqUi ends and the input stays.
                        finish()
                    }
                }.ui(ReqUi().loadingDialog(this, "创建中")))
        }
    }
}

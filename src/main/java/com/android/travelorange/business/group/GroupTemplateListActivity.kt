/*
 * Loads the guide's group templates once, with no paging, and lists them by name. Tapping one
 * opens GroupCreateActivity with that template's name as "groupName". The empty view shows when no
 * templates are returned.
 */
package com.android.travelorange.business.group

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.TemplateGroupInfo
import com.android.travelorange.startActivity
import com.android.travelorange.view.recyclerview.adapter.TextRowAdapter
import kotlinx.android.synthetic.main.demand_list_activity.*

/** 模板创建: the guide's group templates; one opens GroupCreateActivity filled from it. */
class GroupTemplateListActivity : BaseActivity() {

    // Only the template's name goes to GroupCreateActivity. The other fields of the template are
    // not passed.
    private val adapter = TextRowAdapter<TemplateGroupInfo>({ it.name }) { t ->
        startActivity(GroupCreateActivity::class.java, mapOf("groupName" to t.name), true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demand_list_activity)
        layTitle?.title("选择模板")
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        // A single request for up to ten times FETCH_SIZE from offset 0. No scroll listener is
        // set, so templates beyond that count are never shown.
        requester().queryGroupTemplateList(0, Const.FETCH_SIZE * 10)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<TemplateGroupInfo, TemplateGroupInfo>() {
                override fun onSuccess(o: TemplateGroupInfo) {
                    // set replaces the rows, so this one reply decides the whole list.
                    adapter.set(o.templateList)
                    vEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }.ui(ReqUi().toast2()))
    }
}

package com.android.travelorange.business.profile

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R

/**
 * The plain record screens of the profile tab: a title, a summary line and the rows that one
 * request answers ("暂无记录" when there are none).
 */
abstract class ProfileListActivity : BaseActivity() {

    abstract val screenTitle: String

    /** Sends the request; its answer goes to show. */
    abstract fun request()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_list_activity)
        layTitle?.title(screenTitle)
        request()
    }

    protected fun show(summary: String?, rows: List<String>) {
        findViewById<TextView>(R.id.vSummary).apply {
            text = summary
            visibility = if (summary == null) View.GONE else View.VISIBLE
        }
        findViewById<ListView>(R.id.vList).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        findViewById<View>(R.id.vEmpty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}

/*
 * Reuses the viewer's adapter from CustomPageViewActivity over the current user's saved entries,
 * which are read once in onCreate. The empty view depends on whether there are any entries, and
 * the menu opens the editor.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.currUser
import com.android.travelorange.startActivity

/** The user's custom page as saved ("未设置" when empty); the menu edits it. */
class CustomPageInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_page_info_activity)
        // A null page becomes an empty list, so neither the adapter nor the empty check needs a
        // null case.
        val page = currUser().guidePersonalise.orEmpty()
        findViewById<RecyclerView>(R.id.vRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CustomPageViewActivity.CustomPageInfoAdapter(page)
        }
        findViewById<View>(R.id.vEmpty).visibility = if (page.isEmpty()) View.VISIBLE else View.GONE
        layTitle?.vMenu?.setOnClickListener { startActivity(CustomPageSetActivity::class.java) }
    }
}

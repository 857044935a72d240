/*
 * Shows the arena list as a paged list. A QuestionPager asks queryArenaList for pages from the
 * given start index and draws them with QuestionArenaAdapter. The first page is requested as soon
 * as the screen is created.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ArenaInfo

/** The arenas still open, paged. */
class QuestionArenaListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_list_activity)
        layTitle?.title("擂台")
        QuestionPager(this, findViewById(R.id.layList), QuestionArenaAdapter(),
            { requester().queryArenaList(it, Const.FETCH_SIZE, 0, 0) }, { (it as ArenaInfo.Wrapper).arenaList }).request(0)
    }
}

/*
 * A paged list of question activities of type activeType. QuestionPager fetches pages with
 * queryQuestionActiveList and unwraps activityList from the response wrapper. QuestionTextAdapter
 * shows each activity's name and description, and a tap opens the theme detail with the activity
 * id. Subclasses change only activeType.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.startActivity

/** The theme activities (type 2), paged: name and description; a tap opens the activity's detail. */
open class QuestionActiveThemeListActivity : BaseActivity() {
    open val activeType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_list_activity)
        // Type 2 gets 主题活动; any other value gets 每日活动.
        layTitle?.title(if (activeType == 2) "主题活动" else "每日活动")
        // A null name or description shows as empty. The id is passed as a string under
        // questionActivityId, and request(0) loads the first page.
        QuestionPager(this, findViewById(R.id.layList), QuestionTextAdapter<QuestionActiveInfo>({ (it.name ?: "") to (it.desc ?: "") }) {
            startActivity(QuestionActiveThemeActivity::class.java, mapOf("questionActivityId" to it.id.toString()))
        }, { requester().queryQuestionActiveList(it, Const.FETCH_SIZE, activeType) }, { (it as QuestionActiveInfo.Wrapper).activityList }).request(0)
    }
}

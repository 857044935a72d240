/*
 * A paged ranking for one activity parsed from the intent. QuestionPager asks for the ranks within
 * today's span of seconds. Each row shows the guide's display name and the score with zeroTrim
 * applied.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ArenaRankInfo
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.fromJson
import com.android.travelorange.secondsDaySecondsStartTimeStamp
import com.android.travelorange.zeroTrim

/** Today's whole ranking of one activity (extra questionActiveInfo, JSON), paged: guide and score. */
class QuestionActiveThemeRankListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_list_activity)
        // fromJson is called on the extra directly, so the extra must be present.
        val qai = fromJson(intent.getStringExtra("questionActiveInfo"), QuestionActiveInfo::class.java)
        layTitle?.title("${qai.name ?: ""}今日排行")
        // Milliseconds become seconds, then the start of that day. dayBegin + 86399 is the last
        // second of the same day, so for a start S the range is S to S + 86399. It is computed
        // once in onCreate, so a screen left open past midnight keeps the earlier day.
        val dayBegin = (System.currentTimeMillis() / 1000).secondsDaySecondsStartTimeStamp()
        // Only the text lambda is given to the adapter here; unlike the theme list, no tap action
        // is passed. A missing user shows an empty name.
        QuestionPager(this, findViewById(R.id.layList), QuestionTextAdapter<ArenaRankInfo>({ (it.userObj?.displayName() ?: "") to "${zeroTrim(it.score.toString())}分" }),
            { requester().queryActiveQuestionsRankList(it, Const.FETCH_SIZE, qai.id, dayBegin, dayBegin + 86399) },
            { (it as ArenaRankInfo.Wrapper).arenaInfo }).request(0)
    }
}

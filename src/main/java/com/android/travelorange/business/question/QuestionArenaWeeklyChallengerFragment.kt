/*
 * Lists this week's challengers, paged. The week's window is computed once, when the activity is
 * created, using the champion fragment's weekStart(). Every page request, reloads included,
 * queries that same window. Each row shows the user's display name (or "" if there is no user) and
 * the number of challenges won.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.BaseFragment
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ArenaWeeklyChallengerInfo
import com.android.travelorange.business.question.QuestionArenaWeeklyChampionFragment.Companion.WEEK_SECONDS
import com.android.travelorange.business.question.QuestionArenaWeeklyChampionFragment.Companion.weekStart

/** The week's challenger board (tab 挑战榜单): guides and the challenges they won this week, paged. */
class QuestionArenaWeeklyChallengerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.refresh_list_layout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Computed once, so a screen left open across Monday midnight keeps asking for the
        // previous week.
        val start = weekStart()
        // The end is the window's last second, inclusive: for a start of 0 the range is 0..604799.
        QuestionPager(this, requireView(), QuestionTextAdapter<ArenaWeeklyChallengerInfo>({ (it.userObj?.displayName() ?: "") to "挑战成功${it.challengeNum}次" }),
            { requester().queryArenaChallengerList(it, Const.FETCH_SIZE, start, start + WEEK_SECONDS - 1) },
            { (it as ArenaWeeklyChallengerInfo.Wrapper).challengerList }).request(0)
    }
}

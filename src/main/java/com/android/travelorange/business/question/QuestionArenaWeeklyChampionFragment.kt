/*
 * Lists this week's arena holders, paged, each with the number of arenas they held. The companion
 * object owns the week arithmetic, WEEK_SECONDS and weekStart(), which the challenger fragment
 * also imports. Both boards therefore ask for the same window.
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
import com.android.travelorange.api.resp.ArenaWeeklyChampionInfo
import com.android.travelorange.todaySecondsTimeStamp
import java.util.Calendar

/** The week's arena-holder board (tab 擂台榜单): guides and the arenas they held this week, paged. */
class QuestionArenaWeeklyChampionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.refresh_list_layout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val start = weekStart()
        QuestionPager(this, requireView(), QuestionTextAdapter<ArenaWeeklyChampionInfo>({ (it.userObj?.displayName() ?: "") to "守擂${it.arenaNum}次" }),
            { requester().queryArenaChampionList(it, Const.FETCH_SIZE, start, start + WEEK_SECONDS - 1) },
            { (it as ArenaWeeklyChampionInfo.Wrapper).championList }).request(0)
    }

    companion object {
        /**
         * 7 × 86400 = 604800 seconds. The L suffix keeps arithmetic with timestamps in Long.
         */
        const val WEEK_SECONDS = 7 * 86400L

        /** This week's Monday 00:00, in seconds. */
        fun weekStart(): Long {
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 maps Monday (2) to
            // 0, Wednesday (4) to 2 and Sunday (1) to 6.
            val daysSinceMonday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
            // Subtracts whole days from todaySecondsTimeStamp(); on a Wednesday that is 2 × 86400
            // = 172800 seconds.
            return todaySecondsTimeStamp() - daysSinceMonday * 86400L
        }
    }
}

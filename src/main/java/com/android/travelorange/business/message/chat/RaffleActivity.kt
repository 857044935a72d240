/*
 * Loads every raffle draw of one group in a single request and rebuilds a list of inflated rows
 * from the reply. onCreate makes the first request once the layout is set. A push event on the bus
 * repeats the same request. Each success clears the rows before adding new ones, so a reload
 * replaces the list and does not append to it. The empty view is switched from the same reply.
 */
package com.android.travelorange.business.message.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.RaffleResultInfo
import com.android.travelorange.secondsDayTimeInfo
import kotlinx.android.synthetic.main.raffle_activity.*

/** The raffle draws of a group (extra groupId): who won which prize; asked again when a draw is pushed. */
class RaffleActivity : BaseActivity() {

    // Read once, on first use. A missing extra becomes an empty id, and that empty id is still
    // sent as the group.
    private val groupId by lazy { intent.getStringExtra("groupId") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("抽奖结果")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.raffle_activity)
        requestQueryRaffleResultList()
    }

    override fun handleBusEventImpl(event: BusEvent) {
        if (event.act == Bus.PUSH_NOTIFY_RAFFLE_RESULT) requestQueryRaffleResultList()
    }

    private fun requestQueryRaffleResultList() {
        // Page 0 with Int.MAX_VALUE as the size asks for all draws in one reply, so there is no
        // paging here.
        requester().queryRaffleResultList(0, Int.MAX_VALUE, groupId).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<RaffleResultInfo, RaffleResultInfo>() {
                    override fun onSuccess(o: RaffleResultInfo) {
                        // A null list counts as no draws and ends with the empty view shown.
                        val list = o.luckDrawLogList ?: emptyList()
                        // Cleared first, so a reload after a push does not leave the old rows next
                        // to the new ones.
                        layResults.removeAllViews()
                        list.forEach {
                            // Passing false takes the parent's layout params but leaves the adding
                            // to the addView call below.
                            val row = layoutInflater.inflate(R.layout.raffle_result_content, layResults, false)
                            row.findViewById<TextView>(R.id.vActivityName).text = it.activityName
                            row.findViewById<TextView>(R.id.vInfo).text = "${it.nickName} 抽中 ${it.prize}"
                            row.findViewById<TextView>(R.id.vTime).text = it.createTime.secondsDayTimeInfo()
                            layResults.addView(row)
                        }
                        layEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    }
                }.ui(ReqUi().toast2()))
    }
}

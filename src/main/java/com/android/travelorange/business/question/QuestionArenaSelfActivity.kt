/*
 * Shows the signed-in user's arena card in two passes. It first draws the locally saved
 * SelfKnowledgeInfo, if any. It then requests fresh info from the server, saves the answer and
 * draws it again. All drawing goes through show(). A QUESTION_SELF_INFO_REFRESH bus event redraws
 * from the saved copy, so it relies on that copy having been updated first.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.SelfKnowledgeInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.startActivity
import com.android.travelorange.utils.GlideOptions

/**
 * The guide's own arena page: their card (avatar, name, 桔瓣, arena level), fresh from the server,
 * and the ways to their arena history and to building an arena.
 */
class QuestionArenaSelfActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_arena_self_activity)
        findViewById<View>(R.id.vHistory).setOnClickListener { startActivity(QuestionArenaSelfHistoryActivity::class.java) }
        findViewById<View>(R.id.vCreate).setOnClickListener { startActivity(QuestionCreateActivity::class.java) }
        // The saved copy fills the card while the request runs. load() returning null leaves the
        // card unfilled until the answer arrives.
        SelfKnowledgeInfo.load()?.let { show(it) }
        // currentUser!! throws if no user is signed in when this screen opens.
        requester().querySelfKnowledgeInfo(App.get().currentUser!!.userId).requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<SelfKnowledgeInfo, SelfKnowledgeInfo>() {
                override fun onSuccess(o: SelfKnowledgeInfo) {
                    // The answer is saved before it is drawn, so later refresh events that read
                    // load() see these values.
                    o.saveOrUpdate()
                    show(o)
                }
            })
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.QUESTION_SELF_INFO_REFRESH) SelfKnowledgeInfo.load()?.let { show(it) }
    }

    private fun show(info: SelfKnowledgeInfo) {
        info.icon.asImageInto(findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
        findViewById<TextView>(R.id.vDisplayName).text = info.displayName()
        // A negative balance shows as 0; for example -5 gives "桔瓣 0".
        findViewById<TextView>(R.id.vMoney).text = "桔瓣 ${maxOf(info.orangeMoney, 0)}"
        // lvArena turns the score into an index into lvArenaDisplay2, so that index has to stay
        // inside the array.
        findViewById<ImageView>(R.id.vLevel).setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[SelfKnowledgeInfo.lvArena(info.challengerScore)])
    }
}

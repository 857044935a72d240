/*
 * Shows the message tab: four unread badges filled from two server calls, and a list of RongCloud
 * conversations built from the IM client. refresh redraws all of it. It runs when the tab becomes
 * visible (onResume while not hidden, or onHiddenChanged to shown) and on login, logout, push and
 * message bus events. The two question flags are kept between refreshes so the question screen can
 * be opened with them. The three answers each write to the view on their own, in whatever order
 * they arrive.
 */
package com.android.travelorange.business.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.MsgAllInfo
import com.android.travelorange.api.resp.QuestionMsgAllInfo
import com.android.travelorange.business.message.chat.ConversationActivity
import com.android.travelorange.business.question.QuestionMsgActivity
import com.android.travelorange.isLogined
import com.android.travelorange.startActivity
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.main_message_fragment.*

/**
 * 消息: the message kinds with their unread counts, each opening its list, and the chats with
 * visitors from RongCloud. The counts are asked again whenever the tab shows or news arrives.
 */
class MainMessageFragment : BaseFragment() {
    // Set by the question-state request. It stays false until that request answers, and each
    // answer overwrites it.
    private var unreadSys = false
    private var unreadArena = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.main_message_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // While signed out, a tap does nothing; isLogined decides.
        laySys.setOnClickListener { if (isLogined()) startActivity(MsgSysListActivity::class.java) }
        layBalance.setOnClickListener { if (isLogined()) startActivity(MsgBalanceChangeListActivity::class.java) }
        layEvaluate.setOnClickListener { if (isLogined()) startActivity(MsgEvaluateListActivity1::class.java) }
        layQuestion.setOnClickListener {
            // The flags travel as the strings "true" or "false".
            if (isLogined()) startActivity(QuestionMsgActivity::class.java, mapOf("unreadSys" to "$unreadSys", "unreadArena" to "$unreadArena"))
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs for a hidden tab fragment, and skipping it avoids requests for a tab
        // that is not on screen.
        if (!isHidden) refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // onHiddenChanged is not called on the first show, so onResume covers that case.
        if (!hidden) refresh()
    }

    override fun handleBusEventImpl(event: BusEvent) {
        when (event.act) {
            Bus.LOGIN, Bus.LOGOUT, Bus.PUSH_NEW_MESSAGE, Bus.PUSH_REFRESH_MESSAGE_INFO, Bus.MESSAGE_RECEIVED_MESSAGE, Bus.MESSAGE_CLEAR_UNREAD,
            Bus.QUESTION_MESSAGE_REQUEST -> refresh()
        }
    }

    private fun refresh() {
        // Bus events can arrive before onViewCreated or after the view is gone, when the synthetic
        // views do not exist.
        if (view == null) return
        if (App.get().currentUser == null) {
            // signed out: nothing of the last guide stays
            listOf(vSysUnread, vBalanceUnread, vEvaluateUnread, vQuestionUnread).forEach { showUnread(it, 0) }
            layConversations.removeAllViews()
            return
        }
        requester().queryMessageAllInfo().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<MsgAllInfo, MsgAllInfo>() {
                    override fun onSuccess(o: MsgAllInfo) {
                        // A null list gives a null count, which showUnread treats as zero.
                        showUnread(vSysUnread, o.system?.count { it.isRead == 0 })
                        showUnread(vBalanceUnread, o.balance?.count { it.isRead == 0 })
                        showUnread(vEvaluateUnread, o.evaluationNew?.count { it.isRead == 0 })
                    }
                })
        requester().queryQuestionMessageListState().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<QuestionMsgAllInfo, QuestionMsgAllInfo>() {
                    override fun onSuccess(o: QuestionMsgAllInfo) {
                        // Both lists add up to one badge: 2 unread system messages and 1 unread
                        // arena message show 3.
                        val sys = o.arenaSystemMessageList?.count { it.isRead() == 0 } ?: 0
                        val arena = o.arenaMessageList?.count { it.isRead() == 0 } ?: 0
                        unreadSys = sys > 0
                        unreadArena = arena > 0
                        showUnread(vQuestionUnread, sys + arena)
                    }
                })
        // Unlike the requests above, this callback is not attached to the fragment, hence the view
        // check inside it.
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(list: List<Conversation>) {
                if (view == null) return
                // Rows are rebuilt from scratch each time, so repeated refreshes never duplicate
                // them.
                layConversations.removeAllViews()
                list.forEach { c ->
                    val row = layoutInflater.inflate(R.layout.main_message_conversation_content, layConversations, false)
                    // A conversation with no title gets a label built from its target id.
                    val title = c.conversationTitle ?: "访客${c.targetId}"
                    row.findViewById<TextView>(R.id.vTitle).text = title
                    // Only a text message shows a preview; any other kind shows blank.
                    row.findViewById<TextView>(R.id.vContent).text = (c.latestMessage as? TextMessage)?.content ?: ""
                    showUnread(row.findViewById(R.id.vUnread), c.unreadMessageCount)
                    row.setOnClickListener {
                        // Unread state is cleared before opening, so the badge is gone when the
                        // user comes back.
                        RongIMClient.getInstance().clearMessagesUnreadStatus(c.conversationType, c.targetId, null)
                        startActivity(ConversationActivity::class.java, mapOf("targetId" to c.targetId,
                                "conversationType" to c.conversationType.name, "conversationTitle" to title))
                    }
                    layConversations.addView(row)
                }
            }

            // A failed fetch leaves the previous rows in place.
            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
        })
    }

    private fun showUnread(v: TextView, count: Int?) {
        val n = count ?: 0
        // Caps the text: 150 shows "99+" and 7 shows "7". Zero or a null count hides the badge.
        v.text = if (n > 99) "99+" else "$n"
        v.visibility = if (n > 0) View.VISIBLE else View.GONE
    }
}

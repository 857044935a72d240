/*
 * Shows one RongCloud conversation and sends text into it. onCreate reads the target and
 * conversation type from the intent, loads up to 100 history messages into the adapter, and wires
 * the send button. After that, new messages arrive either as the result of a send or as
 * Bus.MESSAGE_RECEIVED_MESSAGE events. Both are appended at the end, and the list scrolls to the
 * bottom. targetId and type must be set before the history call and before any bus event is
 * matched against them.
 */
package com.android.travelorange.business.message.chat

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.toast
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.conversation_activity.*

/**
 * The chat with one person (the visitor of an order): the conversation's messages, kept by the IM
 * client, in the rows of ConversationAdapter1, and an input that sends a text. Extras: targetId,
 * conversationType, conversationTitle.
 */
class ConversationActivity : BaseActivity() {
    private var targetId = ""
    // Private chat unless the intent names another type. valueOf throws on a name that is not a
    // ConversationType.
    private var type = Conversation.ConversationType.PRIVATE
    private val adapter = ConversationAdapter1()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversation_activity)
        targetId = intent.getStringExtra("targetId") ?: ""
        intent.getStringExtra("conversationType")?.let { type = Conversation.ConversationType.valueOf(it) }
        layTitle?.title(intent.getStringExtra("conversationTitle") ?: "")
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vSend.setOnClickListener {
            val text = vInput.text.toString().trim()
            // Empty or whitespace-only input sends nothing.
            if (text.isEmpty()) return@setOnClickListener
            RongIMClient.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null,
                    object : RongIMClient.ResultCallback<Message>() {
                        override fun onSuccess(result: Message) {
                            // The input is cleared only on success, so a text that failed to send
                            // stays for another try.
                            vInput.setText("")
                            adapter.add(result)
                            vRecycler.scrollToPosition(adapter.itemCount - 1)
                        }

                        override fun onError(errorCode: RongIMClient.ErrorCode) {
                            toast("发送失败")
                        }
                    })
        }
        // Asks for up to 100 messages of this conversation. set replaces whatever the adapter
        // holds, and the list scrolls to the newest.
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 100, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(result: List<Message>) {
                adapter.set(result)
                vRecycler.scrollToPosition(adapter.itemCount - 1)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
            }
        })
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        val message = event.obj as? Message
        // Only messages of this exact conversation, matching both type and target, are added.
        if (event.act == Bus.MESSAGE_RECEIVED_MESSAGE && message != null && message.conversationType == type && message.targetId == targetId) {
            adapter.add(message)
            vRecycler.scrollToPosition(adapter.itemCount - 1)
            // Marks the conversation read, since the user is looking at it as the message arrives.
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null)
        }
    }
}

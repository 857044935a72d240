package com.android.travelorange.business.message.chat

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.convertDpToPx
import com.android.travelorange.toast
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.conversation_activity.*

/**
 * The chat with one person (the visitor of an order): the conversation's messages, kept by the IM
 * client, and an input that sends a text. Extras: targetId, conversationType, conversationTitle.
 */
class ConversationActivity : BaseActivity() {
    private var targetId = ""
    private var type = Conversation.ConversationType.PRIVATE
    private val messages = ArrayList<Message>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversation_activity)
        targetId = intent.getStringExtra("targetId") ?: ""
        intent.getStringExtra("conversationType")?.let { type = Conversation.ConversationType.valueOf(it) }
        layTitle?.title(intent.getStringExtra("conversationTitle") ?: "")
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = MessageAdapter()
        vSend.setOnClickListener {
            val text = vInput.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            RongIMClient.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null,
                    object : RongIMClient.ResultCallback<Message>() {
                        override fun onSuccess(result: Message) {
                            vInput.setText("")
                            show(listOf(result))
                        }

                        override fun onError(errorCode: RongIMClient.ErrorCode) {
                            toast("发送失败")
                        }
                    })
        }
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 100, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(result: List<Message>) = show(result)

            override fun onError(errorCode: RongIMClient.ErrorCode) {
            }
        })
    }

    /** Adds the messages at the end of the list and scrolls to the last one. */
    private fun show(list: List<Message>) {
        messages.addAll(list)
        vRecycler.adapter?.notifyDataSetChanged()
        vRecycler.scrollToPosition(messages.size - 1)
    }

    /** One text a row: the other person's on the left, this guide's on the right. */
    inner class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = TextView(parent.context)
            view.layoutParams = RecyclerView.LayoutParams(-1, -2)
            val padding = convertDpToPx(10f)
            view.setPadding(padding, padding, padding, padding)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            (holder.itemView as TextView).apply {
                text = (message.content as? TextMessage)?.content
                gravity = if (message.senderUserId == targetId) Gravity.START else Gravity.END
            }
        }
    }
}

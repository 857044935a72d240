package com.android.travelorange.business.guidance

import android.view.View
import android.widget.ImageView

import com.android.travelorange.startActivity
import com.android.travelorange.business.message.chat.ConversationActivity

import io.rong.imlib.model.Conversation

import kotlin.Pair

/**
 * Opens a private chat with the order's visitor, using the visitor's userId as the target.
 */
internal class OrderDetailActivityOnCreateInlinedApplyLambda3(private val imageView:ImageView, private val orderDetailActivity:OrderDetailActivity): View.OnClickListener {
    override fun onClick(it: View?) {
    // travelOrderInfo must be set before a click. Without a visitor the click does nothing.
    if (orderDetailActivity.travelOrderInfo!!.visitorObj != null) {
        // Prefer the visitor's real name as the chat title, otherwise fall back to the nickname
        if (!orderDetailActivity.travelOrderInfo!!.visitorObj!!.realName.isNullOrEmpty()) {
            imageView.startActivity(ConversationActivity::class.java, mapOf(Pair("targetId",""+orderDetailActivity.travelOrderInfo!!.visitorObj!!.userId), Pair("conversationType", Conversation.ConversationType.PRIVATE.name), Pair("conversationTitle", orderDetailActivity.travelOrderInfo!!.visitorObj!!.realName!!)))
        } else {
            // This branch requires nickName to be non-null.
            imageView.startActivity(ConversationActivity::class.java, mapOf(Pair("targetId",""+orderDetailActivity.travelOrderInfo!!.visitorObj!!.userId), Pair("conversationType", Conversation.ConversationType.PRIVATE.name), Pair("conversationTitle", orderDetailActivity.travelOrderInfo!!.visitorObj!!.nickName!!)))

        }

    }
 }
}

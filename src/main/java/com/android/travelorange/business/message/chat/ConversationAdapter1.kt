package com.android.travelorange.business.message.chat

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.secondsDayTimeInfo
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * The rows of a chat, oldest at the top: text messages, received ones on the left and sent ones
 * on the right, and while older ones load, a loading row at the head.
 */
class ConversationAdapter1 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A row: mType is its kind (TYPE_*) and, for a message, its side (SIDE_*). */
    class Item(val mType: List<String>, val message: Message? = null) {
        companion object {
            const val TYPE_LOAD = "load"
            const val TYPE_TEXT = "RC:TxtMsg"
            const val SENDER_ID_SYS = "system"
            const val SIDE_LEFT = "left"
            const val SIDE_RIGHT = "right"

            fun of(message: Message) = Item(listOf(message.objectName ?: TYPE_TEXT,
                    if (message.messageDirection == Message.MessageDirection.SEND) SIDE_RIGHT else SIDE_LEFT), message)
        }
    }

    private val items = ArrayList<Item>()

    fun data(position: Int): Item? = items.getOrNull(position)

    /** Shows these messages (oldest first) in place of what was shown. */
    fun set(messages: List<Message>) {
        items.clear()
        messages.mapTo(items) { Item.of(it) }
        notifyDataSetChanged()
    }

    /** Adds a new message at the end. */
    fun add(message: Message) {
        items.add(Item.of(message))
        notifyItemInserted(items.size - 1)
    }

    /** Puts older messages (oldest first) at the head, in place of the loading row. */
    fun addHistory(messages: List<Message>) {
        notifyUILoadingRemove()
        items.addAll(0, messages.map { Item.of(it) })
        notifyItemRangeInserted(0, messages.size)
    }

    /** Shows the loading row at the head, once. */
    fun notifyUILoadingExpose() {
        if (data(0)?.mType?.firstOrNull() == Item.TYPE_LOAD) return
        items.add(0, Item(listOf(Item.TYPE_LOAD)))
        notifyItemInserted(0)
    }

    fun notifyUILoadingRemove() {
        if (data(0)?.mType?.firstOrNull() != Item.TYPE_LOAD) return
        items.removeAt(0)
        notifyItemRemoved(0)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = when {
        items[position].mType.first() == Item.TYPE_LOAD -> 0
        items[position].mType.last() == Item.SIDE_RIGHT -> 2
        else -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.conversation_load_content
            2 -> R.layout.conversation_text_right_content
            else -> R.layout.conversation_text_left_content
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = items[position].message ?: return
        holder.itemView.findViewById<TextView>(R.id.vTime).text = (message.sentTime / 1000).secondsDayTimeInfo()
        val content = message.content
        holder.itemView.findViewById<TextView>(R.id.vContent).text = if (content is TextMessage) content.content else "[暂不支持的消息]"
    }
}

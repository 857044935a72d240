/*
 * A vlayout DelegateAdapter section that shows each item as a two-line row from
 * question_text_item. The text function turns the item into a title and a note at bind time. The
 * optional click function receives the item when its row is tapped. Items are replaced with set()
 * or appended with add(), and each sends the matching change notice.
 */
package com.android.travelorange.business.question

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.R

/**
 * A list section of the question screens: one row per item, a title and a note made by text(item);
 * a tap on a row hands the item to click.
 */
open class QuestionTextAdapter<T>(private val text: (T) -> Pair<String, String>, private val click: ((T) -> Unit)? = null) :
    DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public, so callers such as QuestionArenaAdapter can edit it in place; they must send their
     * own notify call.
     */
    val dataList = mutableListOf<T>()

    fun set(list: List<T>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun add(list: List<T>) {
        dataList.addAll(list)
        // With 20 rows, adding 10 gives size 30 and notifies the range from 20 with count 10. An
        // empty list notifies a count of 0.
        notifyItemRangeInserted(dataList.size - list.size, list.size)
    }

    /**
     * LinearLayoutHelper stacks the rows one per line within the section.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.question_text_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        val (title, note) = text(item)
        holder.itemView.findViewById<TextView>(R.id.vTitle).text = title
        holder.itemView.findViewById<TextView>(R.id.vNote).text = note
        // With no click function, a tap does nothing.
        holder.itemView.setOnClickListener { click?.invoke(item) }
    }
}

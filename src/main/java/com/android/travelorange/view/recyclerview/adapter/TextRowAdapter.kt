/*
 * Shows items as padded text rows. The text function makes each row's text when the row is bound.
 * set replaces the list, add appends to it, and both redraw every row.
 */
package com.android.travelorange.view.recyclerview.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx

/** A plain list: one line of text a row; a tap hands the row's item to onPick (if given). */
class TextRowAdapter<T>(private val text: (T) -> CharSequence?, private val onPick: ((T) -> Unit)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<T>()

    fun set(list: List<T>) {
        items.clear()
        add(list)
    }

    fun add(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(parent.context)
        val pad = convertDpToPx(15f)
        view.setPadding(pad, pad, pad, pad)
        view.setTextColor(compatGetColor(R.color.content))
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // An anonymous holder is enough because the row is the TextView itself.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = text(item)
        // The listener is set again on every bind, so a recycled row never keeps its earlier item.
        // When onPick is null, rows get no listener.
        holder.itemView.setOnClickListener(if (onPick == null) null else View.OnClickListener { onPick.invoke(item) })
    }
}

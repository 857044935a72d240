/*
 * Wraps each CityInfo given to set() in an Item carrying the city's id and the city itself. Each
 * Item is shown as a plain padded TextView built in code. set() replaces the whole list and
 * redraws every row. A row tap passes that row's Item to onPick.
 */
package com.android.travelorange.business.search

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.convertDpToPx

/** The cities found: a row each; a tap hands the chosen Item to onPick. */
class SearchCityAndScenicSpotResultAdapter(private val onPick: (Item) -> Unit) : RecyclerView.Adapter<SearchCityAndScenicSpotResultAdapter.Holder>() {

    /** What a city picker returns (as JSON under "result"). */
    class Item {
        /**
         * Copied from city.id in set(), next to the full city in content.
         */
        var cityId: Long = 0
        var content: CityInfo? = null
    }

    private val items = mutableListOf<Item>()

    fun set(cities: List<CityInfo>) {
        items.clear()
        cities.forEach { city -> items.add(Item().also { it.cityId = city.id; it.content = city }) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        val pad = convertDpToPx(15f)
        view.setPadding(pad, pad, pad, pad)
        view.setTextColor(parent.context.resources.getColor(R.color.content))
        // The view is created without a parent, so it needs explicit params; the width spans the
        // list.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = item.content?.name
        // The Item handed over is the same object the row was bound with.
        holder.itemView.setOnClickListener { onPick(item) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

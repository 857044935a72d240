/*
 * Builds one page of the MZBanner carousel as a String-typed holder: createView inflates the rank
 * banner layout once and caches its title and content TextViews for later binding.
 */
package com.android.travelorange.business.question

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.android.travelorange.R
import com.zhouwei.mzbanner.holder.MZViewHolder

class BannerViewHolder : MZViewHolder<String> {
    private lateinit var vTitle: TextView
    private lateinit var vContent: TextView
    override fun createView(context: Context): View {
        // A null root means the layout's own root layout params aren't applied here.
        val view = LayoutInflater.from(context).inflate(R.layout.question_rank_banner_layout, null)
        vTitle = view.findViewById(R.id.vTitle)
        vContent = view.findViewById(R.id.vContent)
        return view
    }

    override fun onBind(context: Context, position: Int, data: String?) {
    }

}

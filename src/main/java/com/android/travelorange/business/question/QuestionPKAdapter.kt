/*
 * Supplies a single-row section to a vlayout DelegateAdapter, laid out by its own
 * LinearLayoutHelper and inflated from question_pk_create_layout. Its view holder shows a fixed
 * toast when the layCreatePK view is tapped.
 */
package com.android.travelorange.business.question

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.R
import com.android.travelorange.toast

class QuestionPKAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created once per adapter and returned from onCreateLayoutHelper, so DelegateAdapter gets the
     * same helper on each call.
     */
    val layoutHelper = LinearLayoutHelper()
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getItemCount(): Int {
        // Fixed at one, so this section always shows exactly one row whatever data exists.
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.question_pk_create_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is built, so the click listener in init is set once per
         * holder rather than on each bind.
         */
        private var layCreatePK: View = itemView.findViewById(R.id.layCreatePK)

        init {
            layCreatePK.setOnClickListener {
                toast("搭建擂台")
            }
        }

    }
}

/*
 * Supplies a section of ten rows to a vlayout DelegateAdapter. Each row is inflated from
 * question_pk_result_layout and laid out linearly by the adapter's own LinearLayoutHelper. Each
 * view holder attaches a fixed toast to its layCreatePK view when built, so rows don't differ by
 * position.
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

class QuestionPKResultAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
    val layoutHelper = LinearLayoutHelper()
    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    override fun getItemCount(): Int {
        // A constant ten, independent of any data, so this section always occupies ten rows.
        return 10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.question_pk_result_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById gives a platform type here, so a layout without layCreatePK would throw
         * when this non-null field is assigned.
         */
        private var layCreatePK: View = itemView.findViewById(R.id.layCreatePK)

        init {
            layCreatePK.setOnClickListener {
                toast("搭建擂台")
            }
        }

    }
}

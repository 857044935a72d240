/*
 * Wraps an item view in a view holder that adds nothing.
 */
package com.android.travelorange.view.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

class NoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

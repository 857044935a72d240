package com.android.travelorange.view.recyclerview.helper

/** An adapter whose rows can be dragged to another place or swiped away. */
interface ItemTouchHelperAdapter {

    /** A row dragged from one place to the next; true when the adapter moved it. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** A row swiped away. */
    fun onItemDismiss(position: Int)
}

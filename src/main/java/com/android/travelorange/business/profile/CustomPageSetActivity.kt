/*
 * The adapter's dataList is the working copy of the page. It is filled from the saved entries, and
 * an ItemTouchHelper attached to the list swaps and removes its items. The menu does not save
 * anything itself; it serialises the list to JSON for CustomPageViewActivity, which saves it. Each
 * row holder keeps its adapter, so its drag handle and delete mark act on the row's current
 * position.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.resp.GuidePersonalise
import com.android.travelorange.asImageInto
import com.android.travelorange.currUser
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.helper.ItemTouchHelperAdapter
import java.util.Collections

/**
 * Edits the custom page, starting from the saved one: pictures are added from the album or the
 * camera, dragged into order and deleted; the menu shows the page as it will be saved.
 */
class CustomPageSetActivity : BaseActivity() {

    val customPageSetAdapter = CustomPageSetAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_page_set_activity)
        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = customPageSetAdapter
        // The helper is kept on the adapter, where the row holders can reach it. Its callback gets
        // both the adapter and this activity.
        customPageSetAdapter.itemTouchHelper = ItemTouchHelper(CustomPageSetActivityOnCreateInlinedApplyLambda1(customPageSetAdapter, this)).apply {
            attachToRecyclerView(vRecycler)
        }
        // Added without a notify call. That works because the list has not been laid out yet, and
        // its first layout reads the filled list.
        customPageSetAdapter.dataList.addAll(currUser().guidePersonalise.orEmpty())
        findViewById<View>(R.id.vAdd).setOnClickListener(CustomPageSetActivityOnCreate6(this))
        layTitle?.vMenu?.setOnClickListener {
            // Passes the current order and contents as JSON under guidePersonalise, the extra that
            // CustomPageViewActivity parses.
            startActivity(CustomPageViewActivity::class.java, mapOf("guidePersonalise" to toJson(customPageSetAdapter.dataList)))
        }
    }

    class CustomPageSetAdapter : RecyclerView.Adapter<CustomPageSetAdapter.ViewHolder>(), ItemTouchHelperAdapter {

        /**
         * Null until onCreate sets it.
         */
        var itemTouchHelper: ItemTouchHelper? = null
        val dataList = mutableListOf<GuidePersonalise>()

        fun add(gp: GuidePersonalise) {
            dataList.add(gp)
            // The new entry is appended, so its index is size - 1 after the add; for example, a
            // third entry lands at index 2.
            notifyItemInserted(dataList.size - 1)
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // Swapping the two indices keeps the size unchanged. Returning true tells the helper
            // that the move was applied.
            Collections.swap(dataList, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {
            // The entry leaves the working list, so it is missing from the JSON the menu passes
            // on.
            dataList.removeAt(position)
            notifyItemRemoved(position)
        }

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_page_set_item, parent, false), this)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.refresh(dataList[position])

        /** A row: the picture (or text) of an entry, a drag handle and a delete mark. */
        class ViewHolder(itemView: View, val adapter: CustomPageSetAdapter) : RecyclerView.ViewHolder(itemView) {
            /** Where the row is now; rows move and go while they are shown. */
            val pos: Int get() = adapterPosition

            private val vImage = itemView.findViewById<ImageView>(R.id.vImage)
            private val vText = itemView.findViewById<TextView>(R.id.vText)

            // The listeners are set once per holder and are given the holder, so they can read the
            // row's position when they fire, not when it was bound.
            init {
                itemView.findViewById<View>(R.id.vDrag).setOnTouchListener(CustomPageSetActivityCustomPageSetAdapterViewHolder2(this))
                itemView.findViewById<View>(R.id.vDelete).setOnClickListener(CustomPageSetActivityCustomPageSetAdapterViewHolder3(this))
            }

            fun refresh(gp: GuidePersonalise) {
                // Type 3 is a picture whose desc is its address. Any other type shows desc as
                // text.
                val picture = gp.type == 3
                vImage.visibility = if (picture) View.VISIBLE else View.GONE
                vText.text = if (picture) "" else gp.desc
                if (picture) gp.desc.asImageInto(vImage, GlideOptions.CenterCrop)
            }
        }
    }
}

/*
 * Shows a paged list of followers for one product and activity, fetched with the requester's
 * getFollowerList. onCreate wires the recycler with the member adapter followed by the load-more
 * footer. Scroll-to-bottom and pull-to-refresh both go through requestMemberList and differ only
 * in the offset they put in currentIndex. A response is applied only while currentIndex still
 * equals the offset it was requested with; offset 0 replaces the list and any other offset
 * appends. fetchOver is set from the footer after each page and blocks scroll-triggered loads
 * until a refresh clears it.
 */
package com.android.travelorange.business.explain

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.asImageInto
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.Follower
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import kotlinx.android.synthetic.main.activity_explain_order_member_list.*

class ExplainOrderMemberListActivity : BaseActivity() {
    private var productId: String? = null
    private var activityId: String? = null
    private val loadMoreAdapter = LoadMoreAdapter()
    private val memberAdapter = MemberAdapter()
    // Offset of the page being requested; 0 means the first page, otherwise it is the member count
    // at request time.
    private var currentIndex = 0
    private var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_order_member_list)
        productId = intent.getStringExtra("product_id")
        activityId = intent.getStringExtra("activity_id")
        vRecycler.initialAdapter(listOf(memberAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // The next page starts after the members already shown: with 20 members listed,
                // the request asks from offset 20.
                currentIndex = memberAdapter.itemCount
                requestMemberList()
            }
        })
        layRefresh.initialPullEvent(Runnable {
            // Resetting both fields makes the next response replace the list and lets scrolling
            // load pages again.
            currentIndex = 0
            fetchOver = false
            requestMemberList()
        }, vRecycler)
        requestMemberList()
    }

    private fun requestMemberList() {
        // The footer is told whether this is a first-page load, since only offset 0 passes true.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // Captured so the callback can tell whether currentIndex moved on: if a scroll asks for
        // offset 20 and a pull then resets to 0, the offset-20 response sees currentIndex 0 and is
        // ignored.
        val requestIndex = currentIndex
        requester().getFollowerList(productId.toString(), currentIndex, activityId.toString(), Const.FETCH_SIZE, "")
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<Follower, Follower>() {
                    override fun onSuccess(o: Follower) {
                        // A response for an offset that is no longer current is dropped.
                        if (requestIndex != currentIndex) return
                        memberAdapter.append(o.followerList, requestIndex == 0)
                        // The empty layout is shown only when no member is listed after applying
                        // this page.
                        val displayEmpty = memberAdapter.itemCount < 1
                        layEmpty.visibility = if (displayEmpty) View.VISIBLE else View.GONE
                        // hideRefreshing gets the total count and this page's size, which may be
                        // null, and its result decides whether later scrolls fetch more.
                        fetchOver = loadMoreAdapter.hideRefreshing(memberAdapter.itemCount, o.followerList?.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    class MemberAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val dataList = arrayListOf<Follower>()

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        /**
         * reset clears the list and redraws everything; otherwise only the new range is announced,
         * e.g. 20 existing plus 10 new inserts positions 20 to 29.
         */
        fun append(sourceList: List<Follower>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_explain_order_member, parent, false)
            return MemberViewHolder(view)
        }

        /**
         * The cast holds because onCreateViewHolder builds a MemberViewHolder for every view type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as MemberViewHolder).refresh(dataList[position])
        }

        override fun getItemCount(): Int = dataList.size

        private inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val item_explain_order_member_icon: ImageView = itemView.findViewById(R.id.item_explain_order_member_icon)
            val item_explain_order_member_name: TextView = itemView.findViewById(R.id.item_explain_order_member_name)
            val item_explain_order_member_phone: TextView = itemView.findViewById(R.id.item_explain_order_member_phone)
            val item_explain_order_member_time: TextView = itemView.findViewById(R.id.item_explain_order_member_time)
            lateinit var follower: Follower

            fun refresh(entity: Follower) {
                follower = entity
                follower.visitorObj?.icon.asImageInto(item_explain_order_member_icon, GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
                item_explain_order_member_name.text = follower.userName
                // Only type 1 gets the first label; every other value, null included, gets the
                // second.
                val type = when (follower.type) {
                    1 -> "支付"
                    else -> "代付"
                }
                // The time line joins the formatted createTime with the payment label, separated
                // by a space.
                item_explain_order_member_time.text = "${follower.createTime.secondsDayTimeInfo()} $type"
                // 11-digit numbers are shown with the middle four digits masked
                item_explain_order_member_phone.text = if (follower.tel?.length == 11) "（${follower.tel?.substring(0, 3)}****${follower.tel?.substring(7, 11)}）" else follower.tel
            }
        }
    }
}

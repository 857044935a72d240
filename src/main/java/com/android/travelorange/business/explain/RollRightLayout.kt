/*
 * Shows a paged, pull-to-refresh list of followers for the product and activity ids held by the
 * host ExplainRollListActivity. Building the view inflates the list layout, puts MemberAdapter and
 * a load-more footer into the recycler, and requests the first page. Scrolling to the bottom asks
 * for the next page, starting from the current row count, until fetchOver is set. Pulling down
 * starts again from index 0 through initList. Each response goes to MemberAdapter, whose rows
 * offer a dial button and a button that un-marks the follower and asks the activity to refresh.
 */
package com.android.travelorange.business.explain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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
import com.android.travelorange.toast
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.Follower
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.refresh_list_layout.view.*

class RollRightLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // Footer adapter; its hideRefreshing result after each page becomes fetchOver.
    private val loadMoreAdapter = LoadMoreAdapter()
    // Start offset sent with the request; 0 means a fresh first page whose rows replace the old
    // ones.
    var currentIndex = 0
    var rightProductId: String? = null
    var rightActivityId: String? = null
    // While true, bottom-scroll events send no request; only initList clears it.
    var fetchOver = false

    val leftAdapter = MemberAdapter()
    var totalCount: Long = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)

        initialAdapter(vRecycler, listOf(leftAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (fetchOver.not()) {
                // The next page starts at the number of rows already shown, e.g. with 20 rows
                // loaded the request is sent with index 20.
                currentIndex = leftAdapter.itemCount
                requestMemberList()
            }
        })

        layRefresh.initialPullEvent(Runnable { initList() }, vRecycler)

        // The first page loads as soon as the view is constructed.
        requestMemberList()
    }

    fun initList() {
        currentIndex = 0
        fetchOver = false
        requestMemberList()
    }

    private fun requestMemberList() {

        // The host context must be an ExplainRollListActivity or this cast throws; the ids are
        // read again on every request, so later changes in the activity are used.
        rightProductId = (context as ExplainRollListActivity).productId
        rightActivityId = (context as ExplainRollListActivity).activityId
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // Captured so onSuccess chooses reset or append from the index actually sent, not from
        // currentIndex, which a later scroll may have changed.
        val sentIndex = currentIndex

        requester()
                .getFollowerList(rightProductId.toString(), currentIndex, rightActivityId.toString(), Const.FETCH_SIZE,"1")
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<Follower, Follower>() {
                    override fun onSuccess(data: Follower) {
                        leftAdapter.append(data.followerList, sentIndex == 0)

                        // The empty view shows only when no rows exist after the response is
                        // merged.
                        layEmpty.visibility = if (leftAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        fetchOver = loadMoreAdapter.hideRefreshing(leftAdapter.itemCount, data.followerList?.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    inner class MemberAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        private val dataList = ArrayList<Follower>()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        /**
         * With reset the list is replaced and fully redrawn; otherwise rows are appended and only
         * the new range is announced. For example, 20 existing rows plus 10 new ones give
         * notifyItemRangeInserted(20, 10).
         */
        fun append(sourceList: List<Follower>, reset: Boolean) {
            //刷新列表
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            }
            //反之视为加载更多
            else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_explain_roll_right, parent, false)
            return MemberViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as MemberViewHolder
            val entity = dataList[position]
            vh.refresh(entity)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Set on each bind in refresh, so the click listeners act on the follower the recycled
             * row currently shows.
             */
            lateinit var follower: Follower
            val item_explain_roll_right_icon: ImageView = itemView.findViewById(R.id.item_explain_roll_right_icon)
            val item_explain_roll_right_name: TextView = itemView.findViewById(R.id.item_explain_roll_right_name)
            val item_explain_roll_right_phone: TextView = itemView.findViewById(R.id.item_explain_roll_right_phone)
            val item_explain_roll_right_time: TextView = itemView.findViewById(R.id.item_explain_roll_right_time)
            val item_explain_roll_right_phone_call: TextView = itemView.findViewById(R.id.item_explain_roll_right_phone_call)
            val item_explain_roll_right_btn_sign: TextView = itemView.findViewById(R.id.item_explain_roll_right_btn_sign)

            init {
                item_explain_roll_right_phone_call.setOnClickListener {
                    // 跳转客户电话
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${follower.tel}"))
                    // The flag lets the dial screen start as a new task from this row's context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    (itemView.context as BaseActivity).startActivity(intent)
                }

                item_explain_roll_right_btn_sign.setOnClickListener {
                    // Sends the un-mark request for this row's follower. On success it shows a
                    // toast and has the activity refresh its lists, while a loading dialog covers
                    // the call.
                    requester()
                            .checkFollowers(follower.id.toString(), rightProductId.toString(), rightActivityId.toString(),
                                    "0")
                            .requestSchedulers()
                            .attach(this@RollRightLayout.context)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {

                                override fun onSuccess(data: EmptyEntity) {
                                    toast("已取消标记！")
                                    (this@RollRightLayout.context as ExplainRollListActivity).refreshList()

                                }
                            }.ui(ReqUi().loadingDialog(this@RollRightLayout, "正在取消标记中....")))
                }
            }

            fun refresh(entity: Follower) {
                follower = entity
                val visitorObj = entity.visitorObj
                val visitorIcon = visitorObj?.icon
                visitorIcon.asImageInto(item_explain_roll_right_icon, GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
                item_explain_roll_right_name.text = entity.userName

                // The creation time is followed by " 支付" when type is 1, and by " 代付" for any
                // other value, null included.
                item_explain_roll_right_time.text = "${entity.createTime.secondsDayTimeInfo()}${when (entity.type?.toInt()) {
                    1 -> " 支付"
                    else -> " 代付"
                }}"

                item_explain_roll_right_phone.text = entity.tel?.run {
                    // An 11-character number is masked to its first 3 and last 4 digits in
                    // full-width brackets, e.g. 13812345678 becomes （138****5678）. Other lengths
                    // are shown unchanged, and a null tel leaves the text null.
                    if (this.length == 11) {
                        "（${entity.tel?.substring(0, 3)}****${entity.tel?.substring(7, 11)}）"
                    } else {
                        entity.tel
                    }
                }
            }
        }
    }
}

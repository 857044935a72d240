/*
 * A paged list of followers for one product and activity, shown inside the hosting
 * ExplainRollListActivity, which supplies the ids for every request. Scrolling to the bottom asks
 * for the next page at an offset equal to the rows already shown, and a pull refresh starts again
 * at offset zero. Each response either replaces or extends the rows in MemberAdapter, depending on
 * the offset it was sent with. Each row offers buttons to send a reminder, dial the follower's
 * number and mark them as checked in, and the first and last of these reload data once their
 * request succeeds.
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
import com.android.travelorange.logd
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.toast
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.Follower
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.AlertDialog2
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter

import kotlinx.android.synthetic.main.refresh_list_layout.view.*

class RollLeftLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
	: FrameLayout(context, attrs) {

	// Drawn first in the recycler, with loadMoreAdapter after it, so the paging footer always sits
	// below the member rows.
	val leftAdapter = MemberAdapter()
	private val loadMoreAdapter = LoadMoreAdapter()
	var totalCount: Long = -1
	var currentIndex: Int = 0
	// Set from the footer's result after each page and cleared by initList; while true, reaching
	// the bottom starts no further request.
	var fetchOver = false
	var leftProductId :String ?= null
	var leftActivityId :String ?= null

	init {
		LayoutInflater.from(context).inflate(R.layout.refresh_list_layout, this)
		initialAdapter(vRecycler, listOf(leftAdapter, loadMoreAdapter))
		vRecycler.addScrollToBottomListener(Runnable {
			if (!fetchOver) {
				// The next offset is the count already shown: with 20 rows loaded, the next
				// request asks from offset 20.
				currentIndex = leftAdapter.itemCount
				requestMemberList()
			}
		})
		layRefresh.initialPullEvent(Runnable { initList() }, vRecycler)

		// The first page loads as soon as the view is built, so the host context must already be
		// an ExplainRollListActivity with its ids in place.
		requestMemberList()
	}

	// Restarts paging from offset zero; the pull gesture and a sent reminder both come through
	// here.
	fun initList() {
		currentIndex = 0
		fetchOver = false
		requestMemberList()
	}

	private fun requestMemberList() {
		// Both ids are read again from the host on every request, and the casts throw if this view
		// lives in any other context.
		leftProductId = (context as ExplainRollListActivity).productId
		leftActivityId = (context as ExplainRollListActivity).activityId

		// Captured here because currentIndex can change before the response arrives.
		val sentIndex = currentIndex
		loadMoreAdapter.displayRefreshing(currentIndex == 0)
		requester(this).getFollowerList(
				leftProductId.toString(), currentIndex, leftActivityId.toString(), Const.FETCH_SIZE, "0"
		)
				.requestSchedulers()
				.attach(this)
		 .subscribe(
				 object : SimpleObserver<Follower, Follower>() {
					override fun onSuccess(resp: Follower) {
						// An offset of 0 marks a fresh load, which replaces the list; any other
						// offset appends. The offset is the one the request was sent with, not
						// currentIndex when the response arrives.
						leftAdapter.append(resp.followerList!!, sentIndex == 0)
						// The empty placeholder shows only when no rows remain after the merge.
						layEmpty.visibility = if (leftAdapter.itemCount < 1) View.VISIBLE else View.GONE
						this@RollLeftLayout.fetchOver = loadMoreAdapter.hideRefreshing(leftAdapter.itemCount, resp.followerList?.size)
					}
		 }.ui(ReqUi().pull(layRefresh)))
	}

	// Holds its own copy of the followers: append either swaps the whole list or adds to its tail.
	inner class MemberAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
		private val dataList = ArrayList<Follower>()
		fun append(sourceList: List<Follower>, reset: Boolean) {
			if (reset) {
				dataList.clear()
				dataList.addAll(sourceList)
				notifyDataSetChanged()
			} else {
				dataList.addAll(sourceList)
				// The inserted range starts at the old size: 20 existing rows plus 10 new give a
				// size of 30, so 10 rows are inserted at position 20.
				notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_explain_roll_left, parent, false))
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val itemHolder = holder as MemberViewHolder
			val entity = dataList[position]
			itemHolder.refresh(entity)
		}

		override fun getItemCount(): Int {
			return dataList.size
		}

		override fun onCreateLayoutHelper(): LayoutHelper {
			return LinearLayoutHelper()
		}

		internal inner class MemberViewHolder(
				itemView: View
		) : RecyclerView.ViewHolder(itemView) {
			/**
			 * Set by refresh at bind time, before the row can be clicked; every button handler
			 * reads the follower bound most recently.
			 */
			lateinit var follower: Follower
			val item_explain_roll_left_icon: ImageView = itemView.findViewById(R.id.item_explain_roll_left_icon)
			val item_explain_roll_left_name: TextView = itemView.findViewById(R.id.item_explain_roll_left_name)
			val item_explain_roll_left_phone: TextView = itemView.findViewById(R.id.item_explain_roll_left_phone)
			val item_explain_roll_left_time: TextView = itemView.findViewById(R.id.item_explain_roll_left_time)
			val item_explain_roll_left_btn_notice: TextView = itemView.findViewById(R.id.item_explain_roll_left_btn_notice)
			val item_explain_roll_left_btn_phone: TextView = itemView.findViewById(R.id.item_explain_roll_left_btn_phone)
			val item_explain_roll_left_btn_sign: TextView = itemView.findViewById(R.id.item_explain_roll_left_btn_sign)

			init {
				item_explain_roll_left_btn_notice.setOnClickListener {
					// A reminder is sent only while smsWarn is not 1, which matches the ready
					// state refresh gives the button.
					if (follower.smsWarn == null || follower.smsWarn != 1) {
						requester(this@MemberViewHolder).warnFollowers(follower.id.toString(),
								leftProductId.toString(),
								leftActivityId.toString()).requestSchedulers().attach(context).subscribe(
								object : SimpleObserver<EmptyEntity, EmptyEntity>() {
									override fun onSuccess(resp: EmptyEntity) {
										logd("apply success")
										// Reloading from offset zero brings back the updated
										// smsWarn, so the button switches to its sent state.
										initList()
										AlertDialog2.Builder(context)
												.setTitle("提示")
												.setMessage("提醒成功，已经发送短信给该用户！")
												.setPositiveButton("知道了") { dialog, _ ->
													dialog.dismiss()
												}.create().show()
									}
								}.ui(ReqUi().loadingDialog(this@RollLeftLayout, "正在提醒中....")))
					}
				}

				item_explain_roll_left_btn_phone.setOnClickListener {
					val intent = Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:" + follower.tel))
					// Needed whenever the context starting the dial screen is not an activity;
					// here it is set whatever the context is.
					intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					(itemView.context as BaseActivity).startActivity(intent)
				}

				item_explain_roll_left_btn_sign.setOnClickListener {
					requester(this@MemberViewHolder).checkFollowers(
							follower.id.toString(),
							leftProductId.toString(),
							leftActivityId.toString(),
							"1"
					).requestSchedulers().attach(context).subscribe(
							object : SimpleObserver<EmptyEntity, EmptyEntity>() {
								// The list reload after a check-in is left to the host activity
								// rather than done by this layout.
								override fun onSuccess(resp: EmptyEntity) {
									toast("已标记成功！")
									(context as ExplainRollListActivity).refreshList()
								}
							}.ui(ReqUi().loadingDialog(this@RollLeftLayout, "正在标记报到中....")))
				}
			}

			/**
			 * Called for every bind, so each view setting must be applied in both branches, or a
			 * recycled row keeps the previous follower's look.
			 */
			fun refresh(entity: Follower) {
				follower = entity
				follower.visitorObj?.icon.asImageInto(item_explain_roll_left_icon,
						GlideOptions.Circle,
						R.drawable.b_gray_e3e3e3_oval)
				item_explain_roll_left_name.text = follower.userName
				// The suffix depends only on whether type equals 1; every other value, null
				// included, takes the second label.
				item_explain_roll_left_time.text = (follower.createTime.secondsDayTimeInfo()
						+ if (follower.type == 1) " 支付" else " 代付")
				// Only an 11-character number is masked, keeping the first 3 and last 4
				// characters: 12345678901 becomes 123****8901 in full-width brackets, and any
				// other length is shown as it is.
				if (follower.tel?.length == 11) {
					item_explain_roll_left_phone.text = "（${follower.tel?.substring(0, 3)}****${follower.tel?.substring(7, 11)}）"
				} else {
					item_explain_roll_left_phone.text = follower.tel
				}

				// Text, background and colour change together, so that a recycled row never mixes
				// the two states.
				if (follower.smsWarn == null || follower.smsWarn != 1) {
					item_explain_roll_left_btn_notice.text = "发送集合提醒"
					item_explain_roll_left_btn_notice.setBackgroundResource(R.drawable.b_yellow_ffd100_stroke_shape)
					item_explain_roll_left_btn_notice.setTextColor(0xffffd100.toInt())
				} else {
					item_explain_roll_left_btn_notice.text = "已发送提醒"
					item_explain_roll_left_btn_notice.setBackgroundResource(R.drawable.b_gray_999999_stroke_shape)
					item_explain_roll_left_btn_notice.setTextColor(0xff999999.toInt())
				}
			}

		}
	}
}

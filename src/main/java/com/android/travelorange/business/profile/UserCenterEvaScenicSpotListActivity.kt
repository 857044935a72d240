/*
 * Shows a paged list of scenic-spot evaluations, with one header row of star filter tags above it.
 * onCreate stacks four delegate adapters in one RecyclerView: the filter header, the evaluation
 * rows, an empty-state view and a load-more footer. Every fetch goes through
 * requestGuideInfoEvaScenicSpotList, which reads the shared paging state (currentIndex, fetchOver)
 * and filter state (type, isContent, filterSeq). Scrolling to the bottom, pulling to refresh and
 * tapping a tag each change that state before calling it. A response replaces the rows when the
 * offset is zero and extends them otherwise.
 */
package com.android.travelorange.business.profile

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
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
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.api.resp.EvaluationStarInfo
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.circleCrop
import com.android.travelorange.convertDpToPx
import com.android.travelorange.currUser
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.load
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.setDrawableRight
import com.android.travelorange.toJson
import com.android.travelorange.view.recyclerview.adapter.EmptyAdapter
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.user_center_eva_scenic_spot_list_activity.*

class UserCenterEvaScenicSpotListActivity: BaseActivity() {
	// Offset of the next page to request; 0 means the response replaces the list rather than
	// extending it.
	private var currentIndex = 0
	// Set from the footer's result after each page; while true, reaching the bottom sends no
	// request.
	private var fetchOver = false
	private val liveEvaScenicSpotHeadAdapter = LiveEvaScenicSpotHeadAdapter()
	private val liveEvaScenicSpotAdapter = LiveEvaScenicSpotAdapter()
	private val loadMoreAdapter = LoadMoreAdapter()
	private val emptyAdapter = EmptyAdapter()
	// Star filter sent with each request and set by tag taps; empty means no star filter.
	var type: String = ""
	// Set to "1" only by the tag with id 7; every other tag empties it.
	var isContent: String = ""
	private val selectFrom : String = ""
	// Bumped whenever a filter changes, so responses to requests made under an earlier filter are ignored.
	private var filterSeq = 0


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(com.android.travelorange.R.layout.user_center_eva_scenic_spot_list_activity)

		// The list order of the adapters fixes their order on screen: header, rows, empty view,
		// footer.
		vRecycler.initialAdapter(listOf(liveEvaScenicSpotHeadAdapter, liveEvaScenicSpotAdapter,emptyAdapter,loadMoreAdapter))
		vRecycler.addScrollToBottomListener(Runnable {
			if (fetchOver) {
				return@Runnable
			}
			// The next offset is the number of rows already loaded, so after two full pages of
			// Const.FETCH_SIZE rows the request starts at twice that size.
			currentIndex = liveEvaScenicSpotAdapter.itemCount
			requestGuideInfoEvaScenicSpotList()
		})

		// Pull-to-refresh also clears the end flag, so paging works again after the reload from
		// offset 0.
		layRefresh.initialPullEvent(Runnable {
			currentIndex = 0
			fetchOver = false
			requestGuideInfoEvaScenicSpotList()
		}, vRecycler)

		requestGuideInfoEvaScenicSpotList()
	}

	fun requestGuideInfoEvaScenicSpotList() {
		// Captures the filter generation when the request is made; onSuccess compares it with
		// filterSeq to discard a page fetched under an older filter.
		val seq = filterSeq
		loadMoreAdapter.displayRefreshing(currentIndex == 0)
		requester(this).guideInfoEvaGroupList(
			currentIndex, Const.FETCH_SIZE, toJson(this@UserCenterEvaScenicSpotListActivity, listOf("5")),
			"${currUser(this).userId}", "$type", "$isContent", "$selectFrom")
			.requestSchedulers()
			.attach<EvaluationInfo>(this)
			.subscribe(object : SimpleObserver<EvaluationInfo, EvaluationInfo>() {
				override fun onSuccess(result: EvaluationInfo) {
					if (seq != filterSeq) {
						return
					}
					// currentIndex is read when the response arrives, so offset 0 (first load,
					// refresh or new filter) replaces the rows and any other offset appends.
					liveEvaScenicSpotAdapter.append(result.evaluation, currentIndex == 0)
					// The empty view is shown only when no rows exist after the append.
					emptyAdapter.contentVisibility(if (liveEvaScenicSpotAdapter.itemCount == 0) { View.VISIBLE } else { View.GONE }, 0, 0xFFF0EFF5.toInt())

					// hideRefreshing gets the total row count and this page's size, and its result
					// decides whether later scrolling fetches more.
					fetchOver = loadMoreAdapter.hideRefreshing(liveEvaScenicSpotAdapter.itemCount, result.evaluation.size)
				}
			}
				.ui(ReqUi().pull(layRefresh)))
	}

	// Single-row header holding the star filter tags; it is inner so a tag tap can change the
	// activity's filter and paging state.
	inner class LiveEvaScenicSpotHeadAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
		var count: Int = 0

		override fun onCreateLayoutHelper(): LayoutHelper {
			return LinearLayoutHelper()
		}

		fun set(c: Int) {
			count = c
			notifyDataSetChanged()
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return ViewHolder(LayoutInflater.from(parent.context).inflate(com.android.travelorange.R.layout.user_center_eva_scenic_spot_list_head, parent, false))
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			(holder as LiveEvaScenicSpotHeadAdapter.ViewHolder).refresh()
		}

		/**
		 * Exactly one header row, whatever data is loaded.
		 */
		override fun getItemCount(): Int {
			return 1
		}

		internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
			val layStar: TagFlowLayout = itemView.findViewById(com.android.travelorange.R.id.layStar)

			fun refresh() {
				resetStar()
			}

			internal fun resetStar() {
				// Builds a fresh TagAdapter over the shared item list, so each call redraws all
				// tags from their selected flags.
				layStar.adapter = object : TagAdapter<EvaluationStarInfo>(item) {
					val padding = convertDpToPx(this@UserCenterEvaScenicSpotListActivity, 6f)
					val minWidth = convertDpToPx(this@UserCenterEvaScenicSpotListActivity, 45f)
					val minHeight = convertDpToPx(this@UserCenterEvaScenicSpotListActivity, 18f)


					override fun getView(parent: FlowLayout, position: Int, s: EvaluationStarInfo): View? {
						val view = LayoutInflater.from(parent.context).inflate(com.android.travelorange.R.layout.flow_layout_tag_content, null)
						val ltp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
						view.layoutParams = ltp
						val vText = view.findViewById<TextView>(com.android.travelorange.R.id.vText)
						vText.textSize = 12f
						vText.text = s.name


						vText.setTextColor(0xFFFFA100.toInt())
						vText.setPadding(padding, 0, padding, 0)
						vText.minWidth = minWidth
						vText.minHeight = minHeight
						vText.gravity = Gravity.CENTER


						// Selection lives in the EvaluationStarInfo objects, not in the views, so
						// the highlight survives rebuilding the tags.
						if (s.selected) {
							vText.setTextColor(0xFFFFA100.toInt())
							vText.setBackgroundResource(com.android.travelorange.R.drawable.b_yellow_ffd100_stroke_shape)
						} else {
							vText.setTextColor(0xFF999999.toInt())
							vText.setBackgroundResource(com.android.travelorange.R.drawable.b_gray_dcdcdc_stroke_shape)
						}
						// Taps keep exactly one tag selected: all flags are cleared, the tapped
						// one is set, and the tags are rebuilt. Tapping the tag that is already
						// selected still reloads from the first page.
						vText.setOnClickListener {
							if (!s.selected) {
								item.forEach {
									it.selected = false
								}
								s.selected = true
							}
							resetStar()
							// Map the chosen tag to the star filter and the "with comment" filter
							when (s.id) {
								1 -> {
									type = ""
									isContent = ""
								}
								2 -> {
									type = "5"
									isContent = ""
								}
								// Example: tapping the tag with id 3 sets type to "4" and empties
								// isContent, so the next request carries that star value and no
								// comment filter.
								3 -> {
									type = "4"
									isContent = ""
								}
								4 -> {
									type = "3"
									isContent = ""
								}
								5 -> {
									type = "2"
									isContent = ""
								}
								6 -> {
									type = "1"
									isContent = ""
								}
								7 -> {
									type = ""
									isContent = "1"
								}
							}
							// a new filter starts from the first page again
							filterSeq++
							currentIndex = 0
							fetchOver = false
							requestGuideInfoEvaScenicSpotList()
						}
						return view
					}
				}
			}
		}
	}


	// Filter tags shown in the header. The third argument is the id mapped in the tap handler and
	// the fourth is the initial selection. Only the first tag (id 1, which clears both filters)
	// starts selected, matching the empty starting values of type and isContent.
	val item: List<EvaluationStarInfo> = listOf(EvaluationStarInfo("全部", 0, 1, true),
		EvaluationStarInfo("五星", 0, 2, false),
		EvaluationStarInfo("四星", 0, 3, false),
		EvaluationStarInfo("三星", 0, 4, false),
		EvaluationStarInfo("二星", 0, 5, false),
		EvaluationStarInfo("一星", 0, 6, false),
		EvaluationStarInfo("带评论", 0, 7, false)
	)

	// Holds the evaluation rows; as a nested class it reads no activity state and gets data only
	// through append.
	class LiveEvaScenicSpotAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
		val dataList = mutableListOf<EvaluationInfo>()

		override fun onCreateLayoutHelper(): LayoutHelper {
			return LinearLayoutHelper()
		}

		// With reset, the rows are replaced and a full refresh is announced; otherwise the new
		// rows are announced as inserted at the old end. Example: 20 rows plus a page of 10 gives
		// an insert of 10 at position 20, and an empty page inserts nothing.
		fun append(sourceList: List<EvaluationInfo>, reset: Boolean) {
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
			return LiveEvaScenicSpotAdapter.ViewHolder(LayoutInflater.from(parent.context).
				inflate(com.android.travelorange.R.layout.user_center_eva_scenic_spot_list_content, parent, false))
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			(holder as LiveEvaScenicSpotAdapter.ViewHolder).refresh(dataList[position])
		}

		override fun getItemCount(): Int {
			return dataList.size
		}

		internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
			private lateinit var ei: EvaluationInfo
			private val vAvatar: ImageView = itemView.findViewById(com.android.travelorange.R.id.vAvatar)
			private val vDisplayName: TextView = itemView.findViewById(com.android.travelorange.R.id.vDisplayName)
			private val vTime: TextView = itemView.findViewById(com.android.travelorange.R.id.vTime)
			private val vLocation: TextView = itemView.findViewById(com.android.travelorange.R.id.vLocation)
			private val layScore: ScoreView4 = itemView.findViewById(com.android.travelorange.R.id.layScore)
			private val vInfo: TextView = itemView.findViewById(com.android.travelorange.R.id.vInfo)

			/**
			 * Each bind rewrites every view because holders are reused across rows.
			 */
			fun refresh(evaluation: EvaluationInfo) {
				ei = evaluation
				val info = ei
				val taInfo = info.userObj
				// A missing user object still resets the avatar and name, so a recycled row shows
				// nothing left from earlier.
				if (taInfo != null) {
					vAvatar.load(taInfo.icon, circleCrop(taInfo))
					vDisplayName.text = Const.simpleText(taInfo.nickName, 12)
				} else {
					vAvatar.load(null, circleCrop())
					vDisplayName.text = ""
				}
				// Types 1 and 2 put a badge after the name; any other value removes a badge left
				// from an earlier row.
				when (info.liveUserType) {
					1 -> vDisplayName.setDrawableRight(com.android.travelorange.R.mipmap.live_group_tip2)
					2 -> vDisplayName.setDrawableRight(com.android.travelorange.R.mipmap.live_tourist_tip2)
					else -> vDisplayName.setDrawableRight(null)
				}
				vTime.text ="${info.evaTime.secondsDayTimeInfo()}"
				// Without a city name only the sight name is shown; otherwise it is prefixed as
				// "[city] sight". A missing sightObj sets the text to null.
				if (info.sightObj?.cityName.isNullOrEmpty()) {
					vLocation.text = info.sightObj?.sightName
				} else {
					vLocation.text = "[${info.sightObj?.cityName}] ${info.sightObj?.sightName}"
				}
				layScore.set(info.evaScore)
				// Rows without text hide the content view; rows with text set it and make it
				// visible again after a recycled hidden state.
				if (info.evaContent.isNullOrEmpty()) {
					vInfo.visibility = View.GONE
				} else {
					vInfo.text = info.evaContent
					vInfo.visibility = View.VISIBLE
				}
			}
		}
	}

}

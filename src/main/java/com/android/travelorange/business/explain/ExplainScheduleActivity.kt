/*
 * Shows one product's schedule as a list with a month-calendar header and the chosen day's
 * activities below it. Tapping a day in the header calls getActivityList, which fetches that day's
 * activities and replaces the adapter's list. The adapter then rebinds every row, the header
 * included. The intent extras read in onCreate are reused by the inner adapter and its holders,
 * both for requests and for the screens they open. A row tap opens the order detail screen, and
 * the add button opens the add-schedule screen.
 */
package com.android.travelorange.business.explain

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.Activity
import com.android.travelorange.calendar
import com.android.travelorange.initialAdapter
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.startActivity
import com.android.travelorange.view.ExplainCalendarView
import com.android.travelorange.view.ViewPager2
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.util.Calendar

class ExplainScheduleActivity : BaseActivity() {

    /**
     * Listed after activityAdapter in every initialAdapter call, so it sits below the header and
     * activity rows.
     */
    private val loadMoreAdapter = LoadMoreAdapter()

    private val activityAdapter = ActivityAdapter()

    /**
     * Filled from intent extras in onCreate. Later uses go through toString(), so a missing extra
     * is passed on as the text "null".
     */
    private var productId: String? = null
    private var sightId: String? = null
    private var isCustomizeSight: String? = null
    private var cityName: String? = null
    private var sightName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_explain_schedule)
        productId = intent.getStringExtra("product_id")
        sightId = intent.getStringExtra("sightId")
        isCustomizeSight = intent.getStringExtra("isCustomizeSight")
        cityName = intent.getStringExtra("cityName")
        sightName = intent.getStringExtra("sightName")
        // Must run before any row is clicked, because the adapter's lateinit productId is read in
        // row click handlers.
        activityAdapter.productId = productId.toString()

        findViewById<LinearLayout>(R.id.layEmpty).setBackgroundColor(0xFFF0F0F0.toInt())

        findViewById<RecyclerView>(R.id.vRecycler).initialAdapter(listOf(activityAdapter, loadMoreAdapter))
        findViewById<TextView>(R.id.explain_schedule_add).setOnClickListener {
            startActivity(ExplainAddScheduleActivity::class.java, mapOf("product_id" to productId.toString(), "sightId" to sightId.toString(), "isCustomizeSight" to isCustomizeSight.toString(), "cityName" to cityName.toString(), "sightName" to sightName.toString()))
        }
        // Reinstalls both adapters on the same RecyclerView.
        layTitle?.vMenu?.setOnClickListener {
            findViewById<RecyclerView>(R.id.vRecycler).initialAdapter(listOf(activityAdapter, loadMoreAdapter))
        }
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            // Only rebinds rows from the data already held; no new request is made here.
            Bus.EXPLAIN_SCHEDULE_REFRESH -> {
                activityAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * month is zero-based, matching Calendar.MONTH, because it comes straight from the calendar's
     * click callback. isRefreshHeader is passed through to append.
     */
    fun getActivityList(year: Int, month: Int, day: Int, isRefreshHeader: Boolean) {
        // Pins the time to local midnight of the chosen day and converts it to epoch seconds. The
        // window ends exactly 86,400 seconds later, so it covers that one day.
        val cal = calendar()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val startTime = cal.timeInMillis / 1000
        val endTime = startTime + 24 * 60 * 60


        requester()
                .getActivityList(startTime.toString(), this.productId.toString(), endTime.toString(), 0, 0)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<Activity, Activity>() {

                    override fun onSuccess(response: Activity) {
                        // Replaces the whole list, whatever isRefreshHeader says. The resulting
                        // notifyDataSetChanged also rebinds the header row.
                        activityAdapter.append(response.activityList, isRefreshHeader)
                        findViewById<LinearLayout>(R.id.layEmpty).visibility = if (activityAdapter.itemCount < 1) View.VISIBLE else View.GONE
                    }
                }.ui(ReqUi().pull(findViewById<PtrFrameLayout>(R.id.layRefresh))))
    }

    /**
     * Row 0 is always the calendar header. Each later row n shows dataList[n - 1].
     */
    inner class ActivityAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        lateinit var productId: String

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        private val dataList = ArrayList<Activity>()

        /**
         * Clears and refills the list and ignores reset. An empty sourceList leaves only the
         * header row.
         */
        fun append(sourceList: List<Activity>, reset: Boolean) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    ActivityHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_explain_activity, parent, false))
                }
                else -> {
                    ActivityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_explain_activity, parent, false))
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Header row at position 0. Position 3, for example, binds dataList[2]. The casts hold
            // because getItemViewType gives position 0 type 1 and onCreateViewHolder builds the
            // header holder for type 1.
            when (position) {
                0 -> {
                    (holder as ActivityHeaderViewHolder).refresh()
                }
                else -> {
                    (holder as ActivityViewHolder).refresh(dataList[position - 1])
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> {
                    1
                }
                else -> {
                    2
                }
            }
        }

        override fun getItemCount(): Int {
            // The extra 1 is the header row, so the count is never below 1, even with no data.
            return dataList.size + 1
        }

        inner class ActivityViewHolder(itemView: View) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

            val item_explain_activity_time = itemView.findViewById<TextView>(R.id.item_explain_activity_time)
            val item_explain_activity_status = itemView.findViewById<TextView>(R.id.item_explain_activity_status)
            val item_explain_activity_info_top = itemView.findViewById<TextView>(R.id.item_explain_activity_info_top)
            val item_explain_activity_info_bottom = itemView.findViewById<TextView>(R.id.item_explain_activity_info_bottom)

            init {
                itemView.setOnClickListener {
                    // Reads the activity bound most recently by refresh. A recycled holder
                    // therefore opens whichever activity it shows now.
                    itemView.startActivity(ExplainOrderDetailActivity::class.java, mapOf("product_id" to productId, "order_id" to activity.id.toString(), "sight_name" to sightName.toString(), "city_name" to cityName.toString()))
                }
            }

            lateinit var activity: Activity

            fun refresh(entity: Activity) {
                activity = entity
                item_explain_activity_time.text = secondsDayTimeInfo(activity.startTime, "HH:mm")
                // Throws if the response has no status. The same status picks the label, the
                // shared text color and the wording of the bottom line.
                val status = activity.status!!
                item_explain_activity_status.text = activity.getStatusLabel(status)
                val colorInt = activity.getStatusColor(status)
                item_explain_activity_time.setTextColor(colorInt)
                item_explain_activity_status.setTextColor(colorInt)
                item_explain_activity_info_top.text = "预计讲解${activity.showTime}分钟"
                // Statuses 3 and 4 use the refunded-amount wording. Every other status uses the
                // possible-income wording.
                if (status == 3 || status == 4) {
                    item_explain_activity_info_bottom.text = "当前${activity.achievePerson} / ${activity.number}人，已退款${activity.income}元"
                } else {
                    item_explain_activity_info_bottom.text = "当前${activity.achievePerson} / ${activity.number}人，可收入${activity.income}元"
                }
            }
        }

        inner class ActivityHeaderViewHolder(itemView: View) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

            val viewpager = itemView.findViewById<ViewPager2>(R.id.viewpager)!!
            val date = itemView.findViewById<TextView>(R.id.date)
            val date_con = itemView.findViewById<LinearLayout>(R.id.date_con)

            /**
             * Set by a day tap so the rebind that the fetch triggers skips rebuilding the pager.
             * Without it, the calendar would jump back to the current month after every tap. It is
             * cleared on the next bind, so later rebinds, such as a bus refresh, rebuild the pager
             * again.
             */
            var notRefresh = false

            fun refresh() {
                if (notRefresh) {
                    notRefresh = false
                } else {
                    // Start far into the pager so months can be browsed in both directions
                    val defaultOffset = 1000
                    // A new adapter is installed each time the header is rebuilt, so any pages
                    // already shown are dropped.
                    viewpager.adapter = object : PagerAdapter() {
                        override fun instantiateItem(container: ViewGroup, position: Int): Any {
                            val context = container.context
                            val calendarLayout = ExplainScheduleCalendarLayout(context)
                            container.addView(calendarLayout)
                            // Page positions map to months relative to the current month. Position
                            // 1000 is the current month, 999 the month before and 1002 two months
                            // ahead.
                            val c = Calendar.getInstance()
                            c.add(Calendar.MONTH, position - defaultOffset)
                            val year = c.get(Calendar.YEAR)
                            val month = c.get(Calendar.MONTH)
                            calendarLayout.setDate(year, month, productId, 1)
                            calendarLayout.setListener(object : ExplainCalendarView.OnTimeClickListener {
                                override fun onTimeClick(view: View, year1: Int, month1: Int, day1: Int) {
                                    notRefresh = true
                                    // Shows the month from this page's calendar, plus 1 because
                                    // Calendar months start at 0, with the tapped day. The fetch
                                    // itself uses the callback's year, month and day.
                                    date.text = "${month + 1}月${day1}日"
                                    date_con.visibility = View.VISIBLE
                                    getActivityList(year1, month1, day1, false)
                                }
                            })
                            return calendarLayout
                        }

                        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                            // instantiateItem returns the page view itself, so that same object is
                            // the view to remove here.
                            container.removeView(obj as View)
                        }

                        override fun isViewFromObject(view: View, obj: Any): Boolean {
                            // Matches by identity, because each page key is the view
                            // instantiateItem returned.
                            return view == obj
                        }

                        override fun getCount(): Int {
                            // Keeps the pager effectively unbounded in both directions from the
                            // starting offset.
                            return Int.MAX_VALUE
                        }


                    }

                    // Starts the pager on the current month; this line must use the same offset as
                    // the month arithmetic above.
                    viewpager.currentItem = defaultOffset
                }
            }
        }
    }
}

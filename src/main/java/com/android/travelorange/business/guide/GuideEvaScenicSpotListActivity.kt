/*
 * Shows the sight and its overall score from the LiveSpeechInfo extra, then pages the visitors'
 * evaluations into EvaAdapter, with LoadMoreAdapter as a footer after it. currentIndex and
 * fetchOver hold the paging state. A pull sets them to 0 and false and reloads. Reaching the
 * bottom asks again from the number of rows already held, unless fetchOver is set.
 * requestEvaluationList captures the index before the request, so the reply knows whether to
 * replace the rows or append to them.
 */
package com.android.travelorange.business.guide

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
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.api.resp.LiveSpeechInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.fromJson
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.toDecimal
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.guide_eva_scenic_spot_list_activity.*

/**
 * The visitors' evaluations of a guide's explanations at one sight, paged: the sight and the
 * guide's score on top, then each visitor's score and words. Extra liveSpeechInfo (LiveSpeechInfo
 * as JSON: sightId, isCustomizeSight, groupOwner the guide's user id, sightObj, evaScore).
 */
class GuideEvaScenicSpotListActivity : BaseActivity() {
    private lateinit var info: LiveSpeechInfo
    private val evaAdapter = EvaAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()
    // Offset of the next page: 0 for a fresh load, otherwise the row count at the moment the
    // bottom is reached.
    private var currentIndex = 0
    // Set from hideRefreshing's result after each page. While it is true, scrolling to the bottom
    // fetches nothing until a pull clears it.
    private var fetchOver = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_eva_scenic_spot_list_activity)
        info = fromJson(intent.getStringExtra("liveSpeechInfo"), LiveSpeechInfo::class.java)
        info.sightObj?.sightImage.asImageInto(vCover)
        vSightName.text = "[${info.sightObj?.cityName}] ${info.sightObj?.sightName}"
        // A missing evaScore is shown as 0 in both the stars and the one-decimal text.
        vScore.set(info.evaScore ?: 0f)
        vScoreText.text = (info.evaScore ?: 0f).toDecimal(1)
        vRecycler.initialAdapter(listOf(evaAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // Next offset is the rows held. Example: after two full pages of Const.FETCH_SIZE
                // rows each, it asks from twice that size.
                currentIndex = evaAdapter.itemCount
                requestEvaluationList()
            }
        })
        layRefresh.initialPullEvent(Runnable {
            // A pull always starts over from the first page, even after the end was reached.
            currentIndex = 0
            fetchOver = false
            requestEvaluationList()
        }, vRecycler)
        requestEvaluationList()
    }

    private fun requestEvaluationList() {
        // Captured now, so the reply tests the index its own request used even if currentIndex
        // moves before the reply returns.
        val requestIndex = currentIndex
        // Tells the footer whether this load is a first page.
        loadMoreAdapter.displayRefreshing(currentIndex == 0)
        // The ids travel as text built by string templates, and the last two arguments are empty.
        requester().guideInfoEvaScenicSpotList(currentIndex, Const.FETCH_SIZE, "${info.sightId}", "${info.isCustomizeSight}",
                "${info.groupOwner}", "", "")
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EvaluationInfo, EvaluationInfo>() {
                    override fun onSuccess(o: EvaluationInfo) {
                        // Page 0 replaces the rows; later pages are appended.
                        evaAdapter.append(o.evaluation, requestIndex == 0)
                        layEmpty.visibility = if (evaAdapter.itemCount < 1) View.VISIBLE else View.GONE
                        // hideRefreshing gets the total rows and this page's size, and its result
                        // becomes fetchOver.
                        fetchOver = loadMoreAdapter.hideRefreshing(evaAdapter.itemCount, o.evaluation.size)
                    }
                }.ui(ReqUi().pull(layRefresh)))
    }

    // Holds every loaded evaluation. Only append changes it, and every change redraws the whole
    // list.
    class EvaAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<EvaluationInfo>()

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        fun append(sourceList: List<EvaluationInfo>, reset: Boolean) {
            if (reset) dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.guide_eva_scenic_spot_list_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val eva = dataList[position]
            holder.itemView.apply {
                // The avatar is cropped to a circle, with R.drawable.b_gray_e3e3e3_oval also
                // handed to the image call.
                eva.userObj?.icon.asImageInto(findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
                findViewById<TextView>(R.id.vDisplayName).text = eva.userObj?.nickName
                // Uses secondsDayTimeInfo's default format, unlike the fixed yyyy-MM-dd used by
                // the other lists.
                findViewById<TextView>(R.id.vTime).text = eva.evaTime.secondsDayTimeInfo()
                findViewById<ScoreView4>(R.id.layScore).set(eva.evaScore)
                findViewById<TextView>(R.id.vInfo).text = eva.evaContent
            }
        }
    }
}

/*
 * Shows a guide's profile and the two ways into the guide's evaluations in two panes, switched by
 * a tab indicator. The constructor inflates the layout and wires the indicator so tab 0 shows
 * layProfile and tab 1 shows layEvaluation. It also wires the tourist and travel-agency evaluation
 * entries. set must then be called with a GuideInfo: it fills the three tag flows and stores the
 * guide that the evaluation entries pass on. Until set runs, taps on the evaluation entries do
 * nothing.
 */
package com.android.travelorange.business.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * The lower part of the guide page, in two tabs: the guide's profile (cities, languages,
 * keywords) and the evaluations (tourists' and travel agencies', each opening its list).
 */
class GuideInfoPageLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Only set assigns this, and evaluations checks isInitialized before reading it, so the
     * lateinit is never read unset here.
     */
    private lateinit var gi: GuideInfo

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.guide_info_page_layout, this)
        findViewById<InstructionIndicatorView>(R.id.vIndicator).apply {
            setTabs(listOf("资料", "评价"))
            onTabClickListener = object : InstructionIndicatorView.OnTabClickListener {
                override fun onTabClicked(pos: Int) {
                    // Both panes are set on every tap, so exactly one is visible for pos 0 or 1;
                    // any other pos hides both.
                    this@GuideInfoPageLayout.findViewById<View>(R.id.layProfile).visibility = if (pos == 0) View.VISIBLE else View.GONE
                    this@GuideInfoPageLayout.findViewById<View>(R.id.layEvaluation).visibility = if (pos == 1) View.VISIBLE else View.GONE
                }
            }
        }
        findViewById<View>(R.id.vEvaluationTourist).setOnClickListener { evaluations("tourist") }
        findViewById<View>(R.id.vEvaluationTa).setOnClickListener { evaluations("ta") }
    }

    fun set(guideInfo: GuideInfo) {
        gi = guideInfo
        // Cities whose name is null are dropped rather than shown as empty tags.
        tags(R.id.layFamiliar, guideInfo.familiar.orEmpty().mapNotNull { it.cityName })
        tags(R.id.layLanguage, guideInfo.legallyLanguagesListInfo())
        // Keywords arrive as one string joined by Const.DOT_SEPARATOR. A null string counts as
        // empty, and the empty pieces left by leading, trailing or doubled separators are filtered
        // out, so an empty string gives no tags at all.
        tags(R.id.layKeyword, guideInfo.guideKeyword.orEmpty().split(Const.DOT_SEPARATOR).filter { it.isNotEmpty() })
    }

    private fun tags(id: Int, list: List<String>) {
        // Each call installs a new adapter over the given list, so calling set again redraws every
        // tag.
        findViewById<TagFlowLayout>(id).adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View =
                    LayoutInflater.from(parent.context).inflate(R.layout.guide_detail_tag_item, parent, false).apply {
                        findViewById<TextView>(R.id.vText).text = s
                    }
        }
    }

    private fun evaluations(mode: String) {
        // The guide goes as JSON under "guideInfo", and the mode ("tourist" or "ta") tells the
        // list which evaluations to show.
        if (::gi.isInitialized) startActivity(GuideEvaluateListActivity::class.java, mapOf("guideInfo" to toJson(gi), "mode" to mode))
    }
}

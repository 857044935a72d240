/*
 * Shows one guide's profile header. The constructor inflates the layout, caches the scroll and
 * content containers, and makes the angel icon open AngelIntroActivity. Calling set(GuideInfo)
 * fills the cover, avatar, name, level, gender, dishonesty flag, angel icon, motto, info line and
 * both scores. set also keeps the guide in gi, which the angel check reads back.
 */
package com.android.travelorange.business.guide

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.business.live.ScoreView4
import com.android.travelorange.business.profile.activity.AngelIntroActivity
import com.android.travelorange.spReadInt
import com.android.travelorange.startActivity
import com.android.travelorange.toDecimal
import com.android.travelorange.utils.GlideOptions

class GuideInfoTopLayout : LinearLayout {

    lateinit var layContent: LinearLayout
    lateinit var vNestedScroll: NestedScrollView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.guide_info_top_layout, this)
        vNestedScroll = findViewById(R.id.vNestedScroll)
        layContent = findViewById(R.id.layContent)
        /** 天使介绍 **/
        findViewById<ImageView>(R.id.vExplainAngel).setOnClickListener {
            startActivity(AngelIntroActivity::class.java)
        }
    }

    /**
     * Holds the guide last passed to set(). It is lateinit, so reading it before the first set()
     * throws UninitializedPropertyAccessException.
     */
    lateinit var gi: GuideInfo

    fun set(guide: GuideInfo) {
        gi = guide

        /** 封面 **/
        guide.lifeIcon.asImageInto(findViewById(R.id.vCover),
                GlideOptions.CenterCrop, R.mipmap.guide_info_cover)
        /** 头像 **/
        guide.icon.asImageInto(findViewById(R.id.vAvatar), GlideOptions.Circle)
        /** 昵称 **/
        findViewById<TextView>(R.id.vDisplayName).text = guide.displayName(12)
        /** 等级 **/
        findViewById<ImageView>(R.id.vLevel).setImageResource(guide.lvRes())
        /** 性别 **/
        findViewById<ImageView>(R.id.vGender).setImageResource(
                if (guide.gender == GuideInfo.GENDER_MALE) R.mipmap.gender_male else R.mipmap.gender_female)
        /** 失信 **/
        findViewById<ImageView>(R.id.vDishonesty).visibility =
                if (guide.isDishonesty == 1) View.VISIBLE else View.GONE
        /** 天使 **/
        val isFinished = guide.spReadInt("ACTIVITY", "ANGEL_STATUS")
        // A stored value of 0 hides the angel icon whatever the guide's status is. Any other value
        // shows the icon only when angelStatus equals ANGEL_STATUS_CERT_CERTED.
        if (isFinished == 0) {
            findViewById<ImageView>(R.id.vExplainAngel).visibility = View.GONE
        } else {
            if (gi.angelStatus != null && gi.angelStatus == GuideInfo.ANGEL_STATUS_CERT_CERTED) {
                findViewById<ImageView>(R.id.vExplainAngel).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.vExplainAngel).visibility = View.GONE
            }
        }


        /** 签名 **/
        findViewById<TextView>(R.id.vMotto).text =
                if (guide.lifeMotto.isNullOrEmpty()) "这位同学很懒，什么也没有写~" else guide.lifeMotto
        /** 属性信息 **/
        var info = guide.location
        // The info line starts from the location and adds each non-empty part after a space. For
        // example, location A, birthday B and tour time C give "A B C带团经验". An empty part adds
        // nothing, not even a space.
        guide.birthdayInfo().let { if (it.isNotEmpty()) info += " $it" }
        guide.tourTime().let { if (!it.isNullOrEmpty()) info += " ${it}带团经验" }
        findViewById<TextView>(R.id.vInfo).text = info

        /** 评分 **/
        try {
            // A null, empty, non-numeric or zero score shows the placeholder text in grey.
            // Otherwise the score is parsed again and shown in black through toDecimal(1). The
            // second score below follows the same rule.
            if (guide.abilityScore.isNullOrEmpty() || (guide.abilityScore?.toFloatOrNull() ?: 0f) == 0f) {
                findViewById<TextView>(R.id.vScoreText1).text = "暂无评分"
                findViewById<TextView>(R.id.vScoreText1).setTextColor(0xFF808080.toInt())
            } else {
                findViewById<TextView>(R.id.vScoreText1).text = "${guide.abilityScore!!.toFloat().toDecimal(1)}"
                findViewById<TextView>(R.id.vScoreText1).setTextColor(0xFF000000.toInt())
            }
            if (guide.serverScore.isNullOrEmpty() || (guide.serverScore?.toFloatOrNull() ?: 0f) == 0f) {
                findViewById<TextView>(R.id.vScoreText2).text = "暂无评分"
                findViewById<TextView>(R.id.vScoreText2).setTextColor(0xFF808080.toInt())
            } else {
                findViewById<TextView>(R.id.vScoreText2).text = "${guide.serverScore!!.toFloat().toDecimal(1)}"
                findViewById<TextView>(R.id.vScoreText2).setTextColor(0xFF000000.toInt())
            }
            // A null or non-numeric score shows the "no score" text and sets its score view to 0.
            findViewById<ScoreView4>(R.id.vScore1).set(guide.abilityScore?.toFloatOrNull() ?: 0f)
            findViewById<ScoreView4>(R.id.vScore2).set(guide.serverScore?.toFloatOrNull() ?: 0f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/*
 * Shows the current user's profile: avatar, name, motto, level, area and gender. It also shows
 * three tag sections, which are the familiar places, the guide keywords and the languages.
 * refreshPersonProperties fills every view from App's current user, splitting each delimited
 * string into a backing list. Each reset method then hides its TagFlowLayout when that list is
 * empty and gives it a new adapter. The screen refreshes again whenever a
 * PERSON_PROPERTIES_REFRESH bus event arrives. The avatar opens an image viewer, and the title
 * menu opens the edit screen.
 */
package com.android.travelorange.business.profile

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.asImageInto
import com.android.travelorange.startActivity
import com.android.travelorange.business.account.AccountInfoEditActivity
import com.android.travelorange.utils.GlideOptions
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 功能描述: 个人信息属性界面
 */
class AccountInfoActivity : BaseActivity() {

    /**
     * These lists back the three tag sections. Each is cleared and refilled on every refresh, so
     * repeated events never duplicate tags.
     */
    private val cityList = ArrayList<String>()
    private val tagList = ArrayList<String>()
    private val languageList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        // The name is set before super.onCreate, so it already holds when the base class's
        // onCreate runs.
        analyticsPageName = "个人信息"

        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_info_activity)

        // 编辑个人信息
        layTitle!!.vMenu!!.run {
            // Ripple drawables need API 21, so older devices keep the default background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackgroundResource(R.drawable.b_black_ripple)
            }
            setOnClickListener {
                // Edits made there reach this screen only through the PERSON_PROPERTIES_REFRESH
                // event handled below.
                this.startActivity(AccountInfoEditActivity::class.java)
            }
        }

        // 头像点击放大
        findViewById<ImageView>(R.id.vAvatar).setOnClickListener {
            val icon = App.get().currentUser?.icon
            // With no avatar URL, the click does nothing.
            if (icon.isNullOrEmpty()) return@setOnClickListener

            // Key 0 maps to the avatar view and pairs with the single URI in the list. That gives
            // the viewer one image at index 0, anchored on the avatar.
            val viewSparseArray = SparseArray<ImageView>()
            viewSparseArray.put(0, findViewById<ImageView>(R.id.vAvatar))
            iwHelper().show(findViewById<ImageView>(R.id.vAvatar), viewSparseArray,
                    listOf(Uri.parse(App.get().currentUser?.icon)))
        }

        // 刷新个人属性
        refreshPersonProperties()
    }

    // 刷新个人属性
    private fun refreshPersonProperties() {
        // This requires a logged-in user. It throws if currentUser is null.
        val user = App.get().currentUser!!

        // 头像
        findViewById<ImageView>(R.id.vAvatar).visibility = View.VISIBLE
        // The avatar loads as a circle, with the gray oval drawable as the placeholder image.
        user.icon.asImageInto(findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
        // 昵称
        findViewById<TextView>(R.id.vDisplayName).text = user.displayName(15)
        // 座右铭
        findViewById<TextView>(R.id.vMotto).text =
                if (user.lifeMotto.isNullOrEmpty()) "这位同学很懒，什么也没有写~" else user.lifeMotto
        // 等级图标
        findViewById<ImageView>(R.id.vLevel).visibility = View.VISIBLE
        // The drawable comes from the user's own lvRes mapping.
        findViewById<ImageView>(R.id.vLevel).setImageResource(user.lvRes())

        // 滚动回到顶部
        findViewById<ScrollView>(R.id.layScroll).scrollTo(0, 0)

        // 地区
        findViewById<TextView>(R.id.vArea).text = user.location
        // 性别
        findViewById<TextView>(R.id.vGender).text = when (user.gender) {
            // Only the value 1 shows male. Every other value, including 0 or an unset one, shows
            // female.
            1 -> "男"
            else -> "女"
        }
        // 提供导览城市或景点
        cityList.clear()
        val familiarPlace = user.familiarPlace
        // A null or empty string leaves the list empty, so the section is hidden.
        if (familiarPlace != null && familiarPlace.isNotEmpty()) {
            // Suppose the separator regex matched a comma. Then "A,B," splits into A, B and an
            // empty string, and dropLastWhile removes the trailing empty. Empty strings in the
            // middle, as in "A,,B", are kept.
            cityList.addAll(familiarPlace.split(Regex(Const.DOT_SEPARATOR)).dropLastWhile { it.isEmpty() })
        }
        resetFamiliarAreaContent()

        // 导览关键词
        tagList.clear()
        val guideKeyword = user.guideKeyword
        if (guideKeyword != null && guideKeyword.isNotEmpty()) {
            // This uses the same split rule as the places, applied to the keyword string.
            tagList.addAll(guideKeyword.split(Regex(Const.DOT_SEPARATOR)).dropLastWhile { it.isEmpty() })
        }
        resetTagContent()

        // 语言
        languageList.clear()
        val legallyLanguages = user.legallyLanguages
        if (legallyLanguages != null && legallyLanguages.isNotEmpty()) {
            // This uses the same split rule again, applied to the language string.
            languageList.addAll(legallyLanguages.split(Regex(Const.DOT_SEPARATOR)).dropLastWhile { it.isEmpty() })
        }
        resetLanguageContent()
    }

    // 设置提供导览城市或景点
    private fun resetFamiliarAreaContent() {
        // 标签列表
        findViewById<TagFlowLayout>(R.id.layCityOrScenicSpotContent).visibility =
                if (cityList.isEmpty()) View.GONE else View.VISIBLE
        // Each call builds a new adapter over cityList, so the layout redraws from the list's
        // current contents.
        findViewById<TagFlowLayout>(R.id.layCityOrScenicSpotContent).adapter = object : TagAdapter<String>(cityList) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View? {
                // The view is inflated with attachToRoot false, because the tag layout adds the
                // returned view itself.
                val tagView = LayoutInflater.from(parent.context).inflate(R.layout.guide_detail_tag_item, parent, false)
                tagView.findViewById<TextView>(R.id.vText).text = s
                return tagView
            }

        }
    }

    // 设置导览关键词
    private fun resetTagContent() {
        // 标签列表
        findViewById<TagFlowLayout>(R.id.layTagContent).visibility =
                if (tagList.isEmpty()) View.GONE else View.VISIBLE
        // This has the same visibility and adapter pattern as the places section, backed by
        // tagList.
        findViewById<TagFlowLayout>(R.id.layTagContent).adapter = object : TagAdapter<String>(tagList) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View? {
                val tagView = LayoutInflater.from(parent.context).inflate(R.layout.guide_detail_tag_item, parent, false)
                tagView.findViewById<TextView>(R.id.vText).text = s
                return tagView
            }

        }
    }

    // 设置语言
    private fun resetLanguageContent() {
        // 标签列表
        findViewById<TagFlowLayout>(R.id.layLanguageContent).visibility =
                if (languageList.isEmpty()) View.GONE else View.VISIBLE
        // This has the same pattern again, backed by languageList.
        findViewById<TagFlowLayout>(R.id.layLanguageContent).adapter = object : TagAdapter<String>(languageList) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View? {
                val tagView = LayoutInflater.from(parent.context).inflate(R.layout.guide_detail_tag_item, parent, false)
                tagView.findViewById<TextView>(R.id.vText).text = s
                return tagView
            }

        }
    }

    // 总线事件处理
    override fun handleBusEventImpl(event: BusEvent) {
        // The base class handles the event first. Only PERSON_PROPERTIES_REFRESH then rebuilds the
        // whole screen from the current user.
        super.handleBusEventImpl(event)
        if (event.act == Bus.PERSON_PROPERTIES_REFRESH) {
            refreshPersonProperties()
        }
    }
}

/*
 * Edits a guide's profile: refreshGuideInfoProperties copies the cached App.get().currentUser into
 * the views and into this activity's temporary fields. The user then changes values through
 * sub-activities, whose results arrive in onActivityResult, and through in-place tag lists. Each
 * tag list keeps two collections: a display list that reset*Adapter renders, and a selection list
 * that only click handlers and results change. Every change to either list must be followed by the
 * matching reset*Adapter call. requestApplyEdit checks the temporary fields and sends them in one
 * request; on success it writes them back to the cached user, stores the familiar list and posts
 * Bus.PERSON_PROPERTIES_REFRESH.
 */
package com.android.travelorange.business.guide

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.api.resp.LocationInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.account.GuideEditAvatarActivity
import com.android.travelorange.business.account.GuideEditLanguageActivity
import com.android.travelorange.business.account.ObjPropertiesEditor
import com.android.travelorange.business.account.PropertyIconEditActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.business.search.SwitchCityActivity
import com.android.travelorange.calendar
import com.android.travelorange.convertDpToPx
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.info
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.setDrawableLeft
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.timeInSeconds
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.SheetDialog2
import com.android.travelorange.view.picker.DatePickerDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.util.Calendar

class GuideInfoEditActivity : BaseActivity() {

    /**
     * Read from the "type" intent extra in onCreate. When it equals "register", onBackPressed does
     * not close the screen.
     */
    private var type: String? = null

    /**
     * An 8dp gap converted to pixels. Tag wrappers get half of it on each side and all of it
     * below, so neighbouring tags sit one full space apart. createItemView also uses it to work
     * out tag width.
     */
    val space = convertDpToPx(8F)
    /**
     * The list position is guideCostIdx. requestApplyEdit turns position 1..4 into minimums
     * 200..500 and position 0 into 0, and refreshGuideInfoProperties maps back the other way, so
     * the order here must match both when blocks.
     */
    val guideCosts = listOf("给钱就走", "￥200以上", "￥300以上", "￥400以上", "￥500以上")

    /**
     * Always the first entry of endLocations. Tapping it clears inputEndLocationList. It is drawn
     * as selected while that selection is empty, which requestApplyEdit sends as familiarType 1.
     */
    private val locationUnlimitFlag = "哪都能带"
    /**
     * Display list for the familiar-location tags: the unlimited flag first, city names in the
     * middle and "+" last. New cities are inserted at size - 1 so that "+" stays at the end.
     */
    var endLocations = mutableListOf(locationUnlimitFlag, "+")
    /**
     * Cities the user has selected. Each one also appears in endLocations. An empty list means the
     * unlimited option.
     */
    private val inputEndLocationList = mutableListOf<String>()
    /**
     * Selected index into guideCosts, in the range 0..4. Tapping a cost tag sets it;
     * refreshGuideInfoProperties derives it from minServiceCharge.
     */
    var guideCostIdx = 0
    /**
     * Stays null until a nonzero birthday is loaded or a past date is picked. requestApplyEdit
     * refuses to submit while it is null.
     */
    private var birthdayTime: Calendar? = null

    /**
     * Display list for the language tags. It ends with "+" only when the user can edit it: after a
     * refresh while not audited or under audit, or after a result from the language editor.
     */
    var legallyLanguagesArr = mutableListOf("+")
    /**
     * Languages currently selected. They are joined into the submitted legallyLanguages string,
     * and at least one is required.
     */
    private val inputLegallyLanguagesArr = mutableListOf<String>()

    /**
     * Edited nickname and life motto, kept until submit. They are also passed back to
     * PropertyEditActivity as the starting "content".
     */
    private var tmpNickname: String? = null
    private var tmpLifeMotto: String? = null
    // 1 男, 0 女, 2 未选择
    private var tmpGender = 2
    /**
     * Tour-time value in the range 1..5, equal to the menu position plus one. For example, picking
     * "1~3年" at position 2 stores 3. A null or any other value fails validation in
     * requestApplyEdit.
     */
    private var tmpTourIdx: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_info_edit_activity)

        // Listeners are wired first, and refreshGuideInfoProperties runs last so the views and
        // temporary fields start from the cached user.
        type = intent.getStringExtra("type")

        findViewById<LinearLayout>(R.id.layAvatar).setOnClickListener {
            val currentUser = App.get().currentUser
            if (currentUser != null) {
                // The current icon URL, or an empty string when it is null, is passed as
                // "pictureUrl". The new URL comes back in the AVATAR_PICTURE branch of
                // onActivityResult. Nothing happens when no user is cached.
                startActivityForResult(GuideEditAvatarActivity::class.java, RequestCode.AVATAR_PICTURE, arrayOf("pictureUrl"),
                        arrayOf(currentUser.icon ?: ""))
            }
        }
        findViewById<LinearLayout>(R.id.layLifePicture).setOnClickListener {
            val user = App.get().currentUser
            if (user != null) {
                // Same pattern as the avatar, plus action "lifeIcon". The result is handled in the
                // LIFE_PICTURE branch.
                startActivityForResult(PropertyIconEditActivity::class.java, RequestCode.LIFE_PICTURE, arrayOf("pictureUrl", "action"),
                        arrayOf(user.lifeIcon ?: "", "lifeIcon"))
            }
        }
        findViewById<LinearLayout>(R.id.layNickname).setOnClickListener {
            if (App.get().currentUser != null) {
                // Extras are passed as string arrays, so maxLength 20 is sent as "20". Nickname
                // and life motto share RequestCode.PROPERTY_EDIT, and the returned "action" extra
                // tells the two apart.
                startActivityForResult(PropertyEditActivity::class.java,
                        RequestCode.PROPERTY_EDIT, arrayOf("title", "content", "maxLength", "action"),
                        arrayOf("设置昵称", tmpNickname ?: "", 20.toString(), "nickname"))
            }
        }

        findViewById<LinearLayout>(R.id.layLifeMotto).setOnClickListener {
            val user = App.get().currentUser
            if (user != null) {
                // Life motto allows 40 characters. inputMinHeight is 120dp converted to pixels and
                // sent as a string.
                startActivityForResult(PropertyEditActivity::class.java,
                        RequestCode.PROPERTY_EDIT, arrayOf("title", "content", "maxLength", "action", "inputMinHeight"),
                        arrayOf("设置个性签名", tmpLifeMotto ?: "", 40.toString(), "lifeMotto", user.convertDpToPx(120F).toString()))
            }
        }

        // The safe call skips the listener if the layout has no layArea. Action "area" makes the
        // AREA result set the vArea text instead of adding a familiar city.
        findViewById<LinearLayout>(R.id.layArea)?.setOnClickListener {
            startActivityForResult(SwitchCityActivity::class.java, RequestCode.AREA, arrayOf("action"), arrayOf("area"))
        }

        findViewById<LinearLayout>(R.id.layBirthday).setOnClickListener(View.OnClickListener {
            val builder = DatePickerDialog.Builder(this)
            // The picker is preset to the current birthday when one exists; otherwise it opens
            // with its own default.
            birthdayTime?.let { cal ->
                builder.setDefaultValue(cal)
            }
            builder.setTitle("请选择生日")
            builder.setOnTimeSelectedListener(object : DatePickerDialog.OnDateSelectedListener {
                override fun onDateSelected(cal: Calendar) {
                    val nowCal = Calendar.getInstance()
                    // A date later than the current moment shows an error and leaves both
                    // birthdayTime and the shown text unchanged.
                    if (cal.after(nowCal)) {
                        Const.sneakerError(this@GuideInfoEditActivity, "生日不能超过今天")
                        return
                    }
                    this@GuideInfoEditActivity.birthdayTime = cal
                    findViewById<TextView>(R.id.vBirthday).text = cal.info("yyyy-MM-dd")
                }
            })
            val dialog = builder.create()
            dialog.show()
        })

        // Selecting a gender sets tmpGender and restyles both buttons. These six calls repeat the
        // ones in refreshGuideInfoProperties, so the two must be changed together.
        findViewById<TextView>(R.id.vGenderMale).setOnClickListener {
            tmpGender = 1
            findViewById<TextView>(R.id.vGenderMale).setTextColor(0xFFFFFFFF.toInt())
            findViewById<TextView>(R.id.vGenderMale).setDrawableLeft(R.mipmap.guide_info_edit_male_selected)
            findViewById<TextView>(R.id.vGenderMale).setBackgroundResource(R.drawable.guide_info_edit_gender_male_selected_shape)
            findViewById<TextView>(R.id.vGenderFemale).setTextColor(0xFF999999.toInt())
            findViewById<TextView>(R.id.vGenderFemale).setDrawableLeft(R.mipmap.guide_info_edit_female_normal)
            findViewById<TextView>(R.id.vGenderFemale).setBackgroundResource(R.drawable.guide_info_edit_gender_normal_shape)
        }

        findViewById<TextView>(R.id.vGenderFemale).setOnClickListener {
            tmpGender = 0
            findViewById<TextView>(R.id.vGenderMale).setTextColor(0xFF999999.toInt())
            findViewById<TextView>(R.id.vGenderMale).setDrawableLeft(R.mipmap.guide_info_edit_male_normal)
            findViewById<TextView>(R.id.vGenderMale).setBackgroundResource(R.drawable.guide_info_edit_gender_normal_shape)
            findViewById<TextView>(R.id.vGenderFemale).setTextColor(0xFFFFFFFF.toInt())
            findViewById<TextView>(R.id.vGenderFemale).setDrawableLeft(R.mipmap.guide_info_edit_female_selected)
            findViewById<TextView>(R.id.vGenderFemale).setBackgroundResource(R.drawable.guide_info_edit_gender_female_selected_shape)
        }

        findViewById<LinearLayout>(R.id.layTourTime).setOnClickListener(View.OnClickListener {
            val builder = SheetDialog2.Builder(this)
                    .setTitle("选择带团年限")
                    .setMenu(listOf("保密", "1年以下", "1~3年", "3~5年", "5年以上"))
            // Converts the stored 1..5 value to menu position 0..4 for preselection. Any other
            // value is passed as -1.
            tmpTourIdx?.let { idx ->
                builder.setCurrentIdx(
                        when (idx) {
                            1 -> 0
                            2 -> 1
                            3 -> 2
                            4 -> 3
                            5 -> 4
                            else -> -1
                        }
                )
            }
            builder.setOnConfirmListener(DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // The chosen position "which" sets the label and stores which + 1. For example,
                // position 4 ("5年以上") gives tmpTourIdx 5. Positions outside 0..4 change nothing.
                when (which) {
                    0 -> {
                        findViewById<TextView>(R.id.vTourTime).text = "保密"
                        tmpTourIdx = 1
                    }
                    1 -> {
                        findViewById<TextView>(R.id.vTourTime).text = "1年以下"
                        tmpTourIdx = 2
                    }
                    2 -> {
                        findViewById<TextView>(R.id.vTourTime).text = "1~3年"
                        tmpTourIdx = 3
                    }
                    3 -> {
                        findViewById<TextView>(R.id.vTourTime).text = "3~5年"
                        tmpTourIdx = 4
                    }
                    4 -> {
                        findViewById<TextView>(R.id.vTourTime).text = "5年以上"
                        tmpTourIdx = 5
                    }
                }
            })
            val dialog = builder.create()
            dialog.show()
        })

        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            requestApplyEdit()
        }

        refreshGuideInfoProperties()
    }

    override fun onBackPressed() {
        // super is not called. In "register" mode the back key does nothing, so the screen is
        // closed only by finish calls such as the one after a successful submit.
        if ("register" != type) {
            finish()
        }
    }

    /**
     * 刷新个人属性编辑页面字段，可以在修改个人信息列表刷新后
     */
    private fun refreshGuideInfoProperties() {
        // The whole body is skipped when no user is cached. Callers are onCreate and the
        // PERSON_PROPERTIES_REFRESH bus event.
        val currentUser = App.get().currentUser
        if (currentUser != null) {
            currentUser.icon.asImageInto(findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle)
            currentUser.lifeIcon.asImageInto(findViewById<ImageView>(R.id.vLifePicture), GlideOptions.CenterCrop)
            findViewById<TextView>(R.id.vNickname).text = currentUser.nickName
            tmpNickname = currentUser.nickName
            tmpLifeMotto = currentUser.lifeMotto
            findViewById<TextView>(R.id.vArea).text = currentUser.location
            // A null or 0 birthday counts as unset. In that case the text is cleared, but a
            // birthdayTime already picked is kept.
            if (currentUser.birthday == null || currentUser.birthday == 0L) {
                findViewById<TextView>(R.id.vBirthday).text = ""
            } else {
                // The birthday is held in seconds, which matches timeInSeconds used when
                // submitting.
                birthdayTime = calendar(currentUser.birthday)
                findViewById<TextView>(R.id.vBirthday).text = currentUser.birthday.secondsDayTimeInfo("yyyy-MM-dd")
            }
            findViewById<TextView>(R.id.vLifeMotto).text = currentUser.lifeMotto

            // The !! throws if gender is null. A value other than GENDER_MALE or GENDER_FEMALE
            // keeps tmpGender but leaves both buttons styled as they were.
            tmpGender = currentUser.gender!!
            if (currentUser.gender == GuideInfo.GENDER_MALE) {
                findViewById<TextView>(R.id.vGenderMale).setTextColor(0xFFFFFFFF.toInt())
                findViewById<TextView>(R.id.vGenderMale).setDrawableLeft(R.mipmap.guide_info_edit_male_selected)
                findViewById<TextView>(R.id.vGenderMale).setBackgroundResource(R.drawable.guide_info_edit_gender_male_selected_shape)
                findViewById<TextView>(R.id.vGenderFemale).setTextColor(0xFF999999.toInt())
                findViewById<TextView>(R.id.vGenderFemale).setDrawableLeft(R.mipmap.guide_info_edit_female_normal)
                findViewById<TextView>(R.id.vGenderFemale).setBackgroundResource(R.drawable.guide_info_edit_gender_normal_shape)
            } else if (currentUser.gender == GuideInfo.GENDER_FEMALE) {
                findViewById<TextView>(R.id.vGenderMale).setTextColor(0xFF999999.toInt())
                findViewById<TextView>(R.id.vGenderMale).setDrawableLeft(R.mipmap.guide_info_edit_male_normal)
                findViewById<TextView>(R.id.vGenderMale).setBackgroundResource(R.drawable.guide_info_edit_gender_normal_shape)
                findViewById<TextView>(R.id.vGenderFemale).setTextColor(0xFFFFFFFF.toInt())
                findViewById<TextView>(R.id.vGenderFemale).setDrawableLeft(R.mipmap.guide_info_edit_female_selected)
                findViewById<TextView>(R.id.vGenderFemale).setBackgroundResource(R.drawable.guide_info_edit_gender_female_selected_shape)
            }
            findViewById<TextView>(R.id.vTourTime).text = currentUser.tourTime()
            // The raw index is copied unchanged, so a stored value outside 1..5 shows whatever
            // tourTime() returns but still fails validation on submit.
            tmpTourIdx = currentUser.tourTime

            // Rebuilt only when familiar is non-null; otherwise both lists keep their earlier
            // contents. Null or empty city names are skipped. For example, cities [A, "", B] give
            // endLocations [flag, A, B, "+"] and selection [A, B].
            if (currentUser.familiar != null) {
                endLocations = mutableListOf()
                inputEndLocationList.clear()
                endLocations.add(locationUnlimitFlag)
                currentUser.familiar!!.forEach {
                    if (it.cityName.isNullOrEmpty()) {
                        return@forEach
                    }
                    var cName = it.cityName
                    if (cName != null) {
                        endLocations.add(cName)
                        inputEndLocationList.add(cName)
                    }
                }
                endLocations.add("+")
            }

            val guideState = App.get().currentUser?.status
            // Both language lists are refilled from the user. When audited or under audit, no "+"
            // is added and the audit row is shown instead.
            legallyLanguagesArr.clear()
            inputLegallyLanguagesArr.clear()
            currentUser.legallyLanguagesListInfo().forEach {
                legallyLanguagesArr.add(it)
                inputLegallyLanguagesArr.add(it)
            }
            if (guideState == GuideInfo.STATUS_AUDITED || guideState == GuideInfo.STATUS_AUDIT_ING) {
                findViewById<LinearLayout>(R.id.layAudit).visibility = View.VISIBLE
            } else {
                legallyLanguagesArr.add("+")
                findViewById<LinearLayout>(R.id.layAudit).visibility = View.GONE
            }

            findViewById<LinearLayout>(R.id.layAudit).setOnClickListener {
                // The row opens AuditActivity while the user is in the un-audited state, and
                // AuditResultActivity otherwise.
                startActivity(if (currentUser.currUser().isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java)
            }

            // Thresholds are inclusive, so a minimum exactly on a boundary maps to that tag.
            // For example, 500 gives index 4 ("￥500以上"), 499 gives 3, and below 200 gives 0.
            if (currentUser.minServiceCharge != null) {
                guideCostIdx = when {
                    currentUser.minServiceCharge!! >= 500 -> 4
                    currentUser.minServiceCharge!! >= 400 -> 3
                    currentUser.minServiceCharge!! >= 300 -> 2
                    currentUser.minServiceCharge!! >= 200 -> 1
                    else -> 0
                }
            }

            // Runs after every list and index above has been set, so the tags are drawn from the
            // new data.
            resetEndLocationAdapter()
            resetGuideCostAdapter()
            resetLegallyLanguageAdapter()
        }
    }

    /**
     * 子类覆写具体的BUS事件处理方法
     */
    override fun handleBusEventImpl(busEvent: BusEvent) {
        // Runs the base handling first. This activity posts PERSON_PROPERTIES_REFRESH itself after
        // a successful submit, so it also refreshes from that event.
        super.handleBusEventImpl(busEvent)
        if (busEvent.act == Bus.PERSON_PROPERTIES_REFRESH) {
            refreshGuideInfoProperties()
        }
    }

    internal fun resetGuideCostAdapter() {
        // Single-choice list. A fresh adapter is built on each call; tapping a tag stores its
        // index and rebuilds the adapter so that only that tag is highlighted.
        findViewById<TagFlowLayout>(R.id.layGuideCost).adapter = object : TagAdapter<String>(guideCosts) {
            override fun getView(tagFlowLayout: FlowLayout, idx: Int, t: String): View {
                val itemView = createItemView(t, tagFlowLayout.context)
                if (guideCostIdx == idx) {
                    itemView.setBackgroundResource(R.drawable.demand_filter_selected_selector2)
                    itemView.setTextColor(0xFFFFA100.toInt())
                } else {
                    itemView.setBackgroundResource(R.drawable.demand_filter_normal_selector2)
                    itemView.setTextColor(0xFF333333.toInt())
                }
                itemView.setOnClickListener {
                    guideCostIdx = idx
                    resetGuideCostAdapter()
                }

                // The TextView carries no margins of its own, so it is wrapped in a FrameLayout
                // that holds the spacing.
                val layoutItem = FrameLayout(tagFlowLayout.context)
                val marginItemParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                marginItemParams.leftMargin = space / 2
                marginItemParams.rightMargin = space / 2
                marginItemParams.bottomMargin = space
                layoutItem.layoutParams = marginItemParams
                layoutItem.addView(itemView)

                return layoutItem
            }
        }
    }

    internal fun resetLegallyLanguageAdapter() {
        // Tags have three looks: grey for every tag while audited or under audit, highlighted when
        // the tag is in the selection, and plain otherwise. The "+" tag is never in the selection,
        // so it is drawn plain.
        findViewById<TagFlowLayout>(R.id.layLegallyLanguages).adapter = object : TagAdapter<String>(legallyLanguagesArr) {
            override fun getView(tagFlowLayout: FlowLayout?, idx: Int, t: String?): View {
                val view = createItemView(t!!, tagFlowLayout!!.context)
                val currentUser = App.get().currentUser!!
                if (currentUser.status == GuideInfo.STATUS_AUDITED ||
                        currentUser.status == GuideInfo.STATUS_AUDIT_ING) {
                    view.setBackgroundResource(R.drawable.language_undone)
                    view.setTextColor(0xFFBBBBBB.toInt())
                } else if (inputLegallyLanguagesArr.contains(t)) {
                    view.setBackgroundResource(R.drawable.demand_filter_selected_selector2)
                    view.setTextColor(0xFFFFA100.toInt())
                } else {
                    view.setBackgroundResource(R.drawable.demand_filter_normal_selector2)
                    view.setTextColor(0xFF333333.toInt())
                }

                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val currentUser = App.get().currentUser!!
                        // Only STATUS_AUDITED blocks taps. Under STATUS_AUDIT_ING, taps still
                        // reach the code below even though the tags are drawn grey.
                        if (currentUser.status == GuideInfo.STATUS_AUDITED) {
                            return
                        }
                        // "+" opens the language editor with the current selection joined by
                        // Const.DOT_SEPARATOR. The result is handled in the RequestCode.LANGUAGE
                        // branch.
                        if (t == "+") {
                            //编辑
                            this@GuideInfoEditActivity.startActivityForResult(GuideEditLanguageActivity::class.java, RequestCode.LANGUAGE,
                                    arrayOf("selected"), arrayOf(inputLegallyLanguagesArr.joinToString(Const.DOT_SEPARATOR)))
                        } else {
                            //删除/添加
                            if (inputLegallyLanguagesArr.contains(t)) {
                                // Tapping a language tag toggles it in the selection. The display
                                // list is left as is, so a deselected language stays visible and
                                // can be selected again.
                                inputLegallyLanguagesArr.remove(t)
                            } else {
                                inputLegallyLanguagesArr.add(t)
                            }
                        }
                        // The adapter is rebuilt after every tap, including taps on "+" that only
                        // launch the editor.
                        resetLegallyLanguageAdapter()
                    }
                })

                val layoutItem = FrameLayout(tagFlowLayout.context)
                val marginItemParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                marginItemParams.leftMargin = space / 2
                marginItemParams.rightMargin = space / 2
                marginItemParams.bottomMargin = space
                layoutItem.layoutParams = marginItemParams
                layoutItem.addView(view)

                return layoutItem
            }
        }
    }

    internal fun resetEndLocationAdapter() {
        // The unlimited flag at index 0 is highlighted only while the selection is empty; a city
        // is highlighted when it is in the selection.
        findViewById<TagFlowLayout>(R.id.layEndLocation).adapter = object : TagAdapter<String>(endLocations) {
            override fun getView(tagFlowLayout: FlowLayout, idx: Int, t: String): View {
                val view = createItemView(t, tagFlowLayout.context)
                if (inputEndLocationList.isEmpty() && idx == 0 ||
                        inputEndLocationList.contains(t)) {
                    view.setBackgroundResource(R.drawable.demand_filter_selected_selector2)
                    view.setTextColor(0xFFFFA100.toInt())
                } else {
                    view.setBackgroundResource(R.drawable.demand_filter_normal_selector2)
                    view.setTextColor(0xFF333333.toInt())
                }
                view.setOnClickListener {
                    if (t == "+") {
                        // 选择城市后在 onActivityResult 中加入列表
                        this@GuideInfoEditActivity.startActivityForResult(SwitchCityActivity::class.java, RequestCode.AREA,
                                arrayOf("action"), arrayOf("endLocation"))
                    } else {
                        // Choosing the unlimited flag empties the selection. Picking any city
                        // afterwards removes the highlight from the flag.
                        if (t == locationUnlimitFlag) {
                            inputEndLocationList.clear()
                        } else if (inputEndLocationList.contains(t)) {
                            inputEndLocationList.remove(t)
                        } else {
                            inputEndLocationList.add(t)
                        }
                        resetEndLocationAdapter()
                    }
                }

                val layoutItem = FrameLayout(tagFlowLayout.context)
                val marginItemParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                marginItemParams.leftMargin = space / 2
                marginItemParams.rightMargin = space / 2
                marginItemParams.bottomMargin = space
                layoutItem.layoutParams = marginItemParams
                layoutItem.addView(view)

                return layoutItem
            }
        }
    }

    internal fun createItemView(t: String, ctx: Context): TextView {
        // Sizes tags so that four fit in a row. For example, with a width of 1080 and 30dp = 90px,
        // 8dp = 24px, the minimum width is (1080 - 90 - 72) / 4 = 229 using integer division.
        // Longer text can make a tag wider, since this is only a minimum.
        val itemWidth = (Const.screenWidth - convertDpToPx(30F) - space * 3) / 4

        val view = TextView(ctx)
        view.textSize = 11.toFloat()
        view.text = t
        view.gravity = Gravity.CENTER
        view.isSingleLine = true
        view.minHeight = view.convertDpToPx(30F)
        view.minWidth = itemWidth

        val marginItemParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // These params have no margins; spacing comes from the FrameLayout wrappers built by the
        // adapters.
        view.layoutParams = marginItemParams

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch acts only on RESULT_OK. Cancelled results change nothing, except that the
        // LANGUAGE branch does not rebuild either.
        when (requestCode) {
            RequestCode.PROPERTY_EDIT -> {
                if (resultCode == Activity.RESULT_OK) {
                    val action = data?.getStringExtra("action")
                    if (action == "nickname") {
                        val nickname = data?.getStringExtra("result")
                        // A nickname is applied only when it differs from the shown text. It goes
                        // through asyncTask with 200L, where a blank value shows a toast and
                        // leaves both the text and tmpNickname unchanged.
                        if (findViewById<TextView>(R.id.vNickname).text != nickname) {
                            asyncTask(Runnable {
                                if (nickname.isNullOrBlank()) {
                                    toast("昵称不能为空")
                                    return@Runnable
                                }
                                findViewById<TextView>(R.id.vNickname).text = nickname
                                tmpNickname = nickname
                            }, 200L)
                        }
                    } else if (action == "lifeMotto") {
                        val lifeMotto = data?.getStringExtra("result")
                        // Unlike the nickname, the life motto is not compared with the shown text
                        // first. The same blank check and asyncTask call apply.
                        asyncTask(Runnable {
                            if (lifeMotto.isNullOrBlank()) {
                                toast("个性签名不能为空")
                                return@Runnable
                            }
                            findViewById<TextView>(R.id.vLifeMotto).text = lifeMotto
                            tmpLifeMotto = lifeMotto
                        }, 200L)
                    }
                }
            }
            RequestCode.LIFE_PICTURE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val currentUser = App.get().currentUser
                    if (currentUser != null) {
                        val picUrl = data?.getStringExtra("pictureUrl")
                        // A non-empty URL is written to the cached user and set back on App. The
                        // picture view is reloaded either way, from whatever lifeIcon now holds.
                        if (!picUrl.isNullOrEmpty()) {
                            currentUser.lifeIcon = picUrl
                            App.get().currentUser = currentUser
                        }
                        currentUser.lifeIcon.asImageInto(findViewById<ImageView>(R.id.vLifePicture), GlideOptions.CenterCrop)
                    }
                }
            }
            RequestCode.AVATAR_PICTURE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val currentUser = App.get().currentUser
                    if (currentUser != null) {
                        val picUrl = data?.getStringExtra("pictureUrl")
                        // The avatar view is reloaded only when a non-empty URL came back.
                        if (!picUrl.isNullOrEmpty()) {
                            currentUser.icon = picUrl
                            App.get().currentUser = currentUser
                            currentUser.icon.asImageInto(findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle)
                        }
                    }
                }
            }
            RequestCode.AREA -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The result is JSON for a search item. The !! throws if it has no content,
                    // and an empty city name ends handling with no change.
                    val resultJson = data?.getStringExtra("result") ?: return
                    if (resultJson.isNullOrEmpty()) {
                        return
                    }
                    val resultItem = fromJson(resultJson, SearchCityAndScenicSpotResultAdapter.Item::class.java)
                    val cityName = resultItem.content!!.name
                    if (cityName.isNullOrEmpty()) {
                        return
                    }
                    val action = data?.getStringExtra("action")
                    if (action == "area") {
                        findViewById<TextView>(R.id.vArea).text = cityName
                    } else if (action == "endLocation") {
                        // The city is selected and, if missing, inserted before "+". For example,
                        // [flag, A, "+"] plus B gives [flag, A, B, "+"]. Re-adding a city already
                        // listed only selects it again.
                        if (!inputEndLocationList.contains(cityName)) {
                            inputEndLocationList.add(cityName)
                        }
                        if (!endLocations.contains(cityName)) {
                            val size = endLocations.size
                            endLocations.add(size - 1, cityName)
                        }
                        resetEndLocationAdapter()
                    }
                }
            }
            RequestCode.LANGUAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val languages = data?.getStringExtra("selected")
                    if (!languages.isNullOrEmpty()) {
                        inputLegallyLanguagesArr.clear()
                        legallyLanguagesArr.clear()
                        // Const.DOT_SEPARATOR is used as a regex pattern, and trailing empty
                        // pieces are dropped. Both lists are replaced with the result and "+" is
                        // appended. An empty result leaves both lists as they were.
                        languages.split(Regex(Const.DOT_SEPARATOR)).dropLastWhile { it.isEmpty() }.forEach {
                            inputLegallyLanguagesArr.add(it)
                            legallyLanguagesArr.add(it)
                        }
                        legallyLanguagesArr.add("+")
                    }
                    resetLegallyLanguageAdapter()
                }
            }
        }
    }

    private fun requestApplyEdit() {
        // Checks run in this order, and the first one that fails shows its toast and stops the
        // submit.
        if (tmpNickname.isNullOrEmpty()) {
            toast("请设置昵称")
            return
        }
        // The unset value 2 from tmpGender's starting state is rejected here.
        if (tmpGender != 0 && tmpGender != 1) {
            toast("请设置性别")
            return
        }
        if (tmpTourIdx == null || tmpTourIdx !in 1..5) {
            toast("请设置带团年限")
            return
        }
        if (birthdayTime == null) {
            toast("请设置出生日期")
            return
        }
        if (inputLegallyLanguagesArr.size == 0) {
            toast("请输入熟悉语种")
            return
        }
        // The location is read from the vArea text, which refreshGuideInfoProperties and the AREA
        // result set; no field holds it.
        if (findViewById<TextView>(R.id.vArea).text.isNullOrEmpty()) {
            toast("请设置所在地")
            return
        }

        // The reverse of the threshold mapping in refreshGuideInfoProperties. For example, index 2
        // sends 300.
        val minServiceCharge = when (guideCostIdx) {
            1 -> 200
            2 -> 300
            3 -> 400
            4 -> 500
            else -> 0
        }
        // An empty selection is sent as familiarType 1 with no cities. Otherwise familiarType 2 is
        // sent with a copy of the selected cities, in the order they were chosen.
        val familiarLocation = GuideInfoLocationForUpload().apply {
            if (inputEndLocationList.isEmpty()) {
                familiarType = 1
                cityName = mutableListOf()
            } else {
                familiarType = 2
                cityName = mutableListOf()
                inputEndLocationList.forEach {
                    cityName.add(it)
                }
            }
        }
        // Joined by Const.DOT_SEPARATOR with none trailing, for example [A, B, C] becomes "A、B、C",
        // the separator the language editor and the profile screens split by.
        var legallyLanguagesStr = ""
        inputLegallyLanguagesArr.forEachIndexed { index, s ->
            legallyLanguagesStr += s
            if (index + 1 != inputLegallyLanguagesArr.size) {
                legallyLanguagesStr += Const.DOT_SEPARATOR
            }
        }
        // Values are sent as strings. A null tmpLifeMotto is sent as an empty string.
        var editProperties = ObjPropertiesEditor.editBuild()
                .append("nickName", tmpNickname + "")
                .append("lifeMotto", tmpLifeMotto ?: "")
                .append("location", findViewById<TextView>(R.id.vArea).text.toString() + "")
                .append("birthday", timeInSeconds(birthdayTime!!).toString() + "")
                .append("gender", tmpGender.toString() + "")
                .append("tourTime", tmpTourIdx.toString() + "")
                .append("minServiceCharge", minServiceCharge.toString() + "")
                .append("familiar", toJson(familiarLocation))
                .append("legallyLanguages", legallyLanguagesStr)
                .create()
        // attach(this) ties the request to this activity. The ui(...) setup disables the submit
        // button and shows a loading dialog while the request runs.
        this.requester().editPersonInfo(editProperties)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(respEntity: EmptyEntity) {
                        toast("资料已更新")
                        val currentUser = App.get().currentUser
                        if (currentUser != null) {
                            // The cached user gets exactly the values that were sent, so later
                            // screens show the update without reloading.
                            currentUser!!.nickName = tmpNickname
                            currentUser!!.lifeMotto = tmpLifeMotto
                            currentUser!!.location = findViewById<TextView>(R.id.vArea).text.toString() + ""
                            currentUser!!.birthday = timeInSeconds(birthdayTime!!)
                            currentUser!!.gender = tmpGender
                            currentUser!!.tourTime = tmpTourIdx
                            currentUser!!.minServiceCharge = minServiceCharge
                            currentUser!!.legallyLanguages = legallyLanguagesStr
                            // The familiar list is rebuilt as LocationInfo entries with only
                            // cityName set, and is empty for familiarType 1. It is then saved as
                            // JSON under "account" with the key "familiar#" plus the userId.
                            val familiarList = ArrayList<LocationInfo>()
                            familiarLocation.cityName.forEach {
                                val entity = LocationInfo()
                                entity.cityName = it
                                familiarList.add(entity)
                            }
                            currentUser!!.familiar = familiarList
                            currentUser.familiar?.let {
                                currentUser.spWrite("account", "familiar#" + currentUser.userId, currentUser.toJson(it))
                            }
                            App.get().currentUser = currentUser
                            // Other screens and this one refresh from the updated cached user. The
                            // activity closes only after this branch, by way of asyncTask.
                            postEvent(Bus.PERSON_PROPERTIES_REFRESH)
                        }
                        this@GuideInfoEditActivity.asyncTask(Runnable {
                            finish()
                        })
                    }
                }.ui(ReqUi()
                        .disable(findViewById<TextView>(R.id.vSubmit))
                        .loadingDialog(this, "更新中")))
    }

}

/*
 * Shows the detail page for one question activity: onCreate wires the buttons, then
 * requestQueryQuestionActivityInfo loads the activity into qai and fills the page, which in turn
 * calls requestActiveRankTop3 to fill the three rank slots from rankTop3List. qai is the shared
 * state every handler reads. Starting, booking, liking and sharing all check it first, so clicks
 * made before the load succeeds do nothing or only log. Starting a challenge goes through
 * isRunningActiveTheme and a server pre-check before QuestionActiveActivity opens. Bus events from
 * other screens refresh the rank slots, patch like state or open a result share dialog.
 */
package com.android.travelorange.business.question

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.Linker
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.anim
import com.android.travelorange.animBackgroundColor
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.compatGetColor
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDaySecondsStartTimeStamp
import com.android.travelorange.startActivity
import com.android.travelorange.todayElapsedSeconds
import com.android.travelorange.toJson
import com.android.travelorange.toast2
import com.android.travelorange.zeroTrim
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.UnexpectedCodeException
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ArenaRankInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.api.resp.QuestionArenaResultInfo
import com.android.travelorange.api.resp.SelfKnowledgeInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.ShareHelper
import com.android.travelorange.view.RatioImageView

/**
 * Owns one activity's page; most requests here are attached to this Activity and report errors
 * through ReqUi's toast2.
 */
class QuestionActiveThemeActivity : BaseActivity() {
    /**
     * Null until queryQuestionActivityInfo succeeds; every handler that needs the activity id or
     * type checks it first and does nothing when it is null.
     */
    var qai: QuestionActiveInfo? = null
    /**
     * Read from the intent in onCreate and used only for the initial info request; stays 0 before
     * that.
     */
    private var questionActivityId = 0L
    /**
     * Within this class it is only filled with the default error text when it is null or empty, so
     * after the first shown error it keeps that text for later errors.
     */
    var sneakerResultMessage: String? = null
    /**
     * Index 0, 1 and 2 map to rank slots 1, 2 and 3 on screen; entries are replaced on each rank
     * load and mutated in place by the like handlers and top3Refresh.
     */
    var rankTop3List = ArrayList<ArenaRankInfo>()

    /**
     * Sets up click handlers before any data arrives; every handler guards on qai or on the size
     * of rankTop3List, so early taps are ignored rather than failing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("答题活动详情")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_active_theme_activity)

        // The id arrives as a string extra and is parsed with toLong, so the caller must pass a
        // decimal string under the key questionActivityId.
        questionActivityId = intent.getStringExtra("questionActivityId").toLong()

        // The title menu opens the share flow, which only does something once qai is loaded.
        layTitle?.vMenu?.setOnClickListener { showShareRewardDialog() }
        // The checks run in this order: time window (which may toast), then a configured question
        // count, then the server pre-check; only a successful pre-check opens the quiz.
        findViewById<TextView>(R.id.vStart).setOnClickListener {
            // isRunningActiveTheme already returns false when qai is null, and it toasts the
            // not-started or ended message itself, so no extra toast is needed here.
            if (isRunningActiveTheme() && qai != null) {
                // A count of 0 or less stops here with a toast and no request is sent.
                if (qai!!.questionNum <= 0) {
                    toast2("此活动题目数量配置有误")
                    return@setOnClickListener
                }
                // The activity is handed to QuestionActiveActivity as JSON under
                // questionActiveInfo, so that screen works from this snapshot of qai.
                requester().challengerActiveThemeFront(qai!!.id)
                    .requestSchedulers()
                    .attach(this@QuestionActiveThemeActivity)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(emptyEntity: EmptyEntity) {
                            startActivity(
                                QuestionActiveActivity::class.java,
                                mapOf(
                                    "questionActiveInfo" to toJson(qai)
                                )
                            )
                        }

                        // super.onError runs first; the code below adds the screen-specific
                        // reaction depending on the error type.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is UnexpectedCodeException) {
                                try {
                                    // The exception message is parsed as the server code; a
                                    // message that does not parse as an integer goes straight to
                                    // the catch below and nothing further is shown.
                                    val code = e.message?.toInt()
                                    logd(
                                        "QuestionActiveThemeActivity challengerActiveThemeFront onError ${code}"
                                    )
                                    // Code 419 does not toast; it sends the user to the share flow
                                    // instead.
                                    if (code != null && code == 419) {
                                        showShareRewardDialog()
                                        return
                                    }

                                    // Any other code, and any non-UnexpectedCodeException error
                                    // below, shows sneakerResultMessage, or the no-network text
                                    // when Const.hasNetwork() is false.
                                    if (sneakerResultMessage == null || sneakerResultMessage!!.isEmpty()) {
                                        sneakerResultMessage = "请求遇到了问题，请稍后再试"
                                    }
                                    toast2(if (Const.hasNetwork()) sneakerResultMessage!! else "暂无网络环境")
                                } catch (exept: java.lang.Exception) {
                                }

                            } else {
                                if (sneakerResultMessage == null || sneakerResultMessage!!.isEmpty()) {
                                    sneakerResultMessage = "请求遇到了问题，请稍后再试"
                                }
                                toast2(if (Const.hasNetwork()) sneakerResultMessage!! else "暂无网络环境")
                            }
                        }
                    })
            }
        }

        // Logs the join event with a label for type 1 or 2; any other type, or a null qai, logs
        // nothing but still opens the full rank list.
        findViewById<TextView>(R.id.vRankAll).setOnClickListener {
            when (qai?.type) {
                1 -> analyticsOnEvent(
                    "question_activity_join",
                    arrayOf("activity_type"),
                    arrayOf("每日活动")
                )
                2 -> analyticsOnEvent(
                    "question_activity_join",
                    arrayOf("activity_type"),
                    arrayOf("主题活动")
                )
            }
            // The rank list screen receives qai as JSON under questionActiveInfo, the same key the
            // quiz screen uses.
            startActivity(
                QuestionActiveThemeRankListActivity::class.java,
                mapOf("questionActiveInfo" to toJson(qai))
            )
        }

        // The reserve event is logged on every tap, even when qai is null or the activity is
        // already booked.
        findViewById<TextView>(R.id.vBook).setOnClickListener {
            analyticsOnEvent("question_activity_reserve")
            // isBespeak() 0 means not yet booked and sends the booking request; any other value
            // only toasts that it is already booked.
            qai?.apply {
                if (isBespeak() == 0) {
                    requestBookQuestionActiveTheme()
                } else {
                    toast2("你已经预约了该活动")
                }
            }
        }

        // Must run after setContentView because it looks up the three layPraise views.
        initPraiseClickEvent()

        // Sole entry point that loads qai; everything shown on the page follows from its success
        // callback.
        requestQueryQuestionActivityInfo()
    }

    /**
     * Asks the server with questionShareActivityFront first and shows the share dialog only on
     * success; with qai null nothing happens.
     */
    fun showShareRewardDialog() {
        qai?.apply {
            requester().questionShareActivityFront(id)
                .requestSchedulers()
                .attach(this@QuestionActiveThemeActivity)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    // The dialog is built fresh on each successful pre-check, so repeated taps
                    // build new dialogs.
                    override fun onSuccess(emptyEntity: EmptyEntity) {
                        val dialog =
                            QuestionActiveThemeShareDialog.Builder(this@QuestionActiveThemeActivity)
                                .setListener(object : QuestionActiveThemeShareDialog.Callback {
                                    // Each platform tap logs a share event by type (1 or 2, others
                                    // log nothing), requests the share reward, closes the dialog
                                    // and then launches the share.
                                    override fun onClick(dialog: Dialog, platform: String) {
                                        when (this@apply.type) {
                                            1 -> analyticsOnEvent(
                                                "question_share",
                                                arrayOf("share_type"),
                                                arrayOf("每日活动")
                                            )
                                            2 -> analyticsOnEvent(
                                                "question_share",
                                                arrayOf("share_type"),
                                                arrayOf("主题活动")
                                            )
                                        }
                                        // The reward request is sent before the share is launched
                                        // and does not wait for it, so it is requested even if the
                                        // platform is neither of the two handled below.
                                        requestShareRewards()
                                        dialog.dismiss()
                                        val activityUrl =
                                            Linker.shareQuestionActiveTheme(this@apply.id)
                                        // Null name and description become empty strings; a null
                                        // image falls back to Linker.shareAppLogo.
                                        val title = this@apply.name ?: ""
                                        val desc = this@apply.desc ?: ""
                                        val logo = this@apply.image ?: Linker.shareAppLogo
                                        // Only wechat and wechat_circle launch a share; any other
                                        // platform string shares nothing.
                                        when (platform) {
                                            "wechat" -> ShareHelper.wechat(
                                                this@QuestionActiveThemeActivity,
                                                activityUrl,
                                                title,
                                                desc,
                                                logo
                                            )
                                            "wechat_circle" -> ShareHelper.wechatCircle(
                                                this@QuestionActiveThemeActivity,
                                                activityUrl,
                                                title,
                                                desc,
                                                logo
                                            )
                                        }
                                    }
                                }).create()
                        dialog.show()
                    }
                }.ui(ReqUi().loadingDialog(this@QuestionActiveThemeActivity, "加载中..").toast2()))
        }
    }

    /**
     * On success stores the result in qai and fills the title, background, cover, rules, booking
     * label and prize area; a null activityInfo leaves the page unfilled and qai null.
     */
    private fun requestQueryQuestionActivityInfo() {
        logd("requestQueryQuestionActivityInfo questionActivityId ${questionActivityId}")
        requester()
            .queryQuestionActivityInfo(questionActivityId)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<QuestionActiveInfo.Wrapper, QuestionActiveInfo>() {
                override fun onSuccess(entity: QuestionActiveInfo.Wrapper) {
                    // Overwrites any earlier qai, so the page and all handlers follow the latest
                    // server copy.
                    qai = entity.activityInfo
                    qai?.apply {
                        // Fades in the menu and content containers via asyncTask.
                        this@QuestionActiveThemeActivity.asyncTask(Runnable {
                            findViewById<LinearLayout>(R.id.layMenu)
                                .anim(R.anim.fade_in, 0)
                            findViewById<LinearLayout>(R.id.layContent)
                                .anim(R.anim.fade_in, 0)
                        })

                        // 请求排行版前三的数据
                        requestActiveRankTop3(id)
                        // The ranking request is started before the rest of the page is filled and
                        // its callback fills the slots independently.
                        layTitle?.title(name ?: "")
                        // Color.parseColor throws on a string it cannot parse; the catch leaves
                        // the background as it was in that case.
                        if (!bgColor.isNullOrEmpty()) {
                            try {
                                findViewById<RelativeLayout>(R.id.layRoot).animBackgroundColor(
                                    compatGetColor(R.color.background_gray),
                                    Color.parseColor(bgColor!!)
                                )
                            } catch (e: Exception) {
                            }
                        }

                        // The cover uses imageDesc, while sharing uses image, so the two may
                        // differ.
                        imageDesc.asImageInto(findViewById<RatioImageView>(R.id.vCover))
                        findViewById<TextView>(R.id.vRule).text = desc
                        // The label follows isBespeak(): 0 gives the unbooked text, any other
                        // value the booked text.
                        findViewById<TextView>(R.id.vBook).text =
                            if (isBespeak() == 0) "预约" else "已预约"

                        // A null prize list is treated as empty, which hides the horizontal layout
                        // and leaves both fixed prize slots as the layout defines them.
                        val prizeAll = prizeConfig ?: ArrayList()
                        // Three or more prizes use the horizontal layout and hide both fixed
                        // slots; fewer use the fixed slots, e.g. 2 prizes show layPrize1 and
                        // layPrize2, 1 prize shows only layPrize1.
                        if (prizeAll.size >= 3) {
                            findViewById<HorizontalPrizeLayout>(R.id.layPrize).visibility =
                                View.VISIBLE
                            findViewById<HorizontalPrizeLayout>(R.id.layPrize).set(
                                prizeConfig ?: ArrayList()
                            )
                            findViewById<LinearLayout>(R.id.layPrize1).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.layPrize2).visibility = View.GONE
                        } else {
                            findViewById<HorizontalPrizeLayout>(R.id.layPrize).visibility =
                                View.GONE
                            if (prizeAll.isNotEmpty()) {
                                findViewById<LinearLayout>(R.id.layPrize1).visibility = View.VISIBLE
                                // When an entry has no prize object its slot is still made visible
                                // but its title, stock and image are left unset.
                                prizeAll[0].prize?.apply {
                                    findViewById<TextView>(R.id.vPrizeTitle1).text = name
                                    findViewById<TextView>(R.id.vPrizeCount1).text = "库存${num}"
                                    icon.asImageInto(findViewById<RatioImageView>(R.id.vPrizeCover1))
                                }
                            }
                            if (prizeAll.size > 1) {
                                findViewById<LinearLayout>(R.id.layPrize2).visibility = View.VISIBLE
                                prizeAll[1].prize?.apply {
                                    findViewById<TextView>(R.id.vPrizeTitle2).text = name
                                    findViewById<TextView>(R.id.vPrizeCount2).text = "库存${num}"
                                    icon.asImageInto(findViewById<RatioImageView>(R.id.vPrizeCover2))
                                }
                            }
                        }
                    }
                }
            }.ui(ReqUi().toast2()))
    }

    /**
     * Books the activity once; with qai null nothing is sent.
     */
    private fun requestBookQuestionActiveTheme() {
        if (qai != null) {
            requester().questionBookActiveTheme(qai!!.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(entity: EmptyEntity) {
                        // Updates the local copy rather than reloading, so the vBook tap handler
                        // sees the booked state at once.
                        qai!!.setBespeak(1)
                        findViewById<TextView>(R.id.vBook).text = "已预约"

                        // Posts the changed qai so other screens listening on the bus can update
                        // their booking state.
                        postEvent(Bus.QUESTION_ACTIVE_BOOK_STATE_CHANGED, qai)
                    }
                }.ui(ReqUi().toast2().disable(findViewById<TextView>(R.id.vBook))))
        }
    }

    /**
     * Loads the first three ranks for activityId within one day window and redraws the three
     * slots; slots without an entry are left as they are, not hidden.
     */
    fun requestActiveRankTop3(activityId: Long) {
        // 当天的起止时间（秒）
        val today = System.currentTimeMillis() / 1000
        val dayBegin = today.secondsDaySecondsStartTimeStamp()
        // Adding 86399 makes the window end one second before the next day starts, e.g. a dayBegin
        // of 1000 gives a dayEnd of 87399, 86400 seconds inclusive.
        val dayEnd = dayBegin + 86399
        // Sends 0 and 3 along with the activity id and the window bounds.
        requester().queryActiveQuestionsRankList(0, 3, activityId, dayBegin, dayEnd)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<ArenaRankInfo.Wrapper, ArenaRankInfo>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(wrapper: ArenaRankInfo.Wrapper) {
                    // Clearing first means the list only ever holds the latest response, so
                    // indices stay in step with the slots.
                    rankTop3List.clear()
                    rankTop3List.addAll(wrapper.arenaInfo)

                    // Name, avatar, border and level need the user object; score and like views
                    // below only need the entry, so an entry without a user still shows its score
                    // and likes.
                    if (rankTop3List.isNotEmpty() && rankTop3List[0].userObj != null) {
                        val user = rankTop3List[0].userObj!!
                        findViewById<TextView>(R.id.vRankDisplayName1).text = user.displayName()
                        user.icon.asImageInto(
                            findViewById<ImageView>(R.id.vRankAvatar1),
                            GlideOptions.Circle
                        )
                        findViewById<ImageView>(R.id.vRankAvatarBorder1).setImageResource(R.mipmap.question_rank_avatar_1)
                        // The level from lvArena indexes lvArenaDisplay2 directly, so it must be a
                        // valid index into that array.
                        val lv = SelfKnowledgeInfo.lvArena(user.challengerScore)
                        findViewById<ImageView>(R.id.vRankLevel1).setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[lv])
                        findViewById<ImageView>(R.id.vRankLevel1).visibility = View.VISIBLE
                    }
                    // The heart shows the normal image only when isPraise() is 0; any other value
                    // shows the pressed one.
                    if (rankTop3List.isNotEmpty()) {
                        val top = rankTop3List[0]
                        findViewById<TextView>(R.id.vRankTip1).text =
                            "${zeroTrim(top.score.toString())}分"
                        findViewById<LinearLayout>(R.id.layPraise1).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.vPraiseImg1).setImageResource(if (top.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        findViewById<TextView>(R.id.vPraiseCount1).text = top.praiseNum.toString()
                    }

                    // Slot 2 repeats the slot 1 logic for index 1 and needs at least two entries.
                    if (rankTop3List.size > 1 && rankTop3List[1].userObj != null) {
                        val user = rankTop3List[1].userObj!!
                        findViewById<TextView>(R.id.vRankDisplayName2).text = user.displayName()
                        user.icon.asImageInto(
                            findViewById<ImageView>(R.id.vRankAvatar2),
                            GlideOptions.Circle
                        )
                        findViewById<ImageView>(R.id.vRankAvatarBorder2)
                            .setImageResource(R.mipmap.question_rank_avatar_2)
                        val lv = SelfKnowledgeInfo.lvArena(user.challengerScore)
                        findViewById<ImageView>(R.id.vRankLevel2).setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[lv])
                        findViewById<ImageView>(R.id.vRankLevel2).visibility = View.VISIBLE
                    }
                    if (rankTop3List.size > 1) {
                        val top = rankTop3List[1]
                        findViewById<TextView>(R.id.vRankTip2).text =
                            "${zeroTrim(top.score.toString())}分"
                        findViewById<LinearLayout>(R.id.layPraise2).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.vPraiseImg2).setImageResource(if (top.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        findViewById<TextView>(R.id.vPraiseCount2).text = top.praiseNum.toString()
                    }

                    // Slot 3 repeats the same logic for index 2 and needs at least three entries.
                    if (rankTop3List.size > 2 && rankTop3List[2].userObj != null) {
                        val user = rankTop3List[2].userObj!!
                        findViewById<TextView>(R.id.vRankDisplayName3).text = user.displayName()
                        user.icon.asImageInto(
                            findViewById<ImageView>(R.id.vRankAvatar3),
                            GlideOptions.Circle
                        )
                        findViewById<ImageView>(R.id.vRankAvatarBorder3)
                            .setImageResource(R.mipmap.question_rank_avatar_3)
                        val lv = SelfKnowledgeInfo.lvArena(user.challengerScore)
                        findViewById<ImageView>(R.id.vRankLevel3).setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[lv])
                        findViewById<ImageView>(R.id.vRankLevel3).visibility = View.VISIBLE
                    }
                    if (rankTop3List.size > 2) {
                        val top = rankTop3List[2]
                        findViewById<TextView>(R.id.vRankTip3).text =
                            "${zeroTrim(top.score.toString())}分"
                        findViewById<LinearLayout>(R.id.layPraise3).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.vPraiseImg3).setImageResource(if (top.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        findViewById<TextView>(R.id.vPraiseCount3).text = top.praiseNum.toString()
                    }
                }
            }.ui(ReqUi().toast2()))
    }


    /**
     * Handles three bus actions after the base class has handled the event; any other action only
     * reaches the base class.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        // A rank list refresh reloads the top three, but only once qai is loaded.
        if (event.act == Bus.QUESTION_ACTIVE_RANK_LIST_REFRESH) {
            qai?.apply {
                requestActiveRankTop3(id)
            }
        } else if (event.act == Bus.QUESTION_ACTIVE_ARENA_PRAISE_STATE_CHANGED) {
            // The event object must be an ArenaRankInfo; the cast fails otherwise.
            val ri = event.obj as ArenaRankInfo
            top3Refresh(ri)
        } else if (event.act == Bus.QUESTION_ACTIVE_RANK_RESULT_REFRESH) {
            // The event object must be a QuestionArenaResultInfo; its values fill the result
            // dialog.
            val s = event.obj as QuestionArenaResultInfo
            // Unlike showShareRewardDialog, this dialog shows at once and the
            // questionShareActivityFront check runs only when a platform is tapped, sharing only
            // if it succeeds.
            val dialog =
                QuestionActiveThemeShareResultDialog.Builder(this@QuestionActiveThemeActivity)
                    .setListener(object : QuestionActiveThemeShareResultDialog.Callback {
                        override fun onClick(dialog: Dialog, platform: String) {
                            qai?.apply {
                                requester().questionShareActivityFront(id)
                                    .requestSchedulers()
                                    .attach(this@QuestionActiveThemeActivity)
                                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                        override fun onSuccess(emptyEntity: EmptyEntity) {
                                            when (this@apply.type) {
                                                1 -> analyticsOnEvent(
                                                    "question_share",
                                                    arrayOf("share_type"),
                                                    arrayOf("每日活动")
                                                )
                                                2 -> analyticsOnEvent(
                                                    "question_share",
                                                    arrayOf("share_type"),
                                                    arrayOf("主题活动")
                                                )
                                            }
                                            // After a successful pre-check the dialog is closed,
                                            // the reward requested and the share launched, with
                                            // the same fallbacks for title, description and logo
                                            // as the other share flow.
                                            dialog.dismiss()
                                            requestShareRewards()
                                            val activityUrl =
                                                Linker.shareQuestionActiveTheme(this@apply.id)
                                            val title = this@apply.name ?: ""
                                            val desc = this@apply.desc ?: ""
                                            val logo = this@apply.image ?: Linker.shareAppLogo
                                            when (platform) {
                                                "wechat" -> ShareHelper.wechat(
                                                    this@QuestionActiveThemeActivity,
                                                    activityUrl,
                                                    title,
                                                    desc,
                                                    logo
                                                )
                                                "wechat_circle" -> ShareHelper.wechatCircle(
                                                    this@QuestionActiveThemeActivity,
                                                    activityUrl,
                                                    title,
                                                    desc,
                                                    logo
                                                )
                                            }
                                        }
                                    }.ui(
                                        ReqUi().loadingDialog(
                                            this@QuestionActiveThemeActivity,
                                            "加载中"
                                        ).toast2()
                                    ))
                            }
                        }
                    }).setDefaultValue(
                        s.rankingNum.toString(),
                        s.totalPoint ?: "",
                        s.accuracy ?: 0.0f,
                        s.time ?: "",
                        qai?.questionNum ?: 1
                    )
            // The defaults passed above turn null totalPoint and time into empty strings, a null
            // accuracy into 0, and a missing questionNum into 1.
            dialog.create().show()
        }
    }

    /**
     * Returns whether a challenge may start now and toasts the not-started or ended message itself
     * when it may not; with qai null it returns false silently.
     */
    fun isRunningActiveTheme(): Boolean {
        qai?.apply {
            // Checks the time of day against effectiveStartTime and effectiveEndTime, using
            // todayElapsedSeconds for the current value.
            fun dailyLogic(): Boolean {
                // Both bounds at 0 means no daily limit; once either is set both are compared, so
                // a bound left at 0 still counts, e.g. start 36000 with end 0 reports ended for
                // any time past 0.
                if (effectiveStartTime != 0L || effectiveEndTime != 0L) {
                    val t = todayElapsedSeconds()
                    if (t < effectiveStartTime) {
                        this@QuestionActiveThemeActivity.toast2("活动未开始")
                        return false
                    }
                    if (t > effectiveEndTime) {
                        this@QuestionActiveThemeActivity.toast2("活动已结束")
                        return false
                    }
                }
                return true
            }

            // 每日活动的处理
            if (startTime == 0L && endTime == 0L) {
                // Start and end both 0 mark an activity with only a daily window.
                return dailyLogic()
            }

            // Otherwise the date range is checked in epoch seconds first, e.g. startTime 1000 with
            // t 900 toasts not started and returns false.
            val t = System.currentTimeMillis() / 1000
            if (t < startTime) {
                this@QuestionActiveThemeActivity.toast2("活动未开始")
                return false
            }
            if (t > endTime) {
                this@QuestionActiveThemeActivity.toast2("活动已结束")
                return false
            }

            // Inside the date range the daily window must also pass.
            return dailyLogic()
        }
        return false
    }

    /**
     * Requests the share reward for the current activity without a ReqUi, so neither loading nor
     * errors are shown; with qai null nothing is sent.
     */
    fun requestShareRewards() {
        if (qai != null) {
            requester().shareQuestionActiveThemeRewards(qai!!.id)
                .requestSchedulers()
                .attach(this)
                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(emptyEntity: EmptyEntity) {

                    }
                })
        }
    }

    /**
     * Wires the three like buttons; each toggles the like on its slot's entry and updates that
     * slot's heart and count from the local entry without reloading.
     */
    private fun initPraiseClickEvent() {
        // Slot 1 needs at least one entry, a user and a loaded qai; the button is passed to
        // ReqUi's disable for each request.
        findViewById<LinearLayout>(R.id.layPraise1).setOnClickListener {
            if (rankTop3List.isNotEmpty()) {
                val top1 = rankTop3List[0]
                // isPraise() 0 sends a like and 1 sends a cancel; other values do nothing.
                if (top1.isPraise() == 0) {
                    // type 点赞类型 1：题目活动， 2:竞技场
                    // opertionType 1：点赞 2：取消
                    if (top1.userObj != null && qai != null) {
                        // userType is asserted non-null, so an entry whose user has no userType
                        // fails here.
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            1
                        )
                            .requestSchedulers()
                            .attach(this@QuestionActiveThemeActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(emptyEntity: EmptyEntity) {
                                    // The entry is the same object held in rankTop3List, so
                                    // changing it here makes the next tap send the opposite
                                    // operation.
                                    top1.setPraise(1)
                                    top1.praiseNum += 1
                                    findViewById<ImageView>(R.id.vPraiseImg1).setImageResource(R.mipmap.question_heart_pressed)
                                    findViewById<TextView>(R.id.vPraiseCount1).text =
                                        top1.praiseNum.toString()
                                }
                            }.ui(ReqUi().toast2().disable(findViewById<LinearLayout>(R.id.layPraise1))))
                    }
                } else if (top1.isPraise() == 1) {
                    // The cancel path mirrors the like path with operation 2.
                    if (top1.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            2
                        )
                            .requestSchedulers()
                            .attach(this@QuestionActiveThemeActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(emptyEntity: EmptyEntity) {
                                    top1.setPraise(0)
                                    // The count is clamped at zero, e.g. 0 becomes -1 and then
                                    // back to 0.
                                    top1.praiseNum -= 1
                                    if (top1.praiseNum < 0) {
                                        top1.praiseNum = 0
                                    }
                                    findViewById<ImageView>(R.id.vPraiseImg1).setImageResource(R.mipmap.question_heart_normal)
                                    findViewById<TextView>(R.id.vPraiseCount1).text =
                                        top1.praiseNum.toString()
                                }
                            }.ui(ReqUi().toast2().disable(findViewById<LinearLayout>(R.id.layPraise1))))

                    }
                }
            }
        }

        // Same toggle for slot 2, which needs at least two entries.
        findViewById<LinearLayout>(R.id.layPraise2).setOnClickListener {
            if (rankTop3List.size > 1) {
                val top1 = rankTop3List[1]
                if (top1.isPraise() == 0) {
                    // type 点赞类型 1：题目活动， 2:竞技场
                    // opertionType 1：点赞 2：取消
                    if (top1.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            1
                        )
                            .requestSchedulers()
                            .attach(this@QuestionActiveThemeActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(emptyEntity: EmptyEntity) {
                                    top1.setPraise(1)
                                    top1.praiseNum += 1
                                    findViewById<ImageView>(R.id.vPraiseImg2).setImageResource(R.mipmap.question_heart_pressed)
                                    findViewById<TextView>(R.id.vPraiseCount2).text =
                                        top1.praiseNum.toString()
                                }
                            }.ui(ReqUi().toast2().disable(findViewById<LinearLayout>(R.id.layPraise2))))
                    }
                } else if (top1.isPraise() == 1) {
                    if (top1.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            2
                        )
                            .requestSchedulers()
                            .attach(this@QuestionActiveThemeActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(emptyEntity: EmptyEntity) {
                                    top1.setPraise(0)
                                    top1.praiseNum -= 1
                                    if (top1.praiseNum < 0) {
                                        top1.praiseNum = 0
                                    }
                                    findViewById<ImageView>(R.id.vPraiseImg2).setImageResource(R.mipmap.question_heart_normal)
                                    findViewById<TextView>(R.id.vPraiseCount2).text =
                                        top1.praiseNum.toString()
                                }
                            }.ui(ReqUi().toast2().disable(findViewById<LinearLayout>(R.id.layPraise2))))
                    }
                }
            }
        }

        // Same toggle for slot 3, which needs at least three entries.
        findViewById<LinearLayout>(R.id.layPraise3).setOnClickListener {
            if (rankTop3List.size > 2) {
                val top1 = rankTop3List[2]
                if (top1.isPraise() == 0) {
                    // type 点赞类型 1：题目活动， 2:竞技场
                    // opertionType 1：点赞 2：取消
                    if (top1.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            1
                        )
                            .requestSchedulers()
                            .attach(this@QuestionActiveThemeActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(emptyEntity: EmptyEntity) {
                                    top1.setPraise(1)
                                    top1.praiseNum += 1
                                    findViewById<ImageView>(R.id.vPraiseImg3).setImageResource(R.mipmap.question_heart_pressed)
                                    findViewById<TextView>(R.id.vPraiseCount3).text =
                                        top1.praiseNum.toString()
                                }
                            }.ui(ReqUi().toast2().disable(findViewById<LinearLayout>(R.id.layPraise3))))
                    }
                } else if (top1.isPraise() == 1) {
                    if (top1.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            2
                        )
                            .requestSchedulers()
                            .attach(this@QuestionActiveThemeActivity)
                            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(emptyEntity: EmptyEntity) {
                                    top1.setPraise(0)
                                    top1.praiseNum -= 1
                                    if (top1.praiseNum < 0) {
                                        top1.praiseNum = 0
                                    }
                                    findViewById<ImageView>(R.id.vPraiseImg3).setImageResource(R.mipmap.question_heart_normal)
                                    findViewById<TextView>(R.id.vPraiseCount3).text =
                                        top1.praiseNum.toString()
                                }
                            }.ui(ReqUi().toast2().disable(findViewById<LinearLayout>(R.id.layPraise3))))
                    }
                }
            }
        }
    }


    /**
     * Applies a like change made elsewhere to the matching top-three slot, redrawing only its
     * heart and count; names and scores are not touched.
     */
    @SuppressLint("SetTextI18n")
    private fun top3Refresh(ri: ArenaRankInfo) {
        // Scans all slots rather than stopping at the first match, so every entry with the same
        // userId is replaced.
        for (index in rankTop3List.indices) {
            // Matching is by userId only; if both user objects are null, the ids compare equal as
            // null and the slot is replaced too.
            if (rankTop3List[index].userObj?.userId == ri.userObj?.userId) {
                when (index) {
                    0 -> {
                        // The stored entry is swapped for the event's object, so later like taps
                        // on this slot act on the new state.
                        rankTop3List[0] = ri
                        findViewById<ImageView>(R.id.vPraiseImg1).setImageResource(if (ri.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        findViewById<TextView>(R.id.vPraiseCount1).text = ri.praiseNum.toString()
                    }
                    1 -> {
                        rankTop3List[1] = ri
                        findViewById<ImageView>(R.id.vPraiseImg2).setImageResource(if (ri.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        findViewById<TextView>(R.id.vPraiseCount2).text = ri.praiseNum.toString()
                    }
                    2 -> {
                        rankTop3List[2] = ri
                        findViewById<ImageView>(R.id.vPraiseImg3).setImageResource(if (ri.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        findViewById<TextView>(R.id.vPraiseCount3).text = ri.praiseNum.toString()
                    }
                }
            }
        }
    }
}

/*
 * Shows one quiz activity's detail screen, loading the activity by the id passed in the intent
 * extra "questionActivityId" and then its top-three ranking for today. Everything depends on that
 * first request succeeding: it stores the activity in qai and only then asks for the ranking,
 * which fills rankTop3List. Until then, booking, sharing, praising and the time check all return
 * without doing anything. Booking, praise and share-reward requests update qai or the ranking
 * entries in place and redraw only the views they affect. Bus events refresh the ranking, sync
 * praise state from other screens and open the result dialog.
 */
package com.android.travelorange.business.question

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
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
import com.android.travelorange.toDecimal
import com.android.travelorange.toJson
import com.android.travelorange.toast2
import com.android.travelorange.todayElapsedSeconds
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.apiEmptyObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ArenaRankInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.api.resp.QuestionArenaResultInfo
import com.android.travelorange.api.resp.SelfKnowledgeInfo
import com.android.travelorange.utils.GlideOptions
import kotlinx.android.synthetic.main.question_active_theme_activity.*

class QaActiveThemeActivity : BaseActivity() {

    // Arrives as a string extra and is parsed to Long in onCreate; it is used only to load the
    // activity info.
    private var questionActivityId: Long = 0

    // Stays null until queryQuestionActivityInfo succeeds. Later requests read its id, and booking
    // mutates it through setBespeak.
    var qai: QuestionActiveInfo? = null
    // Replaced as a whole on each ranking response. Positions 0, 1 and 2 map to the views suffixed
    // 1, 2 and 3, and the praise handlers and top3Refresh index it with that same mapping.
    var rankTop3List = mutableListOf<ArenaRankInfo>()
    var sneakerResultMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("答题活动详情")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_active_theme_activity)

        // toLong throws if the extra is not numeric, so any caller must pass the id as a decimal
        // string.
        questionActivityId = intent.getStringExtra("questionActivityId").toLong()

        // layTitle and its vMenu are reached with safe calls, so the share menu is wired only if
        // the layout provides them.
        layTitle?.vMenu?.setOnClickListener {
            showShareRewardDialog()
        }

        vStart.setOnClickListener(StartClickListener(this@QaActiveThemeActivity))

        vRankAll.setOnClickListener {
            // Only types 1 and 2 log the join event. Any other type skips analytics but still
            // opens the full ranking.
            when (qai?.type) {
                1 -> analyticsOnEvent("question_activity_join", arrayOf("activity_type"), arrayOf("每日活动"))
                2 -> analyticsOnEvent("question_activity_join", arrayOf("activity_type"), arrayOf("主题活动"))
            }
            // The full ranking screen receives the whole activity serialized as JSON, not just its
            // id, so it sees qai as it is at the moment of the click.
            startActivity(
                QuestionActiveThemeRankListActivity::class.java, mapOf(
                    "questionActiveInfo" to toJson(qai)
                )
            )
        }

        vBook.setOnClickListener {
            analyticsOnEvent("question_activity_reserve")
            qai?.apply {
                // Booking is requested only when isBespeak() is 0. Any other value counts as
                // already booked and only shows a toast.
                if (isBespeak() == 0) {
                    requestBookQuestionActiveTheme()
                } else {
                    toast2("你已经预约了该活动")
                }
            }
        }

        // The listeners are attached before any data arrives. They check rankTop3List size and
        // qai, so taps made before the ranking loads do nothing.
        initPraiseClickEvent()

        requestQueryQuestionActivityInfo()
    }

    // Does nothing until the activity info has loaded. The request goes through
    // ShareRewardObserver, which gets qai and this activity, and a loading dialog is shown while
    // it runs.
    fun showShareRewardDialog() {
        if (qai == null) {
            return
        }

        requester().questionShareActivityFront(qai!!.id)
            .requestSchedulers()
            .attach(this)
            .subscribe(
                ShareRewardObserver(qai!!, this@QaActiveThemeActivity).ui(
                    reqUi = ReqUi().loadingDialog(this@QaActiveThemeActivity, "加载中..")
                )
            )
    }

    // Loads the activity, then fills title, background, cover, rules, booking label and prizes. It
    // also starts the top-three ranking request, which needs the id from this response.
    private fun requestQueryQuestionActivityInfo() {
        logd("requestQueryQuestionActivityInfo questionActivityId $questionActivityId")

        requester().queryQuestionActivityInfo(questionActivityId)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<QuestionActiveInfo.Wrapper, QuestionActiveInfo>() {
                override fun onSuccess(o: QuestionActiveInfo.Wrapper) {
                    // If the wrapper carries no activityInfo, qai becomes null and nothing below
                    // runs, so the screen stays unpopulated.
                    qai = o.activityInfo
                    qai?.apply {
                        // The menu and content fade-in is handed to asyncTask as a Runnable rather
                        // than run inline here.
                        this@QaActiveThemeActivity.asyncTask(Runnable {
                            layMenu.anim(R.anim.fade_in, 0)
                            layContent.anim(R.anim.fade_in, 0)
                        })
                        // Started as soon as the id is known, in parallel with the view filling
                        // below.
                        requestActiveRankTop3(id)

                        layTitle?.title(name ?: "")
                        // Color.parseColor throws IllegalArgumentException on an unparsable string
                        // such as "blue1". The empty catch then leaves the background unanimated
                        // instead of crashing.
                        try {
                            if (!bgColor.isNullOrEmpty()) {
                                layRoot.animBackgroundColor(
                                    compatGetColor(R.color.background_gray), Color.parseColor(bgColor)
                                )
                            }
                        } catch (e: Exception) {
                        }

                        imageDesc.asImageInto(vCover)
                        vRule.text = desc

                        vBook.text = if (isBespeak() == 0) "预约" else "已预约"
                        // A null prize list is treated as empty. With three or more prizes, the
                        // layPrize group shows them all and hides the single slots. With fewer,
                        // slot 1 and slot 2 are used, so a list of two shows both slots and a list
                        // of one shows only the first.
                        val prizeConfig = prizeConfig ?: mutableListOf()
                        if (prizeConfig.size >= 3) {
                            layPrize.visibility = View.VISIBLE
                            layPrize.set(qai?.prizeConfig ?: mutableListOf())
                            layPrize1.visibility = View.GONE
                            layPrize2.visibility = View.GONE
                        } else {
                            layPrize.visibility = View.GONE
                            if (prizeConfig.isNotEmpty()) {
                                layPrize1.visibility = View.VISIBLE
                                prizeConfig[0].prize?.apply {
                                    vPrizeTitle1.text = name
                                    vPrizeCount1.text = "库存${num}"
                                    icon.asImageInto(vPrizeCover1)
                                }
                            }
                            // A slot whose prize object is null is still made visible but keeps
                            // its layout placeholder text and image.
                            if (prizeConfig.size > 1) {
                                layPrize2.visibility = View.VISIBLE
                                prizeConfig[1].prize?.apply {
                                    vPrizeTitle2.text = name
                                    vPrizeCount2.text = "库存${num}"
                                    icon.asImageInto(vPrizeCover2)
                                }
                            }
                        }
                    }
                }
            }
                .ui(reqUi = ReqUi().toast2())
            )
    }

    // No-op when qai is null. On success the booked state is written into qai itself, so a later
    // vBook tap sees it and only toasts.
    private fun requestBookQuestionActiveTheme() {
        if (qai == null) return
        requester().questionBookActiveTheme(qai!!.id)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                override fun onSuccess(o: EmptyEntity) {
                    qai!!.setBespeak(1)
                    vBook.text = "已预约"
                    // Broadcasts the same qai instance so other screens listening on the bus can
                    // reflect the booking.
                    postEvent(Bus.QUESTION_ACTIVE_BOOK_STATE_CHANGED, qai)
                }
            }
                .ui(reqUi = ReqUi().toast2().disable(vBook))
            )
    }

    // Fetches ranking entries 0 to 3 for the given activity, limited to the current day, and draws
    // up to three podium slots.
    fun requestActiveRankTop3(activityId: Long) {
        val startTime = (System.currentTimeMillis() / 1000).secondsDaySecondsStartTimeStamp()
        // The window is inclusive and 86400 seconds long. If startTime is T, endTime is T + 86399.
        val endTime = startTime + 3600 * 24 - 1//结束时间是 23:59:59
        requester().queryActiveQuestionsRankList(0, 3, activityId, startTime, endTime)
            .requestSchedulers().attach(this).subscribe(object :
                SimpleObserver<ArenaRankInfo.Wrapper, ArenaRankInfo>() {
                override fun onSuccess(o: ArenaRankInfo.Wrapper) {
                    // The list is cleared before adding, so an empty response empties the list.
                    // The slot views are not reset, however, so slots drawn earlier keep their old
                    // content.
                    rankTop3List.clear()
                    rankTop3List.addAll(o.arenaInfo)
                    if (rankTop3List.isNotEmpty()) {
                        rankTop3List[0].userObj?.apply {
                            vRankDisplayName1.text = displayName()
                            icon.asImageInto(vRankAvatar1, GlideOptions.Circle)
                            vRankAvatarBorder1.setImageResource(R.mipmap.question_rank_avatar_1)
                            // challengerScore is mapped through lvArena to an index into
                            // lvArenaDisplay2, and the resulting drawable becomes the level badge.
                            vRankLevel1.setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[SelfKnowledgeInfo.lvArena(
                                    this.challengerScore
                                )])
                            vRankLevel1.visibility = View.VISIBLE
                        }
                        // The score is formatted with toDecimal(1) before the suffix is appended.
                        vRankTip1.text = rankTop3List[0].score.toDecimal(1) + "分"
                        layPraise1.visibility = View.VISIBLE
                        // isPraise() equal to 0 shows the empty heart. Any other value shows the
                        // pressed heart.
                        vPraiseImg1.setImageResource(if (rankTop3List[0].isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        vPraiseCount1.text = rankTop3List[0].praiseNum.toString()
                    }
                    if (rankTop3List.size > 1) {
                        rankTop3List[1].userObj?.apply {
                            vRankDisplayName2.text = displayName()
                            icon.asImageInto(vRankAvatar2, GlideOptions.Circle)
                            vRankAvatarBorder2.setImageResource(R.mipmap.question_rank_avatar_2)
                            vRankLevel2.setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[SelfKnowledgeInfo.lvArena(
                                    this.challengerScore
                                )])
                            vRankLevel2.visibility = View.VISIBLE
                        }
                        vRankTip2.text = rankTop3List[1].score.toDecimal(1) + "分"
                        layPraise2.visibility = View.VISIBLE
                        vPraiseImg2.setImageResource(if (rankTop3List[1].isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        vPraiseCount2.text = rankTop3List[1].praiseNum.toString()
                    }
                    if (rankTop3List.size > 2) {
                        rankTop3List[2].userObj?.apply {
                            vRankDisplayName3.text = displayName()
                            icon.asImageInto(vRankAvatar3, GlideOptions.Circle)
                            vRankAvatarBorder3.setImageResource(R.mipmap.question_rank_avatar_3)
                            vRankLevel3.setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[SelfKnowledgeInfo.lvArena(
                                    this.challengerScore
                                )])
                            vRankLevel3.visibility = View.VISIBLE
                        }
                        vRankTip3.text = rankTop3List[2].score.toDecimal(1) + "分"
                        layPraise3.visibility = View.VISIBLE
                        vPraiseImg3.setImageResource(if (rankTop3List[2].isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        vPraiseCount3.text = rankTop3List[2].praiseNum.toString()
                    }
                }
            }.ui(reqUi = ReqUi().toast2()))
    }

    // Runs after the base class has handled the event, and reacts to three events.
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        when (event.act) {
            // Ignored until the activity info has loaded, because the ranking request needs qai's
            // id.
            Bus.QUESTION_ACTIVE_RANK_LIST_REFRESH -> {
                qai?.apply {
                    requestActiveRankTop3(id)
                }
            }
            // The cast assumes the sender posts an ArenaRankInfo with this act.
            Bus.QUESTION_ACTIVE_ARENA_PRAISE_STATE_CHANGED -> {
                top3Refresh(event.obj as ArenaRankInfo)
            }
            Bus.QUESTION_ACTIVE_RANK_RESULT_REFRESH -> {
                //竞技场结算结果弹窗
                val s = event.obj as QuestionArenaResultInfo
                // A questionNum of 1 is used when the activity is not loaded. Null totalPoint and
                // time fall back to empty strings, and a null accuracy falls back to 0.
                QuestionActiveThemeShareResultDialog.Builder(this)
                    .setListener(ResultShareCallback(this@QaActiveThemeActivity))
                    .setDefaultValue(
                        s.rankingNum.toString(),
                        s.totalPoint ?: "",
                        s.accuracy?.toFloat() ?: 0.0f,
                        s.time ?: "",
                        qai?.questionNum ?: 1
                    )
                    .create()
                    .show()
            }
        }
    }

    // Finds ranking entries whose userObj userId equals that of ri, replaces them with ri, and
    // redraws that slot's heart and count. An entry with a null userObj matches an ri whose
    // userObj is also null, since null equals null here.
    private fun top3Refresh(ri: ArenaRankInfo) {
        for (i in rankTop3List.indices) {
            if (rankTop3List[i].userObj?.userId == ri.userObj?.userId) {
                when (i) {
                    0 -> {
                        rankTop3List[0] = ri
                        vPraiseImg1.setImageResource(if (ri.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        vPraiseCount1.text = ri.praiseNum.toString()
                    }
                    1 -> {
                        rankTop3List[1] = ri
                        vPraiseImg2.setImageResource(if (ri.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        vPraiseCount2.text = ri.praiseNum.toString()
                    }
                    2 -> {
                        rankTop3List[2] = ri
                        vPraiseImg3.setImageResource(if (ri.isPraise() == 0) R.mipmap.question_heart_normal else R.mipmap.question_heart_pressed)
                        vPraiseCount3.text = ri.praiseNum.toString()
                    }
                }
            }
        }
    }

    // Public boolean gate that toasts the reason whenever it returns false. It returns false with
    // no toast when qai is null.
    fun isRunningActiveTheme(): Boolean {
        qai?.apply {
            // When startTime and endTime are both 0, the overall range is skipped and only the
            // daily window is checked.
            return if (startTime == 0L && endTime == 0L) {
                dailyLogic()
            } else {
                val current_sec = System.currentTimeMillis() / 1000
                // Both bounds are inclusive. With startTime 1000 and endTime 2000, a current time
                // of 1000 or 2000 passes on to dailyLogic, while 2001 toasts and returns false.
                if (current_sec < startTime) {
                    toast2("活动未开始")
                    false
                } else {
                    if (current_sec > endTime) {
                        toast2("活动已结束")
                        false
                    } else {
                        dailyLogic()
                    }
                }
            }
        }
        return false
    }

    // 每日有效时段（当天已过秒数）内才算进行中
    private fun QuestionActiveInfo.dailyLogic(): Boolean {
        // Both effective bounds set to 0 means no daily restriction. Bounds are inclusive: with
        // 36000 to 72000, an elapsed value of 72000 passes and 72001 is rejected.
        if (effectiveStartTime == 0L && effectiveEndTime == 0L) {
            return true
        } else {
            val todayCurrectSecond = todayElapsedSeconds()
            if (todayCurrectSecond < effectiveStartTime) {
                toast2("活动未开始")
                return false
            } else if (todayCurrectSecond > effectiveEndTime) {
                toast2("活动已结束")
                return false
            } else {
                return true
            }
        }
    }

    // Fire-and-forget call whose result is handled by apiEmptyObserver. It does nothing while qai
    // is null.
    fun requestShareRewards() {
        qai?.apply {
            requester().shareQuestionActiveThemeRewards(id)
                .requestSchedulers().attach(this@QaActiveThemeActivity)
                .subscribe(this@QaActiveThemeActivity.apiEmptyObserver())
        }
    }

    // Wires all three podium hearts the same way, differing only in list index and views. A slot's
    // request is sent only if that index exists, its userObj and qai are non-null, and isPraise()
    // is exactly 0 or 1. Any other isPraise value does nothing.
    private fun initPraiseClickEvent() {
        layPraise1.setOnClickListener {
            // The ranking entry is captured before the request is sent. On success, that same
            // object's flag and count are changed, so the next tap reads the new state.
            if (rankTop3List.isNotEmpty()) {
                val top1 = rankTop3List[0]
                if (top1.isPraise() == 0) {
                    if (top1.userObj != null && qai != null) {
                        // The final argument is 1 on the branch for isPraise 0 and 2 on the branch
                        // for isPraise 1. The other values are the same on both branches.
                        requester().praiseQuestionRank(
                            top1.userObj!!.userId,
                            top1.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            1
                        )
                            .requestSchedulers().attach(this).subscribe(object :
                                SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    top1.setPraise(1)
                                    top1.praiseNum++
                                    vPraiseImg1.setImageResource(R.mipmap.question_heart_pressed)
                                    vPraiseCount1.text = top1.praiseNum.toString()
                                }
                            }.ui(reqUi = ReqUi().toast2().disable(layPraise1)))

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
                            .requestSchedulers().attach(this).subscribe(object :
                                SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    top1.setPraise(0)
                                    // The count is floored at zero, so a displayed 0 that is
                                    // decremented to -1 is shown as 0.
                                    top1.praiseNum--
                                    if (top1.praiseNum < 0) {
                                        top1.praiseNum = 0
                                    }
                                    vPraiseImg1.setImageResource(R.mipmap.question_heart_normal)
                                    vPraiseCount1.text = top1.praiseNum.toString()
                                }
                            }.ui(reqUi = ReqUi().toast2().disable(layPraise1)))

                    }
                }
            }
        }

        // Same flow as layPraise1, for index 1, which requires at least two entries.
        layPraise2.setOnClickListener {
            if (rankTop3List.size > 1) {
                val top2 = rankTop3List[1]
                if (top2.isPraise() == 0) {
                    if (top2.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top2.userObj!!.userId,
                            top2.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            1
                        )
                            .requestSchedulers().attach(this).subscribe(object :
                                SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    top2.setPraise(1)
                                    top2.praiseNum++
                                    vPraiseImg2.setImageResource(R.mipmap.question_heart_pressed)
                                    vPraiseCount2.text = top2.praiseNum.toString()
                                }
                            }.ui(reqUi = ReqUi().toast2().disable(layPraise2)))

                    }
                } else if (top2.isPraise() == 1) {
                    if (top2.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top2.userObj!!.userId,
                            top2.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            2
                        )
                            .requestSchedulers().attach(this).subscribe(object :
                                SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    top2.setPraise(0)
                                    top2.praiseNum--
                                    if (top2.praiseNum < 0) {
                                        top2.praiseNum = 0
                                    }
                                    vPraiseImg2.setImageResource(R.mipmap.question_heart_normal)
                                    vPraiseCount2.text = top2.praiseNum.toString()
                                }
                            }.ui(reqUi = ReqUi().toast2().disable(layPraise2)))

                    }
                }
            }
        }

        // Same flow as layPraise1, for index 2, which requires all three entries.
        layPraise3.setOnClickListener {
            if (rankTop3List.size > 2) {
                val top3 = rankTop3List[2]
                if (top3.isPraise() == 0) {
                    if (top3.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top3.userObj!!.userId,
                            top3.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            1
                        )
                            .requestSchedulers().attach(this).subscribe(object :
                                SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    top3.setPraise(1)
                                    top3.praiseNum++
                                    vPraiseImg3.setImageResource(R.mipmap.question_heart_pressed)
                                    vPraiseCount3.text = top3.praiseNum.toString()
                                }
                            }.ui(reqUi = ReqUi().toast2().disable(layPraise3)))

                    }
                } else if (top3.isPraise() == 1) {
                    if (top3.userObj != null && qai != null) {
                        requester().praiseQuestionRank(
                            top3.userObj!!.userId,
                            top3.userObj!!.userType!!,
                            qai!!.id,
                            1,
                            2
                        )
                            .requestSchedulers().attach(this).subscribe(object :
                                SimpleObserver<EmptyEntity, EmptyEntity>() {
                                override fun onSuccess(o: EmptyEntity) {
                                    top3.setPraise(0)
                                    top3.praiseNum--
                                    if (top3.praiseNum < 0) {
                                        top3.praiseNum = 0
                                    }
                                    vPraiseImg3.setImageResource(R.mipmap.question_heart_normal)
                                    vPraiseCount3.text = top3.praiseNum.toString()
                                }
                            }.ui(reqUi = ReqUi().toast2().disable(layPraise3)))

                    }
                }
            }
        }

    }
}

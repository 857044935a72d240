/*
 * Drives a quiz home screen: taps on its tiles log an analytics event and open a screen, a
 * currency-exchange button slides between half-hidden and fully shown, and onCreate fires several
 * requests whose results fill the self-info header, the unread dot, a prize dialog and a
 * daily-activity countdown. The stored SelfKnowledgeInfo is the shared source for the header:
 * requestQuerySelfKnowledgeInfo saves the server copy and posts QUESTION_SELF_INFO_REFRESH, whose
 * handler redraws from storage, and the daily sign-in check runs only after that save. The two
 * unread flags are set from the message-state response and flipped by bus events, and each change
 * recomputes the dot. A one-second ticker reads dailyActiveList until the day's activities end or
 * the screen is destroyed.
 */
package com.android.travelorange.business.question

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.android.travelorange.App
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.Linker
import com.android.travelorange.activity
import com.android.travelorange.analyticsOnEvent
import com.android.travelorange.anim
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx
import com.android.travelorange.dbUser
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.spReadString
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.todayElapsedSeconds
import com.android.travelorange.todaySecondsTimeStamp
import com.android.travelorange.toJson
import com.android.travelorange.toast2
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.UnexpectedCodeException
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.api.resp.QuestionHomeInfo
import com.android.travelorange.api.resp.QuestionInfo
import com.android.travelorange.api.resp.QuestionMsgAllInfo
import com.android.travelorange.api.resp.QuestionPrizeInfo
import com.android.travelorange.api.resp.SelfKnowledgeInfo
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.db.QuestionAnswerInfoDao
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.utils.HzUtil
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.utils.TimeUtils
import com.android.travelorange.view.NumberAnimTextView
import com.android.travelorange.view.SimpleImageDialog
import com.google.gson.reflect.TypeToken
import com.hdhz.hezisdk.HzSDK

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class QuestionHomeActivity : BaseActivity() {

    /**
     * Unread flags for the arena and system message channels. Both start false, are set by
     * hasUnreadMessage and the bus handler, and are passed as "true"/"false" strings when the
     * message screen opens.
     */
    var unreadSys: Boolean = false
    var unreadArena: Boolean = false

    /**
     * Subscription of the one-second ticker that calls nextDisplay. startDisplayTask disposes any
     * live one before replacing it, so at most one ticker runs.
     */
    var countdownTask: Disposable? = null
    /**
     * Daily activities from the home-list response. nextDisplay reads this on every tick, and the
     * ticker is started only when it is non-null.
     */
    var dailyActiveList: List<QuestionActiveInfo>? = null

    /**
     * The page name and status bar colour are set before super.onCreate, and the layout is
     * inflated before any of the findViewById lookups below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("答题首页")
        setStatusBackgroundColor(compatGetColor(this, R.color.colorPrimaryBlue))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_home_activity)

        // Passes the current unread flags, so the message screen receives whatever state
        // hasUnreadMessage or the bus events last left them in.
        findViewById<View>(R.id.layMessage)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.analyticsOnEvent("question_notice")
                this@QuestionHomeActivity.startActivity(QuestionMsgActivity::class.java, mapOf("unreadSys" to unreadSys.toString(), "unreadArena" to unreadArena.toString()))
            }
        })

        // 规则点击
        layTitle?.vMenu?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.startActivity(WebActivity::class.java, mapOf(
                        "title" to "等级规则",
                        "url" to Linker.ruleQuestionArenaLv
                ))
            }
        })

        // 橙币兑换
        findViewById<ImageView>(R.id.vExchange)?.let { exchange ->
            // 半隐藏位置
            val staticPositionX = convertDpToPx(exchange, 114F)
            // The button's tag acts as a small state machine: "animating" while it moves, "hide"
            // when it is parked 114dp (converted to px) off to the right, and "display" when it is
            // fully on screen. This lambda hands the slide-out to asyncTask with a 2000 ms delay
            // argument and runs it over 400 ms.
            val makeSureWehiding = {
                exchange.asyncTask(Runnable {
                    exchange.tag = "animating"
                    val a = exchange.animate()
                    a.translationX(staticPositionX.toFloat())
                    a.duration = 400
                    a.setListener(object :AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            // Looks the view up again by id rather than using the captured
                            // exchange reference. The tag is set to "hide" only when the animation
                            // ends.
                            findViewById<ImageView>(R.id.vExchange).tag = "hide"
                        }
                    })
                    a.start()
                }, 2000)
            }
            // Runs once at creation, so the button starts fully visible and tucks itself away
            // after the delay.
            makeSureWehiding()

            // 全展示在屏幕
            exchange.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A tap on a shown button opens the exchange dialog. A tap on a hidden button
                    // slides it back to 0, marks it "display" and re-arms the hide. A tap while
                    // the tag is "animating" does nothing. For example, a tap in the "hide" state
                    // brings the button in over 400 ms, and a second tap before the delayed
                    // slide-out starts opens the dialog.
                    if (exchange.tag == "display") {
                        exchange.analyticsOnEvent("question_get_orange_gold")
                        // 橙币兑换奖励
                        QuestionExchangeMoneyDialog.Builder(this@QuestionHomeActivity).create().show()
                    } else if (exchange.tag != "animating"){
                        exchange.tag = "animating"
                        val a = exchange.animate()
                        a.translationX(0F)
                        a.duration = 400
                        a.setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                findViewById<ImageView>(R.id.vExchange).tag = "display"
                                // Re-arming here means every reveal is followed by another delayed
                                // slide-out, so the button never stays fully shown.
                                makeSureWehiding()
                            }
                        })
                        a.start()
                    }
                }
            })
        }

        // Each of the tiles below follows the same pattern: log one analytics event, then open its
        // screen with no extras.
        findViewById<View>(R.id.layGuideLearn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.analyticsOnEvent("question_profession_knowledge")
                this@QuestionHomeActivity.startActivity(QuestionActiveGuideLearnActivity::class.java)
            }
        })

        findViewById<View>(R.id.layRank)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.analyticsOnEvent("question_arena_list")
                this@QuestionHomeActivity.startActivity(QuestionArenaWeeklyRankActivity::class.java)
            }
        })

        findViewById<View>(R.id.layActiveTheme)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.analyticsOnEvent("question_activity_theme")
                this@QuestionHomeActivity.startActivity(QuestionActiveThemeListActivity::class.java)
            }
        })

        findViewById<View>(R.id.layActiveDaily)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.analyticsOnEvent("question_activity_everyday")
                this@QuestionHomeActivity.startActivity(QuestionActiveDailyListActivity::class.java)
            }
        })

        findViewById<View>(R.id.layArena)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@QuestionHomeActivity.analyticsOnEvent("question_arena")
                this@QuestionHomeActivity.startActivity(QuestionArenaListActivity::class.java)
            }
        })

        findViewById<RelativeLayout>(R.id.laySelfInfo)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                App.get().currentUser?.let {
                    // When status is null, toInt() yields null and toString() produces the string
                    // "null". When there is no current user, no event is logged, but the screen
                    // still opens.
                    this@QuestionHomeActivity.analyticsOnEvent("question_user_info", arrayOf("user_status"), arrayOf(it.status?.toInt().toString()))
                }
                this@QuestionHomeActivity.startActivity(QuestionArenaSelfActivity::class.java)
            }
        })

        // The header is blank, and onRefreshBegin completes the refresh at once, so a pull only
        // gives a visual bounce and reloads nothing. checkCanDoRefresh tests layScroll instead of
        // the content view it is passed, so a pull starts only when that scroll view is at its
        // top.
        findViewById<PtrFrameLayout>(R.id.layRefresh)?.let { ptr ->
            PtrHeaderHelper.initBlank(this, ptr)
            ptr.setPtrHandler(object :PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    // 空白刷新头，所以让刷新消失
                    if (ptr.isRefreshing) {
                        ptr.refreshComplete()
                    }
                }
                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<ScrollView>(R.id.layScroll), header);
                }
            })
        }

        // 尝试与上传提交未提交的答案
        for (i in 1 until 4) {
            // The range 1 until 4 covers answer types 1, 2 and 3, each with its own query and
            // upload.
            tryToUploadAnswerSilently(i)
        }
        // Draws the stored copy first, so the header shows data before the remote query below
        // returns.
        refreshSelfInfo()
        requestQuerySelfKnowledgeInfo()
        requestQueryQuestionMessageListState()
        requestQuestionPrizeListInfo()
        requestQueryQuestionHomeList()
    }

    /**
     * Does nothing when there is no current user. Otherwise it hands a task to asyncTask with a
     * 4500 ms delay argument. The task reads the rows of the given type whose IsUpdate is false,
     * uploads them as one JSON batch, and deletes exactly those rows only when the upload
     * succeeds. On failure the rows stay in place for the next attempt.
     */
    private fun tryToUploadAnswerSilently(type: Int) {
        logd(this, "tryToUploadAnswerSilently [${type}]")
        App.get().currentUser?.let { user ->
            asyncTask(Runnable {
                dbUser()?.let { daoUser ->
                    val userList = daoUser.questionAnswerInfoDao.queryBuilder().where(QuestionAnswerInfoDao.Properties.IsUpdate.eq(false), QuestionAnswerInfoDao.Properties.Type.eq(type)).list()
                    if (!userList.isNullOrEmpty()) {
                        logd(user, "tryToUploadAnswerSilently [type:${type}] real upload size [${userList.size}]")
                        val ls = arrayListOf<QuestionAnswerForUpload>()
                        for (u in userList) {
                            val uForU = QuestionAnswerForUpload()
                            uForU.questionId = u.questionId
                            // answerResult is nullable. True maps to 1, while false or null maps
                            // to 0.
                            uForU.setTrue(if (u.answerResult == true) 1 else 0)
                            // 取已保存选项中的正确答案内容
                            if (!u.results.isNullOrEmpty()) {
                                u.results?.let {
                                    // Saved options are a JSON array of answers. The content of
                                    // the first answer whose isAnswer() is 1 becomes the upload
                                    // content, and a null content becomes an empty string. When no
                                    // option is flagged, or results is empty, content keeps its
                                    // default.
                                    val listType :Type = object : TypeToken<List<QuestionInfo.Answer>>(){}.type
                                    val list = fromJson<List<QuestionInfo.Answer>>(user, it, listType)

                                    list.firstOrNull { it.isAnswer() == 1 }?.let {
                                        uForU.content = it.content ?: ""
                                    }
                                }
                            }
                            ls.add(uForU)
                        }
                        user.requester().uploadGuideAnswer(type, toJson(user, ls)).requestSchedulers()
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(t: EmptyEntity) {
                                        // deleteInTx removes the same list instances that were
                                        // uploaded, in one transaction. Rows added after the query
                                        // are not touched.
                                        daoUser.questionAnswerInfoDao.deleteInTx(userList)
                                    }
                                })
                    }
                }
            }, 4500)
        }
    }

    /**
     * Compares today's yyyyMMdd string with the value stored under a per-user key in the "account"
     * preferences. Only when they differ, including when nothing is stored yet, does it schedule
     * signQuestion with a 2000 ms delay argument. This runs after every successful self-info
     * fetch, but the date guard limits it to one recorded sign-in per day.
     */
    private fun tryToSignQuestion() {
        // 查看当前时间是否需要显示签到弹窗
        App.get().currentUser?.let { user ->
            val nowDayTime = secondsDayTimeInfo(System.currentTimeMillis() / 1000, "yyyyMMdd")
            val lastSignDayTime = user.spReadString("account", "daily_sign_question_${user.userId}")

            if (nowDayTime != lastSignDayTime) {
                asyncTask(Runnable {
                    user.requester().signQuestion().requestSchedulers().attach(this)
                        .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                            @SuppressLint("InflateParams")
                            override fun onSuccess(t: EmptyEntity) {
                                // 标记一下
                                spWrite(this, "account", "daily_sign_question_${user.userId}", nowDayTime)
                                // After the date is recorded, the dialog is built. Dismissing it
                                // posts QUESTION_SELF_INFO_REFRESH, so the header redraws from
                                // storage.
                                val simpleDialog = SimpleImageDialog.Builder(this@QuestionHomeActivity).setImage(R.mipmap.question_sign).setOnClickListener(object :
                                    DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        dialog.dismiss()
                                    }
                                }).create()

                                simpleDialog.setOnDismissListener {
                                    this@QuestionHomeActivity.asyncTask(Runnable {
                                        // 连锁强制刷新
                                        postEvent(Bus.QUESTION_SELF_INFO_REFRESH)
                                    })
                                }
                                simpleDialog.show()
                                // 本地橙币数量 加一点
                                try {
                                    // Adds 20 to the stored balance after the dialog is shown, so
                                    // the redraw on dismiss reads the new value without another
                                    // request. Any exception here is only printed, so a storage
                                    // failure does not affect the dialog.
                                    val selfKnowledgeInfo = SelfKnowledgeInfo.load()
                                    selfKnowledgeInfo?.let {
                                        it.orangeMoney += 20
                                        it.saveOrUpdate()
                                        logd(selfKnowledgeInfo, "tryToSignQuestion 签到增加20桔瓣")
                                    }
                                }catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // A business-level error from the server also records the date, so
                                // the sign-in is not retried on every visit that day. Other
                                // errors, such as network failures, leave the date unrecorded, so
                                // the next visit tries again.
                                if (e is UnexpectedCodeException) {
                                    // 服务端返回业务错误时也记录今日已签到
                                    spWrite(this, "account", "daily_sign_question_${user.userId}", nowDayTime)
                                }
                            }
                        })
                }, 2000)
            }
        }
    }

    private fun requestQueryQuestionMessageListState() {
        requester().queryQuestionMessageListState().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<QuestionMsgAllInfo, QuestionMsgAllInfo>() {
                    override fun onSuccess(t: QuestionMsgAllInfo) {
                        // hasUnreadMessage updates both flags as a side effect before the dot is
                        // shown or hidden.
                        findViewById<View>(R.id.vUnread).visibility = if (hasUnreadMessage(t)) View.VISIBLE else View.GONE
                    }
                })
    }

    private fun requestQuestionPrizeListInfo() {
        // The page range 0 to Int.MAX_VALUE requests the whole list. For each prize with a
        // non-empty trigger, it sends one questionPrizeChanceDown per useStatusNum and fires an
        // SDK trigger after each success. For example, a useStatusNum of 3 gives three requests
        // and up to three triggers, while 0 gives none.
        requester().queryQuestionPrizeList(0, Int.MAX_VALUE).requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<QuestionPrizeInfo>, QuestionPrizeInfo>() {
                    override fun onSuccess(t: List<QuestionPrizeInfo>) {
                        if (t.isNotEmpty()) {
                            for (p in t) {
                                val chanceKey = p.prize?.trigger
                                if (!chanceKey.isNullOrEmpty()) {
                                    for (i in 0 until p.useStatusNum) {
                                        requester().questionPrizeChanceDown(p.prizeId).requestSchedulers().attach(this@QuestionHomeActivity)
                                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                                    override fun onSuccess(t: EmptyEntity) {
                                                        logd(this, "hz sdk add chance ")

                                                        // generateTriggerEvent may return null, and in that
                                                        // case no SDK trigger fires for that success.
                                                        HzUtil.generateTriggerEvent(chanceKey!!)?.let {
                                                            HzSDK.getInstance().trigger(activity(this@QuestionHomeActivity), it)
                                                        }
                                                    }
                                                })
                                    }
                                }
                            }
                            // 2000毫秒后弹出奖励列表
                            this@QuestionHomeActivity.asyncTask(Runnable {
                                // The dialog is built only when the list is non-empty, and it
                                // receives the whole list, including prizes without a trigger key.
                                QuestionPrizeDialog.Builder(this@QuestionHomeActivity).setData(t)
                                        .setListener(object : QuestionPrizeDialog.OnPrizeClickListener {
                                            override fun onPrizeClick(dialog: Dialog, prize: QuestionPrizeInfo, pos: Int) {
                                                dialog.dismiss()

                                                App.get().currentUser?.let { user ->
                                                    if (PersonInfo.STATUS_NORMAL == user.status || PersonInfo.STATUS_FAILURE == user.status) {
                                                        QaPrizeAuditDialog.Builder(this@QuestionHomeActivity).setListener(object : QaPrizeAuditDialog.Callback {
                                                            override fun onClick(dialog: Dialog) {
                                                                dialog.dismiss()
                                                                this@QuestionHomeActivity.startActivity(if (user.isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java)
                                                            }
                                                        }).create().show()
                                                    } else if (PersonInfo.STATUS_AUDIT_ING == user.status) {
                                                        toast2("你的认证资料已提交，正在等待审核..")
                                                    } else if (PersonInfo.STATUS_AUDITED == user.status) {
                                                        prize.prize?.token?.let {
                                                            logd(this, "hz sdk open activity ")

                                                            HzUtil.generateTriggerEvent(it)?.let {
                                                                HzSDK.getInstance().trigger(activity(this@QuestionHomeActivity), it)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        .create().show()
                            }, 2000L)
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause are forwarded on the bus so that listeners elsewhere can follow this
        // screen's visibility.
        postEvent(Bus.QUESTION_ACTIVE_FRAGMENT_RESUME)
    }

    override fun onPause() {
        super.onPause()
        postEvent(Bus.QUESTION_ACTIVE_FRAGMENT_PAUSE)
    }

    /**
     * Only the first message of each list is inspected. A flag changes only when its list has a
     * first element, and otherwise keeps its earlier value. For example, if the first arena
     * message has isRead() 0, unreadArena becomes true and the result is true even when the system
     * list is empty.
     */
    private fun hasUnreadMessage(info : QuestionMsgAllInfo) : Boolean {
        // 竞技场有未读消息
        info.arenaMessageList?.firstOrNull()?.let { unreadArena = it.isRead() == 0 }
        // 系统消息有未读消息
        info.arenaSystemMessageList?.firstOrNull()?.let { unreadSys = it.isRead() == 0 }
        return unreadSys || unreadArena
    }

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.QUESTION_READ_PUSH_MESSAGE) {
            // A read event carries "arena" or "sys" as a String and clears that channel's flag.
            // Any other string leaves the dot unchanged.
            val type = event.obj as String
            if (type == "arena") {
                unreadArena = false
                findViewById<View>(R.id.vUnread).visibility = if (unreadArena || unreadSys) View.VISIBLE else View.GONE
            } else if (type == "sys") {
                unreadSys = false
                // 重新显示圆点
                findViewById<View>(R.id.vUnread).visibility = if (unreadArena || unreadSys) View.VISIBLE else View.GONE
            }
        } else if (event.act == Bus.QUESTION_MESSAGE_REQUEST) {
            val type = event.obj
            // A request event carries an Int: 1 marks the arena channel unread and 0 marks the
            // system channel unread. Any other value is ignored.
            if (type == 1) {
                unreadArena = true
                // 重新显示圆点
                findViewById<View>(R.id.vUnread).visibility = if (unreadArena || unreadSys) View.VISIBLE else View.GONE
            } else if (type == 0) {
                unreadSys = true
                // 重新显示圆点
                findViewById<View>(R.id.vUnread).visibility = if (unreadArena || unreadSys) View.VISIBLE else View.GONE
            }
        } else if (event.act == Bus.QUESTION_SELF_INFO_REFRESH) {
            // A local refresh redraws from storage, while QUESTION_SELF_INFO_REMOTE_REQUEST
            // fetches from the server first, and that fetch ends in the same refresh.
            refreshSelfInfo()
        } else if (event.act == Bus.QUESTION_SELF_INFO_REMOTE_REQUEST) {
            requestQuerySelfKnowledgeInfo()
        }
    }

    private fun requestQuerySelfKnowledgeInfo() {
        // The !! throws when no user is logged in. The other requests in onCreate do not read the
        // user this way.
        val uid = App.get().currentUser!!.userId
        requester().querySelfKnowledgeInfo(uid).requestSchedulers().attach(this).subscribe(object : SimpleObserver<SelfKnowledgeInfo, SelfKnowledgeInfo>() {
            override fun onSuccess(t: SelfKnowledgeInfo) {
                // 入库EventBus通知更新
                t.saveOrUpdate()
                postEvent(Bus.QUESTION_SELF_INFO_REFRESH)

                tryToSignQuestion()
            }
        })
    }

    /**
     * Clamps negative balance and score to zero on the loaded copy, without saving it back. The
     * progress bar shows progress within the current level. If lvArenaStartExp gives 100,
     * lvArenaNextExp gives 300 and the score is 180, then max is 200 and progress is 80.
     */
    private fun refreshSelfInfo() {
        SelfKnowledgeInfo.load()?.let {
            if (it.orangeMoney < 0) {
                it.orangeMoney = 0
            }
            if (it.challengerScore < 0) {
                it.challengerScore = 0
            }

            findViewById<NumberAnimTextView>(R.id.vMoney)?.let { view ->
                view.visibility = View.VISIBLE
                view.duration = 500
                view.notifyNum(it.orangeMoney.toString())
            }

            findViewById<TextView>(R.id.vDisplayName)?.text = it.displayName()
            it.icon.asImageInto(findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
            val currentExp = it.challengerScore
            val exp = SelfKnowledgeInfo.lvArenaStartExp(it.challengerScore)
            val nextExp = SelfKnowledgeInfo.lvArenaNextExp(it.challengerScore)
            val idx = SelfKnowledgeInfo.lvArena(it.challengerScore)
            // The index returned by lvArena selects the level badge from lvArenaDisplay2.
            findViewById<ImageView>(R.id.vLevel).setImageResource(SelfKnowledgeInfo.lvArenaDisplay2[idx])

            // nextExp 为 0 时进度条固定为满
            if (nextExp == 0) {
                // Using 1 for max, progress and secondary progress avoids a zero or negative range
                // when there is no next threshold.
                findViewById<RoundCornerProgressBar>(R.id.vProgress)?.max = 1F
                findViewById<RoundCornerProgressBar>(R.id.vProgress)?.progress = 1F
                findViewById<RoundCornerProgressBar>(R.id.vProgress)?.secondaryProgress = 1F
            } else {
                val cut = nextExp - exp
                val curr = currentExp - exp
                findViewById<RoundCornerProgressBar>(R.id.vProgress)?.let { it.max = cut.toFloat() }
                findViewById<RoundCornerProgressBar>(R.id.vProgress)?.let { it.secondaryProgress = cut.toFloat() }
                findViewById<RoundCornerProgressBar>(R.id.vProgress)?.let { it.progress = curr.toFloat() }
            }
        }
    }

    private fun requestQueryQuestionHomeList() {
        // Caches the guide title in the "question" preferences, with null written as an empty
        // string. It animates the arena count and shows the activity tip with animations only when
        // activityNum is above 0. Finally it stores oneActivityList and starts the ticker when
        // that list is non-null.
        requester().queryQuestionHomeList().requestSchedulers().attach(this).subscribe(object : SimpleObserver<QuestionHomeInfo, QuestionHomeInfo>() {
            override fun onSuccess(t: QuestionHomeInfo) {
                t.trainList?.answerConfig?.let {
                    findViewById<TextView>(R.id.vGuideLearn).text = it.title
                    spWrite(it, "question", "guideLearnTitle", it.title ?: "")
                }
                t.arenaArr?.arenaNum?.let {
                    findViewById<NumberAnimTextView>(R.id.vArenaCount).duration = 500
                    findViewById<NumberAnimTextView>(R.id.vArenaCount).notifyNum(it.toString())
                }
                t.themeActivityList?.activityNum?.let {
                    if (it > 0) {
                        findViewById<TextView>(R.id.vActiveCountTip).text = "${it}个活动可以参加"
                        findViewById<TextView>(R.id.vActiveCountTip).anim(R.anim.fade_in, 0)
                        findViewById<LinearLayout>(R.id.layArenaCount).anim(R.anim.pulse)
                    }
                }
                dailyActiveList = t.oneActivityList
                if (dailyActiveList != null) {
                    startDisplayTask()
                }
            }
        }.ui(ReqUi().toast()))
    }

    private fun startDisplayTask() {
        countdownTask?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        logd(this, "QuestionHomeActivity startDisplayTask")
        // The first tick comes after 1 second and then one every second. Ticks are observed on the
        // main thread because nextDisplay touches views.
        countdownTask = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
            override fun accept(t: Long?) {
                nextDisplay()
            }
        })
    }

    private fun releaseDisplayTask() {
        logd(this, "QuestionHomeActivity releaseDisplayTask")
        countdownTask?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * cs is seconds elapsed today and s is today's timestamp in seconds. An activity is current
     * when its daily window [effectiveStartTime, effectiveEndTime) contains cs, or both bounds are
     * 0, and when its date window [startTime, endTime) contains s, or both bounds are 0.
     * timeSecond becomes 0 when any activity is current. Otherwise it is the gap to the first
     * listed activity starting later today, or -1 when there is none.
     */
    private fun nextDisplay() {
        var timeSecond = -1L
        // 当前
        val s = todaySecondsTimeStamp()
        val cs = todayElapsedSeconds()
        var currentActiveTag: QuestionActiveInfo? = null
        dailyActiveList?.let {
            it.firstOrNull { (it.effectiveStartTime == 0L && it.effectiveEndTime == 0L || it.effectiveStartTime <= cs && it.effectiveEndTime > cs) && (it.startTime == 0L && it.endTime == 0L || it.startTime <= s && it.endTime > s) }?.let { active ->
                currentActiveTag = active
            }

            Unit
        }

        currentActiveTag?.let {
            timeSecond = 0
        } ?:dailyActiveList?.let {
            // Takes the first match in list order, not the smallest start, and ignores the date
            // window. For example, with cs 3600 and a first later start of 5400, the countdown
            // shows 1800 seconds.
            val nexts = it.filter { it.effectiveStartTime > cs }
            nexts.firstOrNull()?.let {
                timeSecond = it.effectiveStartTime - cs
            }
            Unit
        }

        // Uses the same condition as the current-activity check, so the count shown when
        // timeSecond is 0 is at least 1.
        val count = dailyActiveList?.count {
            (it.effectiveStartTime == 0L && it.effectiveEndTime == 0L || it.effectiveStartTime <= cs && it.effectiveEndTime > cs) && (it.startTime == 0L && it.endTime == 0L || it.startTime <= s && it.endTime > s)
        } ?: 0

        // The fade-in is replayed on every tick, before the text is set.
        findViewById<TextView>(R.id.vDailyCountdown).anim(R.anim.fade_in, 0)
        if (timeSecond == 0L) {
            findViewById<TextView>(R.id.vDailyCountdown).text = "${count}个活动等你参加"
        } else if (timeSecond == -1L){
            findViewById<TextView>(R.id.vDailyCountdown).text = "今日活动已结束"
            // Once no activity is current or upcoming, the ticker is disposed, so this text stays
            // until the home list is requested again.
            releaseDisplayTask()
        } else if (timeSecond > 0) {
            findViewById<TextView>(R.id.vDailyCountdown).text = "倒计时 ${TimeUtils.countdownDisplay(timeSecond)}"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the ticker, so nextDisplay no longer runs against the destroyed activity's
        // views.
        releaseDisplayTask()
    }

}

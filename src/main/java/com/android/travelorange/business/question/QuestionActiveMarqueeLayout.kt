/*
 * Shows a rotating two-line ticker of question-event messages. It fetches a fresh list from the
 * server every 30 seconds and advances the display every 5 seconds. Attaching to the window
 * registers with EventBus and starts only the fetch timer. The display timer starts once a fetch
 * returns a non-empty list, which replaces marqueeList and restarts the rotation from index 0.
 * Each display tick puts the items at currentIdx and currentIdx + 1 into a and b, writes them into
 * one of two panels, and animates that panel in while the other slides out. Pause and resume bus
 * events, and detaching, stop the timers.
 */
package com.android.travelorange.business.question

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.R
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.QuestionMarqueeInfo
import com.android.travelorange.logd

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionActiveMarqueeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {


    /**
     * Repeating fetch subscription. It is disposed on detach and on the pause event, and replaced
     * each time startReqTask runs.
     */
    private var marqueeReqTask: Disposable? = null
    /**
     * Repeating 5-second rotation subscription, restarted after every non-empty fetch.
     */
    private var marqueeDisplayTask: Disposable? = null

    /**
     * Prevents registering with EventBus twice if attach runs again without a detach in between.
     * It also ties the release of the timers on detach to an earlier registration.
     */
    private var isRegisterEvent = false
    /**
     * Holds the latest non-empty server list. It is only ever replaced as a whole with a non-empty
     * result, so once filled it never becomes empty again.
     */
    private val marqueeList = mutableListOf<QuestionMarqueeInfo>()
    /**
     * Index of the first item of the next pair to show. It grows by 2 per tick, and its value mod
     * 4 decides which panel is used.
     */
    var currentIdx = 0

    /**
     * The two items currently shown, as the first and second row of the active panel. b is null
     * when a is the last item of the list.
     */
    var a: QuestionMarqueeInfo? = null
    var b: QuestionMarqueeInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.question_active_marquee_layout, this)
    }

    /**
     * Disposing any running ticker first keeps a single rotation going; two tickers would each add
     * 2 to currentIdx and skip pairs. The zero initial delay shows the first pair at once.
     */
    private fun startDisplayTask() {
        marqueeDisplayTask?.let { if (!it.isDisposed) it.dispose() }
        logd(this, "QuestionActiveMarqueeLayout startDisplayTask")
        marqueeDisplayTask = Observable.interval(0, 5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    nextDisplay()
                }
    }

    private fun releaseDisplayTask() {
        logd(this, "QuestionActiveMarqueeLayout releaseDisplayTask")
        marqueeDisplayTask?.let { if (!it.isDisposed) it.dispose() }
    }

    /**
     * Same pattern as the display task, with a 30-second period and an immediate first fetch.
     */
    private fun startReqTask() {
        marqueeReqTask?.let { if (!it.isDisposed) it.dispose() }
        logd(this, "QuestionActiveMarqueeLayout startReqTask")
        marqueeReqTask = Observable.interval(0, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    nextReq()
                }
    }

    private fun releaseReqTask() {
        logd(this, "QuestionActiveMarqueeLayout releaseReqTask")
        marqueeReqTask?.let { if (!it.isDisposed) it.dispose() }
    }

    private fun nextReq() {
        logd(this, "QuestionActiveMarqueeLayout marquee layout next req")
        requester().queryQuestionEventMessage().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<QuestionMarqueeInfo>, QuestionMarqueeInfo>() {
                    override fun onSuccess(t: List<QuestionMarqueeInfo>) {
                        logd(this, "QuestionActiveMarqueeLayout req result[${t.size}] : $t")
                        if (t.isNotEmpty()) {
                            // A non-empty result restarts the rotation from the first item of the
                            // new list. Restarting the display task also resets the 5-second
                            // cadence, so the new list shows right away.
                            currentIdx = 0
                            marqueeList.clear()
                            marqueeList.addAll(t)
                            logd(this, "QuestionActiveMarqueeLayout reset new dataList ")
                            //更新动画
                            startDisplayTask()
                        } else {
                            // An empty result leaves an already loaded list rotating. The
                            // empty-state view is shown only when nothing has been loaded yet.
                            if (marqueeList.isEmpty()) {
                                findViewById<LinearLayout>(R.id.layEmptyIcon).visibility = View.VISIBLE// 背景要显示
                            }
                        }
                    }
                })
    }

    /**
     * Worked example with 5 items: ticks use index 0 (panel A, items 0 and 1), 2 (panel B, items 2
     * and 3), and 4 (panel A, item 4 with b null). Then 6 wraps to 0, so panel A is used twice in
     * a row. With 1 or 2 items the index always wraps back to 0, so panel A replays its slide-in
     * on every tick.
     */
    private fun nextDisplay() {
        // Wraps once the previous pair reached or passed the end of the list. Because the index
        // grows by 2, it overshoots by one on odd sizes.
        if (currentIdx >= marqueeList.size) {
            currentIdx = 0
        }
        // False only for an empty list, in which case a and b keep their previous values.
        if (currentIdx < marqueeList.size) {
            a = marqueeList[currentIdx]
            b = if (currentIdx + 1 < marqueeList.size) {
                marqueeList[currentIdx + 1]
            } else {
                null
            }
        }
        logd(this, "QuestionActiveMarqueeLayout nextDisplay[$currentIdx] a ${a?.content}     #####  b ${b?.content}")
        setCurrentValue()
        // Advance only after rendering, because setCurrentValue reads currentIdx to choose the
        // panel.
        currentIdx += 2
    }


    /**
     * Renders a and b into panel A when currentIdx is a multiple of 4, otherwise into panel B, so
     * consecutive ticks usually alternate panels. The incoming panel slides in from the bottom
     * while the outgoing one slides out the top. A missing item is hidden with INVISIBLE rather
     * than GONE, so its row keeps its space.
     */
    private fun setCurrentValue() {
        // The empty-state view follows the list state on every render.
        findViewById<LinearLayout>(R.id.layEmptyIcon).visibility = if (marqueeList.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (currentIdx % 4 == 0) {
            //显示a

            if (a != null) {
                findViewById<ImageView>(R.id.vIconA1).setImageResource(obtainIconResByType(a!!.type))
                findViewById<TextView>(R.id.vTextA1).text = obtainContentResByType(a!!)

                findViewById<ImageView>(R.id.vIconA1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vTextA1).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.vIconA1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.vTextA1).visibility = View.INVISIBLE
            }

            if (b != null) {
                findViewById<ImageView>(R.id.vIconA2).setImageResource(obtainIconResByType(b!!.type))
                findViewById<TextView>(R.id.vTextA2).text = obtainContentResByType(b!!)
                findViewById<ImageView>(R.id.vIconA2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vTextA2).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.vIconA2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.vTextA2).visibility = View.INVISIBLE
            }

            logd(this, "QuestionActiveMarqueeLayout setCurrentValue a show , b hide")

            val layA = findViewById<LinearLayout>(R.id.layContentA)
            layA.run {
                // clearAnimation cancels a slide still running from the previous tick before the
                // new one starts.
                clearAnimation()
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_slide_in_bottom))
                visibility = View.VISIBLE
            }
            val layB = findViewById<LinearLayout>(R.id.layContentB)
            layB.run {
                visibility = View.GONE
                clearAnimation()
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_slide_out_top))
            }
        } else {
            //显示b

            if (a != null) {
                findViewById<ImageView>(R.id.vIconB1).setImageResource(obtainIconResByType(a!!.type))
                findViewById<TextView>(R.id.vTextB1).text = obtainContentResByType(a!!)

                findViewById<ImageView>(R.id.vIconB1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vTextB1).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.vIconB1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.vTextB1).visibility = View.INVISIBLE
            }

            if (b != null) {
                findViewById<ImageView>(R.id.vIconB2).setImageResource(obtainIconResByType(b!!.type))
                findViewById<TextView>(R.id.vTextB2).text = obtainContentResByType(b!!)
                findViewById<ImageView>(R.id.vIconB2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vTextB2).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.vIconB2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.vTextB2).visibility = View.INVISIBLE
            }

            logd(this, "QuestionActiveMarqueeLayout setCurrentValue a hide , b show")

            val layA = findViewById<LinearLayout>(R.id.layContentA)
            layA.run {
                clearAnimation()
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_slide_out_top))
                visibility = View.GONE
            }
            val layB = findViewById<LinearLayout>(R.id.layContentB)
            layB.run {
                visibility = View.VISIBLE
                clearAnimation()
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_slide_in_bottom))
            }
        }
    }


    /**
     * Releasing only when registered pairs this with onAttachedToWindow. The isInEditMode check
     * skips bus and network work in the layout editor preview.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            logd(this, "QuestionActiveMarqueeLayout onDetachedFromWindow")
            if (isRegisterEvent) {
                isRegisterEvent = false
                EventBus.getDefault().unregister(this)
                releaseReqTask()
                releaseDisplayTask()
            }
        }
    }

    /**
     * Starts only the fetch timer; the display timer follows from the first non-empty response.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            logd(this, "QuestionActiveMarqueeLayout onAttachedToWindow")
            if (!isRegisterEvent) {
                EventBus.getDefault().register(this)
                isRegisterEvent = true
                startReqTask()
            }
        }
    }

    /**
     * Delivered on the main thread, so the timer state is touched only from the main thread, as in
     * the timer callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        val act = event.act
        if (act == Bus.QUESTION_ACTIVE_FRAGMENT_PAUSE) {
            logd(this, "QuestionActiveMarqueeLayout handleBusEvent QUESTION_ACTIVE_FRAGMENT_PAUSE")
            releaseReqTask()
            releaseDisplayTask()
        } else if (act == Bus.QUESTION_ACTIVE_FRAGMENT_RESUME) {
            logd(this, "QuestionActiveMarqueeLayout handleBusEvent QUESTION_ACTIVE_FRAGMENT_RESUME")
            // Resume restarts only the fetching. The rotation resumes once the immediate fetch
            // returns a non-empty list.
            startReqTask()
        }
    }

    /**
     * Maps the event type code to its icon. Any code other than 1, 2, 3, 11 or 12 falls back to
     * the arena icon.
     */
    private fun obtainIconResByType(type: Int): Int {
        return when (type) {
            1,
            2 -> {
                R.mipmap.question_event_trophy
            }
            3 -> {
                R.mipmap.question_event_lv
            }
            11 -> {
                R.mipmap.question_event_gift
            }
            12 -> {
                R.mipmap.question_event_active
            }
            else -> {
                R.mipmap.question_event_arena
            }
        }
    }

    /**
     * The row text is the user's display name and the message content, joined by a colon.
     */
    private fun obtainContentResByType(c: QuestionMarqueeInfo): String {
        return "${c.userObj?.displayName()}:${c.content}"
    }

}

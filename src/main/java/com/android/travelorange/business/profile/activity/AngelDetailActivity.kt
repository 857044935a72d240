/*
 * Shows a promotion's progress and rewards. getData fetches a Promotion and setData fills the
 * screen: totals, dates, an overall bar animated by a worker thread, and three seek bars, each
 * with a row of reward badges from one initTask*Layout method. A badge in the claimable state
 * posts a claim request when tapped, then calls getData again, so every view is rebuilt from fresh
 * data. The animation fields are shared with the worker thread and are read and written only under
 * the activity's lock.
 */
package com.android.travelorange.business.profile.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.Promotion
import com.android.travelorange.api.resp.TaskObj
import com.android.travelorange.api.resp.TaskOneObj
import com.android.travelorange.api.resp.TaskThreeObj
import com.android.travelorange.api.resp.TaskTwoObj
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo
import com.android.travelorange.toast
import com.android.travelorange.zeroTrim
import kotlinx.android.synthetic.main.activity_angel_detail.*
import org.jetbrains.anko.dip

/**
 * Screen for one promotion with three reward tasks; has no state beyond the progress animation.
 */
class AngelDetailActivity : BaseActivity() {
    //任务完成的进度
    private var mCurrentProgress = 0
    /**
     * Target value for the overall bar, taken from taskObj.percentage; the worker stops when
     * mCurrentProgress reaches it.
     */
    private var mTotalProgress = 0
    // The thread currently animating the overall bar, if any.
    private var mProgressThread: Thread? = null

    /**
     * Starts the fetch as soon as the layout is set, so the views exist before setData writes to
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_angel_detail)
        getData()
    }

    /**
     * Interrupting the worker makes it return at its next check or sleep, so it stops stepping the
     * bar after the screen is gone.
     */
    override fun onDestroy() {
        mProgressThread?.interrupt()
        mProgressThread = null
        super.onDestroy()
    }

    /**
     * Runs once on create and again after each successful claim; each run ends in setData, which
     * rebuilds every view.
     */
    fun getData() {
        requester(this)
            .promotion()
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<Promotion, Promotion>() {
                // Only the success path is handled here; anything else is left to SimpleObserver
                // and the ReqUi passed to it.
                override fun onSuccess(o: Promotion) {
                    setData(o)
                }
            }.ui(ReqUi()))
    }

    /**
     * Can run again while an earlier animation is still going, so it first stops that worker and
     * resets the counters.
     */
    private fun setData(o: Promotion) {
        // Holding the same lock the worker uses means the old thread cannot raise mCurrentProgress
        // between the reset and the new target.
        synchronized(this) {
            mProgressThread?.interrupt()
            mProgressThread = null
            mCurrentProgress = 0
            // Fails if the server sends no percentage.
            mTotalProgress = o.taskObj.percentage!!.toInt()
        }
        task_all_money_get.text = " " + o.taskObj.hasTakedMoney.toString().zeroTrim() + " "
        task_all_money.text = "/" + o.taskObj.promotionMoney + "元"


        // With a target of 0 the bar is set at once and no thread starts.
        if (mTotalProgress == 0) {
            tasks_all_progress.setProgress(0)
        } else {
            // Steps the bar by 1 every 30 ms up to the target; for 60 that is 60 steps, about 1.8
            // seconds.
            val thread = Thread(object : Runnable {
                override fun run() {
                    while (mCurrentProgress < mTotalProgress) {
                        synchronized(this@AngelDetailActivity) {
                            // Checked again under the lock, because the target or the interrupt
                            // flag may change between the loop test and here.
                            if (Thread.currentThread().isInterrupted || mCurrentProgress >= mTotalProgress) {
                                return
                            }
                            mCurrentProgress++
                            tasks_all_progress.setProgress(mCurrentProgress)
                        }
                        // An interrupt during sleep throws, and the thread exits rather than
                        // stepping further.
                        try {
                            Thread.sleep(30)
                        } catch (e: Exception) {
                            return
                        }

                    }
                }
            })
            // Stored so that the next setData or onDestroy can interrupt it.
            mProgressThread = thread
            thread.start()
        }
        // In this class an isFinished of 0 means the promotion has ended; the badge click handlers
        // use the same rule.
        if (o.taskObj.isFinished == 0) {
            toast("活动已经结束！", Toast.LENGTH_LONG)
        }
        activity_time.text = (o.taskObj.startTime.secondsDayTimeInfo() + " 至 " + o.taskObj.endTime.secondsDayTimeInfo())
        task_one_condition_time.text = o.taskOneObj.speechTime.toString()
        task_one_condition_person.text = o.taskOneObj.audienceCount.toString()
        task_one_condition_reward.text = o.taskOneObj.money.toString()
        // One tick per claim count from 0 to takeCount, so a takeCount of 3 gives 4 ticks.
        task_one_seek.setMax(o.taskOneObj.takeCount!!)
        task_one_seek.setMin(0f)
        task_one_seek.setTickCount(o.taskOneObj.takeCount!! + 1)
        task_one_seek.tickMarksColor(resources.getColor(R.color.background_gray))
        // Counts entries whose takeObj.id is null or non-zero; with ids [5, 0, null] the count is
        // 2.
        var auditLiveCount = 0
        for (t in o.taskOneObj.taskOnelist) {
            if (t.takeObj.id == null || t.takeObj.id != 0) {
                auditLiveCount++
            }
        }
        task_one_seek.setProgress(auditLiveCount)
        initTaskOneLayout(o.taskOneObj, o.taskObj)

        // The last entry's audienceCount becomes the bar's max, so the list must have at least one
        // entry and is read as rising tiers.
        task_two_seek.setMax(o.taskTwoObj.taskTwoList[o.taskTwoObj.taskTwoList.size - 1].audienceCount!!)
        task_two_seek.setMin(0f)
        // One tick per tier plus one for zero; three tiers give 4 ticks.
        task_two_seek.setTickCount(o.taskTwoObj.taskTwoList.size + 1)
        task_two_seek.tickMarksColor(resources.getColor(R.color.background_gray))
        // completeNum is in the same unit as the tier thresholds, here audience count.
        task_two_seek.setProgress(o.taskTwoObj.completeNum!!)
        initTaskTwoLayout(o.taskTwoObj, o.taskObj)


        // Same pattern as task two, using evaluation counts; an empty list fails on the index.
        task_three_seek.setMax(o.taskThreeObj.taskThreeList[o.taskThreeObj.taskThreeList.size - 1].evaluationCount!!)
        task_three_seek.setMin(0f)
        task_three_seek.setTickCount(o.taskThreeObj.taskThreeList.size + 1)
        task_three_seek.tickMarksColor(resources.getColor(R.color.background_gray))
        task_three_seek.setProgress(o.taskThreeObj.completeNum!!)
        initTaskThreeLayout(o.taskThreeObj, o.taskObj)
    }

    /**
     * Builds one equal-width cell per claim entry, each with a "第N次" label over a 40dp badge.
     */
    private fun initTaskOneLayout(taskOneObj: TaskOneObj, taskObj: TaskObj) {
        var count = 0
        // Cleared first because setData runs again after each claim; without this the badges would
        // stack up.
        task_one_detail_con.removeAllViews()
        for (item in taskOneObj.taskOnelist) {
            count++
            val parentR = RelativeLayout(this)
            // Weight 1 with zero width splits the row evenly, one cell per entry.
            val paramR = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            parentR.layoutParams = paramR
            val parentL = LinearLayout(this)
            val paramsL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            parentL.setOrientation(LinearLayout.VERTICAL)
            // Right-aligned in its cell so the label and badge sit at the end of each tier's span.
            paramsL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            parentL.layoutParams = paramsL
            val text = TextView(this)
            val paramsText = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            paramsText.gravity = Gravity.CENTER_HORIZONTAL
            text.layoutParams = paramsText
            // count is 1-based, so the first entry reads "第1次".
            text.text = "第" + count + "次"
            text.textSize = 10f
            text.setTextColor(resources.getColor(R.color.c_black))
            text.gravity = Gravity.CENTER_HORIZONTAL
            parentL.addView(text)
            val btnR = RelativeLayout(this)
            val paramsBtnR = LinearLayout.LayoutParams(dip(40), dip(40))
            paramsBtnR.gravity = Gravity.CENTER_HORIZONTAL
            val textBtn = TextView(this)
            val paramsTextBtn = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            paramsTextBtn.addRule(RelativeLayout.CENTER_IN_PARENT)
            textBtn.textSize = 8f
            textBtn.setTextColor(resources.getColor(R.color.c_white))
            textBtn.layoutParams = paramsTextBtn
            btnR.addView(textBtn)
            // isTake states: null or -1 shows the not-reached badge, 0 shows a tappable claimable
            // badge, 1 shows claimed; any other value leaves the badge with no text or background.
            if (item.takeObj.isTake == null || item.takeObj.isTake == -1) {
                textBtn.text = "可领\n" + taskOneObj.money.toString().zeroTrim() + "元"
                btnR.setBackgroundResource(R.mipmap.activity_price_no)
            } else if (item.takeObj.isTake == 0) {
                textBtn.text = "可领\n" + taskOneObj.money.toString().zeroTrim() + "元"
                btnR.setBackgroundResource(R.mipmap.activity_price_wait)
                // Only entries in state 0 get a listener, so other badges do nothing when tapped.
                btnR.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Checks the copy of taskObj captured at build time, not a newly fetched
                        // one.
                        if (taskObj.isFinished != 0) {
                            // Claims by the entry's takeObj.id.
                            requester(this@AngelDetailActivity)
                                .takePromotion(item.takeObj.id)
                                .requestSchedulers()
                                .attach(this@AngelDetailActivity)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        toast("领取成功，金额已经自动进入您的账户余额中！")
                                        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
                                        // Refetch so the claimed badge turns to state 1 and the
                                        // bars update.
                                        getData()
                                    }
                                }.ui(ReqUi()))
                        } else {
                            toast("活动已经结束！", Toast.LENGTH_LONG)
                        }
                    }
                })
            } else if (item.takeObj.isTake == 1) {
                textBtn.text = "已领\n" + taskOneObj.money.toString().zeroTrim() + "元"
                btnR.setBackgroundResource(R.mipmap.activity_price_already)
            }
            btnR.layoutParams = paramsBtnR
            parentL.addView(btnR)
            parentR.addView(parentL)
            task_one_detail_con.addView(parentR)
        }
    }

    /**
     * Same cell layout as task one, but the label is each tier's audience threshold, e.g. "50人".
     */
    private fun initTaskTwoLayout(taskTwoObj: TaskTwoObj, taskObj: TaskObj) {
        task_two_detail_con.removeAllViews()
        for (item in taskTwoObj.taskTwoList) {
            val parentR = RelativeLayout(this)
            val paramR = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            parentR.layoutParams = paramR
            val parentL = LinearLayout(this)
            val paramsL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            parentL.setOrientation(LinearLayout.VERTICAL)
            paramsL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            parentL.layoutParams = paramsL
            val text = TextView(this)
            val paramsText = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            paramsText.gravity = Gravity.CENTER_HORIZONTAL
            text.layoutParams = paramsText
            text.text = item.audienceCount.toString() + "人"
            text.textSize = 10f
            text.setTextColor(resources.getColor(R.color.c_black))
            text.gravity = Gravity.CENTER_HORIZONTAL
            parentL.addView(text)
            val btnR = RelativeLayout(this)
            val paramsBtnR = LinearLayout.LayoutParams(dip(40), dip(40))
            paramsBtnR.gravity = Gravity.CENTER_HORIZONTAL
            val textBtn = TextView(this)
            val paramsTextBtn = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            paramsTextBtn.addRule(RelativeLayout.CENTER_IN_PARENT)
            textBtn.textSize = 8f
            textBtn.setTextColor(resources.getColor(R.color.c_white))
            textBtn.layoutParams = paramsTextBtn
            btnR.addView(textBtn)
            if (item.takeObj.isTake == null || item.takeObj.isTake == -1) {
                // Every badge shows the money of the first tier, not of its own item.
                textBtn.text = if (taskTwoObj.taskTwoList.isNotEmpty()) "可领\n" + taskTwoObj.taskTwoList[0].money.toString().zeroTrim() + "元" else "可领\n100元"
                btnR.setBackgroundResource(R.mipmap.activity_price_no)
            } else if (item.takeObj.isTake == 0) {
                textBtn.text = if (taskTwoObj.taskTwoList.isNotEmpty()) "可领\n" + taskTwoObj.taskTwoList[0].money.toString().zeroTrim() + "元" else "可领\n100元"
                btnR.setBackgroundResource(R.mipmap.activity_price_wait)
                btnR.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (taskObj.isFinished != 0) {
                            requester(this@AngelDetailActivity)
                                .takePromotion(item.takeObj.id)
                                .requestSchedulers()
                                .attach(this@AngelDetailActivity)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        toast("领取成功，金额已经自动进入您的账户余额中！")
                                        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
                                        // This task also sends PUSH_REFRESH_PERSON_INFO on
                                        // success, which the other two tasks do not.
                                        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
                                        getData()
                                    }
                                }.ui(ReqUi()))
                        } else {
                            toast("活动已经结束！", Toast.LENGTH_LONG)
                        }
                    }
                })
            } else if (item.takeObj.isTake == 1) {
                textBtn.text = if (taskTwoObj.taskTwoList.isNotEmpty()) "已领\n" + taskTwoObj.taskTwoList[0].money.toString().zeroTrim() + "元" else "已领\n100元"
                btnR.setBackgroundResource(R.mipmap.activity_price_already)
            }
            btnR.layoutParams = paramsBtnR
            parentL.addView(btnR)
            parentR.addView(parentL)
            task_two_detail_con.addView(parentR)
        }
    }

    /**
     * Same cell layout, labelled by evaluation threshold, e.g. "10条"; every badge shows the task's
     * single currentPrice.
     */
    private fun initTaskThreeLayout(taskThreeObj: TaskThreeObj, taskObj: TaskObj) {
        task_three_detail_con.removeAllViews()
        for (item in taskThreeObj.taskThreeList) {
            val parentR = RelativeLayout(this)
            val paramR = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            parentR.layoutParams = paramR
            val parentL = LinearLayout(this)
            val paramsL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            parentL.setOrientation(LinearLayout.VERTICAL)
            paramsL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            parentL.layoutParams = paramsL
            val text = TextView(this)
            val paramsText = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            paramsText.gravity = Gravity.CENTER_HORIZONTAL
            text.layoutParams = paramsText
            text.text = item.evaluationCount.toString() + "条"
            text.textSize = 10f
            text.setTextColor(resources.getColor(R.color.c_black))
            text.gravity = Gravity.CENTER_HORIZONTAL
            parentL.addView(text)
            val btnR = RelativeLayout(this)
            val paramsBtnR = LinearLayout.LayoutParams(dip(40), dip(40))
            paramsBtnR.gravity = Gravity.CENTER_HORIZONTAL
            val textBtn = TextView(this)
            val paramsTextBtn = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            paramsTextBtn.addRule(RelativeLayout.CENTER_IN_PARENT)
            textBtn.textSize = 8f
            textBtn.setTextColor(resources.getColor(R.color.c_white))
            // Default text; it stays only when isTake matches none of the branches below, which
            // otherwise replace it.
            textBtn.text = "已领\n" + taskThreeObj.currentPrice.toString().zeroTrim() + "元"
            textBtn.layoutParams = paramsTextBtn
            btnR.addView(textBtn)
            // Same state rules and claim flow as task one.
            if (item.takeObj.isTake == null || item.takeObj.isTake == -1) {
                textBtn.text = "可领\n" + taskThreeObj.currentPrice.toString().zeroTrim() + "元"
                btnR.setBackgroundResource(R.mipmap.activity_price_no)
            } else if (item.takeObj.isTake == 0) {
                textBtn.text = "可领\n" + taskThreeObj.currentPrice.toString().zeroTrim() + "元"
                btnR.setBackgroundResource(R.mipmap.activity_price_wait)
                btnR.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (taskObj.isFinished != 0) {
                            requester(this@AngelDetailActivity)
                                .takePromotion(item.takeObj.id)
                                .requestSchedulers()
                                .attach(this@AngelDetailActivity)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    // Only PERSON_PROPERTIES_REFRESH is posted here before the
                                    // refetch.
                                    override fun onSuccess(o: EmptyEntity) {
                                        toast("领取成功，金额已经自动进入您的账户余额中！")
                                        postEvent(Bus.PERSON_PROPERTIES_REFRESH)
                                        getData()
                                    }
                                }.ui(ReqUi()))
                        } else {
                            toast("活动已经结束！", Toast.LENGTH_LONG)
                        }
                    }
                })
            } else if (item.takeObj.isTake == 1) {
                textBtn.text = "已领\n" + taskThreeObj.currentPrice.toString().zeroTrim() + "元"
                btnR.setBackgroundResource(R.mipmap.activity_price_already)
            }
            btnR.layoutParams = paramsBtnR
            parentL.addView(btnR)
            parentR.addView(parentL)
            task_three_detail_con.addView(parentR)
        }
    }
}

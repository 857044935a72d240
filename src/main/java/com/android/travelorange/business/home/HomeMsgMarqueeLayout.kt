/*
 * Runs a two-line vertical ticker of home messages. Attaching fetches the list, and a non-empty
 * result replaces the stored list and starts a repeating task. Each tick shows the item at
 * currentIdx with the next one in whichever of layContentA or layContentB slides in, and the two
 * panels alternate by the parity of currentIdx. Bus pause and resume events stop the task and
 * refetch, and detaching stops it.
 */
package com.android.travelorange.business.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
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
import com.android.travelorange.api.resp.HomeMarqueeInfo
import com.android.travelorange.asyncInterval
import com.android.travelorange.logd
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeMsgMarqueeLayout @JvmOverloads constructor(context : Context, attrs : AttributeSet)
    : RelativeLayout(context, attrs) {

    /**
     * Handle of the repeating tick; at most one stays live because startDisplayTask disposes the
     * previous one before replacing it.
     */
    private var marqueeDisplayTask : Disposable? = null
    /**
     * Items shown by the ticker; only a non-empty response replaces them, so an empty response
     * leaves the earlier items in place.
     */
    private val marqueeList : MutableList<HomeMarqueeInfo> = ArrayList()

    init {
        LayoutInflater.from(context).inflate(R.layout.home_msg_marquee_layout, this)
    }

    private fun startDisplayTask(){
        if (marqueeDisplayTask != null && marqueeDisplayTask?.isDisposed == false){
            marqueeDisplayTask?.dispose()
        }
        logd(this, "HomeMsgMarqueeLayout startDisplayTask")
        marqueeDisplayTask = asyncInterval(this, 0, 5, Runnable {
            nextDisplay()
        })
    }

    private fun releaseDisplayTask(){
        logd(this, "HomeMsgMarqueeLayout releaseDisplayTask")
        if (marqueeDisplayTask != null && marqueeDisplayTask?.isDisposed == false){
            marqueeDisplayTask?.dispose()
        }
    }

    private fun nextReq(){
        logd(this, "HomeMsgMarqueeLayout marquee layout next req")
        requester(this).homeMarqueeList()
                             .requestSchedulers()
                             .attach(this)
                             .subscribe(object : SimpleObserver<List<HomeMarqueeInfo>, HomeMarqueeInfo>(){
            override fun onSuccess(o: List<HomeMarqueeInfo>) {
                logd(this,"HomeMsgMarqueeLayout req result[${o.size}] : ${o}")
                if (o.isNotEmpty()) {
                    // Reset before the new list goes in, so the next tick starts at its first item
                    // and not at an index that may be past the new list's end.
                    currentIdx = 0
                    marqueeList.clear()
                    marqueeList.addAll(o)
                    logd(this, "HomeMsgMarqueeLayout reset new dataList ")
                    startDisplayTask()
                } else if (marqueeList.isEmpty()) {
                }
            }
        })
    }

    /**
     * a and b hold the pair shown on the latest tick: the item at currentIdx and the one after it,
     * with b null when currentIdx is the last index.
     */
    var a : HomeMarqueeInfo? = null
    var b : HomeMarqueeInfo? = null
    var currentIdx = 0
    private fun nextDisplay(){
        // currentIdx steps by one per tick, so ticks show overlapping pairs; with three items they
        // show (0,1), (1,2), (2,null), and then the index wraps to 0.
        if (currentIdx >= marqueeList.size)  currentIdx = 0
        if (currentIdx < marqueeList.size){
            a = marqueeList[currentIdx]
            b = if (currentIdx + 1 < marqueeList.size) marqueeList[currentIdx + 1] else null
        }
        logd(this, "HomeMsgMarqueeLayout nextDisplay[$currentIdx] a ${a?.content()}  #####  b ${b?.content()} #")

        // Must run before the increment, because setCurrentValue picks the panel from the parity
        // of the index being displayed.
        setCurrentValue()

        currentIdx++
    }

    private fun setCurrentValue(){
        // Panel A is used when currentIdx is even, panel B otherwise. The text goes
        // into the panel that slides in.
        if (currentIdx % 2 == 0){
            if (a != null)
                findViewById<TextView>(R.id.vText11).text = a!!.content()
            else findViewById<TextView>(R.id.vText11).text = ""

            if (b != null)
                findViewById<TextView>(R.id.vText12).text = b!!.content()
            else findViewById<TextView>(R.id.vText12).text = ""

            logd(this, "HomeMsgMarqueeLayout setCurrentValue a show , b hide")
            val a = findViewById<LinearLayout>(R.id.layContentA)
            a.clearAnimation()
            a.startAnimation(AnimationUtils.loadAnimation(a.context, R.anim.marquee_slide_in_bottom))
            a.visibility = View.VISIBLE

            val b = findViewById<LinearLayout>(R.id.layContentB)
            b.visibility = View.GONE
            b.clearAnimation()
            b.startAnimation(AnimationUtils.loadAnimation(b.context, R.anim.marquee_slide_out_top))
        }
        else {
            if (a != null)
                findViewById<TextView>(R.id.vText21).text = a!!.content()
            else findViewById<TextView>(R.id.vText21).text = ""

            if (b != null)
                findViewById<TextView>(R.id.vText22).text = b!!.content()
            else findViewById<TextView>(R.id.vText22).text = ""

            logd(this, "HomeMsgMarqueeLayout setCurrentValue a hide , b show")
            val a = findViewById<LinearLayout>(R.id.layContentA)
            a.clearAnimation()
            a.startAnimation(AnimationUtils.loadAnimation(a.context, R.anim.marquee_slide_out_top))
            a.visibility = View.GONE

            val b = findViewById<LinearLayout>(R.id.layContentB)
            b.visibility = View.VISIBLE
            b.clearAnimation()
            b.startAnimation(AnimationUtils.loadAnimation(b.context, R.anim.marquee_slide_in_bottom))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the register in onAttachedToWindow, so the view gets bus events only while it
        // is attached.
        EventBus.getDefault().unregister(this)
        if (!isInEditMode) {
            releaseDisplayTask()
            logd(this, "HomeMsgMarqueeLayout onDetachedFromWindow")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        // In the layout editor preview the request and ticker are skipped.
        if (!isInEditMode) {
            nextReq()
            logd(this, "HomeMsgMarqueeLayout onAttachedToWindow")
        }
    }

    /**
     * Runs on the main thread. A pause disposes the ticker, and a resume refetches, which restarts
     * the ticker only if the response is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBusEvent(event: BusEvent) {
        when(event.act){
            Bus.MAIN_ACTIVITY_PAUSE -> {
                releaseDisplayTask()
            }
            Bus.MAIN_ACTIVITY_RESUME -> {
                nextReq()
            }
        }
    }
}

/*
 * Collects the UI feedback tied to one request and undoes it all when the request ends. Each
 * chainable setup method returns the same instance and records state: delayed runnables for a
 * progress dialog and a loading animation, a Sneaker banner, views to disable or fade in, a
 * pull-to-refresh layout, and flags choosing how a failure is reported. Delayed work goes through
 * one main-looper Handler, so detach can cancel anything not yet shown. detach(isComplete, mute)
 * is the single end point and should run once, after setup, when the request finishes.
 */
package com.android.travelorange.api

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.animDelay
import com.android.travelorange.toast
import com.android.travelorange.toast2
import com.android.travelorange.utils.ActivityCollector
import com.android.travelorange.view.ProgressLoadingDialog
import com.android.travelorange.view.Sneaker
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.disposables.Disposable

class ReqUi internal constructor() {
    /**
     * Disposed when the user dismisses the sneaker, so dismissing the banner also cancels the
     * request it belongs to.
     */
    var disposable: Disposable? =
        null
    /**
     * Failure text for detach; if it is null or empty it is replaced with a default message, and
     * with no network a no-network message is shown instead.
     */
    var respResultMessage: String? = null
    private var sneaker: Sneaker? = null
    private var animLoading: ImageView? = null
    private var layRefresh: PtrFrameLayout? = null
    private val disableList = ArrayList<View>()
    private val fadeInViews = ArrayList<View>()
    private var respSneaker = false
    private var respToast = false
    private var respToast2 = false
    /**
     * Kept so that detach can remove the runnable if it has not run yet.
     */
    private var runProgress: Runnable? = null
    private var runLoading: Runnable? = null
    private val delayHandler =
        Handler(Looper.getMainLooper())
    internal var d: ProgressLoadingDialog? = null//加载中Dialog

    /**
     * 加载中对话框
     */
    fun loadingDialog(
        act: RxAppCompatActivity,
        message: String,
        whitToast: Boolean = true
    ): ReqUi {
        // The dialog is only created 600 ms after this call, so a request that detaches sooner
        // never shows it.
        if (d == null) {
            runProgress =
                Runnable {
                    d = ProgressLoadingDialog(act, message)
                    d!!.show()
                }
            delayHandler.postDelayed(runProgress, 600)
        }
        // whitToast defaults to true, which turns on toast2 failure reporting.
        if (whitToast) toast2()
        return this
    }

    fun loadingDialog(
        actHolder: View,
        message: String
    ): ReqUi {
        val act =
            actHolder.activity()
        if (d == null) {
            runProgress =
                Runnable {
                    d = ProgressLoadingDialog(act, message)
                    d!!.show()
                }
            delayHandler.postDelayed(runProgress, 600)
        }
        // Unlike the activity overload, this one always turns on toast2 reporting.
        toast2()
        return this
    }

    /**
     * 请求提示
     */
    fun sneaker(
        activity: RxAppCompatActivity,
        message: String,
        resultMessage: String = message
    ): ReqUi {
        // The banner is cancelable; on dismiss it disposes the request and calls a muted failed
        // detach, so no failure message is shown.
        sneaker = Sneaker.with(activity)
            .setMessage(message)
            .setCancelable(true)
            .setLoading(true)
            .setListener(object :
                Sneaker.CallbackAdapter() {
                override fun onDismiss(sneaker: Sneaker) {
                    if (disposable != null) disposable!!.dispose()
                    detach(false, true)
                }
            })
            .create()
        // Defaults to the banner text, which detach later shows in the success or failure state.
        respResultMessage = resultMessage
        sneaker!!.show()
        return this
    }

    /**请求结束后 刷新控件`PtrFrameLayout`*/
    fun pull(refreshLayout:PtrFrameLayout?):ReqUi{
        // A null argument keeps any layout set earlier.
        if (refreshLayout != null) layRefresh = refreshLayout
        toast2()
        return this
    }


    /** A failed request shows its message in an error sneaker. */
    fun sneakerError(): ReqUi {
        // Like toast and toast2, this flag only matters when detach runs with isComplete false and
        // mute false.
        respSneaker = true
        return this
    }

    /**
     * 出错提示小弹窗,表示，请求失败。
     */
    fun toast(): ReqUi {
        respToast = true
        return this
    }

    fun toast2(): ReqUi {
        respToast2 = true
        return this
    }

    fun loading(
        view: ImageView?,
        delayed: Long = 0
    ): ReqUi {
        // A null view schedules nothing and leaves toast2 reporting off.
        if (view != null) {
            runLoading = object : Runnable {
                override
                fun run() {
                    animLoading =
                            view
                    if (animLoading != null) {
                        animLoading?.visibility =
                            View.VISIBLE
                        // Both background and drawable are checked, so an animation set in either
                        // place starts.
                        if (animLoading!!.background != null && animLoading!!.background is AnimationDrawable) {
                            val ad =
                                animLoading!!.background as AnimationDrawable
                            ad.start()
                        }
                        if (animLoading!!.drawable != null && animLoading!!.drawable is AnimationDrawable) {
                            val ad =
                                animLoading!!.drawable as AnimationDrawable
                            ad.start()
                        }
                    }
                }
            }
            delayHandler.postDelayed(
                runLoading,
                delayed
            )
            toast2()
        }
        return this
    }

    /**
     * 显示 View
     */
    fun fadeInArr(
        fivArray: Array<View>
    ): ReqUi {
        // Views queued here are animated only when detach reports success.
        fadeInViews.addAll(fivArray)
        return this
    }

    fun fadeIn(fiv: View): ReqUi {
        this.fadeInViews.add(fiv)
        return this
    }

    /**
     * 请求时，禁用当前控件
     */
    fun disable(
        view: View?
    ): ReqUi {
        if (view != null) {
            // The contains check keeps each view listed once; the view is disabled right away
            // whether or not it was already listed.
            if (!disableList.contains(
                    view
                )
            ) disableList.add(view)
            view.isEnabled =
                false
        }
        return this
    }

    /**
     * 请求结束的扫尾工作
     *
     * @param isComplete true表示正常结束，否则不正常
     */
    fun detach(isComplete: Boolean, mute: Boolean = false) {


        // The three failure channels are independent: with toast and sneakerError both set, a
        // failure shows a toast and an error sneaker.
        if (!mute && respToast && !isComplete) {
            if (respResultMessage.isNullOrEmpty()) respResultMessage = "请求遇到了问题，请稍后再试"
            this.toast(if (Const.hasNetwork()) respResultMessage!! else "暂无网络环境")
        }
        if (!mute && respToast2 && !isComplete) {
            if (respResultMessage.isNullOrEmpty()) respResultMessage = "请求遇到了问题，请稍后再试"
            this.toast2(if (Const.hasNetwork()) respResultMessage!! else "暂无网络环境")
        }


        if (!mute && respSneaker && !isComplete) {
            if (respResultMessage.isNullOrEmpty()) respResultMessage = "请求遇到了问题，请稍后再试"
            Const.sneakerError(
                (ActivityCollector.obtainTop() as RxAppCompatActivity),
                if (Const.hasNetwork()) respResultMessage!! else "暂无网络环境"
            )
        }

        // Removing the pending runnables stops a dialog or animation from appearing after the
        // request has ended.
        if (runProgress != null) {
            delayHandler.removeCallbacks(
                runProgress
            )
            runProgress =
                null
        }
        if (runLoading != null) {
            delayHandler.removeCallbacks(
                runLoading
            )
            runLoading =
                null
        }
        // d is cleared in finally, even if dismiss throws.
        if (d != null && d!!.isShowing()) {
            try {
                d!!.dismiss()
            } catch (ignored: Exception) {
            } finally {
                d =
                    null
            }
        }
        if (sneaker != null) {
            // Unmuted, the banner switches to a success or failure icon, text and colors; muted,
            // it is simply dismissed.
            if (!mute) {
                if (isComplete) sneaker!!.notifyStateChanged(
                    R.mipmap.sneaker_success,
                    respResultMessage ?: "",
                    Color.WHITE,
                    0xFF1F1F1F.toInt()
                )
                else sneaker!!.notifyStateChanged(
                    R.mipmap.sneaker_failure,
                    if (Const.hasNetwork()) respResultMessage ?: "" else "暂无网络环境",
                    0xFFFF6C6C.toInt(),
                    Color.WHITE
                )
            } else {
                sneaker!!.dismiss()
            }
        }
        // Cleared so a later detach does not update the same banner again.
        sneaker = null
        for (disable in disableList) {
            disable.isEnabled = true
        }
        // Views are re-enabled on success and on failure, then forgotten.
        disableList.clear()

        if (isComplete) {
            for (fadeInView in fadeInViews) {
                fadeInView.animDelay(
                    R.anim.fade_in,
                    0
                )
            }
        }

        // Stops whichever animation loading started and hides the view with INVISIBLE, which keeps
        // its layout space.
        if (animLoading != null) {
            if (animLoading!!.background != null && animLoading!!.background is AnimationDrawable) (animLoading!!.background as AnimationDrawable).stop()
            if (animLoading!!.drawable != null && animLoading!!.drawable is AnimationDrawable) (animLoading!!.drawable as AnimationDrawable).stop()
            animLoading?.visibility = View.INVISIBLE
        }
        animLoading = null
        if (layRefresh != null) {
            // refreshComplete is only called while the layout is still refreshing.
            if (layRefresh!!.isRefreshing) layRefresh!!.refreshComplete()
        }
        layRefresh =
            null
    }

}

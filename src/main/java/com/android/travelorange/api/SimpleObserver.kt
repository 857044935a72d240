/*
 * Turns each API response into a typed success callback or an error, and reports both outcomes to
 * an optional ReqUi. Set the ReqUi through ui or the chained helpers before subscribing, because
 * onSubscribe hands it the Disposable only if it is already present. onNext unwraps an ApiEntity
 * whose err is ERR_OK through extraReal and passes the result to onSuccess. Every other outcome
 * sets a user-facing message on the ReqUi and goes through onError, which ends with detach(false);
 * onComplete ends with detach(true).
 */
package com.android.travelorange.api

import com.android.travelorange.App
import com.android.travelorange.Const
import com.android.travelorange.logd
import com.android.travelorange.loge

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class SimpleObserver<E, T> : Observer<T> {

    /**
     * Null means no UI reporting: every use is a null-safe call, so all other handling still runs
     * without it.
     */
    var reqUi: ReqUi? = null

    fun ui(reqUi: ReqUi): SimpleObserver<E, T> {
        this.reqUi = reqUi
        return this
    }

    abstract fun onSuccess(o: E)

    // The older chained forms: each adds to this observer's ReqUi.
    fun pull(refreshLayout: PtrFrameLayout?): SimpleObserver<E, T> = ui((reqUi ?: ReqUi()).pull(refreshLayout))

    /**
     * With show false this still creates and attaches an empty ReqUi.
     */
    fun errorSneaker(show: Boolean = true): SimpleObserver<E, T> = ui((reqUi ?: ReqUi()).apply { if (show) sneakerError() })

    fun sneaker(act: RxAppCompatActivity, message: String, resultMessage: String = message): SimpleObserver<E, T> =
        ui((reqUi ?: ReqUi()).sneaker(act, message, resultMessage))

    /**
     * 请求开始会回调此方法
     *
     * @param d 用于处理RxJava的取消问题
     */
    override fun onSubscribe(d: Disposable) {
        reqUi?.let {
            it.disposable = d
        }
    }

    /**
     * 请求成功会回调此方法
     */
    @Suppress("UNCHECKED_CAST")
    override fun onNext(t: T) {
        logd(this, "SimpleObserver onNext[${Thread.currentThread().id}] $t")
        if (t is ApiEntity) {
            if (t.err == ApiEntity.ERR_OK) {
                // The try also covers onSuccess, so an exception thrown by the subclass handler,
                // or a data field never filled, is reported as a parse error with message [1005].
                try {
                    (t.extraReal() as E).also {
                        logd(this, "SimpleObserver onSuccess $it")
                        onSuccess(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    reqUi?.let {
                        it.respResultMessage = "请求遇到了问题[1005]"
                    }
                    onError(ParseErrorException("simpleObserver response parse error [${e.message}]"))
                }
            } else if (t.err == ApiEntity.ERR_EXPIRED_SESSION) {
                reqUi?.let {
                    it.respResultMessage = "请重新登录"
                }
                // onError runs and detaches the ReqUi before the current user is cleared and login
                // is retried.
                onError(ExpiredSessionException("ERR_EXPIRED_SESSION"))
                App.get().currentUser = null
                Const.tryToLogin()
            } else {
                reqUi?.let {
                    it.respResultMessage = t.errMsg
                }
                onError(UnexpectedCodeException(t.err.toString()))
            }
        } else {
            reqUi?.let {
                it.respResultMessage = "unhandled result"
            }
            onError(UnexpectedCodeException("onUnexpectedResult"))
        }
    }

    /**
     * 请求失败会回调此方法
     *
     * @param e 错误信息  可进行自定义处理
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        loge(this, "SimpleObserver onError[${Thread.currentThread().id}] ")

        // The four custom exceptions keep the message onNext already set; only other throwables,
        // such as stream errors, get the generic retry message.
        when {
            e is UnexpectedCodeException -> {
            }
            e is ParseErrorException -> {
            }
            e is ExpiredSessionException -> {
            }
            e is SDKException -> {
            }
            else -> {
                reqUi?.let {
                    it.respResultMessage = "请求遇到了问题，请稍后再试"
                }
            }
        }
        reqUi?.detach(false)
    }

    /**
     * 请求结束会回调此方法
     */
    override fun onComplete() {
        logd(this, "SimpleObserver onComplete[${Thread.currentThread().id}] ")
        reqUi?.detach(true)
    }
}

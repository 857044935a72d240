/*
 * Runs the account requests (phone binding, registration, password/SMS login, WeChat login,
 * profile query) through requester(), the shared schedulers and the holder's lifecycle, and
 * forwards each result to the caller's observer. accountBindingTel and queryGuideInfo hand the
 * response straight to the callback. register, login and loginWx instead pass it to
 * refreshGuideProperties, which stores login details in preferences, sets the push alias, connects
 * the chat client and then calls queryGuideInfo. The caller's onSuccess therefore receives the
 * re-queried profile rather than the login response.
 */
package com.android.travelorange.business.account

import cn.jpush.android.api.JPushInterface

import com.android.travelorange.App
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.logd
import com.android.travelorange.spWrite
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.rong.imlib.RongIMClient

/**
 * The activity given to attach, which binds every subscription here to its lifecycle.
 */
class GuideController(internal val holder: RxAppCompatActivity) {

    fun accountBindingTel(
        openId: String,
        telephone: String,
        areaCode: String,
        smsCode: String,
        userType: Int,
        userName: String,
        unionid: String,
        icon: String,
        gender: String,
        callback: SimpleObserver<GuideInfo, GuideInfo>
    ) =
        requester()
            .accountBindingTel(openId, telephone, areaCode, smsCode, userType, userName, unionid, icon, gender)
            .requestSchedulers()
            .attach(holder)
            .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(info: GuideInfo) {
                    callback.onSuccess(info)
                }

                // Runs the base observer's error handling first, then passes the same error to the
                // caller, so both take place.
                override fun onError(error: Throwable) {
                    super.onError(error)
                    callback.onError(error)
                }
            }.ui(ReqUi().toast2()))

    fun register(
        platformId: String,
        password: String,
        smsCode: String,
        fillInvitationCode: String?,
        client: Int,
        userType: Int,
        areaCode: String,
        callback: SimpleObserver<GuideInfo, GuideInfo>
    ) {
        requester()
            .register(platformId, password, smsCode, fillInvitationCode, client, userType, areaCode)
            .requestSchedulers()
            .attach(holder)
            .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(info: GuideInfo) {
                    // Success does not reach the caller yet; it runs the post-login steps, and
                    // only the queryGuideInfo result that follows is delivered.
                    refreshGuideProperties(info, callback)
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    callback.onError(error)
                }
            }.ui(ReqUi().toast2()))
    }

    fun loginWx(
        openId: String,
        userName: String,
        userType: Int,
        unionid: String,
        icon: String,
        gender: String,
        callback: SimpleObserver<GuideInfo, GuideInfo>
    ) = requester()
        .loginWx(openId, userName, userType, unionid, icon, gender)
        .requestSchedulers()
        .attach(holder)
        .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
            override fun onSuccess(info: GuideInfo) {
                refreshGuideProperties(info, callback)
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                callback.onError(error)
            }
        })

    fun login(
        platformId: String,
        loginType: String,
        password: String?,
        smsCode: String?,
        platform: Int,
        userType: Int,
        callback: SimpleObserver<GuideInfo, GuideInfo>
    ) =
        requester()
            .login(platformId, loginType, password, smsCode, platform, userType)
            .requestSchedulers()
            .attach(holder)
            .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(info: GuideInfo) {
                    refreshGuideProperties(info, callback)
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    callback.onError(error)
                }
            }.ui(ReqUi().toast2()))

    fun queryGuideInfo(userId: Long, callback: SimpleObserver<GuideInfo, GuideInfo>) =
        requester()
            .queryGuideInfo(userId)
            .requestSchedulers()
            .attach(holder)
            .subscribe(object : SimpleObserver<GuideInfo, GuideInfo>() {
                override fun onSuccess(info: GuideInfo) {
                    callback.onSuccess(info)
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    callback.onError(error)
                }
            }.ui(ReqUi().toast2()))

    /**
     * Order matters: preferences are written and the push and chat services are set up before the
     * profile is re-queried, and the callback is only reached through that last query.
     */
    private fun refreshGuideProperties(info: GuideInfo, callback: SimpleObserver<GuideInfo, GuideInfo>) {
        val coreInfo = info.userObj
        // 保存用户的到厂当天免费的设置
        val s = "orderFreeTime#${coreInfo.userId}"
        // Uses the content of the first setup entry whose type is 1, falling back to "1" when the
        // list is null or has no such entry; e.g. userId 42 stores under "orderFreeTime#42".
        val content = coreInfo.userSetup?.find { it.setupType == 1 }?.content ?: "1"
        spWrite("app", s, content)
        // 持久化记录对应的USER_TEL
        spWrite("account", "last_login_telephone", coreInfo.platformId!!)
        // Both platformId and areaCode must be non-null here; otherwise `!!` throws inside
        // onSuccess, and the caller's callback is never reached.
        spWrite("account", "last_login_area_code", coreInfo.areaCode!!)
        // A missing token or openId is stored as an empty string, so reading these keys later
        // returns "" rather than a stale value.
        spWrite("account", "last_login_ry_token", coreInfo.RYToken ?: "")
        spWrite("account", "last_login_open_id", info.userObj.openId ?: "")
        // 设置极光别名
        internalJPushAliasBind("${coreInfo.userId}")
        // 链接好友未读信息
        internalRongCouldLogin(coreInfo.RYToken)
        // Any error from this query also reaches the caller through callback.onError.
        queryGuideInfo(coreInfo.userId, callback)
    }

    private fun internalRongCouldLogin(RYToken: String?) {
        logd("ApiServiceImpl RongIMClient.connect")
        // Without a token no connection is attempted; all three outcomes are only logged, so login
        // continues whether or not the chat connection succeeds.
        if (RYToken != null) RongIMClient.connect(RYToken, object : RongIMClient.ConnectCallback() {
            override fun onTokenIncorrect() {
                logd("ApiServiceImpl RongIMClient.connect onTokenIncorrect")
            }

            override fun onSuccess(userId: String?) {
                logd("ApiServiceImpl RongIMClient.connect onSuccess $userId")
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                logd("ApiServiceImpl RongIMClient.connect onError $errorCode")
            }
        })
    }

    private fun internalJPushAliasBind(userId: String) {
        logd("ApiServiceImpl JPushInterface.setAlias 1 $userId")
        // Sets the user id as the alias under the fixed sequence number 1, using the application
        // context so no activity is held.
        JPushInterface.setAlias(App.get(), 1, userId)
    }
}

/*
 * Turns push-message extras into app behaviour, keyed on the integer type field of their JSON.
 * dispatch maps a type to one or more bus events so screens already open can refresh. redirect
 * stores, in the push preferences, which screen a tapped notification should open, along with any
 * id or url it needs. redirectTo later reads that record from MainActivity, opens the screen and
 * clears the record. When the user is not logged in, redirectTo keeps the record so a later call
 * can still act on it.
 */
package com.android.travelorange

import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.demand.DemandDetailActivity
import com.android.travelorange.business.demand.WxDemandDetailActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.home.PrimaryMenuLayout
import com.android.travelorange.business.message.chat.RaffleActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.question.QuestionHomeActivity
import com.android.travelorange.business.question.QuestionMsgActivity

import org.json.JSONObject

class PushDispatcher {

    companion object{

        /**
         * A null extra does nothing. optInt yields 0 when type is missing or not numeric, and 0
         * matches no branch. The when branches are tried in order and the first match wins, so
         * specific values listed before a range take priority over that range.
         */
        fun dispatch(extra :JSONObject? = null){
            extra?.let {
                val msgType = it.optInt("type")
                when(msgType){
                    // Types 10001 to 10004 only signal a group-info change.
                    10001,10002,10003,10004 -> {
                        // 社群信息修改
                        postEvent(Bus.GROUP_INFO_CHANGED)
                    }
                    10005 ->{
                        // 主动刷新消息页信息
                        postEvent(Bus.PUSH_REFRESH_MESSAGE_INFO)
                    }
                    10007 ->{
                        // 主动刷新个人信息
                        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
                    }
                    // Listed before the 10100..10199 range, so 10106 posts only these two events
                    // and never the order refresh.
                    10106 -> {
                        // 刷新个人信息并提示新消息
                        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
                        postEvent(Bus.PUSH_NEW_MESSAGE)
                    }
                    11001 -> {
                        // 新消息
                        postEvent(Bus.PUSH_NEW_MESSAGE)
                    }
                    in 10100..10199 -> {
                        // Reached by every 101xx type except 10106. For example, 10101 posts the
                        // order, group and new-message events.
                        postEvent(Bus.PUSH_REFRESH_ORDER_INFO)
                        // 订单相关的消息推送
                        postEvent(Bus.GROUP_INFO_CHANGED)
                        postEvent(Bus.PUSH_NEW_MESSAGE)
                    }
                    10201 ->{
                        // 刷新抽奖结果
                        postEvent(Bus.PUSH_NOTIFY_RAFFLE_RESULT)
                    }
                    in 10500..10599, 10903, 10904, 10009 ->{
                        // Covers all 105xx types plus 10903, 10904 and 10009. For example, 10503
                        // also refreshes person info, while 10501 only posts the new-message
                        // event.
                        postEvent(Bus.PUSH_NEW_MESSAGE)
                        if (msgType == 10503 || msgType == 10507 || msgType == 10514) {
                            postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
                        }
                    }
                    10601, 10602, 10603, 10604, 10605 ->{
                        postEvent(Bus.QUESTION_MESSAGE_REQUEST, 1)
                        if (msgType == 10601 || msgType == 10602 || msgType == 10603) {
                            postEvent(Bus.QUESTION_SELF_INFO_REMOTE_REQUEST)
                        }
                    }
                    10701, 10702, 10703, 10704 ->{
                        postEvent(Bus.QUESTION_MESSAGE_REQUEST, 0)
                        if (msgType == 10702 || msgType == 10703) {
                            postEvent(Bus.QUESTION_SELF_INFO_REMOTE_REQUEST)
                        }
                    }
                }
            }
        }

        /**
         * Only records the target; nothing is opened until redirectTo runs. A null extra writes
         * home through the elvis branch.
         */
        fun redirect(extra :JSONObject? = null){
            extra?.let {
                val msgType = it.optInt("type")
                // The range 11001..11001 is just 11001. The 10000..10099 range includes types
                // 10005, 10007 and 10009, and 10106 falls in 10100..10199, so all of these open
                // the message tab.
                if (msgType in 10000..10099 || msgType in 10100..10199 || msgType in 10500..10599 || msgType in 10903..10904 || msgType in 11001..11001){
                    spWrite("push", "event", "message")
                }else{
                    if (msgType == 10201){
                        // 抽奖推送
                        spWrite("push", "event", "raffle")
                        // optString gives an empty string when groupId is absent, and redirectTo
                        // skips an empty id.
                        val groupId = it.optString("groupId")
                        spWrite("push", "eventArgRaffleGroupId", groupId)
                    }
                    else if (msgType == 10301){
                        spWrite("push", "event", "demandInfo")
                        // optLong gives 0 when demandId is absent, and redirectTo treats 0 as
                        // nothing to open.
                        spWrite("push", "eventArgDemandId", it.optLong("demandId"))
                    }
                    else if (msgType in 10600..10699){
                        spWrite("push", "eventQuestionPos", 1)
                        spWrite("push", "event", "questionMsg")
                    }
                    else if (msgType in 10700..10799){
                        spWrite("push", "eventQuestionPos", 0)
                        spWrite("push", "event", "questionMsg")
                    }
                    else if (msgType == 10801){
                        spWrite("push", "event", "questionHome")
                    }
                    else if (msgType == 11101) {
                        spWrite("push", "event", "auth")
                    }
                    else if (msgType == 11102) {
                        spWrite("push", "event", "activityUrl")
                        spWrite("push", "eventArgUrl", it.optString("url"))
                    }
                    else if (msgType == 11103) {
                        spWrite("push", "event", "wxDemandInfo")
                        spWrite("push", "eventArgWXDemandId", it.optLong("demandId"))
                    }
                    else{
                        // Any unmatched type, including 0 for a missing type field, falls back to
                        // the home tab.
                        spWrite("push", "event", "home")
                    }
                }
            } ?: spWrite("push", "event", "home")
        }

        /**
         * An empty or unknown event matches else and only clears the record. Each branch guarded
         * by isLogined returns before the clear at the end when logged out, leaving the event and
         * its arguments for a later call. The home branch runs without a login check.
         */
        fun redirectTo(activity: MainActivity){
            val event = spReadString("push", "event", "")
            // 未登录时保留事件，等待登录后再跳转
            when(event){
                "raffle" ->{
                    if (activity.isLogined()){
                        val groupId = spReadString("push", "eventArgRaffleGroupId", "")
                        if (groupId.isNotEmpty()){
                            activity.startActivity(RaffleActivity::class.java, mapOf("groupId" to groupId))
                        }
                    }else{
                        return
                    }
                }
                "demandInfo" ->{
                    if (activity.isLogined()){
                        val demandId = spReadLong("push", "eventArgDemandId", 0L)
                        if (demandId != 0L){
                            // The demand id is passed here as text under demandInfoId, while the
                            // WeChat branch passes the Long itself under demandId.
                            activity.startActivity(DemandDetailActivity::class.java, mapOf("demandInfoId" to "$demandId"))
                        }
                    }else{
                        return
                    }
                }
                "wxDemandInfo" ->{
                    if (activity.isLogined()){
                        val demandId = spReadLong("push", "eventArgWXDemandId", 0L)
                        if (demandId != 0L){
                            activity.startActivity(WxDemandDetailActivity::class.java, mapOf("demandId" to demandId))
                        }
                    }else{
                        return
                    }
                }
                "questionMsg" ->{
                    if (activity.isLogined()){
                        val pos = spReadInt("push", "eventQuestionPos", 0)
                        // Position 0 opens with system messages marked unread and 1 with arena
                        // messages unread. Any other stored value opens nothing, yet the event is
                        // still cleared.
                        if (pos == 0){ activity.startActivity(QuestionMsgActivity::class.java, mapOf("unreadSys" to "true", "unreadArena" to "false")) }
                        else if (pos == 1){ activity.startActivity(QuestionMsgActivity::class.java, mapOf("unreadSys" to "false", "unreadArena" to "true")) }
                    }else{
                        return
                    }
                }
                "questionHome" ->{
                    if (activity.isLogined()){
                        activity.startActivity(QuestionHomeActivity::class.java)
                    }else{
                        return
                    }
                }
                "auth" -> {
                    if (activity.isLogined()) {
                        activity.startActivity(AuditActivity::class.java)
                    }else{
                        return
                    }
                }
                "activityUrl" -> {
                    if (activity.isLogined()) {
                        val url = spReadString("push", "eventArgUrl", "")
                        if (url.isNotEmpty()){
                            activity.startActivity(WebActivity::class.java, mapOf(
                                    "title" to "活动详情",
                                    "url" to url,
                                    "share" to "false"
                            ))
                        }
                    }else{
                        return
                    }
                }
                "message" -> {
                    if (activity.isLogined()){
                        // Selects the fourth primary menu entry, index 3. The home branch below
                        // selects index 0.
                        activity.findViewById<PrimaryMenuLayout>(R.id.vPrimaryMenu).switchToExpected(null, 3, false)
                    }else{
                        return
                    }
                }
                "home" ->{
                    activity.findViewById<PrimaryMenuLayout>(R.id.vPrimaryMenu).switchToExpected(null, 0, false)
                }
                else -> {}
            }
            // Resets the event so the same notification is not replayed on the next call. The
            // argument keys stay stored but are read only under their matching event.
            spWrite("push", "event", "")
        }

    }

}

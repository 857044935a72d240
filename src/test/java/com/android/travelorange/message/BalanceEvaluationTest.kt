/*
 * Checks the paging and row texts of the balance-message list and the row order and texts of the
 * evaluation-message list. The messages are seeded in the backend store for the signed-in user and
 * read back from the screens.
 */
package com.android.travelorange.message

import android.support.v7.widget.RecyclerView
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.message.MsgBalanceChangeListActivity
import com.android.travelorange.business.message.MsgEvaluateListActivity1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BalanceEvaluationTest : AppTest() {

    @Test
    fun balanceMessagesArePagedAndEvaluationsShowTheirKind() {
        val me = signIn().userId
        // Eleven rewards that have been taken, plus the cash-out below, make 12 messages, more
        // than the first page shows.
        for (i in 1..11) backend.store.add("balanceMessage", "userId", me, "messageType", 9, "content", "奖励$i", "createTime", 1000 + i,
                "takeObj", mapOf("isTake" to 1, "rewardMoney" to 5.0, "takeTime" to 1000))
        backend.store.add("balanceMessage", "userId", me, "messageType", 3, "cashStatus", 4, "createTime", 2000,
                "cashInfo", mapOf("amount" to "100.50", "bankName" to "招商银行", "card_no" to "6222001234", "status" to 5, "createTime" to 2000))

        val balance = open(MsgBalanceChangeListActivity::class.java)
        val list = balance.findViewById<RecyclerView>(R.id.vRecycler)
        waitUntil("first page") { list.adapter!!.itemCount == 11 }
        // The amount 100.50 shows as 100.5, and the card shows by its last four digits, 1234.
        assertTrue(texts(list).containsAll(listOf("转账成功", "100.5", "招商银行 (1234)", "你已经申请提现100.5元，金额已到账")))
        list.scrollBy(0, 100_000)
        waitUntil("second page") { list.adapter!!.itemCount == 13 }
        // A further scroll loads nothing new, so after idle the oldest reward and the end-of-list
        // text are both on screen.
        list.scrollBy(0, 100_000)
        idle()
        assertTrue(texts(list).containsAll(listOf("奖励1", "已领取", "别扯了，我是有底线的")))

        backend.store.add("evaMessage", "userId", me, "messageType", 6, "createTime", 2, "evaInfo", mapOf("userObj" to mapOf("nickName" to "小王"),
                "groupObj" to mapOf("groupName" to "西湖一日游"), "abilityScore" to 4.5, "evaLabel" to listOf(mapOf("label" to "热情"))))
        backend.store.add("evaMessage", "userId", me, "messageType", 7, "createTime", 1, "evaInfo", mapOf("evaScore" to 5,
                "sightObj" to mapOf("cityName" to "杭州", "sightName" to "灵隐寺"), "evaContent" to "讲得好"))
        val evaluations = open(MsgEvaluateListActivity1::class.java)
        waitUntil("evaluations") { texts(evaluations).contains("讲得好") }
        assertEquals(listOf("小王", "西湖一日游", "综合能力", "服务", "热情", "未知用户", "[杭州] 灵隐寺", "讲解评价", "讲得好"),
                texts(evaluations).filterNot { it.contains("-") || it == "行程评价" || it == "返回" })
    }
}

package com.android.travelorange.message

import android.content.Intent
import com.android.travelorange.AppTest
import com.android.travelorange.Bus
import com.android.travelorange.business.message.chat.RaffleActivity
import com.android.travelorange.postEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RaffleTest : AppTest() {

    @Test
    fun theRaffleScreenShowsItsGroupsDrawsAndTheirPushedResults() {
        signIn()
        backend.store.add("luckDrawLog", "groupId", "g1", "activityName", "端午抽奖", "nickName", "小李", "prize", "雨伞", "createTime", 1_600_000_000)
        backend.store.add("luckDrawLog", "groupId", "g2", "activityName", "别的团", "nickName", "小赵", "prize", "水杯", "createTime", 1_600_000_000)

        val raffle = open(RaffleActivity::class.java, Intent(RuntimeEnvironment.getApplication(), RaffleActivity::class.java).putExtra("groupId", "g1"))
        waitUntil("draws") { texts(raffle).contains("小李 抽中 雨伞") }
        assertTrue(texts(raffle).none { it == "别的团" })

        backend.store.add("luckDrawLog", "groupId", "g1", "activityName", "端午抽奖", "nickName", "小周", "prize", "帽子", "createTime", 1_600_000_100)
        postEvent(Bus.PUSH_NOTIFY_RAFFLE_RESULT)
        waitUntil("pushed result") { texts(raffle).contains("小周 抽中 帽子") }
        assertEquals(2, texts(raffle).count { it == "端午抽奖" })
    }
}

package com.android.travelorange.api.resp

import com.android.travelorange.App
import com.android.travelorange.R
import com.android.travelorange.api.ApiEntity
import com.android.travelorange.fromJson
import com.android.travelorange.spReadString
import com.android.travelorange.spWrite
import com.android.travelorange.toJson

/**
 * The signed-in user's standing in the question part: 桔瓣 (orangeMoney) and arena experience
 * (challengerScore). The last copy is kept on the device per user.
 */
class SelfKnowledgeInfo : ApiEntity() {
    lateinit var data: SelfKnowledgeInfo

    var nickName: String? = null
    var icon: String? = null
    var orangeMoney: Int = 0
    var challengerScore: Int = 0

    fun displayName(): String = nickName ?: ""

    /** Stores this as the signed-in user's copy. */
    fun saveOrUpdate() {
        App.get().currentUser?.let { spWrite(FILE, KEY + it.userId, toJson(this)) }
    }

    override fun extraReal(): Any = data

    companion object {
        private const val FILE = "question"
        private const val KEY = "selfKnowledgeInfo#"

        /** The experience each arena level starts at. */
        private val LV_ARENA_EXP = intArrayOf(0, 100, 300, 600, 1000)

        /** The badge of each arena level. */
        val lvArenaDisplay2 = intArrayOf(
                R.mipmap.question_arena_lv_1,
                R.mipmap.question_arena_lv_2,
                R.mipmap.question_arena_lv_3,
                R.mipmap.question_arena_lv_4,
                R.mipmap.question_arena_lv_5)

        /** The signed-in user's stored copy, or null. */
        fun load(): SelfKnowledgeInfo? {
            val user = App.get().currentUser ?: return null
            val json = spReadString(FILE, KEY + user.userId, "")
            return if (json.isEmpty()) null else fromJson(json, SelfKnowledgeInfo::class.java)
        }

        /** The arena level (an index of lvArenaDisplay2) of this experience. */
        fun lvArena(score: Int): Int = LV_ARENA_EXP.indexOfLast { score >= it }.coerceAtLeast(0)

        /** The experience the level of this experience starts at. */
        fun lvArenaStartExp(score: Int): Int = LV_ARENA_EXP[lvArena(score)]

        /** The experience the next level starts at; 0 at the top level. */
        fun lvArenaNextExp(score: Int): Int = LV_ARENA_EXP.getOrElse(lvArena(score) + 1) { 0 }
    }
}

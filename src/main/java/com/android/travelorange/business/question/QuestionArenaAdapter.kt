package com.android.travelorange.business.question

import com.android.travelorange.api.resp.ArenaInfo

/** Arenas as rows: the slogan, then the questions, the stake in 桔瓣 and the challenges allowed. */
class QuestionArenaAdapter : QuestionTextAdapter<ArenaInfo>({
    (it.slogan ?: "") to "${it.questionNum}题 · ${it.orangeMoney}桔瓣 · 可挑战${it.arenaNum}次"
}) {
    /** Redraws the row of the arena with this one's id. */
    fun refresh(arena: ArenaInfo) {
        val i = dataList.indexOfFirst { it.id == arena.id }
        if (i >= 0) {
            dataList[i] = arena
            notifyItemChanged(i)
        }
    }
}

/*
 * The data instance nests each figure in its own small wrapper. Readers therefore reach
 * trainList.answerConfig.title, arenaArr.arenaNum and themeActivityList.activityNum, and any step
 * of those chains may be null.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

/** The figures of the question home: guide-learn title, arena count, theme activities, daily activities. */
class QuestionHomeInfo : ApiEntity() {
    lateinit var data: QuestionHomeInfo

    var trainList: TrainList? = null
    var arenaArr: ArenaArr? = null
    var themeActivityList: ThemeActivityList? = null
    /**
     * Full activity records, unlike the other figures, which are only counts or a title.
     */
    var oneActivityList: List<QuestionActiveInfo>? = null

    class TrainList : BaseEntity() {
        var answerConfig: AnswerConfig? = null
    }

    class AnswerConfig : BaseEntity() {
        var title: String? = null
    }

    class ArenaArr : BaseEntity() {
        var arenaNum: Int? = null
    }

    class ThemeActivityList : BaseEntity() {
        var activityNum: Int? = null
    }

    override fun extraReal(): Any = data
}

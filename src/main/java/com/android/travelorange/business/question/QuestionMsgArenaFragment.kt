package com.android.travelorange.business.question

import android.view.View
import com.android.travelorange.Const
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.QuestionMsgArenaInfo
import com.android.travelorange.secondsDayTimeInfo

/** The 擂台消息 tab of the Q&A messages: the arena messages, paged; loads as the 小秘书 tab does. */
class QuestionMsgArenaFragment : QuestionMsgSysFragment() {
    override val position = 1
    override val readType = "arena"

    override fun createPager(root: View): QuestionPager<*> =
        QuestionPager(this, root, QuestionTextAdapter<QuestionMsgArenaInfo>({ (it.content ?: "") to it.createTime.secondsDayTimeInfo() }),
            { requester().queryQuestionMsgArenaList(it, Const.FETCH_SIZE) }, { (it as QuestionMsgArenaInfo.Wrapper).messageList })
}

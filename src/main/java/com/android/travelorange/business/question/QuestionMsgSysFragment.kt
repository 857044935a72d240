/*
 * A message tab that loads lazily. onActivityCreated builds the pager through the overridable
 * createPager but fetches nothing. A page is fetched only when a QUESTION_MESSAGE_PAGER_SLIDE
 * event carries this tab's position. Every such event reloads from index 0 and posts the read mark
 * with readType. Subclasses make another tab by overriding position, readType and createPager.
 */
package com.android.travelorange.business.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.QuestionMsgSysInfo
import com.android.travelorange.postEvent
import com.android.travelorange.secondsDayTimeInfo

/**
 * The 小秘书 tab of the Q&A messages: the system messages, paged. It loads when the message screen
 * slides to it (QUESTION_MESSAGE_PAGER_SLIDE with its position), which also marks its tab read
 * (QUESTION_READ_PUSH_MESSAGE with its type).
 */
open class QuestionMsgSysFragment : BaseFragment() {
    /**
     * Compared against event.obj with ==, so the sender must pass the same Int value.
     */
    open val position = 0
    open val readType = "sys"
    /**
     * Stays null until onActivityCreated. A slide event that arrives earlier loads nothing but
     * still posts the read mark.
     */
    private var pager: QuestionPager<*>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.refresh_list_layout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pager = createPager(requireView())
    }

    /**
     * Called once, from onActivityCreated, with the inflated refresh_list_layout as root.
     */
    open fun createPager(root: View): QuestionPager<*> =
        QuestionPager(this, root, QuestionTextAdapter<QuestionMsgSysInfo>({ (it.content ?: "") to it.createTime.secondsDayTimeInfo() }),
            { requester().queryQuestionMsgSysList(it, Const.FETCH_SIZE) }, { (it as QuestionMsgSysInfo.Wrapper).messageList })

    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        if (event.act == Bus.QUESTION_MESSAGE_PAGER_SLIDE && event.obj == position) {
            pager?.request(0)
            postEvent(Bus.QUESTION_READ_PUSH_MESSAGE, readType)
        }
    }
}

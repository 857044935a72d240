/*
 * Shows system messages as a chat list that loads page by page, with three bottom menus: FAQ,
 * agreements and help. The menus open web pages, the feedback screen or the phone dialer. onCreate
 * wires the click handlers, the pull frame, the recycler and ScrollHelper, then starts two
 * requests: one fills tel from config data, the other loads the first page. Paging state is kept
 * in currentIndex and fetchOver. fetchMore advances the index, and the response handler either
 * replaces the list or hands the page to addHistory. Touching the list or the pull frame closes
 * every open menu.
 */
package com.android.travelorange.business.message

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.anim
import com.android.travelorange.logd
import com.android.travelorange.startActivity
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ConfigInfo
import com.android.travelorange.api.resp.MsgSysInfo
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.message.chat.ChatAnimator
import com.android.travelorange.business.message.chat.ConversationAdapter1
import com.android.travelorange.business.profile.FeedbackActivity
import com.android.travelorange.utils.PtrHeaderHelper
import com.android.travelorange.view.recyclerview.ScrollHelper

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import io.rong.imlib.model.Message
import io.rong.message.TextMessage

import java.util.Collections

import kotlinx.android.synthetic.main.msg_sys_list_activity.*

class MsgSysListActivity : BaseActivity() {

    // Stays null until requestQueryTel finds a type-1 config entry, and the call button does
    // nothing while it is null.
    private var tel: String? = null

    // Assigned in the vRecycler block of onCreate, before either request is sent or ScrollHelper
    // is set up, so the callbacks that read it find it initialized.
    private lateinit var msgSysListAdapter: ConversationAdapter1

    override fun onCreate(savedInstanceState: Bundle?) {
        setAnalyticsPageName("消息(小秘书)")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.msg_sys_list_activity)

        vFAQCreateGroup.setOnClickListener {
            // Each menu entry opens WebActivity with a title, a Linker url and share passed as the
            // string "false". The four handlers below differ only in title and url.
            val param = mapOf(
                    "title" to "创建团",
                    "url" to Linker.groupCreate,
                    "share" to false.toString())
            startActivity(WebActivity::class.java, param)
        }

        vFAQCreateTemplate.setOnClickListener {
            val param = mapOf(
                    "title" to "创建模板",
                    "url" to Linker.groupTemplate,
                    "share" to false.toString())
            startActivity(WebActivity::class.java, param)
        }

        vAgreementAccount.setOnClickListener {
            val param = mapOf(
                    "title" to "用户协议",
                    "url" to Linker.ruleUser,
                    "share" to false.toString())
            startActivity(WebActivity::class.java, param)
        }

        vAgreementOrder.setOnClickListener {
            val param = mapOf(
                    "title" to "订单协议",
                    "url" to Linker.ruleOrder,
                    "share" to false.toString())
            startActivity(WebActivity::class.java, param)
        }

        vAgreementWithdraw.setOnClickListener {
            val param = mapOf(
                    "title" to "提现规则",
                    "url" to Linker.ruleCash,
                    "share" to false.toString())
            startActivity(WebActivity::class.java, param)
        }

        vHelpFeedback.setOnClickListener {
            startActivity(FeedbackActivity::class.java)
        }

        vHelpCall.setOnClickListener {
            if (tel != null) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }

        (layRefresh as PtrFrameLayout).apply {
            PtrHeaderHelper.initBlank(this.context, this)
            // onRefreshBegin ends the refresh at once, so a pull only shows the blank header and
            // never reloads. Loading more goes through ScrollHelper instead.
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    if (isRefreshing) refreshComplete()
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // A pull starts only when vRecycler cannot scroll further up.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, vRecycler, header)
                }
            })
        }
        // Closes all three menus, then returns the activity's own onTouchEvent result, which
        // decides whether the touch is consumed.
        layRefresh.setOnTouchListener { _, event ->
            animMenuStateChanged(false, false, false)
            super.onTouchEvent(event)
        }

        vRecycler.apply {
            // ChatAnimator animates list changes in place of the default item animator.
            itemAnimator = ChatAnimator()
            layoutManager = LinearLayoutManager(context)
            msgSysListAdapter = ConversationAdapter1()
            adapter = msgSysListAdapter
            setOnTouchListener { _, event ->
                animMenuStateChanged(false, false, false)
                super.onTouchEvent(event)
            }
        }

        ScrollHelper.init1(vRecycler, vRecycler.layoutManager as LinearLayoutManager, object : ScrollHelper.OnScrollStateChangedListener2 {
            override fun checkLoad(position: Int, state: Int): Int {
                // Once the last page has arrived, no scroll position asks for more. Outside the
                // idle state the result is also CHECK_RESULT_NR.
                if (fetchOver) return ScrollHelper.CHECK_RESULT_NR

                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // Returns CHECK_RESULT_AP when the first element of mType at that position is
                    // TYPE_LOAD. Otherwise it exposes the loading row and returns CHECK_RESULT_AH.
                    if (position >= 0 && msgSysListAdapter.data(position)?.mType?.firstOrNull() ==
                            ConversationAdapter1.Item.TYPE_LOAD) {
                        return ScrollHelper.CHECK_RESULT_AP
                    }
                    msgSysListAdapter.notifyUILoadingExpose()
                    return ScrollHelper.CHECK_RESULT_AH
                }
                return ScrollHelper.CHECK_RESULT_NR
            }

            override fun fetchMore() {
                // The offset moves before the request. With FETCH_SIZE 20 it goes 0, 20, 40, and
                // any nonzero offset sends the result to addHistory.
                currentIndex += Const.FETCH_SIZE
                requestQueryMsgSystemList()
            }
        })

        // Each header button opens its own menu and closes the other two.
        vFAQ.setOnClickListener { animMenuStateChanged(true, false, false) }
        vAgreement.setOnClickListener { animMenuStateChanged(false, true, false) }
        vHelp.setOnClickListener { animMenuStateChanged(false, false, true) }

        // 查询热线号码
        requestQueryTel()

        // 获取消息列表
        requestQueryMsgSystemList()
    }

    private fun requestQueryTel() {
        // Of the returned config entries, only the first with type 1 is kept. If none matches, tel
        // becomes null.
        requester(this).queryConfigData(1)
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<ConfigInfo>, ConfigInfo>() {
                    override fun onSuccess(o: List<ConfigInfo>) {
                        tel = o.find { it.type == 1 }?.content
                    }
                })
    }

    // Offset of the next page to request. A value of 0 marks the first page.
    private var currentIndex = 0

    // Set from the size of each response. checkLoad tests it to stop paging.
    private var fetchOver = false

    internal fun requestQueryMsgSystemList() {
        requester(this).queryMsgSystemList(currentIndex, Const.FETCH_SIZE)
                .requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<List<MsgSysInfo>, MsgSysInfo>() {
                    override fun onSuccess(o: List<MsgSysInfo>) {
                        // Reverses the response in place before it is converted, so messages reach
                        // the adapter in the opposite order to the server's.
                        Collections.reverse(o)

                        // 只显示以下类型的系统消息
                        val msgList = ArrayList<Message>()
                        o.forEach {
                            // Values not in this list are dropped without being shown.
                            when (it.messageType) {
                                in listOf(1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16) -> {
                                    // Wraps each kept entry as a text message from the system
                                    // sender id, so the adapter renders it as a system bubble.
                                    Message.obtain("", null, TextMessage.obtain(it.content)).apply {
                                        objectName = ConversationAdapter1.Item.TYPE_TEXT
                                        this.senderUserId = ConversationAdapter1.Item.SENDER_ID_SYS
                                        // createTime is in seconds and is turned into
                                        // milliseconds, e.g. 1500000000 becomes 1500000000000.
                                        sentTime = it.createTime.toLong() * 1000
                                        receivedTime = it.createTime.toLong() * 1000
                                        msgList.add(this)
                                    }
                                }
                            }
                        }
                        if (currentIndex == 0) {
                            // The first page replaces the list and scrolls to its last item, e.g.
                            // position 19 when 20 items are shown.
                            msgSysListAdapter.set(msgList)
                            vRecycler.scrollToPosition(msgSysListAdapter.itemCount - 1)
                        } else {
                            msgSysListAdapter.addHistory(msgList)
                        }

                        // Counts the raw response, not messages after the type filter, so a page
                        // whose dropped types bring it under FETCH_SIZE does not end paging.
                        fetchOver = o.size < Const.FETCH_SIZE
                        if (fetchOver) {
                            // Removes the loading row after a short page, e.g. 7 entries when
                            // FETCH_SIZE is 20.
                            msgSysListAdapter.notifyUILoadingRemove()
                        }
                    }
                }.ui(ReqUi().pull(layRefresh).fadeIn(vRecycler)))
    }

    // For each menu, a true flag slides it in only if it is not already visible. Otherwise a
    // visible menu slides out, so tapping the same header twice closes it. Menus that are already
    // invisible are left alone, so closing all menus does not replay any animation.
    private fun animMenuStateChanged(faq: Boolean, agreement: Boolean, help: Boolean) {
        logd("faq[$faq] agreement[$agreement] help[$help]")
        if (faq && layFAQ.visibility != View.VISIBLE) {
            layFAQ.anim(R.anim.slide_in_bottom, View.VISIBLE)
        } else if (layFAQ.visibility != View.INVISIBLE) {
            layFAQ.anim(R.anim.slide_out_bottom, View.INVISIBLE)
        }
        if (agreement && layAgreement.visibility != View.VISIBLE) {
            layAgreement.anim(R.anim.slide_in_bottom, View.VISIBLE)
        } else if (layAgreement.visibility != View.INVISIBLE) {
            layAgreement.anim(R.anim.slide_out_bottom, View.INVISIBLE)
        }
        if (help && layHelp.visibility != View.VISIBLE) {
            layHelp.anim(R.anim.slide_in_bottom, View.VISIBLE)
        } else if (layHelp.visibility != View.INVISIBLE) {
            layHelp.anim(R.anim.slide_out_bottom, View.INVISIBLE)
        }
    }
}

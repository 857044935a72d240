/*
 * Groups message lists into the categories named in the field comments. extraReal returns
 * data.messageList, so the payload sits two levels deep.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class MsgAllInfo : ApiEntity() {
    var balance: MutableList<MsgBalanceInfo>? = null  // 余额
    var demand: MutableList<MsgDemandInfo>? = null  // 需求
    var groupUpdate: MutableList<MsgGroupUpdateInfo>? = null  // 约拍团更新
    var system: MutableList<MsgSysInfo>? = null  // 系统
    var focus: MutableList<MsgConcernInfo>? = null  // 关注
    var community: MutableList<MsgCommunityInfo>? = null  // 社区
    var evaluationNew: MutableList<MsgEvaInfo>? = null // 评论
    var order: MutableList<MsgOrderInfo>? = null // 订单

    lateinit var messageList: MsgAllInfo
    lateinit var data: MsgAllInfo
    /**
     * Both data and its messageList must be set, or the lateinit access throws.
     */
    override fun extraReal(): Any {
        return data.messageList
    }
}

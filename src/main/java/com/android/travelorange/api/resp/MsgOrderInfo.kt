/*
 * Holds one order message from an API response and builds its display text from the order status
 * and user-type codes; orderInfo must be assigned before info() runs.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class MsgOrderInfo : ApiEntity() {
    var id: Long = 0

    // 订单号
    var order_no: String? = null

    var content: String? = null

    // 创建时间
    var createTime: Long = 0

    // 是否已读
    var isRead = 0

    var userType: Int? = null

    /*申请发起方类型*/
    var applyUserType: Int? = null

    /*订单状态*/
    var orderStatus: Int? = null

    // 用户id
    var userId: Long? = null
    lateinit var orderInfo: OrderInfo

    lateinit var data: MsgOrderInfo

    lateinit var messageList: List<MsgOrderInfo>

    @Throws(Exception::class)
    override fun extraReal(): Any {
        // Unwraps the list from the nested data object; both data and its messageList are
        // lateinit, so reading either before it is set throws.
        return data.messageList
    }

    /*
        根据订单状态生成消息文案：
        下单、付款、申请退款时显示购买方名称，
        退款审核结果显示退款申请发起方名称。
     */
    fun info(): String {
        // The buyer label comes from the linked order's buyer type; any unmatched type gives an
        // empty name.
        val buyer = when (orderInfo.buyUserType) {
            1 -> orderInfo.visitorName
            3 -> orderInfo.tAName
            10 -> "伴个桔子平台"
            else -> {
                ""
            }
        }
        // The applicant label is keyed by this message's own applyUserType, and only here does
        // type 2 map to the guide's display name.
        val apply = when (applyUserType) {
            1 -> orderInfo.visitorName
            2 -> orderInfo.guideDisplayName()
            3 -> orderInfo.tAName
            10 -> "伴个桔子平台"
            else -> {
                ""
            }
        }
        // For example, orderStatus 8 with applyUserType 3 puts tAName into the approved-refund
        // text; a null or unlisted status returns an empty string.
        return when (orderStatus) {
            1 -> "${buyer}预约了你。"
            3 -> "${buyer}预约了你并且已经付款！"
            5 -> "${buyer}已经发起退款申请。"
            8 -> "用户${apply}发起的退款申请审核成功，订单已取消。"
            9 -> "用户${apply}发起的退款申请审核失败。"
            else -> ""
        }
    }
}

/*
 * Models a message-center record for balance-related notices and turns it into display text. The
 * same class serves as the API response wrapper, whose data holds an instance carrying
 * messageList, and as each list item. Items carry a messageType plus nested payloads (cashInfo,
 * groupMoney, groupInfo, takeObj, activityObj). info() and status() branch on messageType and then
 * read only the payload for that type, so the other payloads may stay unset. Reading a lateinit
 * payload that was never assigned throws UninitializedPropertyAccessException.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.zeroTrim
import com.android.travelorange.api.ApiEntity

class MsgBalanceInfo : ApiEntity() {

    /**
     * Used on the outer response object; it points to the instance whose messageList holds the
     * actual message items.
     */
    lateinit var data: MsgBalanceInfo
    lateinit var messageList: MutableList<MsgBalanceInfo>

    @Throws(Exception::class)
    override fun extraReal(): Any {
        // Unwraps two levels, first the response's data and then its messageList, and throws if
        // either was never assigned.
        return data.messageList
    }

    var id: Long = 0

    var userId: Long? = null

    var userType: Int? = null

    // 消息类型，取值见 companion object 中的 TYPE_* 常量
    var messageType: Int? = null

    var content: String? = null

    // 是否已读
    var isRead : Int? = null

    var createTime: Long = 0

    // 提现信息
    lateinit var cashInfo: CashInfo
    class CashInfo : BaseEntity(){

        var id: Long = 0
        var userId: Long? = null
        var userType: Int? = null
        var bankName: String? = null
        var card_no: String? = null
        var amount: String? = null
        var arrivalTime: Long = 0
        var status: Int? = null // 审核状态： 1: 审核中，2：审核通过，3：申请不通过, 4:转账成功, 5: 转账失败
        var createTime: Long = 0


        /**
         * Returns the bank name with a masked card suffix. An empty or null card_no yields
         * bankName alone, or "" when that is null. A number shorter than four characters is shown
         * in full. Otherwise only the last four characters are kept: "6222021234" has length 10,
         * so substring(6, 10) gives "1234".
         */
        fun bankInfo() : String {
            val cardNo = card_no
            if (cardNo.isNullOrEmpty()) {
                return bankName ?: ""
            }

            if (cardNo!!.length < 4) {
                return "$bankName ($card_no)"
            }

            // 只显示卡号后四位
            val start = cardNo.length - 4
            val end = cardNo.length

            return "$bankName (${cardNo.substring(start, end)})"
        }

        /**
         * True only for status 4, transfer succeeded; every other code, including 2 (approved),
         * counts as not ok.
         */
        fun isStatusOk() = status == 4
    }

    // 团工资流水
    lateinit var groupMoney: GroupMoney
    class GroupMoney : BaseEntity(){

        var id: Long = 0
        var groupId : String? = null  // 团号
        var userId: Long? = null
        var userType: Int? = null
        var groupName : String? = null  // 团名
        var balance : String?= null     // 余额
        var bonus : String? = null      // 奖金
        var type: Int = 0               // 流水类型: 1: 团收入，2：投诉待处理, 3:投诉处理结果,4: 问题团，5：问题处理结果，6：带团奖励金
        var status : Int? = null        // 流水状态: 1: 未到账，2：已到账
        var createTime: Long = 0
    }

    // 活动信息
    lateinit var activityObj: Activity

    // 讲解团信息
    lateinit var groupInfo: GroupInfo
    class GroupInfo : BaseEntity() {
        var groupName : String? = null  // 团名
        var obtainPrice : String?= null     // 总收益
    }

    // 领取信息
    lateinit var takeObj: TakeObj

    /**
     * Builds the full notice sentence. For group wage messages the text depends on
     * groupMoney.type, and for cash messages on cashStatus. Unknown subtypes and unmatched or null
     * messageType all give "".
     */
    fun info() : String {
        return when(messageType) {
            TYPE_GROUP_MONEY -> {
                // Case 6 is the reward notice and, unlike cases 1 to 5, interpolates no amount.
                when(groupMoney.type) {
                    // 1: 团收入，2：投诉待处理, 3:投诉处理结果,4: 问题团，5：问题处理结果
                    1 -> {
                        "团'${groupMoney.groupName}'的团成员已经全部评价，导服费(${groupMoney.balance}元)已经自动转入你的余额中，请注意查收。"
                    }
                    2 -> {
                        "团'${groupMoney.groupName}'的团成员已经全部评价，但由于有人投诉，需要等待投诉处理结果。"
                    }
                    3 -> {
                        "团'${groupMoney.groupName}'的投诉处理已经结束，导服费(${groupMoney.balance}元)已经转入你的余额中，请注意查收。"
                    }
                    4 -> {
                        "团'${groupMoney.groupName}'已经被设定为问题团，该团的导服费(${groupMoney.balance}元+${groupMoney.bonus}元)已经从你的余额中扣除。"
                    }

                    5 -> {
                        "团'${groupMoney.groupName}'问题已经处理，处理结果：导服费(${groupMoney.balance}元+${groupMoney.bonus}元)已经转入你的账户中。"
                    }

                    6 -> {
                        "鉴于你在团'${groupMoney.groupName}'收到的好评率达到了优秀标准，你将得到一份来自示例平台的带团奖励金，请注意查收！"
                    }

                    else -> ""
                }
            }

            // Keys on the message-level cashStatus rather than cashInfo.status, while the amount
            // still comes from cashInfo and is passed through zeroTrim.
            TYPE_CASH_INFO -> {
                when(cashStatus) {
                    // 提现审核状态： 1: 审核中，2：审核通过，3：申请不通过, 4:转账成功, 5: 转账失败
                    1 -> { "你已经申请提现${zeroTrim(cashInfo.amount)}元，已交由相关工作人员处理。" }
                    2 -> { "你已经申请提现${zeroTrim(cashInfo.amount)}元，审核已通过，金额将在24小时内到账,请注意查收" }
                    3 -> { "你已经申请提现${zeroTrim(cashInfo.amount)}元，审核未通过！" }
                    4 -> { "你已经申请提现${zeroTrim(cashInfo.amount)}元，金额已到账" }
                    5 -> { "你已经申请提现${zeroTrim(cashInfo.amount)}元，转账失败" }
                    else -> { "" }
                }
            }

            TYPE_EXPLAIN ->  {
                "你的讲解团'${groupInfo.groupName}'已结束，总收益${groupInfo.obtainPrice}元"
            }

            // Activity and explain-order messages show the content text as sent, without building
            // a sentence.
            TYPE_ACTIVITY_ANGEL -> {
                "$content"
            }

            TYPE_EXPLAIN_ORDER -> {
                "$content"
            }

            else -> ""
        }
    }

    /**
     * Short status label for the message list. Group wage, cash and activity messages map their
     * own status codes and fall back to "未知" for codes outside the list. Explain (8),
     * explain-order (10) and any other type give "".
     */
    fun status() : String {
        return when(messageType) {
            TYPE_GROUP_MONEY -> {
                when(groupMoney.status) {
                    1 -> "未到账"
                    2 -> "已到账"
                    else -> "未知"
                }
            }

            TYPE_CASH_INFO -> {
                when(cashStatus) {
                    1 -> "审核中"
                    2 -> "审核通过，转款中"
                    3 -> "申请不通过"
                    4 -> "转账成功"
                    5 -> "转账失败"
                    else -> "未知"
                }
            }

            // Reads takeObj.isTake, so activity messages need takeObj set even though info() uses
            // only content for them.
            TYPE_ACTIVITY_ANGEL -> {
                when(takeObj.isTake) {
                    0 -> "未领取"
                    1 -> "已领取"
                    else -> "未知"
                }
            }

            else -> ""
        }
    }

    /**
     * Review state for TYPE_CASH_INFO messages, read by both info() and status() with the same 1–5
     * meanings as CashInfo.status; null matches no branch.
     */
    var cashStatus: Int? = null

    /**
     * Codes that messageType is compared against by equality in info() and status(). Three of them
     * are declared var, so an assignment elsewhere would change which messages those branches
     * match.
     */
    companion object {
        // 团工资
        val TYPE_GROUP_MONEY = 4

        // 提现信息
        val TYPE_CASH_INFO = 3

        // 8: 讲解团已结束通知
        var TYPE_EXPLAIN = 8

        // 9：活动天使模块
        var TYPE_ACTIVITY_ANGEL = 9

        // 10: 跟单信息模块(讲解订单)
        var TYPE_EXPLAIN_ORDER = 10
    }
}

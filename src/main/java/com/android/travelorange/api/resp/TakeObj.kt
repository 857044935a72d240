package com.android.travelorange.api.resp

/**
 * 是否领取状态 0 未领取 1 领取成功 2 领取失败
 * 活动类型 1 两个任务 2 三个任务
 */
class TakeObj {
    var activityId: String? = null //活动标ID
    var periods: String? = null //活动期号
    var userId: String? = null //用户标识
    var id: Int? = 0 //活动标识
    var rewardMoney: Float? = 0f //奖励金额
    var type: Int? = 0 //活动类型
    /**
     * Starts at -1, not 0, so an unset value never means claimable.
     */
    var isTake: Int? = -1 //是否可以领取  0 可以领取
    var takeTime: Long? = 0L //领取时间
    lateinit var takeObj : TakeObj
}

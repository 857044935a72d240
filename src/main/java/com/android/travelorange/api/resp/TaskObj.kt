package com.android.travelorange.api.resp

class TaskObj {
    var startTime: Long? = 0 //开始时间
    var endTime: Long? = 0 //结束时间
    var percentage: Float? = 0f //升级加成比例
    var isEnable: Int? = 0 //是否使能 0 默认可以升级
    var isFinished: Int? = 0 //是否完成了任务
    /**
     * Defaults to 1, so an unset limit counts as the full-room case.
     */
    var type: Int? = 1 //人员限制 1 满房 2 小留人（未满房）
    var periods: Int? = 0 //活动期号
    var promotionMoney: Float? = 0f //任务奖励金额
    var hasTakedMoney: Float? = 0f //奖励的积分总额
}

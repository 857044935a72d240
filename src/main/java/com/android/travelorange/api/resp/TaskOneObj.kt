package com.android.travelorange.api.resp

class TaskOneObj {
    var activityId: String? = null //活动ID
    var money: Float? = 0f //钱
    var audienceCount: Int? = 0 //任务要求的观众数量
    var hasSpeechTime: Int? = 0 //是否达到要求 1 达到
    var speechTime: Int? = 0 //讲解时间 xx 分钟
    var takeCount : Int? = 0 //领取情况 0 未领取 1 已领取
    var isContainVisitor : Int? = 0 //是否有 vip 游客接入 0 没有
    /**
     * Reading this before it is assigned throws; it has no empty default.
     */
    lateinit var taskOnelist : List<TakeObj>
}

package com.android.travelorange.api.resp

class TaskTwoObj {
    var audienceCount: Int? = 0 //观众数量
    var completeNum: Int? = 0 //任务完成情况 0 未完成 1 已完成 2 已领取
    var money: Float? = 0f //钱数
    /**
     * Both lateinit fields throw on read until assigned; there is no empty fallback.
     */
    lateinit var takeObj: TakeObj
    lateinit var taskTwoList : List<TaskTwoObj>
}

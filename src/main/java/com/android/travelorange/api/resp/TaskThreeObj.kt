package com.android.travelorange.api.resp

class TaskThreeObj{
    var currentPerson : Int? = 0 //当前人数
    var evaluationCount : Int? = 0 //好评数量
    var currentPrice : Float? = 0f //当前总额
    /**
     * Uses the same 0/1/2 codes as completeNum in TaskTwoObj.
     */
    var completeNum : Int? = 0//完成情况 0 未完成 1 已完成 2 已领取
    lateinit var taskThreeList : MutableList<TaskThreeObj>
    lateinit var takeObj : TakeObj

}

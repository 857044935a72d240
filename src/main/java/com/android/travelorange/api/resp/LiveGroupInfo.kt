/*
 * Describes a live group with its counters, earnings, guide, nested groups, sight lists and live
 * info; the same class also wraps the response, and extraReal returns data.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveGroupInfo : ApiEntity() {
    lateinit var data: LiveGroupInfo
    /**
     * groupId is lateinit, so reading it before it is assigned throws.
     */
    lateinit var groupId: String

    var audienceCount = 0
    var member = 0
    var receiveGifts = 0
    var visitor = 0

    var groupOwner: String? = null
    var groupName: String? = null
    var groupStatus: String? = null // 00:正常 01:黑名单
    var identificationCode: String? = null
    var image: String? = null  // 导游直播封面
        /**
         * The private setter lets outside code read image but not assign it.
         */
        private set
    var isOpenCode: Int? = null   // 直播间二维码状态 0生成 1关闭

    var endLocation: String? = null
    var liveMode: Int? = null   // 直播模式 直播封面类型（01:头像 02:自定义）

    /**
     * Both earnings values default to 0 rather than null.
     */
    var groupProfit = 0f  // 总收益
    var obtainPrice = 0f // 已获取收益

    var groupUserCount: String? = null

    var createTime: Long = 0

    var guideObj: GuideInfo? = null
    var groupObj: LiveGroupInfo? = null
    var groupList: List<LiveGroupInfo>? = null
    var sightList: List<LiveScenicSpotInfo>? = null
    var liveInfoList: List<LiveScenicSpotLiveInfo>? = null
    var liveInfoObj: LiveScenicSpotLiveInfo? = null

    override fun extraReal(): Any {
        return data
    }
}

/*
 * Holds one live commentary room at a sight, with its fee settings and elapsed time; extraReal
 * unwraps the nested data, and homeLiveTimeInfo renders liveTime as text.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveScenicSpotLiveInfo : ApiEntity() {

  //景点id
  var sightId: Int = 0
  var showTime: Int = 0//讲解时间
  var liveId: Int = 0//直播间ID
  var liveTime: Long = 0//直播时间
  var liveObjList: List<LiveScenicSpotLiveInfo>? = null
  var sightObj: LiveScenicSpotInfo? = null
  //是否允许类型(-1无，0非，1是（收费的时候必传）)
  var isAllowJoin: Int = 0
  //是否定制景点(0 不是，1是(必传))
  var isCustomizeSight: Int = 0
  //收费类型(0免费,1收费,2先免后收费(fee之类的字段是必传)
  var feeType = -1
  //渠道分成比例(0-100) (根据收费类型是必传)
  var percentage = -1
  //收费金额(元)
  var fee = 0f

  //当前直播状态（0马上直播，1直播中, 2已结束）
  var status = 1

  lateinit var data: LiveScenicSpotLiveInfo
  lateinit var liveInfoList: List<LiveScenicSpotLiveInfo>

  @Throws(Exception::class)
  override fun extraReal(): Any {
    return this.data
  }

  /**
   * Equality looks only at sightId, so two rooms at the same sight compare equal whatever their
   * liveId or status.
   */
  override fun equals(other: Any?): Boolean {
    return other is LiveScenicSpotLiveInfo && other.sightId == this.sightId
  }

  /**
   * Treats liveTime as seconds: 3725 gives hour 1 and min 2, so "已讲解1时2分钟", while anything under
   * 60 gives "刚刚开始讲解"; hours are not capped at 24.
   */
  fun homeLiveTimeInfo(): String {
    val hour = (liveTime / 3600).toInt()
    val min = ((liveTime % 86400) % 3600 / 60).toInt()
    return if (hour == 0) {
      if (0 == min) {
        "刚刚开始讲解"
      } else {
        "已讲解${min}分钟"
      }
    } else {
      "已讲解${hour}时${min}分钟"
    }
  }
}

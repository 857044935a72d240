/*
 * Request body for opening a live room at a sight; feeType, fee and percentage default to -1,
 * which is outside their documented ranges.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class LiveScenicSpotLiveInfoReq : BaseEntity() {
  var sightId: Int = 0
  //是否允许类型(-1无，0非，1是（收费的时候必传）)
  var isAllowJoin: Int = 0
  //是否定制景点(0 不是，1是(必传))
  var isCustomizeSight: Int = 0
  //讲解时间
  var showTime: Int = 0
  //收费类型(0免费,1收费,2先免后收费(fee之类的字段是必传)
  var feeType: Int = -1
  //收费金额(元)
  var fee: Int =-1
  //渠道分成比例(0-100) (根据收费类型是必传)
  var percentage: Int = -1
}

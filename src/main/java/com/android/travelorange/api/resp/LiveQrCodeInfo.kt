package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

//分享直播间中二维码

class LiveQrCodeInfo : ApiEntity() {

  //  "sightId":1,//景点id
//    " isCustomizeSight ":1,//0广数,1供应商
//    "liveProgress":12,//直播进度,
//    "money":12.2,//价格
//    " type ":"WOR",//直播类型，
//    "groupId":"1234", //环信room id(用来判断用户重复进入同一个讲解)
//    "liveObj":{}//type=PKK的时候, liveObj参数有值
  var liveObj: LiveQrCodeInfo? = null

  /**
   * liveObj is the same type, so merged PKK rooms nest one level deeper.
   */
  var groupId: String? = null
  var money: Float? = null
  var liveProgress: Int? = null
  var sightId: Int? = null
  var isCustomizeSight: Int? = null
  var type: String? = null//type=PKK的时候, liveObj参数有值，PKK 房间合并后的直播间
  lateinit var data: LiveQrCodeInfo

  /**
   * Returns the nested data and throws UninitializedPropertyAccessException if data was never
   * assigned.
   */
  @Throws(Exception::class)
  override fun extraReal(): Any {
    return this.data
  }
}

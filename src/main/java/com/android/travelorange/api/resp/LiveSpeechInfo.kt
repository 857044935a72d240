/*
 * Carries the commentary for one sight: its details, speaker list, chat group, rating and audience
 * count, parsed from an API response. The same class is used for the top-level object, for the
 * nested data object and for each entry of speechList.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

//获取某一景点得讲解信息
class LiveSpeechInfo : ApiEntity() {

  /**
   * speechList : [{"userObj":{"audienceChange":"10","audienceCount":"2","chatId":"123","groupId":"1234","headImg":"ddd","industry":"人","liberalItemObj":{},"nickName":"测试","openVideo":"N","props":[],"role":"N","roomScale":"L","sightId":2,"speechId":1,"topicObj":{},"userId":1,"userType":"W"},"sightId":2,"speechCount":"322"},{"userObj":{"audienceChange":"10","audienceCount":"2","chatId":"123","groupId":"1234","headImg":"ddd","industry":"人","liberalItemObj":{},"nickName":"测试","openVideo":"N","props":[],"role":"N","roomScale":"L","sightId":2,"speechId":1,"topicObj":{},"userId":1,"userType":"W"},"sightId":2,"speechCount":"322"}]
   * sightObj : {"cityCode":"1234","latitude":"7657.3","longitude":"99.7","sightId":2,"sightImage":"1x1","sightName":"普","userId":1}
   * sightId : 2
   * speechCount : 322
   */
  var speechCount: String? = null
  //讲解人列表
   lateinit var speechList: List<LiveSpeechInfo>
  /**
   * Nullable and defaulting to null, so callers must check it before reading the sight's name or
   * image.
   */
  var sightObj: LiveScenicSpotInfo?= null
  var sightId: Int = 0
  //是否定制景点(0不是，1是)
  var isCustomizeSight: Int = 0
  //聊天群组ID
  var groupId: String?= null
  //环信群主IM账号
  var groupOwner: String?= null
  //现场评分
  var evaScore: Float?= null
  //观众人数
  var audienceCount: String? = null

  lateinit var data: LiveSpeechInfo

  /**
   * Returns data, not this; calling it before data is assigned throws because data is lateinit.
   */
  @Throws(Exception::class)
  override fun extraReal(): Any {
    return this.data
  }
}

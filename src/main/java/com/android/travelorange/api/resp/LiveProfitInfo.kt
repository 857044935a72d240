/*
 * Holds one live-broadcast earnings record from an API response; the same class also wraps the
 * response, carrying the nested record in data or a list in profitList.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveProfitInfo : ApiEntity() {

  var totalPrice: String? = null//总收益

  var obtainPrice: String? = null//已领取的收益

  var payType: String? = null

  var createTime: Long = 0

  var status: String? = null

  var orderType: Int = 0

  var isCustomizeSight: String? = null

  var joinType: String? = null

  var groupId: String? = null

  var typeId: String? = null

  var typeNum: String? = null

  var type: Int? = null

  var sightId: String? = null

  var visitorObj: TouristInfo? = null

  var giftObj: LiveGiftInfo? = null

  var userId: String? = null

  lateinit var data: LiveProfitInfo
  lateinit var profitList: List<LiveProfitInfo>

  /**
   * Returns the nested data rather than this, so data must be assigned first or the lateinit read
   * throws UninitializedPropertyAccessException.
   */
  @Throws(Exception::class)
  override fun extraReal(): Any {
    return this.data
  }
}

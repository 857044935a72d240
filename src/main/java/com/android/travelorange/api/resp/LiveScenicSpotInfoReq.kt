/*
 * Request body naming a sight by sightId and isCustomizeSight, with an optional city name.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class LiveScenicSpotInfoReq : BaseEntity() {

  /**
   * sightId : 119
   * isCustomizeSight : 0
   */

  var sightId: Int? = null
  var isCustomizeSight: Int = 0

  var cityName: String? = null//城市编码

}

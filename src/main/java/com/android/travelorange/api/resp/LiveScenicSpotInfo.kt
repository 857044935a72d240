/*
 * Describes a scenic spot with its city, coordinates and image; responses wrap it twice, first as
 * data and then as sightsObj.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class LiveScenicSpotInfo : ApiEntity() {

  var cityName: String? = null

  var longitude: String? = null

  var sightId: Int? = null

  var sightName: String? = null

  var latitude: String? = null

  var isCustomizeSight: Int = 0

  var cityId: String? = null

  var sightImage: String? = null
  lateinit var sightsObj: LiveScenicSpotInfo
  lateinit var data: LiveScenicSpotInfo

  /**
   * Both lateinit levels must be filled, or this read throws.
   */
  @Throws(Exception::class)
  override fun extraReal(): Any {
    return this.data.sightsObj
  }
}

/*
 * Supplier-written description entry for a scenic spot, a plain BaseEntity with no extraReal
 * unwrapping.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class LiveSupplierScenicSpotDescInfo : BaseEntity() {

  /**
   * desc : 金字塔亿五一群，游玩3天两夜只需944元/人！4.29-5.7日，含五一，24位齐出发，小尼制，保障品质。五一群持卡可宝一群砍价或者现金直减200.5.1-5.3四星级酒店任选。
   * id : 466
   * sort : 0
   * supplierId : 10003
   * type : 5
   */

  var createTime: Int = 0
  var desc: String? = null
  var id: Int = 0
  /**
   * Held as text, so string comparison would put "10" before "9".
   */
  var sort: String? = null
  var supplierId: Int = 0
  var type: Int = 0
}

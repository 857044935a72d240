/*
 * Image record that pairs a URL with its own id and a product id.
 */
package com.android.travelorange.api.resp

class ImageInfo {
    var imgUrl: String? = null
    var id: Int? = 0
    var productId: Int? = 0
    var isRemove :Int? = 0  // 0 是未删除 1 已删除
}

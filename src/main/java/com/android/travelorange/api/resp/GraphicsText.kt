/*
 * Holds one item of a product's content, either an image URL or text, with its sort position; type
 * defaults to 1.
 */
package com.android.travelorange.api.resp

class GraphicsText {
    /**
     * id : 0
     * productId : 0
     * sort : 0
     * isRemove : 0
     * createTime : 1562763871
     * type : 1
     */

    var id: Int? = 0
    var productId: Int? = 0
    var sort: Int? = 0
    var isRemove: Int? = 0
    var createTime: Long? = 0
    var type: Int? = 1
    var imgUrl: String? = null
    var text: String? = null
}

/*
 * Holds a product record whose own type nests inside it: data, productObj and productList are all
 * ProductInfo, so one class serves as both outer wrapper and inner item. extraReal hands back the
 * inner data object as its result. Nullable scalars start at 0 or null, while the lateinit lists
 * and objects have no default until assigned.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ProductInfo : ApiEntity() {

    /**
     * Reading data in extraReal before it is assigned throws UninitializedPropertyAccessException,
     * as with every lateinit field here.
     */
    lateinit var data: ProductInfo
    lateinit var productObj: ProductInfo
    lateinit var productList: List<ProductInfo>
    lateinit var imageList: List<ImageInfo>
    lateinit var placeList: List<PlaceInfo>
    lateinit var guideObj: GuideObj
    lateinit var sightObj: SightObj
    lateinit var evaObj: EvaObj

    var videoUrl: String? = null
    var videoThumb: String? = null
    var title: String? = null
    var text: String? = null
    var guideName: String? = null
    var sightId: String? = null
    var ctiyId: String? = null
    var prompt: String? = null
    var userId: String? = null

    var id: Int? = 0
    var userType: Int? = 0
    var createTime: Long? = 0       // 创建时间
    var updateTime: Long? = 0       // 更新时间
    var view: Int? = 0              // 阅读量
    var shareNum: Int? = 0          // 分享量
    var status: Int? = 0            // 状态
    var isCustomizeSight: Int? = 0
    var isTop: Int? = 0             // 是否置顶
    var sort: Int? = 0              // 排序
    var isRecommend: Int? = 0       // 是否推荐
    var speechCount: Int? = 0
    var orderCount: Int? = 0        // 订单数

    lateinit var graphicsTextList: List<GraphicsText>   // 图文列表

    override fun extraReal(): Any {
        return data
    }
}

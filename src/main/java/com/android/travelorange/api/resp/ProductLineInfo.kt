/*
 * Describes a product line with prices, images, text blocks and a per-day travel list, nesting its
 * own type in data, productInfo and productList. extraReal returns the inner data object. Unlike
 * ProductInfo, most counters and flags here are nullable strings that start at null.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class ProductLineInfo : ApiEntity() {

    lateinit var data: ProductLineInfo
    lateinit var productInfo: ProductLineInfo
    lateinit var productList: ArrayList<ProductLineInfo>
    lateinit var imageList: ArrayList<ImageInfo>
    lateinit var priceList: ArrayList<PriceInfo>
    lateinit var graphicsTextList: ArrayList<GraphicsText>
    /**
     * Nothing in this class ties the length of travelList to days; the two are kept as separate
     * values.
     */
    lateinit var travelList: ArrayList<ProductEveryDayInfo>

    var limitTop: Int? = null
    var cityName: String? = null
    var days: Int? = null
    var price: String? = null
    var count: String? = null
    var text: String? = null
    var videoUrl: String? = null
    var videoThumb: String? = null


    var id: String? = null
    var languageId: String? = null
    var isForceCar: String? = null
    var title: String? = null
    var cityId: String? = null
    var languageName: String? = null
    var view: String? = null
    var shareNum: String? = null
    var status: String? = null
    var isActivity: String? = null
    var isTop: String? = null
    var sort: String? = null
    var isRecommend: String? = null
    var createTime: Long? = null
    var down: Int? = null


    /**
     * Throws UninitializedPropertyAccessException if data was never assigned.
     */
    override fun extraReal(): Any {
        return data
    }
}

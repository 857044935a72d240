/*
 * Holds a supplier's scenic spot response whose extraReal returns the nested data object. Its
 * supplierSightsList is converted into one ScenicSpotInfo whose sightList has one entry per sight,
 * with photos taken from type 2 descriptions.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.toJson
import com.android.travelorange.api.ApiEntity

class LiveSupplierScenicSpotInfo : ApiEntity() {

    var cityId: Long = 0
    var supplierId: Long = 0
    var name: String? = null
    var sightLv: String? = null
    var address: String? = null
    var cityName: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var openHours: String? = null
    var count: Long = 0

    lateinit var supplierSightsList: MutableList<LiveSupplierScenicSpotInfo>
    lateinit var data: LiveSupplierScenicSpotInfo

    var supplierDesc: MutableList<LiveSupplierScenicSpotDescInfo>? = null

    override fun extraReal(): Any {
        return data
    }

    /**
     * Collects the desc of every supplierDesc entry with type 2, in list order, then serializes
     * that list with toJson. A type 2 entry with a null desc throws at the !! check.
     */
    fun photos(): String {
        val pics = mutableListOf<String>()
        this.supplierDesc?.forEach {
            if (it.type == 2) {
                pics.add(it.desc!!)
            }
        }
        return toJson(this, pics)
    }

    /**
     * Returns the desc of the first type 1 entry, or "" when supplierDesc is null, has no type 1
     * entry, or that entry's desc is null.
     */
    fun desc(): String {
        return this.supplierDesc?.let {
            it.find { it.type == 1 }?.desc?.let {
                return it
            }
            return ""
        }
            ?: ""
    }

    /**
     * supplierSightsList must be set before this call, or the lateinit access throws. Each sight's
     * id comes from supplierId, and its description is always empty.
     */
    fun convertToScenicSpotForLiveGroupSelectByCity(): ScenicSpotInfo {
        val target = ScenicSpotInfo()
        target.sightList = mutableListOf()
        this.supplierSightsList.forEach {
            val i = ScenicSpotInfo()
            i.id = it.supplierId
            i.pics = it.photos()
            i.cityId = it.cityId
            i.name = it.name
            i.sightName = it.name
            i.cityName = it.cityName
            i.description = ""
            (target.sightList as MutableList<ScenicSpotInfo>).add(i)
        }
        return target
    }
}

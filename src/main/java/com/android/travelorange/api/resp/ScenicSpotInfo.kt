/*
 * Scenic spot response entity where equality and hashing rest on id alone, extraReal returns the
 * nested data object, and two helpers choose between fallback fields for name and level.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity
import com.android.travelorange.view.PictureEntity

class ScenicSpotInfo : ApiEntity() {
    /**
     * Any other ScenicSpotInfo with the same id is equal; otherwise ApiEntity's equals decides.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is ScenicSpotInfo){
            if (this.id == other.id){
                return true
            }
        }
        return super.equals(other)
    }
    var id: Long = 0L
    var pics: String? = null
    var cityId: Long = 0
    var name: String? = null
    var type: String? = null
    var cityName: String? = null
    var description: String? = null
    var count: Long = 0
    var pictureUriList: List<PictureEntity>? = null
    var sightName: String? = null
    var sightsLv: Int = 0
    var isCustomizeSight: Int = 0
    var lv: Int = 0

    /**
     * Prefers name; a null or empty name yields sightName, which may itself be null.
     */
    fun sightsName() = if (!name.isNullOrEmpty()) name else sightName

    /**
     * Zero means unset: sightsLv 0 with lv 3 returns 3.
     */
    fun sightsLv() = if (sightsLv != 0) sightsLv else lv
    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }

    /** From the id alone, as equals: spots with the same id hash alike. */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Must be assigned before extraReal runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data : ScenicSpotInfo

    lateinit var sightList: List<ScenicSpotInfo>

    lateinit var sightsInfo: ScenicSpotInfo
}

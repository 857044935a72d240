/*
 * Carries a vehicle certification record: end times and photos for several documents, car details,
 * review status with refuseReason, and a linked CarTypeInfo. All fields are nullable and start as
 * null. convertBy builds a fresh instance from an existing one by copying most of its fields.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class VehicleCertificationInfo : BaseEntity() {

    var id: Int? = null
    var userId: Int? = null
    var userType: Int? = null

    var drivingEndTime: Long? = null
    var drivingCarNum: String? = null
    var drivingPhoto: String? = null
    var carModel: String? = null
    var carPhoto: String? = null
    var carType: Int? = null
    var forceSafeEndTime: Long? = null
    var forceSafePhoto: String? = null
    var businessSafeEndTime: Long? = null
    var businessSafePhoto: String? = null
    var createTime: Long? = null

    var status: Int? = null
    var refuseReason: String? = null

    var type: String? = null
    var colour: String? = null
    var seat: String? = null
    var wheelbase: String? = null

    var carTypeInfo: CarTypeInfo? = null

    companion object {
        /**
         * Copies seventeen of the twenty-one fields onto a new instance. id, userId, userType and
         * carTypeInfo are not copied and stay null, so the result has no record identity, owner or
         * car type object. The source entity is left unchanged.
         */
        fun convertBy(entity: VehicleCertificationInfo): VehicleCertificationInfo {
            return VehicleCertificationInfo().also {
                it.drivingEndTime = entity.drivingEndTime
                it.drivingCarNum = entity.drivingCarNum
                it.drivingPhoto = entity.drivingPhoto
                it.carModel = entity.carModel
                it.carPhoto = entity.carPhoto
                it.carType = entity.carType
                it.forceSafeEndTime = entity.forceSafeEndTime
                it.forceSafePhoto = entity.forceSafePhoto
                it.businessSafeEndTime = entity.businessSafeEndTime
                it.businessSafePhoto = entity.businessSafePhoto
                it.status = entity.status
                it.createTime = entity.createTime
                it.refuseReason = entity.refuseReason
                it.type = entity.type
                it.colour = entity.colour
                it.seat = entity.seat
                it.wheelbase = entity.wheelbase
            }
        }
    }

}

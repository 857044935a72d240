package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class CertificateInfo : BaseEntity() {
    /**
     * Unlike the other fields, id is non-null and reads 0 when never set.
     */
    var id: Long = 0
    var userId: Long? = null
    var userType: Int? = null  //认证类型(1.个人认证 2.企业认证(个体用户提供个体户照片))
    var identityName: String? = null  //身份证姓名
    var identityIdNum: String? = null //身份证号
    var identityPhoto: String? = null //身份证正面照
    var identityPhotoFace: String? = null //身份证反面照
    var identityPhotoCon: String? = null //身份证国徽照
    var driveNum: String? = null   //驾驶证号
    var driveEndTime: Long? = null //驾驶证有效期
    var drivePhoto: String? = null //驾驶证照
    var drivingCarNum: String? = null //行驶证号
    var drivingEndTime: Long? = null //行驶证有效期
    var drivingPhoto: String? = null //行驶证照
    var carNumPhoto: String? = null //车牌照片
    var carPhoto: String? = null //车辆照片
    var carType: Long? = null  //车型id
    /**
     * Nothing here keeps these details matching the carType id.
     */
    var carTypeInfo: CertificateCarInfo? = null
    var forceSafeEndTime: Long? = null  //交强险有效期
    var forceSafePhoto: String? = null //交强险照片
    var businessSafeEndTime: Long? = null //商业险有效期
    var businessSafePhoto: String? = null //商业险照片
    /**
     * Defaults to 1 rather than null, so an unset status looks the same as status 1.
     */
    var status = 1 //认证状态
    var quasiBankLicense: String? = null  //准驾车型
    var quasiBankLicenseFace: String? = null //准驾证照片
    var transportPermitNum: String? = null //运输证号
    var transportPermitFace: String? = null //运输证照片
}

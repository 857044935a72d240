package com.android.travelorange.api.resp

import com.android.travelorange.R
import com.android.travelorange.api.ApiEntity

/**
 * A guide (the signed-in user or another guide) as the backend sends it. Statuses: status is the
 * guide certification, carStatus the car-guide certification, comissionerStatus the explainer
 * and angelStatus the angel application.
 */
class GuideInfo : ApiEntity() {
    lateinit var data: GuideInfo

    var userId: Long = 0
    var userType: Int? = null
    var platformId: String? = null
    var areaCode: String? = null
    var telephone: String? = null
    var RYToken: String? = null
    var openId: String? = null
    var userSetup: List<UserSetup>? = null
    lateinit var userObj: GuideInfo
    var guideObj: GuideInfo? = null
    var guideList: List<GuideInfo>? = null

    var icon: String? = null
    var lifeIcon: String? = null
    var nickName: String? = null
    var realName: String? = null
    var identityNum: String? = null
    var gender: Int? = null
    var birthday: Long? = null
    var location: String? = null
    var lifeMotto: String? = null
    var familiarPlace: String? = null
    var guideKeyword: String? = null
    var myInvitationCode: String? = null
    var roomNo: String? = null

    var status: Int = STATUS_NORMAL
    var carStatus: Int? = CAR_STATUS_NORMAL
    var comissionerStatus: Int? = EXPLAIN_STATUS_DEFAULT
    var angelStatus: Int? = null
    var driveStatus: Int? = null
    var vehicleStatus: Int? = null

    var balance: String? = null
    var bonus: String? = null
    var integral: String? = null
    var fansNum: String? = null
    var focusNum: String? = null
    var abilityScore: String? = null
    var serverScore: String? = null
    /** Experience in the question arena. */
    var challengerScore: Int = 0
    var evaScore: String? = null
    var lv: Int? = null
    var minServiceCharge: Int? = null
    var tourTime: Int? = null
    var tourStartTime: Long? = null
    var legallyLanguages: String? = null
    var legallyNumber: String? = null
    var legallyTime: Long? = null
    var legallyPhotos: String? = null
    var other: String? = null
    var isFocus: String? = null
    var isDishonesty: Int? = null

    var guidePersonalise: List<GuidePersonalise>? = null
    var driveInfo: DriveInfo? = null
    var vehicleInfo: VehicleCertificationInfo? = null
    var carInfo: CertificateInfo? = null
    /** The cities the guide leads tours to. */
    var familiar: List<LocationInfo>? = null

    class UserSetup {
        var setupType: Int = 0
        var content: String? = null
    }

    /** Not yet certified as a guide, or the certification failed. */
    val isUnAuditState: Boolean
        get() = status == STATUS_NORMAL || status == STATUS_FAILURE

    fun displayName(maxLength: Int = Int.MAX_VALUE): String {
        val name = nickName?.takeIf { it.isNotEmpty() } ?: realName ?: ""
        return if (name.length <= maxLength) name else name.substring(0, maxLength) + ".."
    }

    fun statusText(): String = when (status) {
        STATUS_AUDIT_ING -> "审核中"
        STATUS_AUDITED -> "已认证"
        STATUS_FAILURE -> "认证失败"
        else -> "未认证"
    }

    fun carStatusText(): String = when (carStatus) {
        CAR_STATUS_AUDIT_ING -> "审核中"
        CAR_STATUS_AUDITED -> "已认证"
        CAR_STATUS_FAILURE -> "认证失败"
        else -> "未认证"
    }

    fun lvRes(): Int = when (lv ?: 0) {
        0, 1 -> R.mipmap.guide_lv_1
        2 -> R.mipmap.guide_lv_2
        3 -> R.mipmap.guide_lv_3
        4 -> R.mipmap.guide_lv_4
        else -> R.mipmap.guide_lv_5
    }

    /** The guide of an answer that carries one, else this. */
    @JvmName("guideObjOrSelf")
    fun getGuideObj(): GuideInfo = guideObj ?: this

    /** The age, e.g. "28岁"; empty when the birthday is unknown. */
    fun birthdayInfo(): String {
        val born = birthday?.takeIf { it != 0L } ?: return ""
        val now = java.util.Calendar.getInstance()
        val then = java.util.Calendar.getInstance().apply { timeInMillis = born * 1000 }
        var age = now.get(java.util.Calendar.YEAR) - then.get(java.util.Calendar.YEAR)
        if (now.get(java.util.Calendar.MONTH) < then.get(java.util.Calendar.MONTH) || (now.get(java.util.Calendar.MONTH) == then.get(java.util.Calendar.MONTH) && now.get(java.util.Calendar.DAY_OF_MONTH) < then.get(java.util.Calendar.DAY_OF_MONTH))) age--
        return "${age}岁"
    }

    /** The guiding years as the edit screen names them (tourTime 2..5); null when kept secret or unset. */
    fun tourTime(): String? = when (tourTime) {
        2 -> "1年以下"
        3 -> "1~3年"
        4 -> "3~5年"
        5 -> "5年以上"
        else -> null
    }

    /** The languages, stored joined by Const.DOT_SEPARATOR. */
    fun legallyLanguagesListInfo(): List<String> =
            legallyLanguages.orEmpty().split(com.android.travelorange.Const.DOT_SEPARATOR).filter { it.isNotEmpty() }

    /** Followed by the signed-in user ("1"). */
    @JvmName("isFocused")
    fun isFocus(): Boolean = isFocus == "1"

    /** The guide's evaluation score, as the analytics events log it. */
    fun rate(): String = evaScore ?: "0"

    override fun extraReal(): Any = data

    companion object {
        const val USER_TYPE_GUIDE = 2

        const val STATUS_NORMAL = 0
        const val STATUS_AUDIT_ING = 1
        const val STATUS_AUDITED = 2
        const val STATUS_FAILURE = 3

        const val CAR_STATUS_NORMAL = 0
        const val CAR_STATUS_FAILURE = 1
        const val CAR_STATUS_AUDIT_ING = 2
        const val CAR_STATUS_AUDITED = 3

        const val EXPLAIN_STATUS_DEFAULT = 0
        const val EXPLAIN_STATUS_UNCERT = 0
        const val EXPLAIN_STATUS_CERTING = 1
        const val EXPLAIN_STATUS_CERT_CERTED = 2
        const val EXPLAIN_STATUS_CERT_FAIL = 3

        const val ANGEL_STATUS_CERTING = 1
        const val ANGEL_STATUS_CERT_CERTED = 2

        const val GENDER_MALE = 1
        const val GENDER_FEMALE = 0
    }
}

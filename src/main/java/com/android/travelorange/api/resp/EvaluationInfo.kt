/*
 * Broad evaluation record extending ApiEntity that mixes zero-defaulted numbers, nullable strings,
 * related objects, and several lateinit lists and nested instances of its own type. extraReal
 * returns only data. evaluation, evaList, evaluationList and evaInfo are separate lateinit fields
 * that each throw if read before they are assigned.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity
import com.android.travelorange.api.ApiEntity

class EvaluationInfo : ApiEntity() {
    var id: Long = 0

    var liveUserType = 0
    /**
     * evaScore is a non-null Float that starts at 0f, while serverScore and abilityScore below are
     * nullable and start null.
     */
    var evaScore = 0f
    var count: Long = 0
    var sightId: Int? = null
    var visitorId: Long = 0
    var groupId: String? = null
    var guideId: Long? = null
    var nickName: String? = null
    var evaTime: Long = 0

    var ability1 = 0
    var ability2 = 0
    var ability3 = 0

    var server1 = 0
    var server2 = 0
    var content: String? = null
    var serverScore: Float? = null
    var abilityScore: Float? = null
    var createTime: Long = 0

    var icon: String? = null

    var groupName: String? = null

    var visitorIcon: String? = null

    var visitorNickName: String? = null
    var guideNickName: String? = null
    var guideRealName: String? = null
    var score = 0
    var guideIcon: String? = null
    /**
     * As a lateinit List this has no empty default, so reading it before assignment throws instead
     * of yielding an empty list.
     */
    lateinit var evaluation: List<EvaluationInfo>
    var labelList: List<LabelInfo>? = null
    var groupIcon: String? = null
    var guideObj: GuideInfo? = null
    var sightObj: LiveScenicSpotInfo? = null
    var groupObj: LiveGroupInfo? = null
    var userObj: TaInfo? = null
    var visitorObj: TouristInfo? = null
    var taObj: TaInfo? = null
    var taIcon: String? = null
    var taNickName: String? = null
    var evaLabel: List<EvaLabel>? = null
    var evaContent: String? = null
    lateinit var evaList: List<EvaluationInfo>
    lateinit var evaluationList: List<EvaluationInfo>
    lateinit var data: EvaluationInfo
    lateinit var evaInfo: EvaluationInfo

    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }

    /**
     * Both nested types carry one nullable label and extend BaseEntity, not ApiEntity.
     */
    class LabelInfo : BaseEntity() {
        var label: String? = null
    }

    class EvaLabel : BaseEntity() {
        var label: String? = null
    }
}

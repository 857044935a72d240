/*
 * Mutable record extending ApiEntity in which every field is nullable and starts null, with scores
 * and ids kept as strings. extraReal returns the nested data instance rather than this object.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class EvaInfo : ApiEntity() {
    var id:String? = null
    var userId:String? = null
    var userType:String? = null
    var abilityScore:String? = null
    var serverScore:String? = null
    var evaScore:String? = null
    var evaLabel:ArrayList<EvaLabelInfo>? = null
    var remark:String? = null
    var evaContent:String? = null
    var evaType:String? = null
    var evaTypeId:String? = null
    var isMould:String? = null
    var evaUserId:String? = null
    var evaUserType:String? = null
    var defaultEvaluation:String? = null
    var isDelete:String? = null
    var evaTime:Long? = null
    var remark2:String? = null
    var carEvaInfo:CarEvaInfo? = null
    var evaId:String? = null


    lateinit var data: EvaInfo
    /**
     * data is lateinit, so calling this before data is assigned throws
     * UninitializedPropertyAccessException.
     */
    override fun extraReal(): Any {
        return data
    }
}

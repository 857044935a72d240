/*
 * Carries one operation record: who acted, the owning resource type and id, what was done and
 * when, with extraReal returning the nested data object.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class OperatorInfo : ApiEntity() {
    var id: String? = null

    /*操作人id*/
    var userId: String? = null

    /*从属资源类型*/
    var type: String? = null

    /*从属资源类型id*/
    var typeId: String? = null

    /*操作内容*/
    var content: String? = null

    /*创建时间*/
    var createTime: Long? = null


    lateinit var data: OperatorInfo
    override fun extraReal(): Any {
        return data
    }
}

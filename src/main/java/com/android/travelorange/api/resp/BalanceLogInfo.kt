/*
 * Models one balance log entry, with a data wrapper that carries the list of entries. extraReal
 * unwraps data.balanceList, so both lateinit fields must be set first.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class BalanceLogInfo : ApiEntity() {

    var balance: String? = null
    lateinit var balanceList: List<BalanceLogInfo>
    var belongId: String? = null
    var belongTo: Int? = null
        private set
    var content: String? = null
    var createTime: Long = 0
    lateinit var data: BalanceLogInfo
    var id: Long = 0
    var type: Int? = null
    var userId: Long? = null
    var userType: Int? = null

    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data.balanceList
    }
}

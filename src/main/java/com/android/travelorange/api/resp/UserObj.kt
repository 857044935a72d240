/*
 * Plain user summary. userId starts at 0 rather than null.
 */
package com.android.travelorange.api.resp

class UserObj {
    var nickName: String? = null
    var userId: Int? = 0
    var icon: String? = null
}

/*
 * Marquee message entry whose content() builds the display line by putting the user's nickname in
 * front of content, masked or not depending on type, while extraReal unwraps data.messageList.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class HomeMarqueeInfo : ApiEntity() {
    lateinit var data: HomeMarqueeInfo
    lateinit var messageList: List<HomeMarqueeInfo>
    var type = 0
    var id: Long = 0
    var content: String? = null
    var createTime: Long? = null
    var userObj: GuideInfo? = null
    var demandId: Long? = null
    override fun extraReal(): Any {
        return data.messageList
    }

    fun content(): String {

        // A missing user or display name gives an empty nickname, so no prefix is added.
        val nickName = userObj?.displayName() ?: ""
        // Mask all but the first character of the nickname
        val userNickName = when (nickName.length) {
            0 -> ""
            1 -> "*"
            2 -> nickName.substring(0, 1) + "*"
            3 -> nickName.substring(0, 1) + "**"
            else -> nickName.substring(0, 1) + "***"
        }

        return when {
            // If content is null, the text "null" is appended.
            type == 1 -> userNickName + content
            type == 2 -> nickName + content
            else -> ""
        }

    }
}

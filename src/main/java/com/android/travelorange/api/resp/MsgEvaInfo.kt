/*
 * Wraps one evaluation message and offers display helpers that switch on messageType. Type 1 reads
 * evaInfo, type 3 reads orderEvaInfo, and other types fall back to empty or zero values. Only the
 * field that matches the type needs to be set, because reading the other lateinit field throws.
 * extraReal returns data.messageList.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class MsgEvaInfo : ApiEntity() {

    var content: String? = ""
    var isRead: Int = 0
    var createTime: Long = 0
    var messageType: Int? = null

    lateinit var orderEvaInfo: EvaluationInfo
    lateinit var evaInfo: EvaluationInfo


    lateinit var messageList: MutableList<MsgEvaInfo>
    lateinit var data: MsgEvaInfo
    override fun extraReal(): Any {
        return data.messageList
    }


    /**
     * Returns the matching evaluation's id as text, or "" for other types.
     */
    fun id(): String {
        return when {
            this.messageType == 1 -> {
                this.evaInfo.id.toString()
            }
            this.messageType == 3 -> {
                this.orderEvaInfo.id.toString()
            }
            else -> {
                ""
            }
        }
    }

    fun info(): String {
        // Keeps only the first character of the visitor nickname and adds three stars, so "abc"
        // becomes "a***". A null or empty name gives "****".
        fun touristDisplayName(): String {
            val displayName = this.evaInfo.visitorNickName
            return if (displayName == null || displayName.isEmpty()) {
                "****"
            } else {
                "" + displayName.substring(0, 1) + "***"
            }
        }

        return when {
            this.messageType == 1 -> {
                "${touristDisplayName()}对你发表了评价"
            }
            this.messageType == 3 -> {
                "${this.orderEvaInfo.taObj?.nickName}对你发表了评价"
            }
            // Types 6 and 7 show the raw content. A null content becomes the text "null" through
            // string concatenation.
            this.messageType == 6 || this.messageType == 7 -> {
                "" + this.content
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Labels the source that the other helpers read: "tourist" for type 1 and "ta" for type 3.
     */
    fun mode(): String {
        return when {
            this.messageType == 1 -> {
                "tourist"
            }
            this.messageType == 3 -> {
                "ta"
            }
            else -> {
                ""
            }
        }
    }

    fun icon(): String? {
        return when {
            this.messageType == 1 -> {
                this.evaInfo.visitorIcon
            }
            this.messageType == 3 -> {
                this.orderEvaInfo.taObj?.icon
            }
            else -> {
                ""
            }
        }
    }

    fun evaScore(): Int {
        return when {
            this.messageType == 1 -> {
                this.evaInfo.evaScore.toInt()
            }
            this.messageType == 3 -> {
                this.orderEvaInfo.evaScore.toInt()
            }
            else -> {
                0
            }
        }
    }

    fun evaContent(): String? {
        return when {
            this.messageType == 1 -> {
                this.evaInfo.evaContent
            }
            this.messageType == 3 -> {
                this.orderEvaInfo.evaContent
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Other types return 0 instead of a time.
     */
    fun evaTime(): Long {
        return when {
            this.messageType == 1 -> {
                this.evaInfo.evaTime
            }
            this.messageType == 3 -> {
                this.orderEvaInfo.evaTime
            }
            else -> {
                0
            }
        }
    }
}

/*
 * Assigns each app event a distinct integer id, held as properties of one Kotlin object. The ids
 * come from a single private counter that every initializer after the first pre-increments. Kotlin
 * runs these initializers top to bottom, once, when the object is first touched, so each id equals
 * its position in the list. The ids are plain Int values with no type of their own, so code that
 * posts or matches events tells them apart by number only. Adding, moving or removing a property
 * renumbers every property below it.
 */
package com.android.travelorange

object Bus {

    // Event ids are handed out in declaration order, starting at 1.
    private var EVENT_ID_PRODUCER: Int = 1

    /**
     * The first id reads the counter without incrementing it, so FINISH is 1.
     */
    var FINISH = EVENT_ID_PRODUCER
        /**
         * The private setter keeps code outside this object from reassigning an id, which could
         * give two events the same number.
         */
        private set

    /**
     * Pre-increment raises the counter before reading it, so FINISH_EXCEPT gets 2 and FINISH_ALL
     * gets 3. A post-increment here would give FINISH_EXCEPT the same 1 as FINISH.
     */
    var FINISH_EXCEPT = ++EVENT_ID_PRODUCER
        private set

    var FINISH_ALL = ++EVENT_ID_PRODUCER
        private set

    var PICTURE_UPLOADING = ++EVENT_ID_PRODUCER
        private set

    var BACK_PRESSED_SUBSCRIBE = ++EVENT_ID_PRODUCER
        private set

    var REFRESH_STATUS_BAR_THEME = ++EVENT_ID_PRODUCER
        private set

    var REGISTER = ++EVENT_ID_PRODUCER
        private set

    var LOGIN = ++EVENT_ID_PRODUCER
        private set

    var LOGOUT = ++EVENT_ID_PRODUCER
        private set

    var PERSON_PROPERTIES_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var AUDIT_TIP_CLOSE = ++EVENT_ID_PRODUCER
        private set

    var MAIN_ORANGE_CONCERN_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var WX_SHARE_CALLBACK = ++EVENT_ID_PRODUCER
        private set

    var WX_LOGIN_CALLBACK = ++EVENT_ID_PRODUCER
        private set

    var WX_LOGIN_BIND_PHONE = ++EVENT_ID_PRODUCER

    /**
     * Counting on from the top, WX_LOGIN_CALLBACK is 14, WX_LOGIN_BIND_PHONE is 15 and this one is
     * 16.
     */
    var RONG_COULD_CONNECTED = ++EVENT_ID_PRODUCER
        private set

    var RONG_KICKED_OFFLINE_BY_OTHER_CLIENT = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_RECEIVED_MESSAGE = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_RECEIVED_READ_NTF = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_SENT_MESSAGE = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_CLEAR_UNREAD = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_UNREAD_CALC_RESULT = ++EVENT_ID_PRODUCER
        private set

    var GROUP_INFO_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var GROUP_TEMPLATE_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var TRIP_TEXT_CREATE_INPUT = ++EVENT_ID_PRODUCER
        private set

    var TRIP_TEXT_CREATE_SEARCH_STAY_ADDRESS = ++EVENT_ID_PRODUCER
        private set

    var TRIP_TEXT_INFO_UPDATED = ++EVENT_ID_PRODUCER
        private set

    var TRIP_IMAGE_INFO_UPDATED = ++EVENT_ID_PRODUCER
        private set

    var TRIP_TEMPLATE_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var TRIP_TEMPLATE_IMPORT = ++EVENT_ID_PRODUCER
        private set

    var CONVERSATION_MEMBER_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var MSG_CONTENT_CREATED = ++EVENT_ID_PRODUCER
        private set

    /**
     * Worked midpoint: MSG_CONTENT_CREATED above is 32, so MENU_SWITCH is 33.
     */
    var MENU_SWITCH = ++EVENT_ID_PRODUCER
        private set

    var WALLET_BANK_CARD_BIND = ++EVENT_ID_PRODUCER
        private set

    var WALLET_BANK_CARD_UNBIND = ++EVENT_ID_PRODUCER
        private set

    var WALLET_PAY_PASSWORD_SET = ++EVENT_ID_PRODUCER
        private set

    var INTEGRAL_REFRESH_BY_DEMAND = ++EVENT_ID_PRODUCER
        private set

    var PUSH_NOTIFY_RAFFLE_RESULT = ++EVENT_ID_PRODUCER
        private set

    var PUSH_REFRESH_ORDER_INFO = ++EVENT_ID_PRODUCER
        private set

    var PUSH_REFRESH_MESSAGE_INFO = ++EVENT_ID_PRODUCER
        private set

    var PUSH_REFRESH_PERSON_INFO = ++EVENT_ID_PRODUCER
        private set

    var PUSH_NEW_MESSAGE = ++EVENT_ID_PRODUCER
        private set

    var HANDLE_PUSH_SWITCH = ++EVENT_ID_PRODUCER
        private set

    var CONTENT_LIST_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var ARTICLE_CREATED = ++EVENT_ID_PRODUCER
        private set

    var COMMUNITY_FOCUS_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var COMMENTS_INFO_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var POST_INFO_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var COMMUNITY_INFO_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_SELF_INFO_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_SELF_INFO_REMOTE_REQUEST = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ARENA_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ARENA_REMOTE_REQUEST = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ACTIVE_RANK_LIST_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ACTIVE_RANK_RESULT_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ACTIVE_BOOK_STATE_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ACTIVE_FRAGMENT_PAUSE = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ACTIVE_FRAGMENT_RESUME = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_READ_PUSH_MESSAGE = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_MESSAGE_REQUEST = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_MESSAGE_PAGER_SLIDE = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_ACTIVE_ARENA_PRAISE_STATE_CHANGED = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_GUIDE_LEARN_PRAISE_STATE_CHANGED = ++EVENT_ID_PRODUCER
        private set

    /**
     * The _1 and _2 suffixes produce two separate ids, 64 and 65, because each initializer
     * advances the counter by one on its own.
     */
    var QUESTION_WEEKLY_PRAISE_STATE_CHANGED_1 = ++EVENT_ID_PRODUCER
        private set

    var QUESTION_WEEKLY_PRAISE_STATE_CHANGED_2 = ++EVENT_ID_PRODUCER
        private set

    /**
     * The message events from here down take 66 through 72 in order, so their numbers depend on
     * every property declared above them.
     */
    var MESSAGE_REFRESH_BEGIN = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_ON_READ = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_CHILD_FRAGMENT_CREATED = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_FRAGMENT_CREATED = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_PAGE_ATTACHED = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_ERROR_LOAD = ++EVENT_ID_PRODUCER
        private set

    var MESSAGE_REFRESH_DATA = ++EVENT_ID_PRODUCER
        private set

    var WXDEMAND_EVALUATE_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var GUIDE_ARRANGE_INFO_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var STATUS_BAR_MESSAGE = ++EVENT_ID_PRODUCER
        private set

    var LIVE_NEW_MESSAGE = ++EVENT_ID_PRODUCER
        private set

    var LIVE_LOGIN_FAIL = ++EVENT_ID_PRODUCER
        private set

    var LIVE_LOGOUT = ++EVENT_ID_PRODUCER
        private set

    var LIVE_MSG_SEND_FAIL = ++EVENT_ID_PRODUCER
        private set

    var LIVE_TEMPLATE_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var LIVE_TRIP_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var LIVE_GROUP_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var MAIN_ACTIVITY_PAUSE = ++EVENT_ID_PRODUCER
        private set

    var MAIN_ACTIVITY_RESUME = ++EVENT_ID_PRODUCER
        private set

    var ACTIVITY_ANGEL_INTRO_FINISH = ++EVENT_ID_PRODUCER
        private set

    var EXPLAIN_SCHEDULE_REFRESH = ++EVENT_ID_PRODUCER
        private set

    var EXPLAIN_SCHEDULE_MOD = ++EVENT_ID_PRODUCER
        private set

    /**
     * As the last of 88 initializers, SELECT_ORDER_LIST_NOTICE gets 88. A new id appended below it
     * leaves every existing number unchanged, whereas one inserted higher up shifts all the ids
     * after it by one.
     */
    var SELECT_ORDER_LIST_NOTICE = ++EVENT_ID_PRODUCER
        private set

}

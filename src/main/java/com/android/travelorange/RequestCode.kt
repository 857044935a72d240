/*
 * Assigns each public constant a distinct integer request code by reading the private counter and
 * then incrementing it, so codes are consecutive in declaration order. Kotlin initializes object
 * properties in textual order on first access to the object, so each code depends on its position.
 * Inserting, removing or reordering a declaration shifts every code after it. The comment banners
 * only group related constants and do not change the numbering.
 */
package com.android.travelorange

/**
 * 跳转RequestCode
 */

object RequestCode {

    /**
     * Starts at 30 and is post-incremented by each initializer below.
     * ACTION_MANAGE_UNKNOWN_APP_SOURCES gets 30, PHONE_AREA 31 and SCENIC_SPOT 32. After the last
     * initializer the counter holds one past the highest code.
     */
    private var PRODUCER = 30

    /**
     * ---------------------App---------------------
     */
    val ACTION_MANAGE_UNKNOWN_APP_SOURCES = PRODUCER++
    val PHONE_AREA = PRODUCER++

    /**
     * ---------------------Home---------------------
     */

    /**
     * 首页城市选择 及其他页面城市选择
     */
    val SCENIC_SPOT = PRODUCER++

    /**
     * ---------------------UserInfo---------------------
     */
    val AVATAR_PICTURE = PRODUCER++
    val LIFE_PICTURE = PRODUCER++

    /**
     * ---------------------SelfEdit---------------------
     */
    val TAG_EDIT = PRODUCER++

    /**
     * 常去地点
     */
    val FAMILIAR_PLACE = PRODUCER++

    /**
     * ---------------------Scenicspot---------------------
     */
    /**
     * 景点属性编辑
     */
    val PROPERTY_EDIT = PRODUCER++

    val TIME_RANGE = PRODUCER++

    val LANGUAGE = PRODUCER++

    /**
     * 地区选择
     */
    val AREA = PRODUCER++

    val CITY_DESCRIPTION = PRODUCER++

    val GATHER_ADDRESS = PRODUCER++

    val CARRY_NOTICES = PRODUCER++

    val IMPORT_TEMPLATE = PRODUCER++

    /**
     * ---------------------Stay---------------------
     */
    /**
     * 住宿跳转地图地址搜索
     */
    val SEARCH_STAY_ADDRESS = PRODUCER++

    /**
     * ---------------------Guide---------------------
     */
    val SCENIC_SPOT_EDIT = PRODUCER++

    /**
     * ---------------------Order---------------------
     */
    /**
     * 车型选择页面
     */
    val CAR_TYPE = PRODUCER++

    /**
     * 模板价格设置
     */
    val TEMPLATE_VALUE = PRODUCER++

    /**
     * 群成员列表
     */
    val MEMBER_LIST = PRODUCER++

    val GROUP_TRIP_TIME = PRODUCER++

    val TRIP_IMAGE_EDIT = PRODUCER++

    val COMMUNITY = PRODUCER++

    /**
     * 群聊  在线 交易
     */
    val LIVE_GROUP_CREATE_TEMPLATE_SELECTED = PRODUCER++

    /**
     * 群聊 在线 删除景点
     */
    val LIVE_GROUP_TRIP_SCENIC_SPOT_DEL = PRODUCER++

    //自定义页相关操作
    val CUSTOM_PAGE_TITLE = PRODUCER++
    val CUSTOM_PAGE_TEXT = PRODUCER++
    val CUSTOM_PAGE_IMAGE = PRODUCER++

    //日程拍照 解析获取数据  日期选择
    val EXPLAIN_SCHEDULE_CHOOSE = PRODUCER++

    //驾驶类型
    val DRIVER_TYPE = PRODUCER++

    val Number1 = PRODUCER++


}

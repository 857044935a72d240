package com.android.travelorange.api.resp

import com.android.travelorange.api.ApiEntity

class TouristInfo : ApiEntity() {
    /**
     * Non-null with default 0, so an absent id cannot be told apart from 0.
     */
    var userId: Long = 0 //用户id
    var platformId: String? = null //旅游平台 id
    var nickName: String? = null //用户昵称
    var realName: String? = null //真实姓名
    var gender: Int? = null //用户性别
    var telephone: String? = null //用户电话
    var experience: String? = null //用户经验
    var icon: String? = null //用户头像
    var integral: String? = null //积分数量
    var balance: String? = null //余额数量
    var payFee: String? = null //报名交的金额
    var lv: Int? = null //用户等级
    var latitude: String? = null //纬度
    var longitude: String? = null //经度
    var address: String? = null //地址
    var areaCode: String? = null //城市编码
    var joinType: Int? = null //加入类型 1 人工 2 平台
    var ryToken: String? = null //融云token
    var openId: String? = null //微信openId
    var createTime: Long = 0
    var reportTime: Long = 0
    var distance: String? = null //距离
    lateinit var userObj: TouristInfo
    lateinit var userList: MutableList<TouristInfo>

    /**
     * Nullable, unlike userObj and data, so a missing visitor reads as null instead of throwing.
     */
    var visitorObj: TouristInfo? = null //游客信息
    lateinit var data: TouristInfo

    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data
    }
}

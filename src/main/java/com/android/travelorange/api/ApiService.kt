/*
 * Declares the app's backend HTTP calls as a Retrofit service interface. Each method is a POST to
 * a path relative to the Retrofit base URL, and each reply is wrapped in an RxJava Observable of a
 * type from the resp package. Most methods are form-encoded: each @Field parameter becomes one
 * key=value pair in the request body, and the key comes from the annotation, not from the Kotlin
 * parameter name. List calls take a paging pair, startIndex and num, and pass both values to the
 * server unchanged. Some endpoints appear under more than one method, with different parameter or
 * reply types.
 */
package com.android.travelorange.api

import com.android.travelorange.api.resp.Activity
import com.android.travelorange.api.resp.ActivityAngelInfo
import com.android.travelorange.api.resp.AgoraToken
import com.android.travelorange.api.resp.ApplyHistory
import com.android.travelorange.api.resp.ArenaInfo
import com.android.travelorange.api.resp.ArenaRankInfo
import com.android.travelorange.api.resp.ArenaWeeklyChallengerInfo
import com.android.travelorange.api.resp.ArenaWeeklyChampionInfo
import com.android.travelorange.api.resp.BalanceLogInfo
import com.android.travelorange.api.resp.BankCardInfo
import com.android.travelorange.api.resp.BankCardInfoResp
import com.android.travelorange.api.resp.BannerInfo
import com.android.travelorange.api.resp.BonusLogInfo
import com.android.travelorange.api.resp.CertificateCarInfo
import com.android.travelorange.api.resp.CityAndScenicSpotInfo
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.api.resp.CommentsInfo
import com.android.travelorange.api.resp.CommunityInfo
import com.android.travelorange.api.resp.ConfigInfo
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.api.resp.DemandConcernInfo
import com.android.travelorange.api.resp.DemandInfo
import com.android.travelorange.api.resp.DemandSearchAssistInfo
import com.android.travelorange.api.resp.DestinationInfo
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.EvaluationInfo
import com.android.travelorange.api.resp.FansInfo
import com.android.travelorange.api.resp.Follower
import com.android.travelorange.api.resp.GroupBalanceLogInfo
import com.android.travelorange.api.resp.GroupInfo
import com.android.travelorange.api.resp.GuideArrangeInfo
import com.android.travelorange.api.resp.GuideArrangeInfo2Active
import com.android.travelorange.api.resp.GuideFilterLevelInfo
import com.android.travelorange.api.resp.GuideFilterTimeInfo
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.api.resp.GuideLearnRankInfo
import com.android.travelorange.api.resp.GuideOrderInfo
import com.android.travelorange.api.resp.GuideTypeInfo
import com.android.travelorange.api.resp.HasPayPasswordInfo
import com.android.travelorange.api.resp.HomeFindInfo
import com.android.travelorange.api.resp.HomeMarqueeInfo
import com.android.travelorange.api.resp.InstructionInfo
import com.android.travelorange.api.resp.IntegralInfo
import com.android.travelorange.api.resp.LiveGiftInfo
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.api.resp.LiveMemberInfo
import com.android.travelorange.api.resp.LiveProfitInfo
import com.android.travelorange.api.resp.LiveQrCodeInfo
import com.android.travelorange.api.resp.LiveScenicSpotInfo
import com.android.travelorange.api.resp.LiveScenicSpotLiveInfo
import com.android.travelorange.api.resp.LiveSpeechInfo
import com.android.travelorange.api.resp.LiveSupplierScenicSpotInfo
import com.android.travelorange.api.resp.LiveTripTemplateInfo
import com.android.travelorange.api.resp.MemberTouristGrayInfo
import com.android.travelorange.api.resp.MsgAllInfo
import com.android.travelorange.api.resp.MsgBalanceInfo
import com.android.travelorange.api.resp.MsgCommunityInfo
import com.android.travelorange.api.resp.MsgConcernInfo
import com.android.travelorange.api.resp.MsgContentInfo
import com.android.travelorange.api.resp.MsgContentInfoCreateResp
import com.android.travelorange.api.resp.MsgContentMemberInfo
import com.android.travelorange.api.resp.MsgContentTxtTemplateInfo
import com.android.travelorange.api.resp.MsgDemandInfo
import com.android.travelorange.api.resp.MsgEvaInfo
import com.android.travelorange.api.resp.MsgGroupUpdateInfo
import com.android.travelorange.api.resp.MsgOrderInfo
import com.android.travelorange.api.resp.MsgSysInfo
import com.android.travelorange.api.resp.MsgTipDemandInfo
import com.android.travelorange.api.resp.MsgVoteMemberInfo
import com.android.travelorange.api.resp.OrderInfo
import com.android.travelorange.api.resp.PhoneAreaInfo
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.api.resp.Place
import com.android.travelorange.api.resp.PositionConstInfo
import com.android.travelorange.api.resp.PositionInfo
import com.android.travelorange.api.resp.ProductInfo
import com.android.travelorange.api.resp.Promotion
import com.android.travelorange.api.resp.QuestionActiveConfigInfo
import com.android.travelorange.api.resp.QuestionActiveInfo
import com.android.travelorange.api.resp.QuestionArenaCreateConfigInfo
import com.android.travelorange.api.resp.QuestionArenaCreateFrontInfo
import com.android.travelorange.api.resp.QuestionArenaResultInfo
import com.android.travelorange.api.resp.QuestionHomeInfo
import com.android.travelorange.api.resp.QuestionInfo
import com.android.travelorange.api.resp.QuestionMarqueeInfo
import com.android.travelorange.api.resp.QuestionMsgAllInfo
import com.android.travelorange.api.resp.QuestionMsgArenaInfo
import com.android.travelorange.api.resp.QuestionMsgSysInfo
import com.android.travelorange.api.resp.QuestionPrizeInfo
import com.android.travelorange.api.resp.QuickGroup
import com.android.travelorange.api.resp.RaffleMemberInfo
import com.android.travelorange.api.resp.RaffleResultInfo
import com.android.travelorange.api.resp.RaffleSettingsInfo
import com.android.travelorange.api.resp.RaffleStateInfo
import com.android.travelorange.api.resp.ReplyInfo
import com.android.travelorange.api.resp.ScenicSpotInfo
import com.android.travelorange.api.resp.ScenicSpotsInfoForQuery
import com.android.travelorange.api.resp.SearchKeyInfo
import com.android.travelorange.api.resp.SelfKnowledgeInfo
import com.android.travelorange.api.resp.Stat
import com.android.travelorange.api.resp.StayInfo
import com.android.travelorange.api.resp.TaInfo
import com.android.travelorange.api.resp.TemplateGroupInfo
import com.android.travelorange.api.resp.TemplateTagInfo
import com.android.travelorange.api.resp.TemplateTripInfo
import com.android.travelorange.api.resp.ThemeInfo
import com.android.travelorange.api.resp.TouristInfo
import com.android.travelorange.api.resp.TravelOrderInfo
import com.android.travelorange.api.resp.TripInfo
import com.android.travelorange.api.resp.UserInfo
import com.android.travelorange.api.resp.VersionInfo
import com.android.travelorange.api.resp.VoteInfo
import com.android.travelorange.api.resp.WxScenicSpotStatInfo

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("smsCode/getMobileCode")
    fun queryVerificationCode(
        @Field("s") s: String,
        @Field("areaCode") areaCode: String,
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("userType") userType: Int
    ): Observable<EmptyEntity>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("account/register")
    fun register(
        @Field("platformId") platformId: String,
        @Field("password") password: String,
        @Field("smsCode") smsCode: String,
        @Field("fillInvitationCode") fillInvitationCode: String?,
        @Field("client") client: Int,
        @Field("userType") userType: Int,
        @Field("areaCode") areaCode: String
    ): Observable<GuideInfo>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("account/login")
    fun login(
        @Field("platformId") platformId: String,
        @Field("loginType") loginType: String,
        @Field("password") password: String?,
        @Field("smsCode") smsCode: String?,
        @Field("platform") platform: Int,
        @Field("userType") userType: Int
    ): Observable<GuideInfo>

    /**
     * 退出
     */
    @POST("client/logout")
    fun logout(): Observable<EmptyEntity>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("account/wxLogin")
    fun loginWx(
        @Field("openId") openId: String,
        @Field("userName") userName: String,
        @Field("userType") userType: Int,
        @Field("unionid") unionid: String,
        @Field("icon") icon: String,
        @Field("gender") gender: String
    ): Observable<GuideInfo>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("account/changePassword")
    fun resetPassword(
        @Field("platformId") platformId: String,
        @Field("userType") userType: Int,
        @Field("password") password: String,
        @Field("smsCode") smsCode: String
    ): Observable<EmptyEntity>

    /**
     * 用户绑定手机号
     */
    @FormUrlEncoded
    @POST("account/userBindingTelephone")
    fun accountBindingTel(
        @Field("openId") openId: String,
        @Field("telephone") telephone: String,
        @Field("areaCode") areaCode: String,
        @Field("smsCode") smsCode: String,
        @Field("userType") userType: Int,
        @Field("userName") userName: String,
        @Field("unionid") unionid: String,
        @Field("icon") icon: String,
        @Field("gender") gender: String
    ): Observable<GuideInfo>

    /**
     * 注销
     */
    @POST("account/unRegisterUser")
    fun accountUnregister(): Observable<EmptyEntity>

    /**
     * 获取广告
     */
    @FormUrlEncoded
    @POST("client/getBanner")
    fun queryBanner(
        @Field("userType") userType: Int
    ): Observable<BannerInfo>

    /**
     * 获取导购个人信息
     */
    @FormUrlEncoded
    @POST("client/getGuideInfo")
    fun queryGuideInfo(
        @Field("userId") userId: Long
    ): Observable<GuideInfo>

    /**
     * 获取导游类型
     */
    @POST("client/getGuideType")
    fun queryGuideType(): Observable<GuideTypeInfo>

    /**
     * 设置指定用户的配置信息
     */
    @FormUrlEncoded
    @POST("client/setUserSetup")
    fun changeUserSettingsConfig(
        @Field("setupType") setupType: Int,
        @Field("content") content: String
    ): Observable<EmptyEntity>

    /**
     * 获取指定配置信息
     */
    @FormUrlEncoded
    @POST("client/getConfigData")
    fun queryConfigData(
        @Field("type") type: Int
    ): Observable<ConfigInfo>

    /**
     * 获取目的地
     */
    @POST("client/getCityList")
    fun queryCityList(): Observable<CityInfo>

    /**
     * 获取景点列表
     */
    @FormUrlEncoded
    @POST("client/getWxSightList")
    fun locationScenicSpotList(
        @Field("keyword") keyword: String,
        @Field("cityId") cityId: Long,
        @Field("isHot") isHot: String = "",
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<ScenicSpotInfo>

    /**
     * 获取城市列表
     */
    @FormUrlEncoded
    @POST("client/getWxCityList")
    fun locationCityList(
        @Field("keyword") keyword: String,
        @Field("provinceId") provinceId: Long,
        @Field("isHot") isHot: String = "",
        @Field("startIndex") startIndex: Int = 0,
        @Field("num") num: Int = Int.MAX_VALUE
    ): Observable<CityInfo>

    /**
     * 获取省份列表
     */
    @FormUrlEncoded
    @POST("client/getWxProvinceList")
    fun locationProvinceList(
        @Field("keyword") keyword: String,
        @Field("countryId") countryId: Int = 7,
        @Field("startIndex") startIndex: Int = 0,
        @Field("num") num: Int = Int.MAX_VALUE
    ): Observable<CityInfo>

    /**
     * 获取自己的景点列表
     */
    @POST("guide/getGuideSightList")
    fun locationSelfScenicSpot(): Observable<WxScenicSpotStatInfo>

    /**
     * 添加景点
     */
    @FormUrlEncoded
    @POST("guide/addGuideSight")
    fun locationScenicSpotLvAdd(
        @Field("sightId") sightId: Long,
        @Field("lv") lv: Int
    ): Observable<EmptyEntity>

    /**
     * 删除景点
     */
    @FormUrlEncoded
    @POST("guide/delGuideSight")
    fun locationScenicSpotLvDel(
        @Field("sightId") sightId: Long,
        @Field("lv") lv: Int
    ): Observable<EmptyEntity>

    /**
     * 修改景点等级
     */
    @FormUrlEncoded
    @POST("guide/modGuideSight")
    fun locationScenicSpotLvUpdate(
        @Field("sightId") sightId: Long,
        @Field("lv") lv: Int
    ): Observable<EmptyEntity>

    /**
     * 获取评价
     */
    @FormUrlEncoded
    @POST("client/getUserEvaList")
    fun clientUserEvaluationList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long,
        @Field("userType") userType: Int): Observable<EvaluationInfo>

    /**
     * 获取滚动消息
     */
    @FormUrlEncoded
    @POST("client/getGuideAppMessageList")
    fun homeMarqueeList(
        @Field("startIndex") startIndex: Int = 0,
        @Field("num") num: Int = 120
    ): Observable<HomeMarqueeInfo>

    /**
     * 获取排班信息
     */
    @FormUrlEncoded
    @POST("client/getGuideArrangeTime")
    fun guideArrangeList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long
    ): Observable<GuideArrangeInfo>

    /**
     * 朋友圈分享产生团单
     */
    @FormUrlEncoded
    @POST("client/wxShareBegGroup")
    fun guideArrangeShareReward(
        @Field("id") id: Long
    ): Observable<EmptyEntity>

    /**
     * 删除排班
     */
    @FormUrlEncoded
    @POST("client/delGuideArrangeTime")
    fun guideArrangeDel(
        @Field("id") id: Long
    ): Observable<EmptyEntity>

    /**
     * 获取排班详情
     */
    @FormUrlEncoded
    @POST("client/getGuideArrangeTimeInfo")
    fun guideArrangeInfo(
        @Field("id") id: Long
    ): Observable<GuideArrangeInfo>

    /**
     * 设置空闲状态
     */
    @FormUrlEncoded
    @POST("guide/setGuideArrangeFreeTime")
    fun guideArrangeSetFree(
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long,
        @Field("isTelephone") isTelephone: Int,
        @Field("remarks") remarks: String
    ): Observable<EmptyEntity>

    /**
     * 设置忙碌状态
     */
    @FormUrlEncoded
    @POST("guide/setGuideArrangeBusynessTime")
    fun guideArrangeSetBusy(
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long,
        @Field("remarks") remarks: String
    ): Observable<EmptyEntity>

    /**
     * 获取排班状态
     */
    @FormUrlEncoded
    @POST("client/getGuideArrangeTimeDynamic")
    fun guideArrangeActive(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long
    ): Observable<GuideArrangeInfo2Active>

    /**
     * 获取排班日历状态
     */
    @FormUrlEncoded
    @POST("client/getGuideArrangeTimeCalender")
    fun guideArrangeCalendar(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long,
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long
    ): Observable<GuideArrangeInfo2Active>

    /**
     * 获取订单列表
     */
    @FormUrlEncoded
    @POST("driverguide/guide/order/getOrderList")
    fun queryGuideOrderList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("status") status: Int
    ): Observable<GuideOrderInfo>

    /**
     * 获取订单详情
     */
    @FormUrlEncoded
    @POST("driverguide/guide/order/getOrderInfo")
    fun getOrderInfo(
        @Field("orderNo") startIndex: String
    ): Observable<TravelOrderInfo>

    /**
     * 驾驶证信息保存
     */
    @FormUrlEncoded
    @POST("driverguide/guide/guide/dirveCertificate")
    fun requestDriverCertification(@Field("driveNum") driveNum: String, @Field("driveStartTime") driveStartTime: String,
                                   @Field("drivePhoto") drivePhoto: String, @Field("driveEndTime") driveEndTime: String,
                                   @Field("driveVehicleType") driveVehicleType: String): Observable<GuideInfo>

    /**
     * 提醒评价
     */
    @FormUrlEncoded
    @POST("driverguide/guide/Warn/remind")
    fun waringEva(
        @Field("orderNo") startIndex: String
    ): Observable<EmptyEntity>

    /**
     * 车辆信息保存
     */
    @FormUrlEncoded
    @POST("driverguide/guide/guide/vehicleCertificate")
    fun vehicleCertification(
        @Field("status") status: Int,
        @Field("modData") modData: String
    ): Observable<EmptyEntity>

    /**
     * 登录记录
     */
    @FormUrlEncoded
    @POST("account/setLoginLog")
    fun guideLoginLog(@Field("userId") userId: Long, @Field("userType") userType: Int = 2,
                      @Field("clientType") clientType: Int = 1): Observable<EmptyEntity>

    /**
     * 获取粉丝列表
     */
    @FormUrlEncoded
    @POST("guide/getFocusMyList")
    fun queryFansList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<FansInfo>

    /**
     * 获取用户自己的关注列表
     */
    @FormUrlEncoded
    @POST("client/getFocusList")
    fun queryConcernList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<GuideInfo>

    /**
     * 用户关注
     */
    @FormUrlEncoded
    @POST("wxzdy/focus/userFocus")
    fun concernGuide(
        @Field("coverFocusId") coverFocusId: Long,
        @Field("coverFocusType") coverFocusType: Int
    ): Observable<EmptyEntity>

    /**
     * 用户取消关注
     */
    @FormUrlEncoded
    @POST("wxzdy/focus/userCancelFocus")
    fun cancelConcernGuide(
        @Field("coverFocusId") coverFocusId: Long,
        @Field("coverFocusType") coverFocusType: Int
    ): Observable<EmptyEntity>

    /**
     * 用户认证
     */
    @FormUrlEncoded
    @POST("guide/guideCertificate")
    fun certificate(
        @Field("realName") realName: String,
        @Field("identityNum") identityNum: String,
        @Field("tourStartTime") tourStartTime: Long,
        @Field("legallyNumber") legallyNumber: String,
        @Field("legallyLanguages") legallyLanguages: String,
        @Field("legallyPhotos") legallyPhotos: String,
        @Field("legallyTime") legallyTime: Long,
        @Field("other") other: String,
        @Field("birthday") birthday: Long
    ): Observable<EmptyEntity>

    /**
     * 车辆认证——获取车辆类型
     */
    @POST("client/getCarType")
    fun queryCertificateCarType(): Observable<CertificateCarInfo>

    /**
     * 车辆认证提交
     */
    @FormUrlEncoded
    @POST("guide/carCertificate1")
    fun certificateCar(@Field("status") status: Int,
                       @Field("modData") modData: String): Observable<EmptyEntity>

    /**
     * 修改个人信息
     */
    @FormUrlEncoded
    @POST("guide/modGuidePersonalise")
    fun modGuidePersonalise(
        @Field("postDescStr") postDescStr: String
    ): Observable<EmptyEntity>

    /**
     * 获取问答排行榜
     */
    @FormUrlEncoded
    @POST("question/getQuestionTrainRanking")
    fun queryGuideLearnRankList(@Field("startIndex") startIndex: Int, @Field("num") num: Int): Observable<GuideLearnRankInfo>

    /**
     * 编辑个人信息
     */
    @FormUrlEncoded
    @POST("guide/modGuideObj")
    fun editPersonInfo(@Field("modData") modData: String): Observable<EmptyEntity>

    /**
     * 获取积分信息
     */
    @POST("guide/getGuideIntegral")
    fun queryIntegralInfo(): Observable<IntegralInfo>

    /**
     * 积分兑换橙币
     */
    @FormUrlEncoded
    @POST("guide/guideIntegralExchangeOrangeMoney")
    fun questionExchangeMoney(
        @Field("orangeMoney") orangeMoney: Int
    ): Observable<EmptyEntity>

    /**
     * 获取消息列表
     */
    @POST("message/getMessageList")
    fun queryMessageAllInfo(): Observable<MsgAllInfo>

    /**
     * 获取说明文档列表
     */
    @FormUrlEncoded
    @POST("client/getInstructions")
    fun queryInstructions(
        @Field("type") type: Int
    ): Observable<InstructionInfo>

    /**
     * 分享记录
     */
    @FormUrlEncoded
    @POST("client/setShareLog")
    fun shareRewards(@Field("content") content: String): Observable<EmptyEntity>

    /**
     * 用户反馈
     */
    @FormUrlEncoded
    @POST("client/userFeedback")
    fun feedback(@Field("content") content: String): Observable<EmptyEntity>

    /**
     * 查询用户余额记录
     */
    @FormUrlEncoded
    @POST("client/getUserBalanceLog")
    fun queryBalanceLog(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<BalanceLogInfo>

    /**
     * 查询奖励金记录
     */
    @FormUrlEncoded
    @POST("client/getUserBonusLog")
    fun queryBonusLog(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<BonusLogInfo>

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("client/getUserInfo")
    fun queryUserInfo(
        @Field("userId") userId: Long
    ): Observable<UserInfo>

    /**
     * 校验验证码
     */
    @FormUrlEncoded
    @POST("smsCode/validateCode")
    fun assertVerifyCodeRight(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * 修改支付密码
     */
    @FormUrlEncoded
    @POST("client/changePayPassword")
    fun resetPayPassword(
        @Field("smsCode") smsCode: String,
        @Field("platformId") platformId: String,
        @Field("payPassword") payPassword: String
    ): Observable<EmptyEntity>

    /**
     * 是否设置支付密码
     */
    @POST("client/getPayPasswordStateWithUserId")
    fun hasPayPassword(): Observable<HasPayPasswordInfo>

    /**
     * 设置支付密码
     */
    @FormUrlEncoded
    @POST("client/setPayPassword")
    fun setPayPassword(
        @Field("payPassword") payPassword: String
    ): Observable<EmptyEntity>

    /**
     * 获取最新版本号
     */
    @POST("client/getVersion")
    fun queryVersion(): Observable<VersionInfo>

    /**
     * 用户签到接口
     */
    @POST("client/sign")
    fun sign(): Observable<EmptyEntity>

    /***************************** 问答模块 *****************************/

    /**
     * 获取问答首页
     */
    @POST("answer/getHomeList")
    fun queryQuestionHomeList(): Observable<QuestionHomeInfo>

    /**
     * 获取消息状态
     */
    @POST("message/getAnswerMessageList")
    fun queryQuestionMessageListState(): Observable<QuestionMsgAllInfo>

    /**
     * 获取活动列表
     */
    @FormUrlEncoded
    @POST("answer/getAnswerActivityList")
    fun queryQuestionActiveList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("type") type: Int
    ): Observable<QuestionActiveInfo>

    /**
     * 获取活动配置
     */
    @POST("answer/getAnswerConfig")
    fun queryQuestionActiveConfig(): Observable<QuestionActiveConfigInfo>

    /**
     * 获取活动问题列表
     */
    @FormUrlEncoded
    @POST("question/getActivityQuestionList")
    fun queryQuestionListForActivity(
        @Field("activityId") activityId: Long
    ): Observable<QuestionInfo>

    /**
     * 获取问答公告滚动
     */
    @POST("guide/getMessageList")
    fun queryQuestionEventMessage(): Observable<QuestionMarqueeInfo>

    /**
     * 获取用户自己的问答奖品记录
     */
    @FormUrlEncoded
    @POST("guide/getAnswerUserPrizeList")
    fun queryQuestionPrizeList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<QuestionPrizeInfo>

    /**
     * 参加问答
     */
    @POST("guide/guideJoinQuestion")
    fun signQuestion(): Observable<EmptyEntity>

    /**
     * 分享个人名片
     */
    @POST("client/sharePersonalCard")
    fun questionShareCard(): Observable<EmptyEntity>

    /**
     * 报名活动
     */
    @FormUrlEncoded
    @POST("guide/bespeakAnswerActivity")
    fun questionBookActiveTheme(
        @Field("activityId") activityId: Long
    ): Observable<EmptyEntity>

    /**
     * 活动分享
     */
    @FormUrlEncoded
    @POST("client/shareActivityFront")
    fun questionShareActivityFront(
        @Field("activityId") activityId: Long
    ): Observable<EmptyEntity>

    /**
     * 主题闯关开始
     */
    @FormUrlEncoded
    @POST("guide/challengerActivityDeductNum")
    fun challengerActiveThemeFront(
        @Field("activityId") activityId: Long
    ): Observable<EmptyEntity>

    /**
     * 获取分享奖励
     */
    @FormUrlEncoded
    @POST("client/shareActivity")
    fun shareQuestionActiveThemeRewards(
        @Field("activityId") activityId: Long
    ): Observable<EmptyEntity>

    /**
     * 主题闯关提交
     */
    @FormUrlEncoded
    @POST("guide/challengerArenaMatchActivity")
    fun challengeActiveQuestions(
        @Field("activityId") activityId: Long,
        @Field("score") score: Int,
        @Field("accuracy") accuracy: Float,
        @Field("answerTime") answerTime: Float,
        @Field("question") question: String
    ): Observable<QuestionArenaResultInfo>

    /**
     * 获取主题闯关排行榜
     */
    @FormUrlEncoded
    @POST("arena/getArenaMatchActivityList")
    fun queryActiveQuestionsRankList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("activityId") activityId: Long,
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long
    ): Observable<ArenaRankInfo>

    /**
     * 获取擂台列表
     */
    @FormUrlEncoded
    @POST("arena/getArenaList")
    fun queryArenaList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("isEnd") isEnd: Int,
        @Field("isChallenge") isChallenge: Int
    ): Observable<ArenaInfo>

    /**
     * 获取周挑战排行榜
     */
    @FormUrlEncoded
    @POST("arena/getChallengerList")
    fun queryArenaChampionList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long
    ): Observable<ArenaWeeklyChampionInfo>

    /**
     * 获取我挑战的擂主列表
     */
    @FormUrlEncoded
    @POST("guide/getGuideChallengeArenaList")
    fun queryMyChallengeList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("type") type: Int
    ): Observable<ArenaInfo>

    /**
     * 获取我创建的擂台列表
     */
    @FormUrlEncoded
    @POST("guide/getGuideArenaList")
    fun queryMyArenaList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("type") type: Int
    ): Observable<ArenaInfo>

    /**
     * 获取擂台挑战榜
     */
    @FormUrlEncoded
    @POST("arena/getChallengerArenaList")
    fun queryArenaChallengerList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long
    ): Observable<ArenaWeeklyChallengerInfo>

    /**
     * 获取擂台详情
     */
    @FormUrlEncoded
    @POST("arena/getArenaInfo")
    fun queryArenaInfo(
        @Field("arenaId") arenaId: Long
    ): Observable<ArenaInfo>

    /**
     * 挑战擂台前获取数据
     */
    @FormUrlEncoded
    @POST("guide/challengerArenaFront")
    fun challengerArenaFront(
        @Field("arenaId") arenaId: Long
    ): Observable<EmptyEntity>

    /**
     * 挑战擂台提交
     */
    @FormUrlEncoded
    @POST("guide/challengerArena")
    fun challengerArena(
        @Field("arenaId") arenaId: Long,
        @Field("score") score: Int,
        @Field("accuracy") accuracy: Float,
        @Field("answerTime") answerTime: Float,
        @Field("question") question: String
    ): Observable<EmptyEntity>

    /**
     * 兑换奖品
     */
    @FormUrlEncoded
    @POST("guide/guideExchangePrize")
    fun questionPrizeChanceDown(
        @Field("prizeId") prizeId: Long
    ): Observable<EmptyEntity>

    /**
     * 获取随机问题列表
     */
    @FormUrlEncoded
    @POST("question/getRandomQuestionList")
    fun queryRandomQuestionList(
        @Field("num") num: Int,
        @Field("type") type: Int
    ): Observable<QuestionInfo>

    /**
     * 获取问答消息（系统消息）列表
     */
    @FormUrlEncoded
    @POST("message/getArenaSystemMessageList")
    fun queryQuestionMsgSysList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<QuestionMsgSysInfo>

    /**
     * 获取问答消息（擂台挑战）列表
     */
    @FormUrlEncoded
    @POST("message/getArenaMessageList")
    fun queryQuestionMsgArenaList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<QuestionMsgArenaInfo>

    /**
     * 按难度获取随机问题列表
     */
    @FormUrlEncoded
    @POST("question/getHardQuestionList")
    fun queryRandomQuestionArenaList(
        @Field("num") num: Int,
        @Field("hard") hard: Long
    ): Observable<QuestionInfo>

    /**
     * 获取抽奖记录
     */
    @FormUrlEncoded
    @POST("guide/getLuckDrawLog")
    fun queryRaffleResultList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("groupId") groupId: String
    ): Observable<RaffleResultInfo>

    /**
     * 问答排行点赞
     */
    @FormUrlEncoded
    @POST("guide/answerPraise")
    fun praiseQuestionRank(
        @Field("userId") userId: Long,
        @Field("userType") userType: Int,
        @Field("praiseId") praiseId: Long,
        @Field("praiseType") praiseType: Int,
        @Field("type") type: Int
    ):Observable<EmptyEntity>

    /**
     * 申请退款
     */
    @FormUrlEncoded
    @POST("guide/guideApplyRefund")
    fun refundOrder(
        @Field("order_no") order_no: String,
        @Field("refundReason") refundReason: String
    ): Observable<EmptyEntity>

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("guide/guideCancelOrder")
    fun cancelOrder(
        @Field("order_no") order_no: String,
        @Field("cancelReason") cancelReason: String
    ): Observable<EmptyEntity>

    /**
     * 同意或拒绝订单
     */
    @FormUrlEncoded
    @POST("guide/guideAgreeOrRefuseOrder")
    fun dealOrder(
        @Field("order_no") order_no: String,
        @Field("type") type: Int,
        @Field("refuseReason") refuseReason: String
    ): Observable<EmptyEntity>

    /**
     * 获取订单详情
     */
    @FormUrlEncoded
    @POST("order/getOrderInfo")
    fun queryOrderInfo(
        @Field("order_no") order_no: String
    ): Observable<OrderInfo>

    /**
     * 获取抽奖奖品列表
     */
    @FormUrlEncoded
    @POST("client/getPrizeList")
    fun queryRaffleSettingsItem(
        @Field("groupId") groupId: String
    ): Observable<RaffleSettingsInfo>

    /**
     * 获取抽奖成员列表
     */
    @FormUrlEncoded
    @POST("guide/getLuckDrawList")
    fun queryRaffleMemberList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("groupId") groupId: String
    ): Observable<RaffleMemberInfo>

    /**
     * 获取群组是否可以抽奖
     */
    @FormUrlEncoded
    @POST("guide/getGroupGuide")
    fun isRaffleEnable(
        @Field("groupId") groupId: String
    ): Observable<RaffleStateInfo>

    // ----------------- 评论部分 --------------

    /**
     * 创建评论
     */
    @FormUrlEncoded
    @POST("comment/commentContent")
    fun createComments(
        @Field("contentId") contentId: Long,
        @Field("content") content: String,
        @Field("image") image: String
    ): Observable<CommentsInfo>

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("comment/commentPraise")
    fun praiseComments(
        @Field("commentId") commentId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * 获取热评
     */
    @FormUrlEncoded
    @POST("comment/getHotCommentList")
    fun queryCommentsHotList(
        @Field("contentId") contentId: Long
    ): Observable<CommentsInfo>

    // ----------------- 回复部分 --------------

    /**
     * 创建回复
     */
    @FormUrlEncoded
    @POST("reply/replyComment")
    fun createSubComments(
        @Field("replyType") replyType: Int,
        @Field("id") id: Long,
        @Field("content") content: String,
        @Field("image") image: String
    ): Observable<ReplyInfo>

    /**
     * 回复点赞
     */
    @FormUrlEncoded
    @POST("reply/replyPraise")
    fun praiseSubComments(
        @Field("replyId") replyId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * 获取上传凭证
     */
    @POST("client/getUploadToken")
    fun queryUploadToken(): Observable<PictureUploadTokenInfo>

    /**
     * 获取社区列表
     */
    @FormUrlEncoded
    @POST("client/getCommunityList")
    fun queryCommunityList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("typeId") typeId: Int
    ): Observable<CommunityInfo>

    /**
     * 获取社区详情
     */
    @FormUrlEncoded
    @POST("client/getCommunityInfo")
    fun queryCommunityInfo(
        @Field("communityId") communityId: Long
    ): Observable<CommunityInfo>

    /**
     * 获取主题列表
     */
    @FormUrlEncoded
    @POST("client/getThemeList")
    fun queryThemeList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("communityId") communityId: Long
    ): Observable<ThemeInfo>

    /**
     * 获取主题详情
     */
    @FormUrlEncoded
    @POST("client/getThemeInfo")
    fun queryThemeInfo(
        @Field("themeId") themeId: Long
    ): Observable<ThemeInfo>

    /**
     * 获取文档列表
     */
    @FormUrlEncoded
    @POST("client/getContentList")
    fun querySubjectContentList(
        @Field("startIndex") startIndex: Int?,
        @Field("num") num: Int?,
        @Field("themeId") themeId: Long
    ): Observable<ContentInfo>

    /**
     * 获取文档内容
     */
    @FormUrlEncoded
    @POST("client/getContentInfo")
    fun querySubjectContentInfo(
        @Field("contentId") contentId: Long
    ): Observable<ContentInfo>

    /**
     * 文档点赞
     */
    @FormUrlEncoded
    @POST("client/praiseContent")
    fun praiseContent(
        @Field("contentId") contentId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * 文档学习记录
     */
    @FormUrlEncoded
    @POST("client/setContentByStudy")
    fun studyContent(
        @Field("contentId") contentId: Long
    ): Observable<EmptyEntity>

    /**
     * 分享文档
     */
    @FormUrlEncoded
    @POST("client/shareContent")
    fun shareContent(
        @Field("contentId") contentId: Long
    ): Observable<EmptyEntity>

    /**
     * 关注或取消关注社区
     */
    @FormUrlEncoded
    @POST("client/focusOPCommunity")
    fun concernCommunity(
        @Field("communityId") communityId: Long,
        @Field("OPType") opType: Int
    ): Observable<EmptyEntity>

    /**
     * 用户关注或取消关注
     */
    @FormUrlEncoded
    @POST("client/focusOPUser")
    fun focus(
        @Field("OPType") firstOrDelete: Int,
        @Field("coverFocusId") coverFocusId: Long,
        @Field("coverFocusType") coverFocusType: Int
    ): Observable<EmptyEntity>

    /***************************** 群组 *****************************/

    /**
     * 导购获取群列表
     */
    @FormUrlEncoded
    @POST("client/getGroupListWithGuideId")
    fun queryGroupList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("guideId") guideId: Long,
        @Field("type") type: Int
    ): Observable<GroupInfo>

    /**
     * 导购获取本月进行中的群
     */
    @FormUrlEncoded
    @POST("group/getThisMonthGroupTime")
    fun queryGroupInfoByMonth(
        @Field("month") month: Long
    ): Observable<GroupInfo>

    /**
     * 导购多选群列表
     */
    @FormUrlEncoded
    @POST("client/getUserChatGroupList")
    fun queryUserChatGroupList(
        @Field("groupIds") groupIds: String
    ): Observable<GroupInfo>

    /**
     * 获取导购空闲时间
     */
    @FormUrlEncoded
    @POST("client/getGuideFreeTime")
    fun queryFreeTime(
        @Field("guideId") guideId: Long
    ): Observable<GroupInfo>

    /**
     * 导购创建群
     */
    @FormUrlEncoded
    @POST("guide/createGroup")
    fun createGroup(
        @Field("groupIcon") groupIcon: String,
        @Field("groupName") groupName: String,
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long,
        @Field("meetingTime") meetingTime: Long,
        @Field("startLocation") startLocation: String,
        @Field("endLocation") endLocation: String,
        @Field("contacts") contacts: String,
        @Field("guides") guides: String,
        @Field("destinationInfo") destinationInfo: String,
        @Field("carryInfo") carryInfo: String,
        @Field("travelType") travelType: Int,
        @Field("groupId") groupId: String?
    ): Observable<GroupInfo>

    /**
     * 群组详情
     */
    @FormUrlEncoded
    @POST("group/getGroupInfo")
    fun queryGroupInfo(
        @Field("groupId") groupId: String
    ): Observable<GroupInfo>

    /**
     * 编辑群信息
     */
    @FormUrlEncoded
    @POST("group/modGroupInfo")
    fun editGroupInfo(
        @Field("groupIcon") groupIcon: String,
        @Field("groupName") groupName: String,
        @Field("meetingTime") meetingTime: Long,
        @Field("startLocation") startLocation: String,
        @Field("endLocation") endLocation: String,
        @Field("contacts") contacts: String,
        @Field("guides") guides: String,
        @Field("destinationInfo") destinationInfo: String,
        @Field("carryInfo") carryInfo: String,
        @Field("groupId") groupId: String
    ): Observable<GroupInfo>

    /**
     * 群成员——导游——列表
     */
    @FormUrlEncoded
    @POST("group/getGroupGuideList")
    fun queryGroupMemberGuideList(
        @Field("groupId") groupId: String
    ): Observable<GuideInfo>

    /**
     * 群成员——游客——列表
     */
    @FormUrlEncoded
    @POST("group/getGroupVisitorList")
    fun queryGroupMemberTouristList(
        @Field("groupId") groupId: String
    ): Observable<GuideInfo>

    /**
     * 群成员——游客——灰色部分——列表
     */
    @FormUrlEncoded
    @POST("group/getGroupVisitorNotList")
    fun queryGroupMemberTouristGrayList(
        @Field("groupId") groupId: String
    ): Observable<MemberTouristGrayInfo>

    /**
     * 群组——解散群
     */
    @FormUrlEncoded
    @POST("group/delGroup")
    fun deleteGroup(
        @Field("groupId") groupId: String
    ): Observable<EmptyEntity>

    /**
     * 群组——结束群
     */
    @FormUrlEncoded
    @POST("group/guideEndGroup")
    fun finishGroup(
        @Field("groupId") groupId: String
    ): Observable<EmptyEntity>

    /**
     * 群组——转让群
     */
    @FormUrlEncoded
    @POST("guide/transferGroup")
    fun groupAssign(
        @Field("groupId") groupId: String,
        @Field("platformId") platformId: String
    ): Observable<EmptyEntity>

    /**
     * 邀请游客
     */
    @FormUrlEncoded
    @POST("guide/inviteVisitor")
    fun inviteTourist(
        @Field("groupId") groupId: String,
        @Field("invites") invites: String
    ): Observable<EmptyEntity>

    /**
     * 群组成员——删除游客
     */
    @FormUrlEncoded
    @POST("guide/guideDelGroupVisitor")
    fun deleteGroupMemberTourist(
        @Field("groupId") groupId: String,
        @Field("visitor") visitor: String
    ): Observable<EmptyEntity>

    /**
     * 邀请导游
     */
    @FormUrlEncoded
    @POST("guide/inviteGuide")
    fun inviteGuide(
        @Field("groupId") groupId: String,
        @Field("invites") invites: String
    ): Observable<EmptyEntity>

    /**
     * 群组成员——删除导游
     */
    @FormUrlEncoded
    @POST("guide/guideDelGroupGuide")
    fun deleteGroupMemberGuide(
        @Field("groupId") groupId: String,
        @Field("guide") guide: String
    ): Observable<EmptyEntity>

    /**
     * 导购行程——获取行程
     */
    @FormUrlEncoded
    @POST("travel/getTravelListWithGroupId")
    fun queryTrip(
        @Field("groupId") groupId: String,
        @Field("travelType") travelType: Int
    ): Observable<ScenicSpotsInfoForQuery>

    /**
     * 导购行程——获取图片行程
     */
    @FormUrlEncoded
    @POST("travel/getTravelListWithGroupId")
    fun queryTripImage(
        @Field("groupId") groupId: String,
        @Field("travelType") travelType: Int
    ): Observable<ScenicSpotsInfoForQuery>

    /**
     * 导购行程——创建行程
     */
    @FormUrlEncoded
    @POST("travel/createTravel")
    fun createTrip(
        @Field("groupId") groupId: String,
        @Field("vehicles") vehicles: String,
        @Field("scenicSpots") scenicSpots: String,
        @Field("dinners") dinners: String,
        @Field("hotels") hotels: String,
        @Field("groupDate") groupDate: Long,
        @Field("isFreeStyle") isFreeStyle: Int
    ): Observable<TripInfo>

    /**
     * 导购行程——创建图片行程
     */
    @FormUrlEncoded
    @POST("travel/createImageTravel")
    fun createTripImage(
        @Field("groupId") groupId: String,
        @Field("travelImage") travelImage: String
    ): Observable<TripInfo>

    /**
     * 导购行程——编辑行程
     */
    @FormUrlEncoded
    @POST("travel/modTravelInfo")
    fun editTrip(
        @Field("travelId") travelId: Long,
        @Field("travelType") travelType: Int,
        @Field("vehicles") vehicles: String,
        @Field("scenicSpots") scenicSpots: String,
        @Field("dinners") dinners: String,
        @Field("hotels") hotels: String,
        @Field("isFreeStyle") isFreeStyle: Int
    ): Observable<EmptyEntity>

    /**
     * 导购行程——编辑图片行程
     */
    @FormUrlEncoded
    @POST("travel/modTravelInfo")
    fun editTripImage(
        @Field("travelId") travelId: Long,
        @Field("travelType") travelType: Int,
        @Field("travelImage") travelImage: String
    ): Observable<TripInfo>

    /**
     * 行程模板——获取模板列表
     */
    @FormUrlEncoded
    @POST("guide/getTravelMouldList")
    fun queryTripTemplateList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<TemplateTripInfo>

    /**
     * 行程模型——获取模板详情
     */
    @FormUrlEncoded
    @POST("travel/getTravelMouldInfo")
    fun queryTripTemplateInfo(
        @Field("id") id: Long
    ): Observable<TemplateTripInfo>

    /**
     * 行程模型——创建模板
     */
    @FormUrlEncoded
    @POST("travel/addTravelMould")
    fun createTripTemplate(
        @Field("groupMouldId") groupMouldId: String,
        @Field("travelType") travelType: Int,
        @Field("travelName") travelName: String,
        @Field("vehicles") vehicles: String,
        @Field("scenicSpots") scenicSpots: String,
        @Field("dinners") dinners: String,
        @Field("hotels") hotels: String,
        @Field("isFreeStyle") isFreeStyle: Int,
        @Field("travelImage") travelImage: String,
        @Field("label") label: String
    ): Observable<EmptyEntity>

    /**
     * 群模板——获取模板列表
     */
    @FormUrlEncoded
    @POST("guide/getGroupMouldList")
    fun queryGroupTemplateList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<TemplateGroupInfo>

    /**
     * 群模型——获取模板详情
     */
    @FormUrlEncoded
    @POST("client/getGroupMouldInfo")
    fun queryGroupTemplateInfo(
        @Field("id") id: Long
    ): Observable<TemplateGroupInfo>

    /**
     * 群组模型——创建模板
     */
    @FormUrlEncoded
    @POST("group/addGroupMould")
    fun createGroupTemplate(
        @Field("groupIcon") groupIcon: String,
        @Field("groupName") groupName: String,
        @Field("startLocation") startLocation: String,
        @Field("endLocation") endLocation: String,
        @Field("destinationInfo") destinationInfo: String,
        @Field("carryInfo") carryInfo: String,
        @Field("label") label: String
    ): Observable<GroupInfo>

    /**
     * 获取模板标签
     */
    @FormUrlEncoded
    @POST("client/getMouldLabelList")
    fun queryTemplateTags(
        @Field("mouldType") mouldType: Int
    ): Observable<TemplateTagInfo>

    // ----- 模板消息 --------------------------------------------------------------

    /**
     * 消息管理——获取通知列表
     */
    @FormUrlEncoded
    @POST("notice/getNoticeList")
    fun queryMsgContentList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("noticeType") noticeType: Int,
        @Field("groupId") groupId: String
    ): Observable<MsgContentInfo>

    /**
     * 消息管理——获取通知详情
     */
    @FormUrlEncoded
    @POST("notice/getNoticeInfo")
    fun queryMsgContentInfo(
        @Field("id") id: Long
    ): Observable<MsgContentInfo>

    /**
     * 通知详情——获取关联用户
     */
    @FormUrlEncoded
    @POST("notice/getNoticeRelationVisitor")
    fun queryMsgContentMemberList(
        @Field("id") id: Long
    ): Observable<MsgContentMemberInfo>

    /**
     * 通知详情——获取模板通知
     */
    @FormUrlEncoded
    @POST("notice/getNoticeMouldList")
    fun queryMsgContentTemplateList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("noticeType") noticeType: Int
    ): Observable<MsgContentTxtTemplateInfo>

    /**
     * 消息管理——通知发布
     */
    @FormUrlEncoded
    @POST("notice/publishNotice")
    fun createMsgContent(
        @Field("groupId") groupId: String,
        @Field("noticeType") noticeType: Int,
        @Field("noticeContent") noticeContent: String,
        @Field("noticePics") noticePics: String,
        @Field("publishTime") publishTime: Long,
        @Field("user") user: String
    ): Observable<MsgContentInfoCreateResp>

    /**
     * 消息管理——投票——发起投票
     */
    @FormUrlEncoded
    @POST("vote/publishVote")
    fun createMsgVote(
        @Field("groupId") groupId: String,
        @Field("theme") theme: String,
        @Field("option") option: String,
        @Field("voteType") voteType: Int,
        @Field("endTime") endTime: Long,
        @Field("pics") pics: String,
        @Field("user") user: String
    ): Observable<VoteInfo>

    /**
     * 消息管理——投票——获取投票用户
     */
    @FormUrlEncoded
    @POST("vote/getVoteUserList")
    fun queryMsgVoteMemberList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("voteId") voteId: Long, //投票id
        @Field("type") type: String
    ): Observable<MsgVoteMemberInfo>

    /**
     * 消息管理——投票——获取选项的投票用户
     */
    @FormUrlEncoded
    @POST("vote/getVoteWithVisitor")
    fun queryMsgVoteMemberSelectList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("voteId") voteId: Long, //投票id
        @Field("optionId") optionId: Long //选项id
    ): Observable<MsgVoteMemberInfo>

    /**
     * 消息管理——投票——获取投票列表
     */
    @FormUrlEncoded
    @POST("vote/getVoteList")
    fun queryMsgVoteList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("groupId") groupId: String
    ): Observable<VoteInfo>

    /**
     * 消息管理——投票——获取投票详情
     */
    @FormUrlEncoded
    @POST("vote/getVoteInfo")
    fun queryMsgVoteInfo(
        @Field("voteId") voteId: Long
    ): Observable<VoteInfo>

    /**
     * 系统消息
     */
    @FormUrlEncoded
    @POST("message/getSystemMessageList")
    fun queryMsgSystemList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgSysInfo>

    /**
     * 余额消息
     */
    @FormUrlEncoded
    @POST("message/getBalanceMessageList")
    fun queryMsgBalanceList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgBalanceInfo>

    /**
     * 社区更新消息
     */
    @FormUrlEncoded
    @POST("message/getCommunityMessageList")
    fun queryMsgCommunityList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgCommunityInfo>

    /**
     * 关注更新消息
     */
    @FormUrlEncoded
    @POST("message/getFocusMessageList")
    fun queryMsgConcernList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgConcernInfo>

    /**
     * 需求消息
     */
    @FormUrlEncoded
    @POST("message/getDemandMessageList")
    fun queryMsgDemandList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgDemandInfo>

    /**
     * 评价消息
     */
    @FormUrlEncoded
    @POST("message/getEvaluationMessageList")
    fun queryMsgEvaluationList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgEvaInfo>

    /**
     * 订单消息
     */
    @FormUrlEncoded
    @POST("message/getOrderMessageList")
    fun queryMsgOrderList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgOrderInfo>

    /**
     * 需求报名消息
     */
    @FormUrlEncoded
    @POST("message/getSignUpDemandMessageList")
    fun tipMessageList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("type") type: Int
    ): Observable<MsgTipDemandInfo>

    /**
     * 安排消息
     */
    @FormUrlEncoded
    @POST("message/getArrangeMessageList")
    fun tipMessageList2(
            @Field("startIndex") startIndex: Int = 0,
            @Field("num") num: Int = 120,
            @Field("type") type: String = ""
    ): Observable<MsgTipDemandInfo>

    /****************    需求  ---------------------------------------------------------**/
    /**
     * 获取需求列表；
     * 不传搜索条件直接获取列表；
     * 传搜索条件，会根据条件筛选
     */
    @FormUrlEncoded
    @POST("demand/getWXDemandList")
    fun demandGetWxDemandList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("keyWord") keyWord: String?,
        @Field("type") type: String?,
        @Field("appStatus") appStatus: String?,
        @Field("departure") departure: String?,
        @Field("endLocation") endLocation: String?,
        @Field("groupNature") groupNature: String?,
        @Field("groupType") groupType: String?,
        @Field("guideCost") guideCost: String?,       /****导游费；****/
        @Field("guideLanguage") guideLanguage: String?,
        @Field("guideAge") guideAge: String?,
        @Field("orderByType") orderByType: String?
    ): Observable<DemandInfo>

    /**
     * 获取旅行社对应需求
     */
    @FormUrlEncoded
    @POST("demand/getTADemandList")
    fun taWxDemandList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long,
        @Field("status") status: String = "",
        @Field("appStatus") appStatus: String = ""
    ): Observable<DemandInfo>

    /**
     * 获取需求列表
     */
    @FormUrlEncoded
    @POST("demand/getDemandList")
    fun queryDemandList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("isRecommend") isRecommend: Int?,
        @Field("groupNature") groupNature: Int?,
        @Field("guideGender") guideGender: Int?,
        @Field("orderFood") orderFood: Int?,
        @Field("guideLv") guideLv: Int?,
        @Field("orderByType") orderByType: Int?
    ): Observable<DemandInfo>

    @POST("client/getBeInterestedList")
    fun demandSearchAssist(): Observable<DemandSearchAssistInfo>

    /**
     * The place parameter is non-null, so it is always written into the body next to the paging
     * pair. The reply uses the same DemandInfo type as the other demand list calls in this
     * interface.
     */
    @FormUrlEncoded
    @POST("demand/getDemandListByPlace")
    fun demandGetWxDemandListByPlace(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("place") place: String
    ): Observable<DemandInfo>

    /**
     * 获取某一条确定的需求具体信息；
     */
    @FormUrlEncoded
    @POST("demand/getDemandInfo")
    fun queryDemandInfo(
        @Field("demandId") demandId: Long
    ): Observable<DemandInfo>

    /***
     * 获取指定需求的信息；
     */
    @FormUrlEncoded
    @POST("demand/getWXDemandInfo")
    fun demandGetWxDemandInfo(
        @Field("demandId") demandId: Long
    ): Observable<DemandInfo>

    /**
     * 获取与该需求相似的需求；
     */
    @FormUrlEncoded
    @POST("demand/getSimilarityWXDemandList")
    fun demandGetWxDemandInfoSimilar(
        @Field("demandId") demandId: Long,
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<DemandInfo>

    /**
     * 获取本人关注的需求列表；
     */
    @FormUrlEncoded
    @POST("guide/guideCollectionList")
    fun queryDemandConcernList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<DemandConcernInfo>

    /**
     * 需求分享奖励；
     */
    @FormUrlEncoded
    @POST("client/wxShareDemand")
    fun wxDemandShareReward(
            @Field("demandId") demandId: Long
    ): Observable<EmptyEntity>

    /**
     * 最近浏览的需求；
     */
    @FormUrlEncoded
    @POST("guide/getBrowseDemandList")
    fun demandGetWxDemandListByHistory(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ):Observable<DemandInfo>

    /**
     * Every field is a String, including startTime, showTime, number and money. Callers must
     * format these values themselves; the method performs no conversion. isCustomizeSight is a
     * String here, while liveGroupScenicSpotAdd sends the same key as an Int.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/addActivity")
    fun addActivity(
        @Field("productId") productId: String,
        @Field("startTime") startTime: String,
        @Field("showTime") showTime: String,
        @Field("number") number: String,
        @Field("money") money: String,
        @Field("placeId") placeId: String,
        @Field("sightId") sightId: String,
        @Field("isCustomizeSight") isCustomizeSight: String
    ): Observable<EmptyEntity>

    /**
     * This call takes no fields, so it is a plain POST with an empty body. The caller receives
     * only an EmptyEntity.
     */
    @POST("speech/promotion/Angel/apply")
    fun angelApply(): Observable<EmptyEntity>

    /**
     * Both tel and reason are non-null Strings and are always sent. The path segment and the
     * method name are kept exactly as written, because Retrofit uses the path string as the URL.
     */
    @FormUrlEncoded
    @POST("speech/SpeechComissioner/apply")
    fun applyComissioner(
        @Field("tel") tel: String,
        @Field("reason") reason: String
    ): Observable<EmptyEntity>

    /**
     * This call has the same two fields as applyWxDemand but posts to guideSignUpDemand. The
     * choice between the two methods, not the fields, selects the endpoint. The type value is
     * passed through unchanged.
     */
    @FormUrlEncoded
    @POST("guide/guideSignUpDemand")
    fun applyDemand(
        @Field("demandId") demandId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * cityId is sent as a String here, while other city lookups in this interface take a Long.
     * Callers must convert it. The city and sight names are sent alongside it as free text.
     */
    @FormUrlEncoded
    @POST("speech/Product/apply")
    fun applyProduct(
        @Field("cityId") cityId: String,
        @Field("reason") reason: String,
        @Field("sightName") sightName: String,
        @Field("cityName") cityName: String
    ): Observable<EmptyEntity>

    /**
     * This call matches applyDemand field for field, demandId and type, but targets the
     * guideWXSignUpDemand path.
     */
    @FormUrlEncoded
    @POST("guide/guideWXSignUpDemand")
    fun applyWxDemand(
        @Field("demandId") demandId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * The keys card_no and idcard_number are snake_case, while realName is camelCase. The server
     * reads these exact spellings. The reply type is BankCardInfoResp, which differs from the
     * BankCardInfo returned by queryBankCardInfo. unbindBankCard uses the same card_no key.
     */
    @FormUrlEncoded
    @POST("guide/userBindingBank")
    fun bindBankCard(
        @Field("card_no") card_no: String,
        @Field("mobile") mobile: String,
        @Field("realName") realName: String,
        @Field("idcard_number") idcard_number: String
    ): Observable<BankCardInfoResp>

    /**
     * This call has no fields and posts an empty body. It is the only method here that returns
     * ActivityAngelInfo.
     */
    @POST("speech/promotion/Activity/checkActivity")
    fun checkActivity(): Observable<ActivityAngelInfo>

    /**
     * This call sends only productId and activityId, with no follower id. It is the bulk
     * counterpart of checkFollowers, which adds a per-follower id and a check value.
     */
    @FormUrlEncoded
    @POST("speech/GroupPoolingFollowers/checkAll")
    fun checkAllFollowers(
        @Field("productId") productId: String,
        @Field("activityId") activityId: String
    ): Observable<EmptyEntity>

    /**
     * All four values are Strings, check included. The id names a single follower within the
     * product and activity pair that checkAllFollowers addresses as a whole.
     */
    @FormUrlEncoded
    @POST("speech/GroupPoolingFollowers/check")
    fun checkFollowers(
        @Field("id") id: String,
        @Field("productId") productId: String,
        @Field("activityId") activityId: String,
        @Field("check") check: String
    ): Observable<EmptyEntity>

    /**
     * All five fields are non-null, so keyword, type and orderByType are always sent along with
     * the paging pair. The reply is ContentInfo, the same type as querySubjectContentList.
     */
    @FormUrlEncoded
    @POST("client/getContentORThemeList")
    fun communityHomeList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("keyword") keyword: String,
        @Field("type") type: Int,
        @Field("orderByType") orderByType: Int
    ): Observable<ContentInfo>

    /**
     * This call uses the same demandId plus Int type shape as applyDemand. The type value decides
     * the server-side action, and this method does not interpret it.
     */
    @FormUrlEncoded
    @POST("guide/guideCollectionDemand")
    fun concernDemand(
        @Field("demandId") demandId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * The activity id is a String here, matching the other speech/GroupPooling calls. Most older
     * endpoints in this interface use Long ids instead.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/confirmActivity")
    fun confirmActivity(
        @Field("id") id: String
    ): Observable<EmptyEntity>

    /**
     * This call sends ten fields. Float values are written with toString, so an accuracy of 0.85f
     * goes out as "0.85" and 1.0E7f as "1.0E7". question is one String, so a set of questions must
     * be serialized by the caller. questionNum, orangeMoney and arenaNum are the same trio that
     * questionCreateArenaFront sends.
     */
    @FormUrlEncoded
    @POST("guide/guideCreateArena")
    fun createArena(
        @Field("hardId") hardId: Long,
        @Field("questionNum") questionNum: Int,
        @Field("orangeMoney") orangeMoney: Int,
        @Field("arenaNum") arenaNum: Int,
        @Field("score") score: Int,
        @Field("accuracy") accuracy: Float,
        @Field("answerTime") answerTime: Float,
        @Field("comment") comment: String,
        @Field("slogan") slogan: String,
        @Field("question") question: String
    ): Observable<EmptyEntity>

    /**
     * prize is a single String, so a list of prizes must be encoded by the caller before this
     * call. The groupId is a String, like the other group-scoped calls.
     */
    @FormUrlEncoded
    @POST("guide/publishLuckDraw")
    fun createRaffle(
        @Field("groupId") groupId: String,
        @Field("prize") prize: String,
        @Field("activityName") activityName: String
    ): Observable<EmptyEntity>

    /**
     * This call has the same shape as dealGroupTransfer, a Long id plus an Int type that the
     * server reads as the decision.
     */
    @FormUrlEncoded
    @POST("guide/guideAgreeOrRefuseApply")
    fun dealGroupApply(
        @Field("applyId") applyId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * This call mirrors dealGroupApply field for field, but keys the record as transferId and
     * posts to guideAgreeOrRefuseTransfer.
     */
    @FormUrlEncoded
    @POST("guide/guideAgreeOrRefuseTransfer")
    fun dealGroupTransfer(
        @Field("transferId") transferId: Long,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * This call has the same demandId and content pair as demandReport. Only the path
     * distinguishes the two requests.
     */
    @FormUrlEncoded
    @POST("guide/setNotInterestedDemand")
    fun demandNotCare(
        @Field("demandId") demandId: Long,
        @Field("content") content: String
    ): Observable<EmptyEntity>

    /**
     * The content text is sent as is under the content key, just as in demandNotCare.
     */
    @FormUrlEncoded
    @POST("guide/guideReportDemand")
    fun demandReport(
        @Field("demandId") demandId: Long,
        @Field("content") content: String
    ): Observable<EmptyEntity>

    /**
     * productId and activityId are Strings, the same pair used by checkAllFollowers and quickLive.
     */
    @FormUrlEncoded
    @POST("speech/Share/doIt")
    fun explainShare(
        @Field("productId") productId: String,
        @Field("activityId") activityId: String
    ): Observable<EmptyEntity>

    /**
     * This call fetches one activity by its String id. It returns the same Activity type as
     * getActivityList, so both calls share one reply model.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/getActivity")
    fun getActivity(
        @Field("id") id: String
    ): Observable<Activity>

    /**
     * startIndex and num are nullable and default to 0. A call such as getActivityList("s", "p",
     * "e") therefore sends startIndex=0 and num=0. Passing null for either one removes that key
     * from the body. The times are Strings that the caller formats.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/getActivityList")
    fun getActivityList(
        @Field("startTime") startTime: String,
        @Field("productId") productId: String,
        @Field("endTime") endTime: String,
        @Field("startIndex") startIndex: Int? = 0,
        @Field("num") num: Int? = 0
    ): Observable<Activity>

    /**
     * This is a plain paging call. The two Int values are sent unchanged under startIndex and num.
     */
    @FormUrlEncoded
    @POST("speech/Product/applyhistory")
    fun getApplyHistory(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<ApplyHistory>

    /**
     * The parameter order differs from most list calls: startIndex comes second and num fourth,
     * between productId, activityId and check. Positional callers must follow this order, or
     * values land under the wrong keys.
     */
    @FormUrlEncoded
    @POST("speech/GroupPoolingFollowers/getFollowers")
    fun getFollowerList(
        @Field("productId") productId: String,
        @Field("startIndex") startIndex: Int,
        @Field("activityId") activityId: String,
        @Field("num") num: Int,
        @Field("check") check: String
    ): Observable<Follower>

    /**
     * The paging pair comes first and productId last. productId is a String, as in the other
     * speech calls.
     */
    @FormUrlEncoded
    @POST("speech/ActivityPlace/placeList")
    fun getPlaceList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("productId") productId: String
    ): Observable<Place>

    /**
     * This call returns ProductInfo, the same type as getProductList. The id is a String.
     */
    @FormUrlEncoded
    @POST("speech/Product/productDetail")
    fun getProductDetail(
        @Field("id") id: String
    ): Observable<ProductInfo>

    /**
     * This is the paged list counterpart of getProductDetail and shares its ProductInfo reply
     * type.
     */
    @FormUrlEncoded
    @POST("speech/Product/lists")
    fun getProductList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<ProductInfo>

    /**
     * The start and end times are Strings, not the Long values used by the older calendar calls.
     * The caller must format them. The reply is a single Stat.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/stats")
    fun getScheduleList(
        @Field("productId") productId: String,
        @Field("startTime") startTime: String,
        @Field("endTime") endTime: String
    ): Observable<Stat>

    /**
     * Every filter is a String, including guideId and userType, which other calls send as Long and
     * Int. Callers must convert them before the call. All seven fields are non-null and always
     * sent.
     */
    @FormUrlEncoded
    @POST("evaluationNew/getEvaluationListByGuideId")
    fun guideInfoEvaGroupList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("evaType") evaType: String,
        @Field("guideId") guideId: String,
        @Field("type") type: String,
        @Field("isContent") isContent: String,
        @Field("userType") userType: String
    ): Observable<EvaluationInfo>

    /**
     * The sight is addressed by the sightId and isCustomizeSight pair, both as Strings. guideId,
     * type and isContent are sent as well.
     */
    @FormUrlEncoded
    @POST("evaluationNew/getExplainEvaluationListBySightId")
    fun guideInfoEvaScenicSpotList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("sightId") sightId: String,
        @Field("isCustomizeSight") isCustomizeSight: String,
        @Field("guideId") guideId: String,
        @Field("type") type: String,
        @Field("isContent") isContent: String
    ): Observable<EvaluationInfo>

    /**
     * Despite the Eva in its name, this call posts to speech/SpeechSight/speech and returns
     * LiveSpeechInfo. userId is a Long.
     */
    @FormUrlEncoded
    @POST("speech/SpeechSight/speech")
    fun guideInfoEvaScenicSpotSummary(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long
    ): Observable<LiveSpeechInfo>

    /**
     * communityId is a Long. title and postDescStr are always sent. postDescStr is the same key
     * that modGuidePersonalise uses.
     */
    @FormUrlEncoded
    @POST("guide/publishPost")
    fun guidePublishPost(
        @Field("communityId") communityId: Long,
        @Field("title") title: String,
        @Field("postDescStr") postDescStr: String
    ): Observable<EmptyEntity>

    /**
     * Coordinates travel as Strings, so their precision is whatever text the caller builds. cityId
     * is a Long. The reply is a LiveScenicSpotInfo.
     */
    @FormUrlEncoded
    @POST("speech/customizeSights/createSights")
    fun liveCreateCustomSight(
        @Field("cityId") cityId: Long,
        @Field("cityName") cityName: String,
        @Field("sightName") sightName: String,
        @Field("sightImage") sightImage: String,
        @Field("description") description: String,
        @Field("longitude") longitude: String,
        @Field("latitude") latitude: String
    ): Observable<LiveScenicSpotInfo>

    /**
     * All ten values are Strings, including showTime, fee and percentage. liveGroupScenicSpotAdd
     * sends overlapping keys as Ints. Callers must format numbers themselves. The reply is a
     * LiveGroupInfo.
     */
    @FormUrlEncoded
    @POST("speech/Live/create")
    fun liveCreateGroup(
        @Field("liveMode") liveMode: String,
        @Field("groupName") groupName: String,
        @Field("cityName") cityName: String,
        @Field("isCustomizeSight") isCustomizeSight: String,
        @Field("showTime") showTime: String,
        @Field("sightId") sightId: String,
        @Field("isAllowJoin") isAllowJoin: String,
        @Field("feeType") feeType: String,
        @Field("fee") fee: String,
        @Field("percentage") percentage: String
    ): Observable<LiveGroupInfo>

    /**
     * This call takes the same five fields as liveEvaScenicSpotList. Only the path,
     * getSightEvaluationListByGroupId, differs.
     */
    @FormUrlEncoded
    @POST("evaluationNew/getSightEvaluationListByGroupId")
    fun liveEvaGroupList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("type") type: String,
        @Field("isContent") isContent: String,
        @Field("groupId") groupId: String
    ): Observable<EvaluationInfo>

    /**
     * This is the same request shape as liveEvaGroupList, posted to
     * getExplainEvaluationListByGroupId.
     */
    @FormUrlEncoded
    @POST("evaluationNew/getExplainEvaluationListByGroupId")
    fun liveEvaScenicSpotList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("type") type: String,
        @Field("isContent") isContent: String,
        @Field("groupId") groupId: String
    ): Observable<EvaluationInfo>

    /**
     * This call has no fields and posts an empty body. It returns the LiveGroupInfo type that
     * liveGroupInfo and liveGroupHistoryList also return.
     */
    @POST("speech/guide/myGroup")
    fun liveGroupCurrInfo(): Observable<LiveGroupInfo>

    /**
     * This call sends only the String groupId, to speech/group/groupDisband.
     */
    @FormUrlEncoded
    @POST("speech/group/groupDisband")
    fun liveGroupDel(
        @Field("groupId") groupId: String
    ): Observable<EmptyEntity>

    /**
     * All three fields are required Strings, so each edit must send the current name and image
     * along with the groupId.
     */
    @FormUrlEncoded
    @POST("speech/group/modGroupInfo")
    fun liveGroupEdit(
        @Field("groupId") groupId: String,
        @Field("groupName") groupName: String,
        @Field("image") image: String
    ): Observable<EmptyEntity>

    /**
     * This call sends just groupId, to speech/guide/finishedGroup.
     */
    @FormUrlEncoded
    @POST("speech/guide/finishedGroup")
    fun liveGroupFinish(
        @Field("groupId") groupId: String
    ): Observable<EmptyEntity>

    /**
     * sort is an Int that is passed through unchanged. groupId comes last, after the paging pair.
     */
    @FormUrlEncoded
    @POST("speech/guide/receiveGifts")
    fun liveGroupGiftList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("sort") sort: Int,
        @Field("groupId") groupId: String
    ): Observable<LiveGiftInfo>

    /**
     * startTime and endTime are Ints that default to 0 and Int.MAX_VALUE. Omitting both sends
     * endTime=2147483647, which makes the requested range as wide as an Int allows.
     */
    @FormUrlEncoded
    @POST("speech/guide/leaderGroup")
    fun liveGroupHistoryList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("startTime") startTime: Int = 0,
        @Field("endTime") endTime: Int = Int.MAX_VALUE
    ): Observable<LiveGroupInfo>

    /**
     * This call fetches one live group by its String id and returns LiveGroupInfo.
     */
    @FormUrlEncoded
    @POST("speech/Group/groupInfo")
    fun liveGroupInfo(
        @Field("groupId") groupId: String
    ): Observable<LiveGroupInfo>

    /**
     * sightId and isCustomizeSight are Ints here, while liveScenicSpotStateChange sends sightId as
     * a String.
     */
    @FormUrlEncoded
    @POST("speech/code/codeInfo")
    fun liveGroupPayQrCode(
        @Field("groupId") groupId: String,
        @Field("sightId") sightId: Int,
        @Field("isCustomizeSight") isCustomizeSight: Int
    ): Observable<LiveQrCodeInfo>

    /**
     * This call posts to the same speech/profit/profitList path as queryGroupBalanceLog, but sends
     * Int times that default to 0 and Int.MAX_VALUE, and it returns LiveProfitInfo. The two
     * methods are separate client views of one endpoint.
     */
    @FormUrlEncoded
    @POST("speech/profit/profitList")
    fun liveGroupProfitList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("groupId") groupId: String,
        @Field("startTime") startTime: Int = 0,
        @Field("endTime") endTime: Int = Int.MAX_VALUE
    ): Observable<LiveProfitInfo>

    /**
     * Nine fields are sent. fee is a String, while the other numeric values, including percentage
     * and showTime, are Ints. liveCreateGroup sends the same keys all as Strings.
     */
    @FormUrlEncoded
    @POST("speech/travel/addSights")
    fun liveGroupScenicSpotAdd(
        @Field("groupId") groupId: String,
        @Field("cityName") cityName: String,
        @Field("isCustomizeSight") isCustomizeSight: Int,
        @Field("showTime") showTime: Int,
        @Field("sightId") sightId: Int,
        @Field("isAllowJoin") isAllowJoin: Int,
        @Field("feeType") feeType: Int,
        @Field("fee") fee: String,
        @Field("percentage") percentage: Int
    ): Observable<EmptyEntity>

    /**
     * The entry is addressed by an Int liveId under the liveId key.
     */
    @FormUrlEncoded
    @POST("speech/travel/delSight")
    fun liveGroupScenicSpotDel(
        @Field("liveId") liveId: Int
    ): Observable<EmptyEntity>

    /**
     * This call returns LiveScenicSpotLiveInfo for the group's planned sights, keyed by the String
     * groupId.
     */
    @FormUrlEncoded
    @POST("speech/travel/getGroupTravel")
    fun liveGroupTripList(
        @Field("groupId") groupId: String
    ): Observable<LiveScenicSpotLiveInfo>

    /**
     * The Kotlin parameter groupUserType is sent under the key type. The name in code and the key
     * on the wire differ.
     */
    @FormUrlEncoded
    @POST("speech/group/userList")
    fun liveGroupUserList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("groupId") groupId: String,
        @Field("type") groupUserType: Int
    ): Observable<TouristInfo>

    /**
     * isOpenCode is an Int that is passed through unchanged, together with the groupId.
     */
    @FormUrlEncoded
    @POST("speech/group/openCode")
    fun liveGuideCodeSwitch(
        @Field("groupId") groupId: String,
        @Field("isOpenCode") isOpenCode: Int
    ): Observable<EmptyEntity>

    /**
     * Longitude, latitude and address are all Strings. The caller supplies the formatted values.
     */
    @FormUrlEncoded
    @POST("speech/guide/reportLocation")
    fun liveGuidePositionUpload(
        @Field("longitude") longitude: String,
        @Field("latitude") latitude: String,
        @Field("address") address: String
    ): Observable<EmptyEntity>

    /**
     * The Kotlin parameter visitorId is a Long sent under the key userId. In contrast,
     * liveMemberSentGiftList sends a String visitorId under the visitorId key.
     */
    @FormUrlEncoded
    @POST("speech/GroupUser/memberInfo")
    fun liveMemberInfo(
        @Field("groupId") groupId: String,
        @Field("userId") visitorId: Long
    ): Observable<LiveMemberInfo>

    /**
     * This call puts groupId, visitorId and type first and the paging pair last. All three leading
     * values are Strings.
     */
    @FormUrlEncoded
    @POST("speech/GroupUser/sendOutGifts")
    fun liveMemberSentGiftList(
        @Field("groupId") groupId: String,
        @Field("visitorId") visitorId: String,
        @Field("type") type: String,
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<LiveGiftInfo>

    /**
     * liveIds is a single String, so several ids must be joined by the caller into the format the
     * server expects.
     */
    @FormUrlEncoded
    @POST("speech/travelMould/saveTravelMould")
    fun liveSaveTripTemplate(
        @Field("travelName") travelName: String,
        @Field("liveIds") liveIds: String
    ): Observable<EmptyEntity>

    /**
     * This call posts to client/getSupplierSightsList. It takes keyword and a Long cityId before
     * the paging pair, and returns LiveSupplierScenicSpotInfo.
     */
    @FormUrlEncoded
    @POST("client/getSupplierSightsList")
    fun liveScenicSpotList(
        @Field("keyword") keyword: String,
        @Field("cityId") cityId: Long,
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<LiveSupplierScenicSpotInfo>

    /**
     * sightId is a String here, while isCustomizeSight and status are Ints. All four values are
     * sent.
     */
    @FormUrlEncoded
    @POST("speech/live/liveAction")
    fun liveScenicSpotStateChange(
        @Field("groupId") groupId: String,
        @Field("sightId") sightId: String,
        @Field("isCustomizeSight") isCustomizeSight: Int,
        @Field("status") status: Int
    ): Observable<EmptyEntity>

    /**
     * mouldId is an Int here, while selectMould sends the same key as a String.
     */
    @FormUrlEncoded
    @POST("speech/travelMould/delTravelMould")
    fun liveTripTemplateDel(
        @Field("mouldId") mouldId: Int
    ): Observable<EmptyEntity>

    /**
     * This is a plain paging call that returns LiveTripTemplateInfo.
     */
    @FormUrlEncoded
    @POST("speech/travelMould/getTravelMouldList")
    fun liveTripTemplateList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<LiveTripTemplateInfo>

    /**
     * The list is filtered by a Long cityId only and returns ScenicSpotInfo, like
     * queryScenicSpotListByCityId.
     */
    @FormUrlEncoded
    @POST("guide/getSelectSightList")
    fun locationMyScenicSpotList(
        @Field("cityId") cityId: Long
    ): Observable<ScenicSpotInfo>

    /**
     * This call updates an activity by its String id. It uses the addActivity fields minus
     * productId, sightId and isCustomizeSight. All values are Strings.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/modActivity")
    fun modActivity(
        @Field("id") id: String,
        @Field("startTime") startTime: String,
        @Field("showTime") showTime: String,
        @Field("number") number: String,
        @Field("money") money: String,
        @Field("placeId") placeId: String
    ): Observable<EmptyEntity>

    /**
     * This call sends only id and title, both Strings.
     */
    @FormUrlEncoded
    @POST("speech/Product/modProduct")
    fun modProduct(
        @Field("id") id: String,
        @Field("title") title: String
    ): Observable<EmptyEntity>

    /**
     * This call sends type and praiseType as two separate Ints along with the Long arenaId.
     */
    @FormUrlEncoded
    @POST("guide/guideArenaPraise")
    fun praiseArena(
        @Field("arenaId") arenaId: Long,
        @Field("type") type: Int,
        @Field("praiseType") praiseType: Int
    ): Observable<EmptyEntity>

    /**
     * This call has no fields and returns the Promotion that takePromotion later acts on by id.
     */
    @POST("speech/promotion/Promotion")
    fun promotion(): Observable<Promotion>

    /**
     * uid is a String, not a number, and is sent with channelName. The reply is an AgoraToken.
     */
    @FormUrlEncoded
    @POST("client/getToken")
    fun queryAgoraToken(
        @Field("uid") uid: String,
        @Field("channelName") channelName: String
    ): Observable<AgoraToken>

    /**
     * This call has no fields and returns BankCardInfo, unlike bindBankCard's BankCardInfoResp.
     */
    @POST("guide/getBankInfo")
    fun queryBankCardInfo(): Observable<BankCardInfo>

    /**
     * keyword is the only field. The reply combines cities and sights into one
     * CityAndScenicSpotInfo.
     */
    @FormUrlEncoded
    @POST("client/getSightsListWithKeyword")
    fun queryCityAndScenicSpotListByKeyword(
        @Field("keyword") keyword: String
    ): Observable<CityAndScenicSpotInfo>

    /**
     * keyword is the only field, and the reply reuses CityInfo.
     */
    @FormUrlEncoded
    @POST("client/getCityListWithKeyword")
    fun queryCityListByKeyword(
        @Field("keyword") keyword: String
    ): Observable<CityInfo>

    /**
     * The paging pair comes first, then the Long contentId. queryCommentsHotList returns the same
     * CommentsInfo type without paging.
     */
    @FormUrlEncoded
    @POST("comment/getCommentList")
    fun queryCommentsList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("contentId") contentId: Long
    ): Observable<CommentsInfo>

    /**
     * This call posts to the same path as queryCommunityList, with defaults. Calling it with no
     * arguments sends startIndex=0, num=2147483647 and typeId=2.
     */
    @FormUrlEncoded
    @POST("client/getCommunityList")
    fun queryCommunityForArticleCreate(
        @Field("startIndex") startIndex: Int = 0,
        @Field("num") num: Int = Int.MAX_VALUE,
        @Field("typeId") typeId: Int = 2
    ): Observable<CommunityInfo>

    /**
     * This call sends only the Long cityId and returns DestinationInfo.
     */
    @FormUrlEncoded
    @POST("client/getDestinationInfoWithCityId")
    fun queryDestinationInfoByCityId(
        @Field("cityId") cityId: Long
    ): Observable<DestinationInfo>

    /**
     * This call sends only a Long id and returns EvaluationInfo. queryTaEvaluationInfo does the
     * same at a different path.
     */
    @FormUrlEncoded
    @POST("evaluation/getEvaluationInfo")
    fun queryEvaluationInfo(
        @Field("id") id: Long
    ): Observable<EvaluationInfo>

    /**
     * This call shares the speech/profit/profitList path with liveGroupProfitList. Here the times
     * are Strings, groupId comes first, and the paging pair comes last. The reply is parsed as
     * GroupBalanceLogInfo.
     */
    @FormUrlEncoded
    @POST("speech/profit/profitList")
    fun queryGroupBalanceLog(
        @Field("groupId") groupId: String,
        @Field("startTime") startTime: String,
        @Field("endTime") endTime: String,
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<GroupBalanceLogInfo>

    /**
     * This is a plain paging call that returns MsgGroupUpdateInfo.
     */
    @FormUrlEncoded
    @POST("message/getGroupUpdateMessageList")
    fun queryGroupUpdateMessageList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgGroupUpdateInfo>

    /**
     * This call has no fields and posts an empty body. It returns GuideFilterLevelInfo.
     */
    @POST("client/getGrade")
    fun queryGuideFilterLevelList(): Observable<GuideFilterLevelInfo>

    /**
     * This call has no fields and returns GuideFilterTimeInfo.
     */
    @POST("client/getTourTime")
    fun queryGuideFilterTimeList(): Observable<GuideFilterTimeInfo>

    /**
     * This call returns the same GuideLearnRankInfo as queryGuideLearnRankList, but posts to
     * getQuestionTrainSpeed.
     */
    @FormUrlEncoded
    @POST("question/getQuestionTrainSpeed")
    fun queryGuideLearnPercentList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<GuideLearnRankInfo>

    /**
     * Apart from the paging pair, every filter is nullable, and null filters are dropped from the
     * body. For example, calling it with only gender=1 and all other filters null sends just
     * startIndex, num and gender. It shares client/getGuideList with queryGuideListBySearch.
     */
    @FormUrlEncoded
    @POST("client/getGuideList")
    fun queryGuideListByFilter(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("isRecommend") isRecommend: Int?,
        @Field("gender") gender: Int?,
        @Field("grade") grade: Int?,
        @Field("tourTime") tourTime: Int?,
        @Field("hasLegally") hasLegally: Int?,
        @Field("language") language: String?,
        @Field("region") region: String?,
        @Field("freeStartTime") freeStartTime: Long?,
        @Field("freeEndTime") freeEndTime: Long?,
        @Field("isCarStatus") isCarStatus: Int?,
        @Field("sortType") sortType: Int?
    ): Observable<GuideInfo>

    /**
     * This call posts to the same client/getGuideList path as queryGuideListByFilter. It sends
     * only the paging pair and a non-null keyword.
     */
    @FormUrlEncoded
    @POST("client/getGuideList")
    fun queryGuideListBySearch(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("keyword") keyword: String
    ): Observable<GuideInfo>

    /**
     * typeId is a nullable Long. Passing null leaves typeId out of the body, so only the paging
     * pair is sent.
     */
    @FormUrlEncoded
    @POST("client/getGuideListWithType")
    fun queryGuideListByType(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("typeId") typeId: Long?
    ): Observable<GuideInfo>

    /**
     * This is a plain paging call that returns CommunityInfo.
     */
    @FormUrlEncoded
    @POST("client/getCommunityFocusList")
    fun queryHomeFindFocusList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<CommunityInfo>

    /**
     * This call has no fields and returns HomeFindInfo.
     */
    @POST("client/getHomeFindList")
    fun queryHomeFindList(): Observable<HomeFindInfo>

    /**
     * Both paging values have defaults. A call with no arguments sends startIndex=0 and
     * num=2147483647.
     */
    @FormUrlEncoded
    @POST("client/getTypeCommunityList")
    fun queryHomeSecondFindList(
        @Field("startIndex") startIndex: Int = 0,
        @Field("num") num: Int = Int.MAX_VALUE
    ): Observable<CommunityInfo>

    /**
     * hotelName comes first, before the paging pair. The reply is StayInfo.
     */
    @FormUrlEncoded
    @POST("client/getHotelList")
    fun queryHotelList(
        @Field("hotelName") hotelName: String,
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<StayInfo>

    /**
     * This call posts to getEvaluationMessageListNew and returns the same MsgEvaInfo type as
     * queryMsgEvaluationList.
     */
    @FormUrlEncoded
    @POST("message/getEvaluationMessageListNew")
    fun queryMsgEvaluationListNew(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<MsgEvaInfo>

    /**
     * This call posts to order/getOrderList and returns OrderInfo. queryGuideOrderList uses a
     * driverguide path and returns GuideOrderInfo.
     */
    @FormUrlEncoded
    @POST("order/getOrderList")
    fun queryOrderList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("status") status: Int
    ): Observable<OrderInfo>

    /**
     * client and version are Ints that are passed through unchanged. The reply is PhoneAreaInfo.
     */
    @FormUrlEncoded
    @POST("client/getAreaCode")
    fun queryPhoneAreaCode(
        @Field("client") client: Int,
        @Field("version") version: Int
    ): Observable<PhoneAreaInfo>

    /**
     * This call has no fields and returns PositionConstInfo.
     */
    @POST("position/getPositionTime")
    fun queryPositionConst(): Observable<PositionConstInfo>

    /**
     * The groupId is a String and type is an Int. The reply is PositionInfo.
     */
    @FormUrlEncoded
    @POST("position/getPosition")
    fun queryPositionList(
        @Field("groupId") groupId: String,
        @Field("type") type: Int
    ): Observable<PositionInfo>

    /**
     * This call returns the same QuestionActiveInfo type as queryQuestionActiveList, for a single
     * Long activityId.
     */
    @FormUrlEncoded
    @POST("answer/getAnswerActivityInfo")
    fun queryQuestionActivityInfo(
        @Field("activityId") activityId: Long
    ): Observable<QuestionActiveInfo>

    /**
     * This is a paging call to question/getQuestionHardList that returns
     * QuestionArenaCreateConfigInfo.
     */
    @FormUrlEncoded
    @POST("question/getQuestionHardList")
    fun queryQuestionArenaCreateConfig(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int
    ): Observable<QuestionArenaCreateConfigInfo>

    /**
     * The key is sightsId, while most other calls use sightId. The value is a Long.
     */
    @FormUrlEncoded
    @POST("client/getSightsInfoWithSightsId")
    fun queryScenicSpotInfo(
        @Field("sightsId") sightsId: Long
    ): Observable<ScenicSpotInfo>

    /**
     * This call sends only the Long cityId.
     */
    @FormUrlEncoded
    @POST("client/getSightsListWithCityId")
    fun queryScenicSpotListByCityId(
        @Field("cityId") cityId: Long
    ): Observable<ScenicSpotInfo>

    /**
     * type and keyword are both always sent.
     */
    @FormUrlEncoded
    @POST("client/getSearchKeyword")
    fun querySearchHotKeyword(
        @Field("type") type: Int,
        @Field("keyword") keyword: String
    ): Observable<SearchKeyInfo>

    /**
     * This call sends only the Long userId and returns SelfKnowledgeInfo.
     */
    @FormUrlEncoded
    @POST("client/getGuideRecordInfo")
    fun querySelfKnowledgeInfo(
        @Field("userId") userId: Long
    ): Observable<SelfKnowledgeInfo>

    /**
     * sortType is an Int that comes after commentId and the paging pair.
     */
    @FormUrlEncoded
    @POST("reply/getReplyList")
    fun querySubCommentsList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("commentId") commentId: Long,
        @Field("sortType") sortType: Int
    ): Observable<ReplyInfo>

    /**
     * This call fetches one comment by its Long id and returns CommentsInfo.
     */
    @FormUrlEncoded
    @POST("comment/getCommentInfo")
    fun querySubjectCommentsInfo(
        @Field("id") id: Long
    ): Observable<CommentsInfo>

    /**
     * This call fetches one reply by its Long id and returns ReplyInfo.
     */
    @FormUrlEncoded
    @POST("reply/getReplyInfo")
    fun querySubjectReplyInfo(
        @Field("id") id: Long
    ): Observable<ReplyInfo>

    /**
     * This call sends a Long id to evaluation/getEvaluationOrderInfo and returns EvaluationInfo.
     */
    @FormUrlEncoded
    @POST("evaluation/getEvaluationOrderInfo")
    fun queryTaEvaluationInfo(
        @Field("id") id: Long
    ): Observable<EvaluationInfo>

    @Deprecated("use queryTaEvaluationList2 小程序需求，和订单需求合并的新列表")
    @FormUrlEncoded
    @POST("evaluation/getGuideEvaluationOrderList")
    fun queryTaEvaluationList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("guideId") guideId: Long,
        @Field("type") type: Int
    ): Observable<EvaluationInfo>

    /**
     * This call takes the paging pair and a Long userId, with no type filter.
     */
    @FormUrlEncoded
    @POST("evaluation/getEvaOrderOrWxListNew")
    fun queryTaEvaluationList2(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("userId") userId: Long
    ): Observable<EvaluationInfo>

    /**
     * The shape matches queryTaEvaluationList, but the path is
     * evaluation/getGuideEvaluationListNew.
     */
    @FormUrlEncoded
    @POST("evaluation/getGuideEvaluationListNew")
    fun queryTouristEvaluationList(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("guideId") guideId: Long,
        @Field("type") type: Int
    ): Observable<EvaluationInfo>

    /**
     * frontId is a Long. This is the only method here that sends a frontId key.
     */
    @FormUrlEncoded
    @POST("guide/giveUpArena")
    fun questionArenaGiveUp(
        @Field("frontId") frontId: Long
    ): Observable<EmptyEntity>

    /**
     * This call sends the questionNum, orangeMoney and arenaNum trio that createArena also sends.
     * It returns QuestionArenaCreateFrontInfo.
     */
    @FormUrlEncoded
    @POST("guide/guideCreateArenaFront")
    fun questionCreateArenaFront(
        @Field("questionNum") questionNum: Int,
        @Field("orangeMoney") orangeMoney: Int,
        @Field("arenaNum") arenaNum: Int
    ): Observable<QuestionArenaCreateFrontInfo>

    /**
     * content and type are both always sent.
     */
    @FormUrlEncoded
    @POST("guide/reportAnswer")
    fun questionReportAnswer(
        @Field("content") content: String,
        @Field("type") type: Int
    ): Observable<EmptyEntity>

    /**
     * All six fields are Strings, including fee and percentage. This is the only method here that
     * returns QuickGroup.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/quickLive")
    fun quickLive(
        @Field("productId") productId: String,
        @Field("activityId") activityId: String,
        @Field("isAllowJoin") isAllowJoin: String,
        @Field("feeType") feeType: String,
        @Field("fee") fee: String,
        @Field("percentage") percentage: String
    ): Observable<QuickGroup>

    /**
     * mouldId is a String here, while liveTripTemplateDel sends it as an Int. groupId is also a
     * String.
     */
    @FormUrlEncoded
    @POST("speech/TravelMould/selectMould")
    fun selectMould(
        @Field("mouldId") mouldId: String,
        @Field("groupId") groupId: String
    ): Observable<EmptyEntity>

    /**
     * score and evaUserType are Ints. demandId and evaUserId are Longs. content and label are
     * Strings. All six are always sent.
     */
    @FormUrlEncoded
    @POST("guide/guideEvaluationDemand")
    fun taEvaluation(
        @Field("demandId") demandId: Long,
        @Field("score") score: Int,
        @Field("evaUserId") evaUserId: Long,
        @Field("evaUserType") evaUserType: Int,
        @Field("content") content: String,
        @Field("label") label: String
    ): Observable<EmptyEntity>

    /**
     * This call sends only the Long userId and returns TaInfo.
     */
    @FormUrlEncoded
    @POST("client/getWxTravelAgencyInfo")
    fun taInfo(
        @Field("userId") userId: Long
    ): Observable<TaInfo>

    /**
     * This call returns the same TaInfo type as taInfo, for a paged list filtered by place.
     */
    @FormUrlEncoded
    @POST("client/getTAListByPlace")
    fun taListByPlace(
        @Field("startIndex") startIndex: Int,
        @Field("num") num: Int,
        @Field("place") place: String
    ): Observable<TaInfo>

    /**
     * id is a nullable Int. A null id leaves the form body empty, because null fields are omitted.
     */
    @FormUrlEncoded
    @POST("speech/promotion/Promotion/take")
    fun takePromotion(
        @Field("id") id: Int?
    ): Observable<EmptyEntity>

    /**
     * card_no uses the same snake_case key as bindBankCard.
     */
    @FormUrlEncoded
    @POST("guide/unBundlingBank")
    fun unbindBankCard(
        @Field("card_no") card_no: String
    ): Observable<EmptyEntity>

    /**
     * This call sends the activity's String id and the reason text.
     */
    @FormUrlEncoded
    @POST("speech/GroupPooling/undoActivity")
    fun undoActivity(
        @Field("id") id: String,
        @Field("reason") reason: String
    ): Observable<EmptyEntity>

    /**
     * type is an Int and question is a String.
     */
    @FormUrlEncoded
    @POST("guide/guideAnswer")
    fun uploadGuideAnswer(
        @Field("type") type: Int,
        @Field("question") question: String
    ): Observable<EmptyEntity>

    /**
     * All three values are Strings, matching the checkFollowers keys minus check.
     */
    @FormUrlEncoded
    @POST("speech/GroupPoolingFollowers/warn")
    fun warnFollowers(
        @Field("id") id: String,
        @Field("productId") productId: String,
        @Field("activityId") activityId: String
    ): Observable<EmptyEntity>

    /**
     * amount is a Float, so it is written with toString. For example, 100.5f is sent as "100.5",
     * and values of 1.0E7f or more switch to exponent form. payPassword and cashType are always
     * sent.
     */
    @FormUrlEncoded
    @POST("guide/createCashOrder")
    fun withdraw(
        @Field("amount") amount: Float,
        @Field("payPassword") payPassword: String,
        @Field("cashType") cashType: Int
    ): Observable<EmptyEntity>
}

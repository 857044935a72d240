/*
 * Holds the fixed web addresses the app uses for clause pages, share links, logos and a guide
 * video, plus the promotional share text. Every constant is a getter property, so its string is
 * rebuilt on each read. The functions splice an id, or the current user's invitation code, into a
 * query string or fragment.
 */
package com.android.travelorange

/**
 * Has no instance members. Callers read everything through the companion, for example
 * Linker.ruleUser or Linker.shareDemand(id).
 */
open class Linker {

    /**
     * Interpolation is plain Kotlin string templating. If App.get().currentUser is null,
     * shareAppDownload ends its query with the text null, and communityPost does the same for a
     * null contentId. A contentId of 42 gives a path ending in text.php?id=42.
     */
    companion object {

        // 隐私条款
        val rulePrivacy get() = "http://clause.tour-app.example/OrangeClause/privacy.html"
        // 用户条款
        val ruleUser get() = "http://clause.tour-app.example/OrangeClause/user.html"
        // 赚钱条款
        val ruleAngel get() = "http://clause.tour-app.example/OrangeClause/angel-user.html"
        // 下单条款
        val ruleOrder get() = "http://clause.tour-app.example/OrangeClause/order.html"
        // 审核条款
        val ruleAudit get() = "https://clause.tour-app.example/OrangeClause/user.html"
        // 提现条款
        val ruleCash get() = "http://clause.tour-app.example/OrangeClause/cash.html"
        // 奖励条款
        val ruleReward get() = "http://clause.tour-app.example/OrangeClause/reward.html"
        // 余额条款
        val ruleBalance get() = "http://clause.tour-app.example/OrangeClause/balance.html"
        // 积分条款
        val ruleIntegral get() = "http://clause.tour-app.example/OrangeClause/integral.html"
        // 抽奖条款
        val ruleRaffle get() = "http://clause.tour-app.example/OrangeClause/raffle.html"
        // 竞答称号条款
        val ruleQuestionGuideLearnLv get() = "https://clause.tour-app.example/OrangeClause/training-title-rule.html"
        // 竞答升级条款
        val ruleQuestionArenaLv get() = "https://clause.tour-app.example/OrangeClause/training-level-rule.html"
        // 社群指引
        val groupCreate get() = "http://clause.tour-app.example/OrangeClause/group.html"
        // 社群模板
        val groupTemplate get() = "http://clause.tour-app.example/OrangeClause/model.html"

        // 应用分享-下载链接
        fun shareAppDownload() = "http://share.tour-app.example/share-app/orange-invite.html?code=${App.get().currentUser?.myInvitationCode}"
        // 分享-应用分享-分享内容
        val shareAppDownloadText get() = "抢好团，带好团，收入提升30%，伴个桔子助力导游实现梦想！还没加入？你就OUT啦！"
        // 分享-应用分享-分享标题图标
        val shareAppLogo get() = "https://share.tour-app.example/image/app_logo.png"
        // 分享-需求方分享-标题图标
        val shareDemandLogo get() = "https://share.tour-app.example/image/demand_logo.png"

        // 分享-动态分享-文本/图片
        fun communityTextImage(contentId: Long) = "https://share.tour-app.example/share-community/text.php?id=$contentId"
        // 分享-动态分享-视频
        fun communityVideo(contentId: Long) = "https://share.tour-app.example/share-community/video.php?id=$contentId"
        // 分享-动态-普通
        fun communityPost(contentId: Long?) = "https://visitor.tour-app.example/share-post/post.php?contentId=${contentId}"
        // 分享-需求方分享
        fun shareDemand(demandId: Long) = "https://share.tour-app.example/share-demand/index.html#!/info?demandId=$demandId"
        // 竞答活动主题链接
        fun shareQuestionActiveTheme(activityId: Long) = "https://share.tour-app.example/share-business/index.html?activityId=$activityId"
        // 我的竞答分享
        fun shareQuestionSelfChart(userId: Long) = "https://share.tour-app.example/share-echarts/index.html?userId=$userId"
        // 我的卡牌分享
        fun shareQuestionSelfCard(userId: Long) = "https://share.tour-app.example/share-mycard/index.html?userId=$userId"
        // 途牛头像
        val imageTuNiuAvatar get() = "https://share.tour-app.example/image/tuniu_b.png"
        // 微信小程序不支持时的兼容页
        val shareWxAppletCompatUrl get() = "https://share.tour-app.example/share-demand/unsupport.html"
        // 新人引导视频
        val newUserVideoUrl get() = "http://VOD_DOMAIN_ID.exp.bcevod.com/mda-imim53z7063xmbzr/mda-imim53z7063xmbzr.mp4"
    }

}

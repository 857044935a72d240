/*
 * Exercises the community part of the app through MainActivity's community tab and the screens it
 * leads to, all against the seeded backend store. seed builds one kind holding a community of
 * posts and a community of themes. communityTab opens the tab, tab() limits view lookups to its
 * fragment, and tap and tapRow follow rows by their text into the next screen. Beyond following
 * communities, tests cover study tracking on a controlled Rx clock, praise and sharing, WeChat's
 * answer sent through the SDK's channel, comments and replies with paging, publishing an article,
 * and the signed-out tab.
 */
package com.android.travelorange.community

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.business.subject.SubjectCommunityListActivity
import com.android.travelorange.business.subject.SubjectPostListActivity
import com.android.travelorange.findViewWithText
import android.view.ViewGroup
import android.widget.VideoView
import com.android.travelorange.business.subject.SubjectTextImageActivity
import com.android.travelorange.business.subject.SubjectThemeListActivity
import com.android.travelorange.business.subject.SubjectVRWebActivity
import com.android.travelorange.business.subject.SubjectVideoActivity
import com.android.travelorange.business.subject.ThemeDetailActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import com.android.travelorange.business.subject.SubjectReplyListActivity
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.android.travelorange.business.subject.ArticleCreateActivity
import com.android.travelorange.business.subject.ArticlePreviewActivity
import com.android.travelorange.business.subject.SubjectPostActivity
import org.robolectric.RuntimeEnvironment
import java.io.File
import com.android.travelorange.business.account.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Bundle
import com.android.travelorange.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/** The community tab: its banner, kinds and followed communities; following a community. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CommunityTest : AppTest() {

    /** A kind "精选" (type 3) with a community of posts and one of themes; returns their ids. */
    private fun seed(): Pair<Any, Any> {
        // The single banner row is what gives the tab's banner pager exactly one page in the first
        // test.
        backend.store.add("banner", "userType", 4, "title", "春季培训", "bannerUrl", "http://pages/b.html")
        val kind = backend.store.add("communityKind", "type", 3, "content", "精选", "isDisplay", 1)
        // Both communities carry the kind's id and the same typeId, so both are listed under the
        // kind. Their sort values set their order.
        val posts = backend.store.add("community", "type", 2, "typeId", 3, "kindId", kind["id"], "title", "导游说", "desc", "导游的交流", "sort", 2)
        val themes = backend.store.add("community", "type", 1, "typeId", 3, "kindId", kind["id"], "title", "讲解课堂", "sort", 1)
        return posts["id"]!! to themes["id"]!!
    }

    private fun communityTab(): MainActivity {
        val main = open(MainActivity::class.java)
        // The click selects the community tab, and idling lets its fragment attach before callers
        // look it up.
        main.findViewById<View>(R.id.vMenuSubject).performClick()
        idle()
        return main
    }

    /** The community tab's own views: the home tab has a banner and a list too. */
    private fun MainActivity.tab() = supportFragmentManager.findFragmentByTag("tab1")!!.view!!

    @Test
    fun theTabShowsBannerKindsAndFollowedCommunities() {
        val (posts, _) = seed()
        signIn()
        // A follow row for the posts community makes its title appear a second time, in the
        // followed section. That is why the wait counts it twice.
        backend.store.add("communityFocus", "communityId", posts, "userId", App.get().currentUser!!.userId)
        val main = communityTab()
        waitUntil("kinds and followed") { texts(main).containsAll(listOf("精选", "导游说", "讲解课堂", "我的关注")) && texts(main).count { it == "导游说" } == 2 }
        val banner = main.tab().findViewById<android.support.v4.view.ViewPager>(R.id.vBanner)
        // One banner row gives the pager one page.
        assertEquals(1, banner.adapter!!.count)

        // "more" of the kind opens its communities
        val more = main.tab().findViewById<RecyclerView>(R.id.vRecycler).findViewWithText("精选").let { (it.parent as View).findViewById<View>(R.id.vMore) }
        more.performClick()
        val list = openNext(main, SubjectCommunityListActivity::class.java)
        waitUntil("the kind's communities") { texts(list).containsAll(listOf("精选", "导游说", "讲解课堂")) }
        // The kind's list marks the posts community as followed, from the same follow row.
        assertTrue(texts(list).contains("已关注"))
    }

    @Test
    fun withNoKindsTheTabStillShowsTheFollowedSection() {
        val main = communityTab()
        waitUntil("the followed section") { texts(main).contains("我的关注") }
    }

    @Test
    fun followAndLeaveACommunityAndTheTabFollows() {
        val (posts, _) = seed()
        signIn()
        val main = communityTab()
        waitUntil("the kind") { texts(main).contains("导游说") }
        // Not yet followed, so the title appears once, in the kind's row only.
        assertEquals(1, texts(main).count { it == "导游说" })

        (main.tab().findViewById<View>(R.id.vRecycler).findViewWithText("导游说").parent as View).performClick()
        val community = openNext(main, SubjectPostListActivity::class.java)
        // The follow button's label showing means the community header has loaded.
        waitUntil("the header") { texts(community).contains("关注") }
        community.findViewById<View>(R.id.vConcern).performClick()
        waitUntil("followed") { texts(community).contains("已关注") }
        // Following writes exactly one communityFocus row holding the posts community's id.
        assertEquals(posts, backend.store.all("communityFocus").single()["communityId"])
        // The tab, still open beneath the community screen, updates its followed section without
        // being reopened: 1 title becomes 2.
        waitUntil("listed as followed") { texts(main).count { it == "导游说" } == 2 }

        community.findViewById<View>(R.id.vConcern).performClick()
        // A second tap on the same button unfollows: the row is deleted and the label turns back.
        waitUntil("left") { backend.store.all("communityFocus").isEmpty() && texts(community).contains("关注") }
        waitUntil("no longer listed") { texts(main).count { it == "导游说" } == 1 }
    }

    /** Taps the row of a list that shows text (the row, or the part of it, that takes the tap). */
    private fun tap(from: Activity, text: String) {
        waitUntil(text) { texts(from).contains(text) }
        var row = from.findViewById<View>(R.id.vRecycler).findViewWithText(text)
        // The text may sit on a child of the row, so the walk climbs parents and stops at the
        // first view with a click listener.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        idle()
    }

    /** Taps the row showing text and opens the screen it starts. */
    private fun <T : Activity> tapRow(from: Activity, text: String, next: Class<T>): T {
        tap(from, text)
        return openNext(from, next)
    }

    @Test
    fun themesAndTheirContentsAreOpenedAndStudied() {
        val (_, themes) = seed()
        // The theme gets three contents of types 1, 2 and 3. Each carries the info list its screen
        // reads: a video URL, HTML text, and a data: URL for the 360° web view.
        val theme = backend.store.add("theme", "communityId", themes, "type", 2, "title", "故宫讲解", "desc", "三大殿")
        val video = backend.store.add("content", "themeId", theme["id"], "type", 1, "title", "讲解视频", "videoInfo", listOf(mapOf("id" to 1, "url" to "http://videos/a.mp4")))
        val text = backend.store.add("content", "themeId", theme["id"], "type", 2, "title", "图文讲解", "imageTextInfo", listOf(mapOf("desc" to "<p>太和殿</p>")))
        val vr = backend.store.add("content", "themeId", theme["id"], "type", 3, "title", "全景故宫", "vrInfo", listOf(mapOf("url" to "data:text/html,<p>vr</p>")))
        signIn()
        val clock = TestScheduler()
        // The computation scheduler is replaced by the TestScheduler, so the one-minute study
        // timers move only when the test advances the clock. The finally block's reset restores
        // the real schedulers for later tests.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val list = tapRow(communityTab(), "讲解课堂", SubjectThemeListActivity::class.java)
            val detail = tapRow(list, "故宫讲解", ThemeDetailActivity::class.java)
            waitUntil("the contents") { texts(detail).containsAll(listOf("讲解视频", "图文讲解", "全景故宫")) }
            // A content counts as studied once some study row carries its id.
            fun studied(c: Map<String, Any?>) = backend.store.all("study").any { it["contentId"] == c["id"] }

            // a video is studied when it has played to its end
            val player = tapRow(detail, "讲解视频", SubjectVideoActivity::class.java)
            waitUntil("the video") { texts(player).contains("讲解视频") }
            val view = player.findViewById<ViewGroup>(R.id.vPlayerHolder).getChildAt(0) as VideoView
            // Firing the player's completion listener by hand marks the end of playback without
            // any media.
            shadowOf(view).onCompletionListener.onCompletion(null)
            waitUntil("video studied") { studied(video) }

            // a text, and a 360° view, after a minute on them
            for ((title, type, content) in listOf(Triple("图文讲解", SubjectTextImageActivity::class.java, text), Triple("全景故宫", SubjectVRWebActivity::class.java, vr))) {
                tapRow(detail, title, type)
                // Each of these screens opens with a dialog, which is dismissed through its
                // button's text.
                ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("知道了").performClick()
                // loaded (the list takes the new copy, seen once, when the minute starts)
                waitUntil("$title loaded") { texts(detail).count { it == "预览次数 1" } == listOf(text, vr).indexOf(content) + 2 }
                // After 59 seconds the content must still be unstudied. The 60th second completes
                // the minute, and the study row follows.
                clock.advanceTimeBy(59, TimeUnit.SECONDS)
                idle()
                assertFalse(studied(content))
                clock.advanceTimeBy(1, TimeUnit.SECONDS)
                waitUntil("$title studied") { studied(content) }
            }
            // All three contents, the video included, end up labelled as studied in the detail
            // list.
            waitUntil("shown as studied") { texts(detail).count { it == "已学习" } == 3 }
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /** A text of the community of themes, opened from the tab by a signed-in guide. */
    private fun openText(): Pair<SubjectTextImageActivity, Map<String, Any?>> {
        val (_, themes) = seed()
        val text = backend.store.add("content", "type", 2, "title", "图文讲解", "desc", "太和殿的故事", "imageTextInfo", listOf(mapOf("desc" to "<p>太和殿</p>")))
        // Here the theme points at the content through contentId, so tapping the theme opens the
        // text screen directly, not a theme detail.
        backend.store.add("theme", "communityId", themes, "type", 1, "contentId", text["id"], "title", "图文讲解")
        signIn()
        val list = tapRow(communityTab(), "讲解课堂", SubjectThemeListActivity::class.java)
        val screen = tapRow(list, "图文讲解", SubjectTextImageActivity::class.java)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("知道了").performClick()
        // The test takes the comment list request in the call log as the sign that the screen has
        // loaded.
        waitUntil("the text and its comments") { backend.calls.contains("comment/getCommentList") }
        idle()
        return screen to text
    }

    /** Picks a platform in the share sheet that is showing. */
    private fun share(platform: String) {
        val sheet = ShadowDialog.getLatestDialog()
        val found = arrayListOf<View>().also { sheet.window!!.decorView.findViewsWithText(it, platform, View.FIND_VIEWS_WITH_TEXT) }
        // findViewsWithText matches any text containing the search string, ignoring case, so the
        // exact text is compared to pick the entry itself.
        found.first { (it as TextView).text == platform }.performClick()
        idle()
    }

    @Test
    fun aContentIsPraisedAndShared() {
        val (screen, text) = openText()
        val praise = screen.findViewById<TextView>(R.id.vPraiseCount)
        praise.performClick()
        // The praise row and the count label must both change before the test goes on.
        waitUntil("praised") { backend.store.all("praise").any { it["contentId"] == text["id"] } && praise.text == "1" }
        // the heart is drawn: it has bounds
        assertFalse(praise.compoundDrawables[0]!!.bounds.isEmpty)
        praise.performClick()
        // A second tap withdraws the praise: the row is deleted and the count drops back to 0.
        waitUntil("praise taken back") { backend.store.all("praise").isEmpty() && praise.text == "0" }

        val shares = screen.findViewById<TextView>(R.id.vShareCount)
        // WeChat is not installed here, so both WeChat targets must end in the not-installed toast
        // instead of a share.
        for (platform in listOf("微信", "朋友圈")) {
            shares.performClick()
            idle()
            share(platform)
            assertEquals("检测到您的手机并未安装微信！", ShadowToast.getTextOfLatestToast())
        }
        shares.performClick()
        idle()
        share("QQ")
        // Only the QQ share is counted, so shareNum reads 1, read from the seeded row's map.
        waitUntil("counted") { text["shareNum"] == 1 && shares.text == "1" }

        // WeChat's answer to a share, sent to the app as WeChat sends it (the SDK's channel, with its checksum): counted too
        val answer = Bundle().also { SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(it) }
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // The Args aim the message at this app's package. openNext then builds the WXEntryActivity
        // it started, which must finish right after handling the answer.
        MMessageActV2.send(screen, MMessageActV2.Args().apply { targetPkgName = screen.packageName; content = "weixin://sendresp"; bundle = answer })
        val entry = openNext(screen, WXEntryActivity::class.java)
        assertTrue(entry.isFinishing)
        // The OK answer counts one more share, taking the count from 1 to 2.
        waitUntil("counted after WeChat's answer") { text["shareNum"] == 2 && shares.text == "2" }
    }

    /** Types into the comment input that is showing and sends it. */
    private fun send(text: String) {
        val input = ShadowDialog.getLatestDialog().window!!.decorView
        // The comment input is a dialog, so its vInput and vSubmit are found on the latest
        // dialog's view, not on the screen's.
        input.findViewById<EditText>(R.id.vInput).setText(text)
        input.findViewById<View>(R.id.vSubmit).performClick()
        idle()
    }

    @Test
    fun commentsRepliesAndPraisesOnAContent() {
        val (screen, text) = openText()
        // an empty comment is refused before any request
        screen.findViewById<View>(R.id.vToComments).performClick()
        idle()
        // Input of only spaces is refused like empty input, with a toast and no commentContent
        // call.
        send("  ")
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        assertFalse(backend.calls.contains("comment/commentContent"))
        send("讲得好")
        waitUntil("commented") { texts(screen).contains("讲得好") }
        val comment = backend.store.all("comment").single()
        // The new comment is the only one stored, and it belongs to the opened content.
        assertEquals(text["id"], comment["contentId"])

        // a reply to the comment (a tap on it), and a praise
        tap(screen, "讲得好")
        send("谢谢")
        waitUntil("replied") { texts(screen).contains("共1条回复>>") }
        // The praise count sits two parents above the comment text, inside the comment's row.
        screen.findViewById<View>(R.id.vRecycler).findViewWithText("讲得好").let { (it.parent.parent as View).findViewById<View>(R.id.vPraiseCount) }.performClick()
        waitUntil("comment praised") { backend.store.all("commentPraise").size == 1 }

        // a reply to that reply, on the comment's replies
        val replies = tapRow(screen, "共1条回复>>", SubjectReplyListActivity::class.java)
        tap(replies, "谢谢")
        send("不客气")
        waitUntil("replied to the reply") { backend.store.all("reply").size == 2 && texts(replies).any { it.endsWith("不客气") } }
        // A reply to a reply is stored with replyType 2 and names the first reply's author as
        // replyUserId.
        val answer = backend.store.all("reply").last()
        assertEquals(2L, answer["replyType"])
        assertEquals(backend.store.all("reply").first()["userId"], answer["replyUserId"])
    }

    @Test
    fun commentsArePagedTenAtATime() {
        val (screen, text) = openText()
        // The first screen is finished and a second one is opened with the same intent, so its
        // first load sees the twelve comments.
        screen.finish()
        repeat(12) { backend.store.add("comment", "contentId", text["id"], "content", "评论$it", "commentTime", 0L) }
        val again = open(SubjectTextImageActivity::class.java, screen.intent)
        val list = again.findViewById<RecyclerView>(R.id.vRecycler)
        // the text, the title of the newest comments, ten of them and the loading row
        waitUntil("first page") { list.adapter!!.itemCount == 1 + 1 + 10 + 1 }
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        // Three comment list calls: the first screen's, this screen's first page, and the second
        // page fetched on scrolling to the loading row.
        waitUntil("second page") { backend.calls.count { it == "comment/getCommentList" } == 3 }
        // 1 + 12 + 2 = 15 items: every one of the 12 comments is bound.
        waitUntil("all shown") { (list.adapter!!.itemCount) == 1 + 12 + 2 }
    }

    @Test
    fun anArticleOfTextAndPictureIsWrittenPreviewedPublishedAndListed() {
        val (posts, _) = seed()
        signIn()
        // Storage permissions are granted so picking from the album needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val community = tapRow(communityTab(), "导游说", SubjectPostListActivity::class.java)
        // The header's post count of zero marks the community screen as loaded and still empty.
        waitUntil("the community") { texts(community).contains("0篇帖子") }
        community.findViewById<View>(R.id.vPublish).performClick()
        val create = openNext(community, ArticleCreateActivity::class.java)
        create.findViewById<EditText>(R.id.vPublishTitle).setText("带团心得")
        // a text cell, written on the editor
        create.findViewById<View>(R.id.vText).performClick()
        // The text editor's answer adds a cell: action "add", with the written text as the result.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivity, Activity.RESULT_OK,
                Intent().putExtra("action", "add").putExtra("result", "提前到集合点"))
        // a picture cell, from the album
        create.findViewById<View>(R.id.vPicture).performClick()
        idle()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("从相册中选择").performClick()
        idle()
        val picture = File(create.cacheDir, "trip.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The album intent is answered with a file URI to a real 40×40 PNG in the cache.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
        assertTrue(texts(create).contains("提前到集合点"))

        // The title bar's menu button moves from the editor to the preview.
        create.layTitle!!.vMenu!!.performClick()
        val preview = openNext(create, ArticlePreviewActivity::class.java)
        assertTrue(texts(preview).containsAll(listOf("带团心得", "提前到集合点")))
        // a second tap while the picture uploads publishes nothing more
        repeat(2) { preview.findViewById<View>(R.id.vSubmit).performClick() }
        // Publishing finishes both the preview and the editor beneath it.
        waitUntil("published") { create.isFinishing && preview.isFinishing }
        val post = backend.store.all("content").single()
        // The post is filed under a theme row of the posts community. The ids are compared through
        // toString.
        assertEquals(posts.toString(), backend.store.all("theme").single()["communityId"].toString())
        // postDesc keeps the cells in the order they were added: the text first, then the picture
        // as the URL of the uploaded file.
        val cells = post["postDesc"] as List<*>
        assertEquals("提前到集合点", (cells[0] as Map<*, *>)["content"])
        val uploaded = (cells[1] as Map<*, *>)["content"] as String
        assertTrue(backend.file(uploaded.substringAfterLast("/")) != null)

        val shown = tapRow(community, "带团心得", SubjectPostActivity::class.java)
        waitUntil("the post") { texts(shown).containsAll(listOf("带团心得", "提前到集合点")) }
        // Back on the community screen, the post count now reads one.
        assertTrue(texts(community).contains("1篇帖子"))
    }

    @Test
    fun signedOutTheTabHasNoFollowedAndACommunityAsksToSignIn() {
        seed()
        val main = communityTab()
        waitUntil("the kinds") { texts(main).containsAll(listOf("精选", "导游说", "我的关注")) }
        // Signed out, the followed section lists nothing, so the community's title appears only
        // once.
        assertEquals(1, texts(main).count { it == "导游说" })
        (main.tab().findViewById<View>(R.id.vRecycler).findViewWithText("导游说").parent as View).performClick()
        // Tapping a community while signed out starts the login screen instead of the community.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun anArticleNeedsATitleAndContent() {
        val (posts, _) = seed()
        signIn()
        val create = open(ArticleCreateActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ArticleCreateActivity::class.java)
                .putExtra("communityInfo", """{"id":$posts,"type":2,"title":"导游说"}"""))
        create.layTitle!!.vMenu!!.performClick()
        // Checks run in order: a missing title is reported first, and once a title is set, the
        // missing content.
        assertTrue(texts(create).contains("请添加文章标题"))
        create.findViewById<EditText>(R.id.vPublishTitle).setText("带团心得")
        create.layTitle!!.vMenu!!.performClick()
        assertTrue(texts(create).contains("请添加文章内容"))
        // Neither refusal starts the preview.
        assertEquals(null, shadowOf(create).nextStartedActivity)
    }
}

/*
 * Starts community screens directly with hand-built intents and seeds the backend store with the
 * rows each screen requests. Each test then waits until the screen's texts show that data. The
 * intent helper turns each extra pair into a typed extra. tapFirstRow follows a vRecycler row, and
 * openNext then builds the screen that row started. The tests cover the section, community and
 * theme chain, a comment notice that opens its post, and the video, comment and reply screens fed
 * the same content.
 */
package com.android.travelorange.community

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.business.community.CommentsListActivity
import com.android.travelorange.business.community.CommunityVideoActivity
import com.android.travelorange.business.subject.CommunityListActivity
import com.android.travelorange.business.subject.MsgCommentsInfoActivity
import com.android.travelorange.business.subject.SectionListActivity
import com.android.travelorange.business.subject.SubCommentsListActivity
import com.android.travelorange.business.subject.SubjectPostActivity
import com.android.travelorange.business.subject.ThemeListActivity
import com.android.travelorange.findViewWithText
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The community's screens that nothing in the app opens: opened with the extras they read. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CommunityOtherScreensTest : AppTest() {

    private fun intent(type: Class<*>, vararg extras: Pair<String, Any?>) = Intent(RuntimeEnvironment.getApplication(), type).apply {
        // Long and Int values are put as themselves, and strings unchanged. Anything else, maps
        // and lists here, goes in as Gson JSON text; a null becomes the text "null".
        extras.forEach { (k, v) -> if (v is Long) putExtra(k, v) else if (v is Int) putExtra(k, v) else putExtra(k, v as? String ?: Gson().toJson(v)) }
    }

    /** Taps the first row of the screen's list that takes a tap. */
    private fun tapFirstRow(screen: Activity) {
        val list = screen.findViewById<RecyclerView>(R.id.vRecycler)
        // Rows bind after the list's data arrives, so the helper waits until some child has a
        // click listener rather than assuming the first child takes taps.
        waitUntil("a row") { (0 until list.childCount).any { list.getChildAt(it).hasOnClickListeners() } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    @Test
    fun theOlderTrainingListsGoThroughTheOlderCalls() {
        // A community and a theme under it give each list in the section, community and theme
        // chain a row to follow.
        val community = backend.store.add("community", "type", 1, "typeId", 1, "title", "讲解课堂")
        backend.store.add("theme", "communityId", community["id"], "type", 2, "title", "故宫讲解")
        val sections = open(SectionListActivity::class.java)
        tapFirstRow(sections)
        val communities = openNext(sections, CommunityListActivity::class.java)
        tapFirstRow(communities)
        val themes = openNext(communities, ThemeListActivity::class.java)
        // The theme screen shows both the community's title and the theme's, so both must appear.
        waitUntil("the themes") { texts(themes).containsAll(listOf("讲解课堂", "故宫讲解")) }
    }

    @Test
    fun aNoticeShowsTheCommentAndOpensThePost() {
        val guide = signIn()
        // postDesc holds the post's cells as maps with a type and a content. The cell text is
        // checked again on the post screen below.
        val post = backend.store.add("content", "type", 4, "title", "带团心得", "userId", guide.userId, "postDesc", listOf(mapOf("type" to 1, "content" to "提前到")))
        val comment = backend.store.add("comment", "contentId", post["id"], "content", "写得好", "userId", guide.userId, "commentTime", 0L)
        // commentId is given as 0L so the helper puts it as a Long extra. The comment itself is
        // found through messageId.
        val notice = open(MsgCommentsInfoActivity::class.java, intent(MsgCommentsInfoActivity::class.java,
                "type" to 1, "contentId" to post["id"], "commentId" to 0L, "messageId" to comment["id"]))
        waitUntil("the post and the comment") { texts(notice).containsAll(listOf("带团心得", "写得好")) }
        notice.findViewById<View>(R.id.vDetail).performClick()
        val shown = openNext(notice, SubjectPostActivity::class.java)
        waitUntil("the post") { texts(shown).containsAll(listOf("带团心得", "提前到", "写得好")) }
    }

    @Test
    fun theOtherCopiesShowTheirContent() {
        val guide = signIn()
        val theme = backend.store.add("theme", "type", 2, "title", "故宫讲解")
        val video = backend.store.add("content", "themeId", theme["id"], "type", 1, "title", "讲解视频", "videoInfo", listOf(mapOf("id" to 1, "url" to "http://videos/a.mp4")))
        val comment = backend.store.add("comment", "contentId", video["id"], "content", "讲得好", "userId", guide.userId, "commentTime", 0L)
        backend.store.add("reply", "commentId", comment["id"], "replyType", 1, "content", "谢谢", "userId", guide.userId, "replyTime", 0L)
        // This map is the contentInfo the three screens parse: the video's id, type 1 and its
        // title.
        val content = mapOf("id" to video["id"], "type" to 1, "title" to "讲解视频")

        val player = open(CommunityVideoActivity::class.java, intent(CommunityVideoActivity::class.java,
                "contentInfo" to content, "themeId" to theme["id"].toString(), "cIdx" to "0"))
        waitUntil("the video and its comment") { texts(player).containsAll(listOf("讲解视频", "讲得好")) }
        val comments = open(CommentsListActivity::class.java, intent(CommentsListActivity::class.java, "contentInfo" to content))
        waitUntil("the comments") { texts(comments).contains("讲得好") }
        val replies = open(SubCommentsListActivity::class.java, intent(SubCommentsListActivity::class.java,
                "commentsInfo" to mapOf("id" to comment["id"], "content" to "讲得好", "replyNum" to 1)))
        waitUntil("the replies") { texts(replies).contains("谢谢") }
    }
}

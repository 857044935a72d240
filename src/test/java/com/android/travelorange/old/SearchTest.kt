/*
 * Checks SearchActivity's history. Each search is sent to the page's WebView and put at the top of
 * a history list, newest first, kept to ten, under a fixed first item that clears it. search types
 * the words and submits them by clicking search_cancel. history reads the adapter's items, not the
 * laid-out rows, so items off screen count too. The second test switches GlobalData's user id
 * between openings to show that each user keeps and clears a separate history.
 */
package com.android.travelorange.old

import android.widget.EditText
import android.widget.ListView
import com.android.travelorange.R
import com.android.travelorange.activity.MainActivity
import com.android.travelorange.activity.main.SearchActivity
import com.android.travelorange.global.GlobalData
import com.garrivo.jsmodel.BridgeWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Search, with the history of the last ten searches. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : OldAppTest() {

    /**
     * Position 0 is always the clear item, and the searches follow it.
     */
    private fun history(search: SearchActivity): List<String> {
        val list = search.findViewById<ListView>(R.id.search_listview)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
    }

    private fun search(search: SearchActivity, words: String) {
        search.findViewById<EditText>(R.id.search_content).setText(words)
        click(search, R.id.search_cancel)
    }

    @Test
    fun searchesAreSentToThePageAndKeptInTheHistory() {
        val main = open(MainActivity::class.java)
        click(main, R.id.title_main_search)
        val search = openNext(main, SearchActivity::class.java)
        assertEquals(listOf("清理搜索记录"), history(search))

        // The search is handed to the page as a loaded URL that holds both the cbSearchAll name
        // and the words.
        search(search, "长城")
        val page = search.findViewById<BridgeWebView>(R.id.webView)
        assertTrue(shadowOf(page).lastLoadedUrl.let { "cbSearchAll" in it && "长城" in it })
        // With the first search this makes eleven searches.
        for (i in 1..10) search(search, "景点$i")
        search.findViewById<EditText>(R.id.search_content).setText("")
        // The list keeps only the ten newest, most recent first, so the first search is gone.
        assertEquals(listOf("清理搜索记录") + (10 downTo 1).map { "景点$it" }, history(search))

        val list = search.findViewById<ListView>(R.id.search_listview)
        // Position 3 is 景点8, since the list runs 0 the clear item, 1 景点10, 2 景点9, 3 景点8; tapping a
        // history item fills the input with it.
        list.performItemClick(null, 3, 3)
        assertEquals("景点8", search.findViewById<EditText>(R.id.search_content).text.toString())
        search.findViewById<EditText>(R.id.search_content).setText("")
        // Position 0 is the clear item: it empties the history and leaves only itself.
        list.performItemClick(null, 0, 0)
        assertEquals(listOf("清理搜索记录"), history(search))
    }

    @Test
    fun eachUserKeepsAndClearsOnlyTheirOwnHistory() {
        // Each search runs on a fresh SearchActivity opened after the user id is set, so the
        // history is loaded for that user.
        fun searchAs(user: String, words: String): SearchActivity {
            GlobalData.setUserId(user)
            val search = open(SearchActivity::class.java)
            search(search, words)
            search.findViewById<EditText>(R.id.search_content).setText("")
            return search
        }
        searchAs("1", "长城")
        val second = searchAs("2", "长城")
        // User 2 sees only its own search, though user 1 searched the same words.
        assertEquals(listOf("清理搜索记录", "长城"), history(second))
        second.findViewById<ListView>(R.id.search_listview).performItemClick(null, 0, 0)
        GlobalData.setUserId("1")
        // Clearing as user 2 left user 1's history as it was.
        assertEquals(listOf("清理搜索记录", "长城"), history(open(SearchActivity::class.java)))
    }
}

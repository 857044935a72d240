/*
 * Opens screens directly with hand-built intents and drives them as a user would, then checks the
 * backend store and the results the screens return. withText finds shown TextViews by exact text,
 * and tap climbs from the match to what takes the click. A screen that returns a result is handled
 * in a fixed order: peek its request, open it with openNext, then hand its result intent back with
 * receiveResult. Gallery is registered under the MediaStore authority, so the photo picker reads
 * three fixed picture rows from it.
 */
package com.android.travelorange.old

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.activity.trip.CountryLocationsActivity
import com.android.travelorange.activity.trip.CreateTripActivity
import com.android.travelorange.activity.trip.SightLocationsActivity
import com.android.travelorange.db.SightEntity
import com.android.travelorange.activity.trip.HotelSearchActivity
import com.garrivo.jsmodel.MNWebViewActivity
import com.garrivo.photoview.ImagePagerActivity
import com.garrivo.utils.photo.GarrivoPhotoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The screens that nothing in the tree starts, opened with the extras they read. */
@RunWith(RobolectricTestRunner::class)
class UnreachedTest : OldAppTest() {

    /** The views under a screen whose text is the given one. */
    private fun withText(root: View, text: String): List<View> =
        if (root is TextView && root.text.toString() == text && root.isShown) listOf(root)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { withText(g.getChildAt(it), text) } } ?: emptyList()

    /** Taps the view showing a text: the view, the row of a list, or the view's clickable parent. */
    private fun tap(screen: Activity, text: String) = tap(screen.window.decorView, text)

    /**
     * The climb stops at the first ancestor with a click listener, at a direct child of an
     * AdapterView, or at the root.
     */
    private fun tap(root: View, text: String) {
        // first throws if no shown view has the text, so a missing label fails here.
        var view = withText(root, text).first()
        while (!view.hasOnClickListeners() && view.parent !is AdapterView<*> && view.parent is View) view = view.parent as View
        val list = view.parent as? AdapterView<*>
        // A row inside a list is clicked through performItemClick at its own position, because
        // rows get no click listener of their own.
        if (list != null) list.performItemClick(view, list.getPositionForView(view), 0) else view.performClick()
        idle()
    }

    @Test
    fun aTripIsCreatedDayByDay() {
        signIn("13800000040", "pw", "2")
        backend.store.add("vehicle", "vehicleIcon", "", "vehicleName", "大巴")
        // day 2 makes the screen offer two days, and the test saves one travel record per day.
        val data = JSONObject().put("day", 2).put("startday", 1767225600000L).put("groupId", "88").put("modelGroupId", "88")
            .put("code", "BJ3").put("groupName", "北京三日游").put("isModify", 1)
        val trip = open(CreateTripActivity::class.java, Intent().putExtra("data", data.toString()))
        waitUntil("the days") { withText(trip.window.decorView, "第2天").isNotEmpty() }
        tap(trip, "用餐")
        val meals = withText(trip.window.decorView, "自助餐")
        // The label shows three times. The second match's parent is the grid cell, and the cell's
        // parent is the grid that takes the item click.
        assertEquals(3, meals.size)
        val grid = meals[1].parent.parent as AdapterView<*>
        grid.performItemClick(meals[1].parent as View, 1, 1)
        tap(trip, "住宿")
        backend.store.add("hotel", "hotelName", "如家快捷酒店", "hotelImages", "[]", "desc", "近地铁")
        click(trip, R.id.trip_hotel_name_input)
        // The request is peeked before openNext so its result can be returned to the trip screen.
        val request = shadowOf(trip).peekNextStartedActivityForResult().intent
        val hotels = openNext(trip, HotelSearchActivity::class.java)
        hotels.findViewById<EditText>(R.id.hotel_search_input_content).setText("如家")
        waitUntil("the hotels") { "如家快捷酒店" in texts(hotels) }
        // Picking a hotel finishes the search screen, and its result fills the trip's hotel
        // fields.
        hotels.findViewById<ListView>(R.id.hotel_search_listview).performItemClick(null, 0, 0)
        assertTrue(hotels.isFinishing)
        shadowOf(trip).receiveResult(request, Activity.RESULT_OK, shadowOf(hotels).resultIntent)
        waitUntil("the hotel") { trip.findViewById<EditText>(R.id.trip_hotel_desc_input).text.toString() == "近地铁" }
        // The provider must be registered before the picker opens, or its query finds no pictures.
        org.robolectric.Robolectric.setupContentProvider(Gallery::class.java, android.provider.MediaStore.AUTHORITY)
        click(trip, R.id.trip_hotel_pic_plus)
        // The photo dialog's option is tapped inside the dialog's own window, not the activity's.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "相册")
        val pick = shadowOf(trip).peekNextStartedActivityForResult().intent
        val picker = openNext(trip, GarrivoPhotoActivity::class.java)
        val photos = picker.findViewById<android.widget.GridView>(R.id.garrivo_photo_gv)
        // Three cells, one for each of Gallery's rows.
        waitUntil("the photos") { photos.childCount == 3 }
        photos.getChildAt(0).findViewById<View>(R.id.item_garrivo_photo_isselected).performClick()
        // Confirm goes through touch, so the window dispatches it to what lies on top at that
        // point.
        touch(picker, picker.findViewById(R.id.garrivo_photo_confirm))
        shadowOf(trip).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val hotelPics = trip.findViewById<android.widget.GridView>(R.id.trip_hotel_pics)
        waitUntil("the uploaded photo") { hotelPics.adapter.count == 2 } // the photo and the cell that adds more
        click(trip, R.id.create_trip_create)
        // Saving a day that is not the last shows the success toast and keeps the screen open.
        waitUntil("the first day") { ShadowToast.getTextOfLatestToast() == "保存数据成功！" }
        val day1 = backend.store.all("travel").single()
        assertEquals("2026-01-01", day1["groupDate"])
        assertTrue(day1["dinners"].toString().contains("自助餐"))
        assertTrue(day1["hotels"].toString().contains("如家快捷酒店"))
        // hotelImages is an object whose keys are the photo URLs; the first key must point into
        // the backend's /files/ and return bytes.
        val photo = JSONObject(day1["hotels"].toString()).getJSONObject("hotelImages").keys().next()
        assertTrue(photo.startsWith("http://" + backend.host() + "/files/"))
        assertTrue(java.net.URL(photo).readBytes().isNotEmpty())

        // Saving on the last day finishes the screen and opens the web page that reports the group
        // created.
        tap(trip, "第2天")
        click(trip, R.id.create_trip_create)
        waitUntil("the last day") { trip.isFinishing }
        // Both days are stored in order, one date apart.
        assertEquals(listOf("2026-01-01", "2026-01-02"), backend.store.all("travel").map { it["groupDate"] })
        val done = openNext(trip, MNWebViewActivity::class.java)
        assertTrue("创建团成功" in texts(done))
    }

    @Test
    fun aPlaceIsPickedFromProvinceToSight() {
        // The province's country field is this fixed id, not anything read back from the added
        // country record.
        val china = "297ebe0e4f8c0997014f8cdae1c50007"
        backend.store.add("country", "name", "中国", "code", "00")
        val province = backend.store.add("province", "country", china, "name", "北京", "code", "11")
        val city = backend.store.add("city", "province", province["id"].toString(), "name", "北京市", "code", "1101")
        backend.store.add("sight", "city", city["id"].toString(), "name", "故宫", "code", "110101", "pics", "")
        // The request is peeked after the province tap because only then does the place screen
        // start the sight screen for a result.
        val places = open(CountryLocationsActivity::class.java, Intent().putExtra("selectType", 0).putExtra("title", "选择目的地"))
        waitUntil("the provinces") { "北京" in texts(places) }
        tap(places, "北京")
        val request = shadowOf(places).peekNextStartedActivityForResult().intent
        val sights = openNext(places, SightLocationsActivity::class.java)
        waitUntil("the sights") { texts(sights).containsAll(listOf("北京市", "故宫")) }
        tap(sights, "故宫")
        // Tapping a sight finishes the sight screen; once its result is received, the place screen
        // passes it on and finishes too.
        assertTrue(sights.isFinishing)
        shadowOf(places).receiveResult(request, Activity.RESULT_OK, shadowOf(sights).resultIntent)
        assertTrue(places.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(places).resultIntent.getSerializableExtra("returnList") as List<SightEntity>
        assertEquals(listOf("故宫"), picked.map { it.name })
    }

    @Test
    fun theForeignCountriesStayTheSameEachTimeThePickerOpens() {
        // Four countries get codes "00" to "03", with 中国 first.
        listOf("中国", "日本", "法国", "美国").forEachIndexed { i, name -> backend.store.add("country", "name", name, "code", "0$i") }
        // The country cache is cleared only before each test, so the second and third openings run
        // with what the earlier ones left.
        repeat(3) {
            val places = open(CountryLocationsActivity::class.java)
            click(places, R.id.country_location_foreign)
            waitUntil("the countries") { "日本" in texts(places) }
            // filter keeps the fixed list's order, so this checks which names show, not their
            // order on screen; 中国 must not show under foreign.
            assertEquals(listOf("日本", "法国", "美国"), listOf("中国", "日本", "法国", "美国").filter { it in texts(places) })
        }
    }

    @Test
    fun hotelPhotosArePickedUpToTheLimitAndViewed() {
        org.robolectric.Robolectric.setupContentProvider(Gallery::class.java, android.provider.MediaStore.AUTHORITY)
        // maxNumber caps the selection at two.
        val picker = open(GarrivoPhotoActivity::class.java, Intent().putExtra("maxNumber", 2))
        val grid = picker.findViewById<android.widget.GridView>(R.id.garrivo_photo_gv)
        waitUntil("the photos") { grid.childCount == 3 }
        (0 until 3).forEach { grid.getChildAt(it).findViewById<View>(R.id.item_garrivo_photo_isselected).performClick() }
        // The third selection is refused with the limit toast.
        assertEquals("你最多只能选择2个图片！", ShadowToast.getTextOfLatestToast())
        touch(picker, picker.findViewById(R.id.garrivo_photo_confirm))
        // Cells 0 and 1 come back as 3.jpg and 2.jpg, so the grid lists the provider's rows last
        // first.
        assertEquals(listOf("/sdcard/3.jpg", "/sdcard/2.jpg"), shadowOf(picker).resultIntent.getStringArrayListExtra("pics"))

        // One URL gives a pager with one page.
        val viewer = open(ImagePagerActivity::class.java, Intent().putExtra("image_index", 0).putExtra("image_urls", arrayOf("file:///sdcard/3.jpg")))
        assertEquals(1, viewer.findViewById<android.support.v4.view.ViewPager>(R.id.image_pager).adapter!!.count)
    }

    /** The device's gallery: three pictures. */
    class Gallery : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * The URI, selection and sort are ignored. Each of the three rows holds a path and a
         * number, so the caller's projection must name exactly two columns, or addRow throws
         * IllegalArgumentException.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            android.database.MatrixCursor(projection).apply { for (i in 1..3) addRow(arrayOf<Any>("/sdcard/$i.jpg", i)) }
        /**
         * Every write is refused: inserts return null and delete and update report zero rows.
         */
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}

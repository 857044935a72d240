/*
 * Opens old group screens directly with the extras they read, backed by the fake backend and by
 * chat SDK state set up in the test. Contacts screens are driven through their add-number dialog
 * and through a stub phone-book provider that holds one contact. Invites and transfers are then
 * read back from the backend store. The group detail test puts a group into the SDK's group map by
 * reflection so the member grid can show it. Other tests check the map screen's online list, pick
 * a date range and decode the QR image back into its code.
 */
package com.android.travelorange.old

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import com.android.travelorange.R
import com.android.travelorange.activity.main.ContactsActivity
import com.android.travelorange.activity.main.ContactsForGroupTransferActivity
import com.android.travelorange.activity.orange.GroupDetailActivity
import com.android.travelorange.activity.trip.DatePickerActivity
import com.android.travelorange.activity.trip.MapActivity
import com.android.travelorange.findViewWithText
import com.easemob.chat.EMGroup
import com.easemob.chat.EMGroupManager
import com.garrivo.quickmark.QuickMarkActivity
import com.garrivo.quickmark.QuickMarkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The group's screens that nothing starts, opened with the extras they read. */
@RunWith(RobolectricTestRunner::class)
class GroupScreensTest : OldAppTest() {

    /** Types a phone number into the "add a number" dialog of a contacts screen. */
    private fun addNumber(screen: Activity, phone: String) {
        // The add button opens a dialog, which is then the latest dialog.
        click(screen, R.id.contacts_add)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input).setText(phone)
        // Confirming the dialog sends the typed number to the screen's action, an invite or a
        // transfer depending on the screen.
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
    }

    @Test
    fun withoutAPhoneBookTheContactsScreensStopLoading() {
        signIn("13800000053", "pw", "2")
        // No contacts provider is registered in this test, and each screen in turn must still
        // close its loading dialog.
        for (screen in listOf(ContactsActivity::class.java, ContactsForGroupTransferActivity::class.java)) {
            open(screen, Intent().putExtra("groupId", "1"))
            val loading = ShadowDialog.getLatestDialog()
            waitUntil("the loading dialog closed") { !loading.isShowing }
        }
    }

    @Test
    fun inviteANumberAndTransferTheGroup() {
        val group = backend.store.add("group", "groupName", "西湖一日游", "groupOwner", "0")
        val other = account("13900000001", "pw", "2")
        signIn("13800000050", "pw", "2")
        // Registers PhoneBook under the contacts authority, so the screens' contact queries read
        // its single row.
        org.robolectric.Robolectric.setupContentProvider(PhoneBook::class.java, android.provider.ContactsContract.AUTHORITY)
        val invite = open(ContactsActivity::class.java, Intent().putExtra("groupId", group["id"].toString()))
        addNumber(invite, "13900000000")
        waitUntil("the invitation") { backend.store.all("groupInvite").size == 1 }
        // The invite stores its numbers as a JSON array string.
        assertEquals("[\"13900000000\"]", backend.store.all("groupInvite")[0]["invites"])
        waitUntil("the phone book") { "Wang Wu" in texts(invite) }
        // touch, unlike click, is used for the phone-book row and the confirm button.
        touch(invite, invite.findViewById<View>(R.id.contacts_listview).findViewWithText("Wang Wu"))
        touch(invite, invite.findViewById(R.id.contacts_confirm))
        waitUntil("the ticked contact's invitation") { backend.store.all("groupInvite").size == 2 }
        // The ticked contact is invited by its number with the spaces removed: "139 0000 0009"
        // becomes "13900000009".
        assertEquals("[\"13900000009\"]", backend.store.all("groupInvite")[1]["invites"])

        val transfer = open(ContactsForGroupTransferActivity::class.java, Intent().putExtra("groupId", group["id"].toString()))
        addNumber(transfer, "13900000001")
        waitUntil("the transfer") { transfer.isFinishing }
        // The transfer makes the other account, found by its number, the owner of the seeded
        // group.
        assertEquals(other["id"], group["groupOwner"])
        // The transfer screen returns isOk set to true in its result.
        assertTrue(shadowOf(transfer).resultIntent.getBooleanExtra("isOk", false))
    }

    /** The device's phone book: one contact. */
    class PhoneBook : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            android.database.MatrixCursor(projection).apply { addRow(arrayOf<Any>("Wang Wu", "139 0000 0009", 0, 1)) }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun theGroupsMemberGridAndItsSwitches() {
        signIn("13800000051", "pw", "2")
        val members = listOf(account("13900000002", "pw", "1"), account("13900000003", "pw", "1")).map { it["id"].toString() }
        // Puts a group under "g1" straight into the chat SDK's group map, built through a
        // non-public constructor from a name and the two member ids.
        EMGroupManager::class.java.getDeclaredField("groups").apply { isAccessible = true }.let { field ->
            @Suppress("UNCHECKED_CAST")
            (field.get(EMGroupManager.getInstance()) as MutableMap<String, EMGroup>)["g1"] =
                EMGroup::class.java.getDeclaredConstructor(String::class.java, List::class.java).apply { isAccessible = true }.newInstance("西湖一日游", members)
        }
        val detail = open(GroupDetailActivity::class.java, Intent().putExtra("groupId", "g1"))
        // The header must count the two members put into the SDK group.
        waitUntil("the members") { "全部群成员（2）" in texts(detail) }
        val grid = detail.findViewById<GridView>(R.id.group_detail_gv)
        // Clicking position 3, past the two member cells, must open the contacts screen.
        grid.performItemClick(null, 3, 3)
        openNext(detail, ContactsActivity::class.java)
        click(detail, R.id.group_detail_no_excuse)
        // The switch must record no vibration for g1 in the chat preferences.
        assertTrue(com.easemob.applib.utils.HXPreferenceUtils.getInstance().isNoVibrate("g1"))
    }

    @Test
    fun theMembersOfAGroupOnTheMapAndInTheList() {
        signIn("13800000052", "pw", "2")
        // The member is seeded online in group 9, which the map screen is opened with, so the name
        // must appear after switching tabs.
        backend.store.add("position", "groupId", "9", "userId", "5", "nickName", "小王", "pos", "[30.25,120.16]", "onLine", true,
            "gender", "1", "evaluation", "5", "lv", "3", "icon", "")
        val map = open(MapActivity::class.java, Intent().putExtra("groupId", "9"))
        click(map, R.id.map_style_tab)
        waitUntil("the members online") { "小王" in texts(map) }
    }

    @Test
    fun aDateRangeIsPicked() {
        val picker = open(DatePickerActivity::class.java)
        val months = picker.findViewById<android.widget.ListView>(R.id.date_picker)
        val month = months.getChildAt(0) as android.view.ViewGroup
        // Gathers every cell of the first month's rows after child 0 and returns the one whose
        // text is the given day.
        fun day(n: String) = (1 until month.childCount).flatMap { w -> (month.getChildAt(w) as android.view.ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
            .first { (it as android.widget.TextView).text == n }
        day("28").performClick()
        // The later day is picked first. The result still gives 20 as the start and 28 as the end,
        // and the second pick finishes the screen.
        day("20").performClick()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertTrue(result.getStringExtra("startTime")!!.endsWith("-20"))
        assertTrue(result.getStringExtra("endTime")!!.endsWith("-28"))
    }

    @Test
    fun theQrCodeOfAGroup() {
        val page = open(QuickMarkActivity::class.java, Intent().putExtra("code", "HZ2"))
        val image = page.findViewById<ImageView>(R.id.qr_img).drawable as BitmapDrawable
        // Decoding the rendered image must give back the code the screen was opened with.
        assertEquals("HZ2", QuickMarkUtils.decode(image.bitmap))
    }
}

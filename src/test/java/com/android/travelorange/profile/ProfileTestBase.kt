package com.android.travelorange.profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.android.travelorange.AppTest
import com.android.travelorange.findViewWithText
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the profile tests do on the screens: open them, type, click, pick pictures and days. */
abstract class ProfileTestBase : AppTest() {

    @Before
    fun grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /** Opens a screen of the profile tab as its tile (or the screen that starts it) opens it. */
    protected fun <T : Activity> fromProfile(type: Class<T>, vararg extras: Pair<String, String>): T =
            open(type, Intent(RuntimeEnvironment.getApplication(), type).apply { extras.forEach { putExtra(it.first, it.second) } })

    protected fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    protected fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Answers the screen that a started for its result. */
    protected fun answer(a: Activity, vararg extras: Pair<String, String>) {
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
        idle()
    }

    protected fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps the choice with that text in the dialog shown last. */
    protected fun choose(text: String) {
        dialog().window!!.decorView.findViewWithText(text).performClick()
        idle()
    }

    protected fun confirm() {
        (dialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    protected fun pickDay(year: Int, month: Int, day: Int) {
        (dialog() as DatePickerDialog).apply { updateDate(year, month, day) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Picks a new picture from the album, after tapping what offers it on a. */
    protected fun pickPicture(a: Activity) {
        choose("从相册中选择")
        val picture = File(a.cacheDir, "p${System.nanoTime()}.png")
        picture.outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
    }

    /** The edit box of the dialog shown last. */
    protected fun dialogInput(): EditText {
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog().window!!.decorView)!!
    }

    /** Fails, naming what is shown, unless every text is on the screen. */
    protected fun assertShows(a: Activity, vararg wanted: String) {
        val shown = texts(a)
        wanted.forEach { if (it !in shown) throw AssertionError("\"$it\" not on ${a.javaClass.simpleName}: $shown") }
    }

    /** The record of the signed-in guide on the stand-in. */
    protected fun guide(phone: String) = backend.store.findBy("guide", "platformId", phone)
}

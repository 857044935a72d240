/*
 * Drives the certification screens of the profile under Robolectric. Each test signs a guide in
 * with chosen status fields, opens a screen as the profile would, fills it through the
 * ProfileTestBase helpers, then checks the toasts and the guide record kept by the backend. A
 * status changed on that record is also copied into App.get().currentUser by querying the guide
 * again, so that screens built afterwards start from the new value. Flows that post in steps wait
 * on the record with waitUntil, and settle lets each step's animation run before the next step's
 * views are clicked.
 */
package com.android.travelorange.profile

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.App
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.MyCertificationActivity
import com.android.travelorange.business.profile.CertificationResultActivity
import com.android.travelorange.business.profile.DriverCertificationActivity
import com.android.travelorange.business.profile.DriverCertificationEdActivity
import com.android.travelorange.business.profile.DriverGuideCarCertificationActivity
import com.android.travelorange.business.profile.PGCarCertificationActivity
import com.android.travelorange.business.profile.driver.DriverAuditActivity
import com.android.travelorange.business.profile.driver.DriverAuditEditActivity
import com.android.travelorange.spReadDecrypt
import com.android.travelorange.spReadString
import com.android.travelorange.spWriteEncrypt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CertificationTest : ProfileTestBase() {

    /** Adds a picture through the "+" cell of a picture grid. */
    private fun addPicture(a: android.app.Activity, grid: Int) {
        // The RecyclerView has no view holders until it is measured and laid out. It gets an exact
        // 1080-pixel width and an unbounded height, then is laid out at its measured height;
        // without this, findViewHolderForAdapterPosition returns null.
        val recycler = a.findViewById<RecyclerView>(grid)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        // The last adapter position is taken as the add cell, so with two pictures already in the
        // grid, itemCount 3 gives position 2. Its first child takes the click, and idle lets the
        // album dialog appear for pickPicture.
        val cell = recycler.findViewHolderForAdapterPosition(recycler.adapter!!.itemCount - 1)!!.itemView as ViewGroup
        cell.getChildAt(0).performClick()
        idle()
        pickPicture(a)
    }

    /** Lets the step animations end. */
    private fun settle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun theCertificationRowsOpenByTheirStatuses() {
        // Guide status 0 is the starting case, for which the guide row opens AuditActivity.
        signIn("13900000016", "status" to 0)
        // A new hub is opened for each check, so every read starts from the current user.
        // nextStartedActivity also removes the intent it returns, so an earlier click cannot be
        // read twice; the result is null when the click started nothing.
        fun row(row: Int): String? {
            val hub = fromProfile(MyCertificationActivity::class.java)
            click(hub, row)
            return shadowOf(hub).nextStartedActivity?.component?.className
        }
        // Writes the field on the guide's record, then replaces App.get().currentUser with the
        // guide queried again. blockingFirst waits for the first answer, so the hub opened next
        // already sees the change.
        fun status(field: String, value: Int) {
            guide("13900000016")[field] = value
            App.get().currentUser = requester().queryGuideInfo(App.get().currentUser!!.userId).blockingFirst().data
        }
        assertEquals(AuditActivity::class.java.name, row(R.id.rlGuideCertification))
        status("status", 1)
        assertEquals(CertificationResultActivity::class.java.name, row(R.id.rlGuideCertification))
        // Guide status stays at 2 for the rest of the test, while the driver and vehicle rows are
        // checked.
        status("status", 2)
        assertEquals(AuditResultActivity::class.java.name, row(R.id.rlGuideCertification))
        // a new account's driver and vehicle rows start at 开始认证, and open their forms
        assertEquals(DriverCertificationActivity::class.java.name, row(R.id.rlDriverCertification))
        assertEquals(DriverGuideCarCertificationActivity::class.java.name, row(R.id.rlPGuideCertification))
        status("driveStatus", 4)
        assertEquals(DriverCertificationEdActivity::class.java.name, row(R.id.rlDriverCertification))
        // vehicleStatus 3 still opens the form, like the starting state does, while 2 below opens
        // the result screen.
        status("vehicleStatus", 3)
        assertEquals(DriverGuideCarCertificationActivity::class.java.name, row(R.id.rlPGuideCertification))
        status("vehicleStatus", 2)
        assertEquals(CertificationResultActivity::class.java.name, row(R.id.rlPGuideCertification))
    }

    @Test
    fun theGuideCertificationFormChecksAndSends() {
        signIn("13900000011")
        val audit = fromProfile(AuditActivity::class.java)
        type(audit, R.id.vRealName, "张三")
        // These are 17 digits, one short of the 18 typed below. The submit stops at the ID check
        // with the toast.
        type(audit, R.id.vIdCard, "11010119900307001")
        // The calls are cleared after sign-in and typing, so the emptiness check further down
        // covers only what the two refused submits could have sent.
        backend.calls.clear()
        click(audit, R.id.vSubmit)
        assertEquals("身份证内容似乎不正确", ShadowToast.getTextOfLatestToast())
        type(audit, R.id.vIdCard, "110101199003070011")
        click(audit, R.id.layBirthday)
        // DatePickerDialog months start at 0, so this picks 1990-03-07.
        pickDay(1990, 2, 7)
        click(audit, R.id.layStartTime)
        pickDay(2015, 5, 1)
        click(audit, R.id.layNumber)
        // The extras come back as the result of the screen the last click started for its result.
        answer(audit, "action" to "number", "result" to "D-3300-001")
        click(audit, R.id.layLanguage)
        answer(audit, "selected" to "英语、日语")
        click(audit, R.id.layCertificateTime)
        pickDay(2015, 0, 1)
        click(audit, R.id.vSubmit)
        assertEquals("导游证照片至少一张", ShadowToast.getTextOfLatestToast())
        // Neither refused submit reached the backend; only the third, with a picture, goes out.
        assertTrue(backend.calls.isEmpty())
        addPicture(audit, R.id.layCertificatePictures)
        click(audit, R.id.vSubmit)
        val user = guide("13900000011")
        // This waits on the user held by App to reach status 1. The record is then read for the
        // languages and the photo address.
        waitUntil("sent") { App.get().currentUser!!.status == 1 }
        assertEquals("英语、日语", user["legallyLanguages"])
        assertTrue((user["legallyPhotos"] as String).contains("http://"))
        assertEquals(1, user["status"])
    }

    @Test
    fun theDrivingLicenceIsSentThenShownReadOnly() {
        // Guide status 2 with driveStatus 1, and the form is opened with the status extra 1.
        signIn("13900000012", "status" to 2, "driveStatus" to 1)
        val form = fromProfile(DriverCertificationActivity::class.java, "status" to "1")
        click(form, R.id.llDriverStartTime)
        pickDay(2010, 0, 1)
        click(form, R.id.llDriverCertificationType)
        answer(form, "result" to "C1")
        click(form, R.id.llNumber)
        answer(form, "action" to "number", "result" to "110000123456")
        click(form, R.id.llDriverEndTime)
        pickDay(2030, 0, 1)
        // With only one picture, the submit below is refused with the two-picture toast; the
        // second picture lets it through.
        addPicture(form, R.id.layDriverPhotos)
        click(form, R.id.vCertificationSubmit)
        assertEquals("请选择至少两张驾照照片", ShadowToast.getTextOfLatestToast())
        addPicture(form, R.id.layDriverPhotos)
        click(form, R.id.vCertificationSubmit)
        val user = guide("13900000012")
        // peekNextStartedActivity leaves the intent in place, so the assert below can still take
        // it with nextStartedActivity.
        waitUntil("sent") { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(2, user["driveStatus"])
        assertEquals(CertificationResultActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        // audited: the read-only view, and its way back to the form
        user["driveStatus"] = 4
        App.get().currentUser = requester().queryGuideInfo(App.get().currentUser!!.userId).blockingFirst().data
        val view = fromProfile(DriverCertificationEdActivity::class.java, "status" to "4")
        // The end date picked as month 0 of 2030 reads 2030-01-01 here.
        assertShows(view, "认证成功", "C1", "110000123456", "2030-01-01")
        click(view, R.id.tvAlterDCertification)
        // The form reopened from the read-only view is filled from the sent licence, so the number
        // shows again.
        val again = openNext(view, DriverCertificationActivity::class.java)
        assertShows(again, "110000123456")
    }

    @Test
    fun theVehicleIsCertifiedInThreeSteps() {
        signIn("13900000013", "status" to 2, "vehicleStatus" to 1)
        val car = fromProfile(DriverGuideCarCertificationActivity::class.java)
        click(car, R.id.llCarModel)
        answer(car, "action" to "carModel", "result" to "大众帕萨特")
        click(car, R.id.llDrivingCarNum)
        answer(car, "action" to "carNumber", "result" to "浙A12345")
        // Each add reads the grid afresh, so the add cell is found at the new last position after
        // every picture.
        repeat(3) { addPicture(car, R.id.layCarGuideCertificatePictures) }
        click(car, R.id.vStep1N)
        val user = guide("13900000013")
        // Each step is written to the record before the next one shows. vehicleInfo is absent
        // until step 1 lands, hence the safe cast; later waits can cast plainly.
        waitUntil("step 1 kept") { (user["vehicleInfo"] as? Map<*, *>)?.get("carModel") == "大众帕萨特" }
        // Lets the move to step 2 finish before its rows are clicked.
        settle()
        click(car, R.id.llDrivingEndTime)
        pickDay(2030, 0, 1)
        click(car, R.id.ivDrivingPhoto)
        pickPicture(car)
        click(car, R.id.vStep2Next)
        waitUntil("step 2 kept") { (user["vehicleInfo"] as Map<*, *>)["drivingPhoto"] != null }
        settle()
        click(car, R.id.llForceSafeEndTime)
        pickDay(2030, 0, 1)
        click(car, R.id.ivForceSafePhoto)
        pickPicture(car)
        click(car, R.id.llBusinessSafeEndTime)
        pickDay(2030, 0, 1)
        click(car, R.id.ivBusinessSafePhoto)
        pickPicture(car)
        click(car, R.id.vStep3Submit)
        // vehicleStatus moves from the seeded 1 to 2 only on the final submit, after both
        // insurance photos are picked.
        waitUntil("sent for the audit") { user["vehicleStatus"] == 2 }
        assertTrue(((user["vehicleInfo"] as Map<*, *>)["businessSafePhoto"] as String).startsWith("http://"))
    }

    @Test
    fun theCarGuideDraftIsKeptEncryptedAndReopened() {
        signIn("13900000014", "status" to 2)
        val audit = fromProfile(DriverAuditActivity::class.java)
        // An empty step 1 is refused with the real-name toast before anything is sent.
        click(audit, R.id.vStep1Next)
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast())
        click(audit, R.id.layRealName)
        answer(audit, "action" to "realName", "result" to "张三")
        click(audit, R.id.layIdCardNumber)
        answer(audit, "action" to "idCardNumber", "result" to "110101199003070011")
        // Each of the three ID card slots takes one picture through the album choice.
        for (id in listOf(R.id.vIdCard1, R.id.vIdCard2, R.id.vIdCard3)) {
            click(audit, id)
            pickPicture(audit)
        }
        click(audit, R.id.vStep1Next)
        val user = guide("13900000014")
        waitUntil("step 1 kept") { (user["carInfo"] as? Map<*, *>)?.get("identityName") == "张三" }
        settle()
        assertEquals(View.VISIBLE, audit.findViewById<View>(R.id.layStep2).visibility)
        // This is the same key ProfileTabTest and the edit test write, built from
        // Const.obtainOperateUid(). The plain read must lack the name while the decrypting read
        // has it, so the name is not kept as plain text under that key.
        val key = "certificateCarInfo_encrypt#${Const.obtainOperateUid()}"
        assertFalse(spReadString("account", key).contains("张三"))
        assertTrue(spReadDecrypt("account", key).contains("张三"))
        // A fresh DriverAuditActivity shows the ID number again from what step 1 kept.
        val again = open(DriverAuditActivity::class.java)
        assertShows(again, "110101199003070011")
    }

    @Test
    fun theSentCarGuideDataAndVehicleAreShownAndAChangeGoesBackToTheAudit() {
        // Seeds an already certified car guide. carType 2 and a seat count of 5 must show as 舒适型
        // and 5座, and the stored drivingEndTime as 2030-01-01.
        signIn("13900000015", "status" to 2, "carStatus" to 3, "vehicleStatus" to 4, "vehicleInfo" to mapOf("carModel" to "丰田凯美瑞",
                "carType" to 2, "colour" to "白色", "drivingCarNum" to "浙A54321", "carTypeInfo" to mapOf("seat" to 5), "drivingEndTime" to 1893499200))
        // Copies the seeded vehicle into the current user before PGCarCertificationActivity is
        // built.
        App.get().currentUser = requester().queryGuideInfo(App.get().currentUser!!.userId).blockingFirst().data
        val vehicle = fromProfile(PGCarCertificationActivity::class.java)
        assertShows(vehicle, "丰田凯美瑞", "舒适型", "白色", "5座", "浙A54321", "2030-01-01")
        // The edit screen gets the draft twice: encrypted in the account prefs, and as the
        // certificateInfo extra.
        spWriteEncrypt("account", "certificateCarInfo_encrypt#${Const.obtainOperateUid()}", """{"identityName":"张三","identityIdNum":"110101199003070011"}""")
        val edit = fromProfile(DriverAuditEditActivity::class.java, "certificateInfo" to """{"identityName":"张三","identityIdNum":"110101199003070011"}""")
        assertShows(edit, "张三")
        // The name row is clicked only after vIdCardEdit.
        click(edit, R.id.vIdCardEdit)
        click(edit, R.id.layRealName)
        answer(edit, "action" to "realName", "result" to "李四")
        click(edit, R.id.vStep1Submit)
        val user = guide("13900000015")
        // The change reaches the encrypted draft as well as carInfo, and carStatus goes from 3 to
        // 2.
        waitUntil("changed") { spReadDecrypt("account", "certificateCarInfo_encrypt#${Const.obtainOperateUid()}").contains("李四") }
        assertEquals("李四", (user["carInfo"] as Map<*, *>)["identityName"])
        assertEquals(2, user["carStatus"])
    }
}

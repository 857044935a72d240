/*
 * Drives the guide's live-group screens end to end under Robolectric against the in-memory backend
 * that AppTest provides. Each test signs in a guide, seeds rows in backend.store, and then clicks
 * through real activities. When a screen opens a picker, answer() hands RESULT_OK extras back as
 * if the picker had returned, so every click that opens a picker must come right before its
 * answer. createGroup builds a one-spot group with one member through requester(), and home()
 * opens that group's home and waits for it to load. The assertions read both on-screen texts and
 * stored rows, and waitUntil polls until the asynchronous loads have landed.
 */
package com.android.travelorange.live

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.AppTest
import com.android.travelorange.R
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.LiveGroupInfo
import com.android.travelorange.business.account.PropertyIconEditActivity
import com.android.travelorange.business.group.GroupMapMemberPositionActivity
import com.android.travelorange.business.group.GroupMapSearchLocationActivity
import com.android.travelorange.business.live.LiveGroupActivity
import com.android.travelorange.business.live.LiveGroupCreateActivity
import com.android.travelorange.business.live.LiveGroupCreateCompleteActivity
import com.android.travelorange.business.live.LiveGroupEvaGroupActivity
import com.android.travelorange.business.live.LiveGroupEvaScenicSpotActivity
import com.android.travelorange.business.live.LiveGroupGiftActivity
import com.android.travelorange.business.live.LiveGroupInvitationActivity
import com.android.travelorange.business.live.LiveGroupMemberActivity
import com.android.travelorange.business.live.LiveGroupProfitActivity
import com.android.travelorange.business.live.LiveGroupScenicSpotDetailActivity
import com.android.travelorange.business.live.LiveGroupScenicSpotDetailEditActivity
import com.android.travelorange.business.live.LiveGroupScenicSpotSelectByCityActivity
import com.android.travelorange.business.live.LiveGroupSettingActivity
import com.android.travelorange.business.live.LiveGroupTemplateEditActivity
import com.android.travelorange.business.live.LiveGroupTemplateManageActivity
import com.android.travelorange.business.live.LiveGroupTripManageActivity
import com.android.travelorange.business.live.LiveGroupTripSetCurrentActivity
import com.android.travelorange.business.live.LiveMemberInfoActivity
import com.android.travelorange.business.live.LiveRoomGuideActivity
import com.android.travelorange.business.live.LiveRoomGuideActivity1
import com.android.travelorange.business.service.SoundService
import com.android.travelorange.findViewWithText
import com.android.travelorange.fromJson
import com.android.travelorange.toJson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveGroupTest : AppTest() {

    /**
     * Goes through the view's own click listener, so the same handler runs as for a user tap.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Answers the screen activity started last with RESULT_OK and the given extras. */
    private fun answer(activity: Activity, vararg extras: Pair<String, String>) {
        // nextStartedActivity takes an intent off the shadow's list of started activities, so each
        // answer uses up exactly one started screen. The extras are strings only. idle() then runs
        // the main looper so the work of onActivityResult is done before the test goes on.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
                Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
        idle()
    }

    /**
     * Looks up the seeded city row by its name and returns its id; the cast expects the store to
     * keep ids as Long.
     */
    private fun city(name: String) = backend.store.findBy("city", "name", name)["id"] as Long

    /** A spot of a supplier in a city, as the picker lists them. */
    private fun supplierSight(name: String, city: String): Long {
        // The returned id is what the tests later pass as a spot id, for example inside the
        // scenicSpot JSON answers and to liveCreateGroup.
        val sight = backend.store.add("supplierSight", "name", name, "cityId", city(city), "cityName", city, "sightImage", "")
        // supplierId is set to the row's own id, so each spot counts as its own supplier in the
        // picker's listing.
        sight["supplierId"] = sight["id"]
        return sight["id"] as Long
    }

    /** A single-spot group of the signed-in guide, made through the app's API, with a member. */
    private fun createGroup(liveMode: Int = 1): LiveGroupInfo {
        val sight = supplierSight("西湖", "杭州")
        // blockingFirst waits on the test thread for the request to finish, and the !! expects the
        // response to carry groupObj. The arguments are positional: the template test later reads
        // the 60 back as 预计讲解 60分, and the invitation test treats 30 as the fee base.
        val group = requester().liveCreateGroup("$liveMode", "小桔的西湖讲解团", "杭州", "0", "60", "$sight", "1", "1", "30", "80").blockingFirst().data.groupObj!!
        // This one type-1 member named 游客甲 is why the room shows 1位听众 and the home counts one more
        // listener than the rows a test adds itself.
        backend.store.add("liveMember", "groupId", group.groupId, "type", 1, "userId", 7, "nickName", "游客甲", "createTime", 1500000000)
        return group
    }

    /**
     * Must be called only after a dialog was shown, since the latest dialog is null before that
     * and the chain would throw.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun createACityGroupWithFeesShowsItsCode() {
        // The nickname matters here because the create screen builds the group name from it.
        signIn("13900000001", "status" to 2, "nickName" to "小桔")
        supplierSight("西湖", "杭州")
        // The create form reads the location, so the coarse-location permission is granted before
        // it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val create = open(LiveGroupCreateActivity::class.java)
        click(create, R.id.layGroupLive)
        click(create, R.id.layLocation)
        // The location answer carries cityId and a content object whose name 杭州 later becomes part
        // of the group name.
        answer(create, "action" to "location", "result" to """{"cityId":${city("杭州")},"content":{"id":${city("杭州")},"name":"杭州"}}""")
        click(create, R.id.layScenicSpot)
        // The picker is opened by hand with the very intent create started, and its result is
        // handed back the same way, because Robolectric does not pass results between activities
        // by itself.
        val toPicker = shadowOf(create).nextStartedActivity
        val picker = open(LiveGroupScenicSpotSelectByCityActivity::class.java, toPicker)
        waitUntil("spots") { texts(picker).contains("西湖") }
        // The text view sits inside the row, and the row's parent view holds the click listener.
        picker.window.decorView.findViewWithText("西湖").let { (it.parent as View).performClick() }
        shadowOf(create).receiveResult(toPicker, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        click(create, R.id.layTime)
        answer(create, "action" to "time", "result" to "90")
        click(create, R.id.layPayPrice)
        answer(create, "action" to "price", "result" to "30")
        click(create, R.id.vSubmit)
        // Submitting finishes the form once the request returns, and the complete screen is the
        // activity it started.
        waitUntil("created") { create.isFinishing }
        val complete = openNext(create, LiveGroupCreateCompleteActivity::class.java)
        val group = backend.store.all("liveGroup").single()
        // With the city kind chosen, the name is built from nickname and city: 小桔 plus 杭州 gives
        // 小桔的杭州讲解团.
        assertEquals("小桔的杭州讲解团", group["groupName"])
        assertTrue(texts(complete).contains("小桔的杭州讲解团创建成功"))
        // The stored identification code is spread over the four code views in order, so joining
        // their texts must give the whole code back.
        assertEquals(group["identificationCode"], listOf(R.id.vCode1, R.id.vCode2, R.id.vCode3, R.id.vCode4)
                .joinToString("") { complete.findViewById<TextView>(it).text })
        val trip = backend.store.all("liveTrip").single()
        // The answers land in the trip row: 90 minutes and fee 30, stored as 30.0. isAllowJoin,
        // feeType and percentage keep the values the form had without further clicks: 1, 1 and 80.
        assertEquals(listOf("90", "1", "1", "30.0", "80"), listOf("showTime", "isAllowJoin", "feeType", "fee", "percentage").map { trip[it] })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theRoomStartsPausesResumesAndEndsTheExplanation() {
        signIn("13900000002", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION)
        // the system's part: the room binds the service, which the system would create
        val service = Robolectric.setupService(SoundService::class.java)
        // From here on, bindService for this component hands back the binder from service.onBind,
        // which was given the group as JSON. The room and the test therefore share one service and
        // its rtcEngine.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SoundService::class.java),
                service.onBind(Intent().putExtra("liveGroupInfo", toJson(group))))
        val home = open(LiveGroupActivity::class.java, Intent().putExtra("liveGroupId", group.groupId))
        // vEnter only shows once the group has loaded, so clicking it any earlier would miss.
        waitUntil("group") { home.findViewById<View>(R.id.vEnter).isShown }
        click(home, R.id.vEnter)
        val room = openNext(home, LiveRoomGuideActivity1::class.java)
        // The count is the single member added by createGroup, and the entry message is the
        // guide's own arrival.
        waitUntil("listeners and messages") { texts(room).containsAll(listOf("1位听众", "小桔进入了直播间")) }
        // Reads the trip status fresh on each poll. The waits below expect 2 while explaining, 3
        // when paused and 4 when ended.
        val trip = { "${backend.store.all("liveTrip").single()["status"]}" }
        click(room, R.id.vResume)
        // Explaining joins the RTC channel named by the guide's roomNo.
        waitUntil("explaining") { trip() == "2" && service.rtcEngine.channel == group.guideObj!!.roomNo }
        assertTrue(texts(room).contains("正在讲解"))
        click(room, R.id.vMuteImage)
        // Muting turns off the local microphone and mutes remote audio in the same click.
        assertTrue(!service.rtcEngine.isLocalAudioEnabled && service.rtcEngine.isRemoteAudioMuted)
        click(room, R.id.vResume)
        // Pressing vResume while explaining pauses: the trip goes to 3, the channel is left, and a
        // dialog offers to resume or to end.
        waitUntil("paused") { trip() == "3" && service.rtcEngine.channel == null && ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().findViewWithText("继续讲解").performClick()
        waitUntil("resumed") { trip() == "2" && service.rtcEngine.channel != null }
        click(room, R.id.vResume)
        waitUntil("paused again") { trip() == "3" && ShadowDialog.getLatestDialog()?.isShowing == true }
        // Ending asks twice. This choice opens a confirmation dialog, and idle() lets it show
        // before dialog() reads the new latest one.
        dialog().findViewWithText("结束该景区讲解").performClick()
        idle()
        dialog().findViewWithText("确认结束").performClick()
        waitUntil("ended") { trip() == "4" && room.isFinishing }
        // leaving the room reports a pause of the spot; the ended spot stays ended
        val actions = { backend.calls.count { it == "speech/live/liveAction" } }
        // The count is taken before closing, so the wait below only sees calls made by leaving the
        // room.
        val sent = actions()
        close(room)
        waitUntil("the pause") { actions() > sent }
        // After a spot has ended, the room opens the picker for the next spot to explain.
        val next = openNext(room, LiveGroupTripSetCurrentActivity::class.java)
        waitUntil("trip") { texts(next).contains("[杭州] 西湖") }
        // On this screen the text sits two levels inside its row, so the grandparent takes the
        // click. Picking the spot that has ended is refused with a toast.
        next.window.decorView.findViewWithText("[杭州] 西湖").let { (it.parent.parent as View).performClick() }
        assertEquals("该景区讲解已结束", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theGroupHomeShowsItsCountsChangesItsCoverIsRenamedAndFinished() {
        signIn("13900000003", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        // One type-2 member, one gift and one profit give the counts checked below: listeners 1 +
        // 1 = 2, one member of each type, one gift, and earnings of 12.5.
        backend.store.add("liveMember", "groupId", group.groupId, "type", 2, "userId", 8, "nickName", "散客乙")
        backend.store.add("liveGift", "groupId", group.groupId, "giftObj", mapOf("giftName" to "鲜花"), "typeNum", 1, "totalPrice", "5")
        backend.store.add("liveProfit", "groupId", group.groupId, "obtainPrice", "12.5")
        val record = { backend.store.find("liveGroup", group.groupId) }
        val home = open(LiveGroupActivity::class.java, Intent().putExtra("liveGroupId", group.groupId))
        waitUntil("counts") { texts(home).containsAll(listOf("2位听众", "1个团员 1个散客", "当前 1 件", "当前 12.5 元")) }
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted before the cover editor starts picking from the album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(home, R.id.vCoverEdit)
        val cover = openNext(home, PropertyIconEditActivity::class.java)
        click(cover, R.id.vUpload)
        idle()
        dialog().findViewWithText("从相册中选择").performClick()
        idle()
        val picture = File(cover.cacheDir, "cover.png")
        // A real 74 by 34 PNG is written to the cache directory and returned as the gallery's data
        // Uri, so the editor has a picture it can decode and upload.
        picture.outputStream().use { Bitmap.createBitmap(74, 34, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(cover).receiveResult(shadowOf(cover).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The new cover counts as saved once the group row's image field is no longer empty.
        waitUntil("cover saved") { "${record()["image"]}".isNotEmpty() }
        click(home, R.id.laySettings)
        val settings = openNext(home, LiveGroupSettingActivity::class.java)
        click(settings, R.id.layGroupName)
        answer(settings, "action" to "groupName", "result" to "西湖一日团")
        // The rename must reach both the stored row and the title of the home that is still open
        // behind the settings.
        waitUntil("renamed") { record()["groupName"] == "西湖一日团" && home.layTitle!!.vTitle.text == "西湖一日团" }
        click(settings, R.id.layFinish)
        // Finishing stores groupStatus 0 and closes both the settings screen and the home behind
        // it.
        waitUntil("finished") { record()["groupStatus"] == "0" && home.isFinishing && settings.isFinishing }
    }

    @Test
    fun theTripGetsASpotIsSavedAsATemplateLosesASpotAndTakesTheTemplate() {
        signIn("13900000004", "status" to 2, "nickName" to "小桔")
        // liveMode 0 is the kind whose home lists trips and whose enter button leads to the spot
        // picker.
        val group = createGroup(liveMode = 0)
        // The second spot exists in the store but is not yet part of the trip.
        val lingyin = supplierSight("灵隐寺", "杭州")
        val home = open(LiveGroupActivity::class.java, Intent().putExtra("liveGroupId", group.groupId))
        // The home counts the group's trips, one from createGroup.
        waitUntil("group") { texts(home).contains("已设置1个行程") }
        click(home, R.id.layTrip)
        val trip = openNext(home, LiveGroupTripManageActivity::class.java)
        waitUntil("trip") { texts(trip).contains("[杭州] 西湖") }
        trip.window.decorView.findViewWithText("+ 添加景区").performClick()
        val add = openNext(trip, LiveGroupScenicSpotDetailEditActivity::class.java)
        click(add, R.id.layLocation)
        answer(add, "action" to "location", "result" to """{"cityId":${city("杭州")},"content":{"id":${city("杭州")},"name":"杭州"}}""")
        click(add, R.id.layScenicSpot)
        // The spot picker answers with a scenicSpot JSON extra instead of an action and result
        // pair.
        answer(add, "scenicSpot" to """{"id":$lingyin,"name":"灵隐寺","cityName":"杭州"}""")
        click(add, R.id.layTime)
        answer(add, "action" to "time", "result" to "45")
        click(add, R.id.vSubmit)
        // Adding a spot updates both the open trip list and the home's count, which becomes 2.
        waitUntil("spot added") { texts(trip).containsAll(listOf("[杭州] 西湖", "[杭州] 灵隐寺")) && texts(home).contains("已设置2个行程") }
        // Submit on the trip screen asks for a template name in a dialog.
        click(trip, R.id.vSubmit)
        idle()
        (dialog() as ViewGroup).let { findEditText(it) }.setText("杭州一日游")
        dialog().findViewWithText("确定").performClick()
        waitUntil("saved") { backend.store.findBy("liveTemplate", "travelName", "杭州一日游") != null }
        // Opening the 西湖 row leads to its detail screen, where vDelete removes it from the trip.
        trip.window.decorView.findViewWithText("[杭州] 西湖").let { (it.parent.parent as View).performClick() }
        val detail = openNext(trip, LiveGroupScenicSpotDetailActivity::class.java)
        click(detail, R.id.vDelete)
        waitUntil("deleted") { !texts(trip).contains("[杭州] 西湖") }
        // The title menu lists the saved templates in a dialog.
        trip.layTitle!!.vMenu!!.performClick()
        waitUntil("templates") { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().findViewWithText("杭州一日游").performClick()
        // The template was saved while the trip held both spots. Taking it after the delete adds
        // two trips to the one left: 1 + 2 = 3 rows, with 灵隐寺 twice.
        waitUntil("template used") { backend.store.all("liveTrip").size == 3 && texts(trip).count { it == "[杭州] 灵隐寺" } == 2 }
    }

    @Test
    fun theSavedTemplatesAreListedAndOneIsDeleted() {
        signIn("13900000013", "status" to 2, "nickName" to "小桔")
        createGroup()
        // Saves the group's only trip as a template through the API, so the list has a row without
        // going through the UI.
        requester().liveSaveTripTemplate("杭州一日游", "${backend.store.all("liveTrip").single()["id"]}").blockingFirst()
        val templates = open(LiveGroupTemplateManageActivity::class.java)
        // A row shows the destination city and its spots on separate lines.
        waitUntil("templates") { texts(templates).containsAll(listOf("杭州一日游", "目的地城市：杭州\n西湖")) }
        templates.window.decorView.findViewWithText("杭州一日游").let { (it.parent as View).performClick() }
        val template = openNext(templates, LiveGroupTemplateEditActivity::class.java)
        assertTrue(texts(template).containsAll(listOf("杭州一日游", "[杭州] 西湖", "预计讲解 60分")))
        // vSubmit on the edit screen deletes the template. The list then drops it and the store is
        // left empty.
        click(template, R.id.vSubmit)
        waitUntil("deleted") { template.isFinishing && !texts(templates).contains("杭州一日游") }
        assertTrue(backend.store.all("liveTemplate").isEmpty())
    }

    @Test
    fun theGuidePicksTheSpotToExplainNextOrEndsTheGroup() {
        signIn("13900000005", "status" to 2, "nickName" to "小桔")
        val group = createGroup(liveMode = 0)
        val home = open(LiveGroupActivity::class.java, Intent().putExtra("liveGroupId", group.groupId))
        waitUntil("group") { home.findViewById<View>(R.id.vEnter).isShown }
        click(home, R.id.vEnter)
        val current = openNext(home, LiveGroupTripSetCurrentActivity::class.java)
        waitUntil("trip") { texts(current).contains("[杭州] 西湖") }
        // Before any spot has ended, the picker offers no button to end the whole group.
        assertTrue(!texts(current).contains("结束讲解团"))
        current.window.decorView.findViewWithText("[杭州] 西湖").let { (it.parent.parent as View).performClick() }
        // Picking a spot starts the room with the group as JSON whose liveInfoObj is the chosen
        // spot.
        val room = shadowOf(current).nextStartedActivity
        assertEquals(LiveRoomGuideActivity1::class.java.name, room.component!!.className)
        assertEquals("西湖", fromJson(room.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java).liveInfoObj!!.sightObj!!.sightName)
        // after a spot was ended in the room, the whole group can be ended here
        val ending = open(LiveGroupTripSetCurrentActivity::class.java, Intent().putExtra("liveGroupInfo", toJson(group)).putExtra("canFinish", "true"))
        ending.window.decorView.findViewWithText("结束讲解团").performClick()
        waitUntil("ended") { backend.store.find("liveGroup", group.groupId)["groupStatus"] == "0" && ending.isFinishing }
    }

    /** The group's home, loaded. */
    private fun home(group: LiveGroupInfo) = open(LiveGroupActivity::class.java, Intent().putExtra("liveGroupId", group.groupId))
            .also { home -> waitUntil("group") { home.findViewById<View>(R.id.layScroll).visibility == View.VISIBLE } }

    @Test
    fun theInvitationShowsThePaidQrOfTheSpotBeingExplainedAndSwitchesTheFreeCode() {
        signIn("13900000006", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        // The only trip is marked as being explained with liveTime 1800. Taking that as seconds
        // against the 60-minute showing gives 30 of 60 minutes, the 50% progress, and half of the
        // fee of 30 is the 15.0 shown.
        backend.store.all("liveTrip").single().apply { put("status", 2); put("liveTime", 1800) }
        val home = home(group)
        click(home, R.id.layInvite)
        val invite = openNext(home, LiveGroupInvitationActivity::class.java)
        waitUntil("qr") { texts(invite).containsAll(listOf("当前加入费用 15.0 元", "当前讲解进度50%")) }
        // The QR image has been drawn once its drawable is set.
        assertTrue(invite.findViewById<ImageView>(R.id.vQRCode).drawable != null)
        click(invite, R.id.vSet)
        // A price of 20 shows as a fixed price of 20.0.
        answer(invite, "action" to "price", "result" to "20")
        assertTrue(texts(invite).contains("一口价 20.0 元"))
        assertTrue(texts(invite).contains(group.identificationCode))
        click(invite, R.id.vPermission)
        // vPermission switches the free code off, which is stored as isOpenCode 0.
        waitUntil("code closed") { "${backend.store.find("liveGroup", group.groupId)["isOpenCode"]}" == "0" }
    }

    @Test
    fun theMembersArePagedByKindAndOpenTheirCard() {
        signIn("13900000007", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        (1..10).forEach { backend.store.add("liveMember", "groupId", group.groupId, "type", 1, "userId", 100 + it, "nickName", "团员$it") }
        backend.store.add("liveMember", "groupId", group.groupId, "type", 2, "userId", 8, "nickName", "散客乙", "joinType", 2, "payMoney", "15", "listenTime", 125)
        val home = home(group)
        click(home, R.id.layMember)
        val members = openNext(home, LiveGroupMemberActivity::class.java)
        waitUntil("first page") { texts(members).containsAll(listOf("游客甲", "散客乙")) }
        val pager = members.findViewById<ViewPager>(R.id.vPager)
        // The pager's first page holds the list of type-1 members.
        val groupMembers = (pager.getChildAt(0) as ViewGroup).findViewById<RecyclerView>(R.id.vRecycler)
        // The scroll is inside the poll, so every check pushes the list to its end again and can
        // trigger loading the next page.
        waitUntil("next page") { groupMembers.scrollBy(0, 10000); texts(members).contains("团员10") }
        // Page 1 lists the type-2 members such as 散客乙.
        pager.currentItem = 1
        members.window.decorView.findViewWithText("散客乙").let { (it.parent.parent as View).performClick() }
        val card = openNext(members, LiveMemberInfoActivity::class.java)
        // listenTime 125 shows as 2 分 5 秒 (125 = 2 × 60 + 5), and joinType 2 shows as joining by a
        // paid scan.
        waitUntil("card") { texts(card).containsAll(listOf("散客乙", "扫码付费加入", "15 元", "2 分 5 秒")) }
    }

    @Test
    fun evaluationsGiftsAndEarningsShowWhatTheGroupGot() {
        signIn("13900000008", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        val gid = group.groupId
        backend.store.add("liveEvaGroup", "groupId", gid, "userObj", mapOf("nickName" to "游客甲"), "abilityScore", 4.5, "evaContent", "讲得好",
                "evaLabel", listOf(mapOf("label" to "专业")))
        // This evaluation has no content, so the content-only filter below has to hide it.
        backend.store.add("liveEvaGroup", "groupId", gid, "userObj", mapOf("nickName" to "游客乙"))
        backend.store.add("liveEvaScenicSpot", "groupId", gid, "userObj", mapOf("nickName" to "游客丙"), "evaContent", "西湖很美")
        // Gifts worth 10 and 50 total 60. Sorted by time, the newer 鲜花 (createTime 2000) comes
        // first; sorted by value, the 50 of 游艇 does.
        backend.store.add("liveGift", "groupId", gid, "giftObj", mapOf("giftName" to "鲜花"), "typeNum", 2, "totalPrice", "10", "createTime", 2000, "visitorObj", mapOf("nickName" to "游客甲"))
        backend.store.add("liveGift", "groupId", gid, "giftObj", mapOf("giftName" to "游艇"), "typeNum", 1, "totalPrice", "50", "createTime", 1000, "visitorObj", mapOf("nickName" to "游客乙"))
        backend.store.add("liveProfit", "groupId", gid, "orderType", 3, "obtainPrice", "15", "visitorObj", mapOf("nickName" to "散客乙"))
        val home = home(group)
        click(home, R.id.layEvaGroup)
        val evaluations = openNext(home, LiveGroupEvaGroupActivity::class.java)
        waitUntil("evaluations") { texts(evaluations).containsAll(listOf("游客甲", "讲得好", "专业", "游客乙")) }
        evaluations.window.decorView.findViewWithText("只看有内容的评价").performClick()
        waitUntil("with text only") { !texts(evaluations).contains("游客乙") }
        click(home, R.id.layEvaScenicSpot)
        val spotEvaluations = openNext(home, LiveGroupEvaScenicSpotActivity::class.java)
        waitUntil("spot evaluations") { texts(spotEvaluations).containsAll(listOf("游客丙", "西湖很美")) }
        click(home, R.id.layGift)
        val gifts = openNext(home, LiveGroupGiftActivity::class.java)
        // The first gift row is the first text in the name * count form.
        val firstRow = { texts(gifts).firstOrNull { it.contains(" * ") } }
        waitUntil("gifts by time") { texts(gifts).contains("总价值 60 元") && firstRow() == "鲜花 * 2" }
        gifts.window.decorView.findViewWithText("按价值").performClick()
        waitUntil("gifts by value") { firstRow() == "游艇 * 1" }
        click(home, R.id.layEarning)
        val earnings = openNext(home, LiveGroupProfitActivity::class.java)
        // The profit row shows the payer, the way they joined for orderType 3, and the amount 15.
        waitUntil("earnings") { texts(earnings).containsAll(listOf("散客乙", "TA通过扫码付费加入直播间", "+ 15")) }
    }

    @Test
    fun theMembersPositionsShowOnTheMapOrAsAListAndAPlaceIsFoundOnTheMap() {
        signIn("13900000009", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        // The two members have different status values, and only the first one has coordinates.
        backend.store.add("position", "groupId", group.groupId, "status", 1, "nickName", "游客甲", "position", "[30.24,120.14]")
        backend.store.add("position", "groupId", group.groupId, "status", 2, "nickName", "游客乙")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val positions = open(GroupMapMemberPositionActivity::class.java, Intent().putExtra("groupId", group.groupId))
        // The title menu switches to the list, after which it reads 地图模式.
        positions.layTitle!!.vMenu!!.performClick()
        waitUntil("members") { texts(positions).containsAll(listOf("地图模式", "游客甲", "在线", "游客乙", "离线")) }
        val search = open(GroupMapSearchLocationActivity::class.java)
        val input = search.findViewById<EditText>(R.id.vInput)
        // the screen adds its text watcher on an io thread
        val watchers = android.widget.TextView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        waitUntil("the input watched") { (watchers.get(input) as List<*>?)?.isNotEmpty() == true }
        input.setText("西湖")
        // The place search for 西湖 is expected to list 龙井路1号.
        waitUntil("places") { texts(search).contains("龙井路1号") }
        search.window.decorView.findViewWithText("龙井路1号").let { (it.parent as View).performClick() }
        // Choosing a place and then the title menu returns it as string extras. The shadow keeps
        // the result intent even though no caller receives it.
        search.layTitle!!.vMenu!!.performClick()
        val place = shadowOf(search).resultIntent
        assertEquals(listOf("西湖", "30.242865", "120.148936"), listOf("location", "latitude", "longitude").map { place.getStringExtra(it) })
    }

    @Test
    fun theOtherCopyOfTheRoomExplainsThroughTheLiveWorker() {
        signIn("13900000012", "status" to 2, "nickName" to "小桔")
        val group = createGroup()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Fetches the group through the API and makes its first spot the current one, because this
        // room reads liveInfoObj from its extra.
        val info = requester().liveGroupInfo(group.groupId).blockingFirst().data.groupObj!!.apply { liveInfoObj = liveInfoList!![0] }
        val room = open(LiveRoomGuideActivity::class.java, Intent().putExtra("liveGroupInfo", toJson(info)))
        click(room, R.id.vResume)
        waitUntil("explaining") {
            "${backend.store.all("liveTrip").single()["status"]}" == "2" && App.get().agoraLiveWorkerThread().rtcEngine.channel == group.guideObj!!.roomNo
        }
        click(room, R.id.vMuteImage)
        App.get().agoraLiveWorkerThread().rtcEngine.let { assertTrue(!it.isLocalAudioEnabled && it.isRemoteAudioMuted) }
    }

    @Test
    fun theCreateFormRefusesWhatIsMissingAndNamesASpotGroupAfterItsSpot() {
        signIn("13900000010", "status" to 2, "nickName" to "小桔")
        val sight = supplierSight("西湖", "杭州")
        val create = open(LiveGroupCreateActivity::class.java)
        // Clearing the call log here lets the refusals below be checked to have sent no request.
        backend.calls.clear()
        click(create, R.id.vSubmit)
        assertEquals("请设置城市", ShadowToast.getTextOfLatestToast())
        click(create, R.id.layLocation)
        answer(create, "action" to "location", "result" to """{"cityId":${city("杭州")},"content":{"id":${city("杭州")},"name":"杭州"}}""")
        click(create, R.id.layScenicSpot)
        answer(create, "scenicSpot" to """{"id":$sight,"name":"西湖","cityName":"杭州"}""")
        click(create, R.id.layTime)
        // 301 minutes is one over the limit, and it is only reported once the fee check passes.
        answer(create, "action" to "time", "result" to "301")
        click(create, R.id.vSubmit)
        // With fees on as the form starts, a fee base is demanded; vPermission then turns fees
        // off.
        assertEquals("请设置费用基数", ShadowToast.getTextOfLatestToast())
        click(create, R.id.vPermission)
        click(create, R.id.vSubmit)
        assertEquals("直播预计时长不能超过300分钟", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.calls.isEmpty())
        click(create, R.id.layTime)
        // 300 is accepted, so the limit includes 300 itself.
        answer(create, "action" to "time", "result" to "300")
        click(create, R.id.vSubmit)
        waitUntil("created") { create.isFinishing }
        val group = backend.store.all("liveGroup").single()
        // A spot group is named after its spot, 小桔 plus 西湖, and stored with liveMode 1.
        assertEquals(listOf("小桔的西湖讲解团", 1L), listOf(group["groupName"], group["liveMode"]))
        // With fees off, the trip stores isAllowJoin 0 and feeType -1.
        assertEquals(listOf("0", "-1"), listOf("isAllowJoin", "feeType").map { backend.store.all("liveTrip").single()[it] })
    }

    @Test
    fun enteringTheRoomTakesTheSpotBeingExplainedThenAPausedOneOrAsksForATrip() {
        signIn("13900000011", "status" to 2, "nickName" to "小桔")
        val group = createGroup(liveMode = 0)
        // A second, paused trip (status 3) for 灵隐寺 sits next to the 西湖 trip made by createGroup.
        backend.store.add("liveTrip", "groupId", group.groupId, "sightId", "9", "status", 3, "sightObj", mapOf("sightName" to "灵隐寺"))
        // Clicks enter and decodes the spot that the started room was given.
        val entered = { home: Activity ->
            click(home, R.id.vEnter)
            fromJson(shadowOf(home).nextStartedActivity.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java).liveInfoObj
        }
        // While no spot is being explained, the paused spot is taken.
        assertEquals("灵隐寺", entered(home(group))!!.sightObj!!.sightName)
        // Once the first trip is being explained, it is taken over the paused one.
        backend.store.all("liveTrip").first()["status"] = 2
        assertEquals("西湖", entered(home(group))!!.sightObj!!.sightName)
        // no trip at all: asked to set one, or enter with a stand-in spot
        backend.store.all("liveTrip").clear()
        val home = home(group)
        click(home, R.id.vEnter)
        // 否 declines setting up a trip and enters anyway, with a spot whose liveId is -1.
        dialog().findViewWithText("否").performClick()
        idle()
        assertEquals(-1, fromJson(shadowOf(home).nextStartedActivity.getStringExtra("liveGroupInfo"), LiveGroupInfo::class.java).liveInfoObj!!.liveId)
        // an ended group can no longer be entered or changed
        backend.store.find("liveGroup", group.groupId)["groupStatus"] = "0"
        val ended = home(group)
        // Once the group row holds groupStatus 0, the home shows 团已结束 and hides both enter and
        // settings.
        assertTrue(texts(ended).contains("团已结束") && !ended.findViewById<View>(R.id.vEnter).isShown && !ended.findViewById<View>(R.id.laySettings).isShown)
    }

    /**
     * Searches depth first for the first EditText. A leaf that is not a ViewGroup fails the cast,
     * and a group that holds none fails first(); runCatching turns both failures into null so the
     * search moves on, while at the top level the failure is thrown.
     */
    private fun findEditText(v: View): EditText =
            v as? EditText ?: (0 until (v as ViewGroup).childCount).asSequence().mapNotNull { runCatching { findEditText(v.getChildAt(it)) }.getOrNull() }.first()
}

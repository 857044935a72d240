/*
 * Builds the profile screen: it inflates one layout, wires each row in it to open a
 * profile-related activity, and fills the header, badges and counters from App.get().currentUser.
 * onActivityCreated registers every click listener and then calls refreshPersonProperties. The
 * same refresh runs again from handleBusEventImpl on login, logout and property-refresh events, so
 * the view is redrawn from the user object held by App rather than from state kept in the
 * fragment. The driver row is the most involved handler: it checks the guide audit status, the car
 * status and a cached certificate string before picking one of two audit screens.
 */
package com.android.travelorange.business.home

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.api.resp.CertificateInfo
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.base
import com.android.travelorange.business.demand.WxDemandHistoryListActivity
import com.android.travelorange.business.guide.GuideInfoActivity
import com.android.travelorange.business.guide.ScenicSpotActivity
import com.android.travelorange.business.live.LiveGroupGiftActivity
import com.android.travelorange.business.live.LiveGroupTemplateManageActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.BalanceActivity
import com.android.travelorange.business.profile.BonusActivity
import com.android.travelorange.business.profile.ConcernActivity
import com.android.travelorange.business.profile.IntegralActivity
import com.android.travelorange.business.profile.InviteGuideActivity
import com.android.travelorange.business.profile.LiveGroupHistoryActivity
import com.android.travelorange.business.profile.OrderListActivity
import com.android.travelorange.business.profile.SettingsActivity
import com.android.travelorange.business.profile.UserCenterEvaGroupListActivity
import com.android.travelorange.business.profile.UserCenterEvaScenicSpotListActivity
import com.android.travelorange.business.profile.activity.AngelApplyingActivity
import com.android.travelorange.business.profile.activity.AngelDetailActivity
import com.android.travelorange.business.profile.activity.AngelIntroActivity
import com.android.travelorange.business.profile.driver.DriverAuditActivity
import com.android.travelorange.business.profile.driver.DriverAuditEditActivity
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.isLogined
import com.android.travelorange.spReadDecrypt
import com.android.travelorange.startActivity
import com.android.travelorange.toast
import com.android.travelorange.BaseFragment
import com.android.travelorange.utils.GlideOptions
import com.mixiaoxiao.overscroll.OverScrollScrollView

/**
 * 个人中心
 */
class MainProfileFragment : BaseFragment() {
    /**
     * Inflates without attaching to container, because the fragment framework attaches the
     * returned view itself. Every later requireView() lookup depends on this layout containing all
     * the ids used below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_profile_fragment, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // activity() is forced non-null with !!, so this line throws if it returns null.
        val activity = activity()!!
        // When the host activity draws under a translucent status bar on KitKat or later, the vFit
        // spacer is given the status bar's height so the content below starts beneath the bar.
        if (activity.base().isTranslucentStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val params = requireView().findViewById<View>(R.id.vFit).layoutParams
            params.height = Const.statusBarHeight
        }

        // Chooses the angel screen from currentUser?.angelStatus: certified opens the detail
        // screen, in-progress opens the applying screen, and any other value, including null,
        // opens the intro.
        requireView().findViewById<LinearLayout>(R.id.layActivityAngel).let { lay ->
            lay.setOnClickListener {
                // This row and the others that follow, except settings, act only when
                // lay.isLogined() returns true; otherwise this handler does nothing more.
                if (lay.isLogined()) {
                    val status = App.get().currentUser?.angelStatus
                    when {
                        status == GuideInfo.ANGEL_STATUS_CERT_CERTED ->
                            lay.startActivity(AngelDetailActivity::class.java)
                        status == GuideInfo.ANGEL_STATUS_CERTING -> lay.startActivity(AngelApplyingActivity::class.java)
                        else -> lay.startActivity(AngelIntroActivity::class.java)
                    }
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layPersonInfo).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    // Passes the current user's own userId as guideId, so the guide info screen is
                    // opened for this user.
                    lay.startActivity(GuideInfoActivity::class.java, mapOf("guideId" to lay.currUser().userId))
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layBalance).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(BalanceActivity::class.java)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layBonus).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(BonusActivity::class.java)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layOrder).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(OrderListActivity::class.java)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layLiveGift).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(LiveGroupGiftActivity::class.java)
                }
            }
        }

        //包车服务
        requireView().findViewById<LinearLayout>(R.id.layDriver).let { lay ->
            lay.setOnClickListener {
                // Driver service requires a passed guide audit. A null status or any value other
                // than STATUS_AUDITED only shows a toast and opens nothing.
                if (lay.isLogined()) {
                    // 去包车服务
                    val status = App.get().currentUser?.status
                    val assertStatus = (status != null && status == GuideInfo.STATUS_AUDITED)
                    if (!assertStatus) {
                        lay.toast("导游资质认证通过后 才能进行包车服务认证")
                    } else {
                        // A null carStatus counts as the normal state; a value matching none of
                        // the branches below does nothing, since this when has no else branch.
                        when (App.get().currentUser?.carStatus ?: GuideInfo.CAR_STATUS_NORMAL) {
                            in listOf(GuideInfo.CAR_STATUS_FAILURE, GuideInfo.CAR_STATUS_AUDITED, GuideInfo.CAR_STATUS_AUDIT_ING) -> {
                                // The cached certificate JSON is read from the account preferences
                                // under a key that ends with the uid from
                                // Const.obtainOperateUid(), so each operating account has its own
                                // entry.
                                val certificateCarInfoJson = lay.spReadDecrypt("account", "certificateCarInfo_encrypt#${Const.obtainOperateUid()}")
                                // The cached value counts as usable only if it is non-empty and
                                // fromJson parses it without throwing. The parsed object is thrown
                                // away; only the raw string is passed on. A parse exception is
                                // printed and treated the same as an empty value.
                                val assertCertificateCarInfo = certificateCarInfoJson.isNotEmpty() && try {
                                    lay.fromJson(certificateCarInfoJson, CertificateInfo::class.java)
                                    true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    false
                                }

                                if (!assertCertificateCarInfo) {
                                    lay.toast("带车导游认证数据丢失，请重新登录")
                                } else {
                                    // Failed, audited and in-progress car states all open the edit
                                    // screen, with the cached JSON passed under the key
                                    // certificateInfo.
                                    lay.startActivity(DriverAuditEditActivity::class.java, mapOf("certificateInfo" to certificateCarInfoJson))
                                }
                            }
                            // The normal state, which includes a null carStatus, starts a new
                            // driver audit with no extra data.
                            GuideInfo.CAR_STATUS_NORMAL -> {
                                lay.startActivity(DriverAuditActivity::class.java)
                            }
                        }
                    }
                }
            }
        }


        requireView().findViewById<LinearLayout>(R.id.layAudit).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    // isUnAuditState selects the audit application screen; any other state opens
                    // the audit result screen.
                    lay.startActivity(
                            if (lay.currUser().isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java
                    )
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layIntegral).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(IntegralActivity::class.java)
                }
            }
        }

        // 我点评过的景区
        requireView().findViewById<LinearLayout>(R.id.layLiveEvaScenicSpot).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(UserCenterEvaScenicSpotListActivity::class.java)
                }
            }
        }

        // 我点评 游玩的团(专线)
        requireView().findViewById<LinearLayout>(R.id.layLiveEvaGroup).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(UserCenterEvaGroupListActivity::class.java)
                }
            }
        }

        // 我的直播团历史
        requireView().findViewById<LinearLayout>(R.id.layGroup).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(LiveGroupHistoryActivity::class.java)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layDemandHistory).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(WxDemandHistoryListActivity::class.java)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layConcern).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(ConcernActivity::class.java)
                }
            }
        }

        //直播模板管理
        requireView().findViewById<LinearLayout>(R.id.layTemplate).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    lay.startActivity(LiveGroupTemplateManageActivity::class.java)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layScenicSpot).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    // Opens the scenic spot screen with the edit extra set to true.
                    lay.startActivity(ScenicSpotActivity::class.java, mapOf("edit" to true))
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layShare).let { lay ->
            lay.setOnClickListener {
                if (lay.isLogined()) {
                    val invitationCode = lay.currUser().myInvitationCode!!
                    // Passes the user's invitation code to the invite screen under the key code.
                    lay.startActivity(InviteGuideActivity::class.java, mapOf("code" to invitationCode))
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.laySettings).let { lay ->
            lay.setOnClickListener {
                // Settings has no login check, so it can be opened while signed out.
                lay.startActivity(SettingsActivity::class.java)
            }
        }

        // Fills the header once, right after the listeners are wired; later updates arrive through
        // handleBusEventImpl.
        refreshPersonProperties()
    }

    override fun handleBusEventImpl(event: BusEvent) {
        // Calls super first so the base class still handles the event. After that, only the three
        // acts below trigger a redraw, and every other act is ignored by this override.
        super.handleBusEventImpl(event)

        val act = event.act
        when {
            act == Bus.LOGIN -> {
                refreshPersonProperties()
            }
            act == Bus.LOGOUT -> {
                refreshPersonProperties()
            }
            act == Bus.PERSON_PROPERTIES_REFRESH -> {
                refreshPersonProperties()
            }
        }
    }

    /**
     * Redraws the header from App.get().currentUser. It calls requireView() throughout, so it must
     * only run while the fragment has a view, as it does when called from onActivityCreated.
     */
    private fun refreshPersonProperties() {
        val person: GuideInfo? = App.get().currentUser
        // Signed-out state: default avatar, fixed placeholder texts, every counter set to 0, and
        // the audit, driver and level badges hidden. INVISIBLE keeps the space the badges take up
        // in the layout.
        if (person == null) {
            requireView().findViewById<ImageView>(R.id.vAvatar).setImageResource(R.mipmap.default_avatar_183_test)
            requireView().findViewById<TextView>(R.id.vDisplayName).text = "未登录"
            requireView().findViewById<TextView>(R.id.vMotto).text = "点击去登录"
            requireView().findViewById<TextView>(R.id.vConcernCount).text = "0"
            requireView().findViewById<TextView>(R.id.vWalletBalance).text = "0"
            requireView().findViewById<TextView>(R.id.vIntegral).text = "0"
            requireView().findViewById<TextView>(R.id.vBonus).text = "0"
            requireView().findViewById<TextView>(R.id.vAuditState).text = ""
            requireView().findViewById<TextView>(R.id.vAuditState).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.vDriverState).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.vLevel).visibility = View.INVISIBLE

            // Both branches scroll back to the top, so the header is in view after a login or
            // logout.
            requireView().findViewById<OverScrollScrollView>(R.id.layScroll).scrollTo(0, 0)

            val vShare1 = requireView().findViewById<ImageView>(R.id.vShare1)
            val background = vShare1.background
            // The share background is started or stopped only when it is an AnimationDrawable. Any
            // other drawable is left as it is, and only the visibility changes.
            if (background is AnimationDrawable) {
                background.stop()
            }
            vShare1.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.vShare2).visibility = View.INVISIBLE
        } else {
            val avatar = person.icon
            // Loads the user's icon into vAvatar with the circular Glide options and the gray oval
            // drawable as the extra resource argument.
            avatar.asImageInto(requireView().findViewById<ImageView>(R.id.vAvatar), GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
            requireView().findViewById<TextView>(R.id.vDisplayName).text = person.displayName(15)
            // A null or empty motto is replaced by a fixed placeholder line.
            requireView().findViewById<TextView>(R.id.vMotto).text =
                    (person.lifeMotto).let { if (it.isNullOrEmpty()) "这位同学很懒，什么也没有写~" else it }

            requireView().findViewById<TextView>(R.id.vWalletBalance).text = person.balance
            requireView().findViewById<TextView>(R.id.vBonus).text = person.bonus
            requireView().findViewById<TextView>(R.id.vAuditState).text = person.statusText()
            // The concern count is fans plus follows, each converted with toInt() and taken as 0
            // when null. For example, 3 fans and 5 follows show 8. If either conversion throws,
            // the whole count shows 0.
            requireView().findViewById<TextView>(R.id.vConcernCount).text = try {
                ((person.fansNum?.toInt() ?: 0) + (person.focusNum?.toInt() ?: 0)).toString()
            } catch (ignore: Exception) {
                "0"
            }

            // Audit badge colours: audited gets a yellow background with black text, in progress
            // gets green with white text, and every other status gets gray with white text.
            // 0xff000000L is a Long, so toInt() turns it into the negative ARGB Int that
            // setTextColor expects.
            when (person.status) {
                GuideInfo.STATUS_AUDITED -> {
                    // 审核通过时
                    requireView().findViewById<TextView>(R.id.vAuditState).setBackgroundResource(R.drawable.b_yellow_ffd100_round_4_shape)
                    requireView().findViewById<TextView>(R.id.vAuditState).setTextColor(0xff000000L.toInt())
                }
                GuideInfo.STATUS_AUDIT_ING -> {
                    //审核中
                    requireView().findViewById<TextView>(R.id.vAuditState).setBackgroundResource(R.drawable.b_green_round_4_shape)
                    requireView().findViewById<TextView>(R.id.vAuditState).setTextColor(0xffffffffL.toInt())
                }
                else -> {
                    // 未审核状态
                    requireView().findViewById<TextView>(R.id.vAuditState).setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                    requireView().findViewById<TextView>(R.id.vAuditState).setTextColor(0xffffffffL.toInt())
                }
            }
            // The badge is made visible again here because the signed-out branch hides it.
            requireView().findViewById<TextView>(R.id.vAuditState).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.vDriverState).text = person.carStatusText()
            // The car badge uses the same colour scheme. A null or unknown carStatus falls into
            // the gray else branch.
            when (person.carStatus) {
                GuideInfo.CAR_STATUS_AUDITED -> {
                    // 审核通过时
                    requireView().findViewById<TextView>(R.id.vDriverState).setBackgroundResource(R.drawable.b_yellow_ffd100_round_4_shape)
                    requireView().findViewById<TextView>(R.id.vDriverState).setTextColor(0xff000000L.toInt())
                }
                GuideInfo.CAR_STATUS_AUDIT_ING -> {
                    //审核中
                    requireView().findViewById<TextView>(R.id.vDriverState).setBackgroundResource(R.drawable.b_green_round_4_shape)
                    requireView().findViewById<TextView>(R.id.vDriverState).setTextColor(0xffffffffL.toInt())
                }
                else -> {
                    // 未审核状态
                    requireView().findViewById<TextView>(R.id.vDriverState).setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                    requireView().findViewById<TextView>(R.id.vDriverState).setTextColor(0xffffffffL.toInt())
                }
            }
            requireView().findViewById<TextView>(R.id.vDriverState).visibility = View.VISIBLE

            // integral is asserted non-null, converted to a float and truncated toward zero, so a
            // value of 12.7 is shown as 12.
            requireView().findViewById<TextView>(R.id.vIntegral).text = "${person.integral!!.toFloat().toInt()}"
            requireView().findViewById<ImageView>(R.id.vLevel).visibility = View.VISIBLE

            requireView().findViewById<ImageView>(R.id.vLevel).setImageResource(person.lvRes())

            requireView().findViewById<OverScrollScrollView>(R.id.layScroll).scrollTo(0, 0)

            val vShare1 = requireView().findViewById<ImageView>(R.id.vShare1)
            val background = vShare1.background
            // Starts the share animation only in the signed-in state; the signed-out branch stops
            // it before hiding the view.
            if (background is AnimationDrawable) {
                background.start()
            }
            vShare1.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.vShare2).visibility = View.VISIBLE
        }
    }
}

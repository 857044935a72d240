/*
 * Builds the profile tab for the current user and turns each row into a link to another screen.
 * onCreateView inflates the layout, then onActivityCreated attaches the click listeners and fills
 * the views once through refreshPersonProperties. After that, LOGIN, LOGOUT and
 * PERSON_PROPERTIES_REFRESH bus events run that same method again. Nothing is cached in fields:
 * each listener and each refresh reads App.get().currentUser when it runs and looks the views up
 * again through requireView().
 */
package com.android.travelorange.business

import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.android.travelorange.App
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.asImageInto
import com.android.travelorange.business.demand.DemandConcernListActivity
import com.android.travelorange.business.guide.GuideEvaluateListActivity
import com.android.travelorange.business.profile.AccountInfoActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.BalanceActivity
import com.android.travelorange.business.profile.BonusActivity
import com.android.travelorange.business.profile.ConcernActivity
import com.android.travelorange.business.profile.IntegralActivity
import com.android.travelorange.business.profile.InviteGuideActivity
import com.android.travelorange.business.profile.OrderListActivity
import com.android.travelorange.business.profile.SettingsActivity
import com.android.travelorange.business.profile.TemplateActivity
import com.android.travelorange.business.profile.driver.DriverAuditActivity
import com.android.travelorange.business.profile.driver.DriverAuditEditActivity
import com.android.travelorange.api.resp.CertificateInfo
import com.android.travelorange.db.PersonInfo
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.fromJson
import com.android.travelorange.isLogined
import com.android.travelorange.sneakerError
import com.android.travelorange.spReadDecrypt
import com.android.travelorange.startActivity
import com.android.travelorange.toJson
import com.android.travelorange.toast
import com.android.travelorange.zeroTrim

//我的
class MainProfileFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.main_profile_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The spacer vFit takes Const.statusBarHeight only on API 19 and above. On older versions
        // it keeps the height given in the layout.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<View>(R.id.vFit).layoutParams.height =
                Const.statusBarHeight
        }

        // Every row below follows the same pattern: the action runs only when the clicked view's
        // isLogined() returns true, and the listener does nothing otherwise.
        this.requireView().findViewById<LinearLayout>(R.id.layPersonInfo).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(AccountInfoActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layBalance).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(BalanceActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layBonus).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(BonusActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layOrder).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(OrderListActivity::class.java)
            }
        }

        this.requireView().findViewById<LinearLayout>(R.id.layDriver).setOnClickListener {
            if (it.isLogined()) {
                // When currentUser is null, person?.status is null, which is not equal to
                // STATUS_AUDITED, so the error message is shown instead of a crash.
                val person = App.get().currentUser
                if (person?.status != PersonInfo.STATUS_AUDITED) {
                    it.sneakerError("导游资质认证通过后 才能进行车辆认证")
                } else {
                    // The car status is read from currentUser again here rather than from person.
                    // It is used only to pick between first-time entry and editing.
                    val carStatus = App.get().currentUser?.carStatus
                    // A null car status counts as the normal state. There is no else branch, so
                    // any other car status does nothing on click.
                    when (carStatus ?: PersonInfo.CAR_STATUS_NORMAL) {
                        PersonInfo.CAR_STATUS_NORMAL -> {
                            //第一次申请 准备填写信息
                            it.startActivity(DriverAuditActivity::class.java)
                        }
                        // The stored certificate is looked up under a key that includes
                        // Const.obtainOperateUid(), so each operating user has a separate entry in
                        // the "account" store.
                        PersonInfo.CAR_STATUS_FAILURE, PersonInfo.CAR_STATUS_AUDITED, PersonInfo.CAR_STATUS_AUDIT_ING -> {
                            //已填写过信息 进入编辑界面
                            val certificateInfoJsonStr = it.spReadDecrypt(
                                "account", "certificateCarInfo_encrypt#${
                                    Const.obtainOperateUid()
                                }"
                            )
                            // An empty string gives false without parsing. A parse exception is
                            // logged and also gives false. The parsed CertificateInfo is thrown
                            // away: parsing only checks the string, and the raw JSON string is
                            // what goes to the edit screen.
                            val carHasState =
                                if (certificateInfoJsonStr.isEmpty()) false else
                                    try {
                                        it.fromJson(
                                            certificateInfoJsonStr,
                                            CertificateInfo::class.java
                                        )
                                        true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        false
                                    }
                            // When the stored data is missing or cannot be parsed, a toast asks
                            // the user to log in again and no screen opens.
                            if (!carHasState) {
                                it.toast("带车导游认证数据丢失，请重新登录")
                            } else {
                                it.startActivity(
                                    DriverAuditEditActivity::class.java,
                                    mapOf("certificateInfo" to certificateInfoJsonStr)
                                )
                            }
                        }
                    }
                }
            }
        }

        this.requireView().findViewById<LinearLayout>(R.id.layAudit).setOnClickListener {
            if (it.isLogined()) {
                // This assumes currentUser is non-null once isLogined() passes. If it were null,
                // the !! would throw a NullPointerException.
                val person = App.get().currentUser!!
                // While the user is still in an un-audited state, the click opens the application
                // form. Any other state opens the result screen.
                if (person.isUnAuditState) {
                    it.startActivity(AuditActivity::class.java)
                } else {
                    it.startActivity(AuditResultActivity::class.java)
                }
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layIntegral).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(IntegralActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layEvaluate).setOnClickListener {
            if (it.isLogined()) {
                // The whole current user is serialized to JSON as "guideInfo", with mode set to
                // "tourist". The target screen reads both keys from the extras.
                it.startActivity(
                    GuideEvaluateListActivity::class.java,
                    mapOf(
                        "guideInfo" to it.toJson(App.get().currentUser),
                        "mode" to "tourist"
                    )
                )
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layDemand).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(DemandConcernListActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layConcern).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(ConcernActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layTemplate).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(TemplateActivity::class.java)
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.layShare).setOnClickListener {
            if (it.isLogined()) {
                // The invitation code is passed under the extra key "code". Like the audit row,
                // this assumes currentUser is non-null after isLogined().
                val person = App.get().currentUser!!
                it.startActivity(
                    InviteGuideActivity::class.java,
                    mapOf("code" to person.myInvitationCode)
                )
            }
        }
        this.requireView().findViewById<LinearLayout>(R.id.laySettings).setOnClickListener {
            if (it.isLogined()) {
                it.startActivity(SettingsActivity::class.java)
            }
        }

        // This first fill runs after every listener is attached, so the view shows the current
        // state before any bus event arrives.
        this.refreshPersonProperties()
    }

    /**
     * The base class handles the event first. All three matching actions trigger the same full
     * repaint, and any other action is left to super only.
     */
    override fun handleBusEventImpl(event: BusEvent) {
        super.handleBusEventImpl(event)
        event.run {
            if (act == Bus.LOGIN) {
                this@MainProfileFragment.refreshPersonProperties()
            } else if (act == Bus.LOGOUT) {
                this@MainProfileFragment.refreshPersonProperties()
            } else if (act == Bus.PERSON_PROPERTIES_REFRESH) {
                this@MainProfileFragment.refreshPersonProperties()
            }
        }
    }

    /**
     * Repaints the whole screen from App.get().currentUser: logged-in values when a user is
     * present, placeholder texts and hidden badges when it is null. It uses requireView(), which
     * throws IllegalStateException, so it must only run while the fragment's view exists.
     */
    private fun refreshPersonProperties() {
        val person = App.get().currentUser
        if (person != null) {
            // The avatar loads person.icon with the Circle option. The gray oval drawable is
            // passed in as the placeholder resource.
            requireView().findViewById<ImageView>(R.id.vAvatar).run {
                person.icon.asImageInto(
                    this,
                    GlideOptions.Circle,
                    R.drawable.b_gray_e3e3d3_oval
                )
            }
            requireView().findViewById<TextView>(R.id.vDisplayName).text = person.displayName(15)
            // A null or empty motto is replaced with a fixed text, so the field is never blank for
            // a logged-in user.
            requireView().findViewById<TextView>(R.id.vMotto).text =
                if (person.lifeMotto.isNullOrEmpty()) {
                    "这位同学很懒，什么也没有写~"
                } else {
                    person.lifeMotto
                }
            requireView().findViewById<TextView>(R.id.vWalletBalance).text =
                person.balance.zeroTrim()
            requireView().findViewById<TextView>(R.id.vBonus).text = person.bonus.zeroTrim()
            // The badge colour follows status: yellow for STATUS_AUDITED, green for
            // STATUS_AUDIT_ING, gray for every other value. The badge is made visible again
            // because the logged-out branch hides it.
            requireView().findViewById<TextView>(R.id.vAuditState).run {
                text = person.statusText()
                if (PersonInfo.STATUS_AUDITED == person.status) {
                    setBackgroundResource(R.drawable.b_yellow_ffd100_round_4_shape)
                } else if (PersonInfo.STATUS_AUDIT_ING == person.status) {
                    setBackgroundResource(R.drawable.b_green_round_4_shape)
                } else {
                    setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                }
                visibility = View.VISIBLE
            }
            // Same three-way colouring, keyed on carStatus. A null carStatus matches neither
            // constant, so it gets the gray background.
            requireView().findViewById<TextView>(R.id.vDriverState).run {
                text = person.carStatusText()
                if (PersonInfo.CAR_STATUS_AUDITED == person.carStatus) {
                    setBackgroundResource(R.drawable.b_yellow_ffd100_round_4_shape)
                } else if (PersonInfo.CAR_STATUS_AUDIT_ING == person.carStatus) {
                    setBackgroundResource(R.drawable.b_green_round_4_shape)
                } else {
                    setBackgroundResource(R.drawable.b_gray_dcdcdc_round_4_shape)
                }
                visibility = View.VISIBLE
            }
            // integral must be non-null, or !! throws. Going through Float and then Int truncates
            // toward zero, so a value of 12.9 shows as 12.
            requireView().findViewById<TextView>(R.id.vIntegral).text =
                "${person.integral!!.toFloat().toInt()}"

            requireView().findViewById<ImageView>(R.id.vLevel).run {
                visibility = View.VISIBLE
                // The level icon comes from person.lvRes(), and the view is shown before its image
                // is set.
                setImageResource(person.lvRes())
            }
            // Each refresh scrolls back to the top, including refreshes caused by a login or
            // logout.
            requireView().findViewById<ScrollView>(R.id.layScroll).run {
                scrollTo(0, 0)
            }

            //开启动画
            requireView().findViewById<ImageView>(R.id.vShare1).run {
                // The animation starts only when the background is an AnimationDrawable. Any other
                // background is shown without animation.
                if (background != null && background is AnimationDrawable) {
                    (background as AnimationDrawable).start()
                }
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.vShare2).run {
                visibility = View.VISIBLE
            }
        } else {
            // In the logged-out branch every value is reset to a fixed placeholder, so nothing
            // from the previous user stays on screen.
            requireView().findViewById<ImageView>(R.id.vAvatar).run {
                setImageResource(R.mipmap.default_avatar_183_test)
            }
            requireView().findViewById<TextView>(R.id.vDisplayName).text = "未登录"
            requireView().findViewById<TextView>(R.id.vMotto).text = "点击去登录"
            requireView().findViewById<TextView>(R.id.vWalletBalance).text = "0"
            requireView().findViewById<TextView>(R.id.vIntegral).text = "0"
            requireView().findViewById<TextView>(R.id.vBonus).text = "0"
            // vAuditState has its text cleared as well as being hidden. vDriverState below is only
            // hidden and keeps its old text until the next logged-in refresh.
            requireView().findViewById<TextView>(R.id.vAuditState).run {
                text = ""
                visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.vDriverState).run {
                visibility = View.INVISIBLE
            }
            requireView().findViewById<ImageView>(R.id.vLevel).run {
                visibility = View.INVISIBLE
            }
            // The scroll reset happens in both branches, so logging out also returns the view to
            // the top.
            requireView().findViewById<ScrollView>(R.id.layScroll).run {
                scrollTo(0, 0)
            }

            //停止动画
            requireView().findViewById<ImageView>(R.id.vShare1).run {
                // The share animation is stopped before the view is hidden, which mirrors the
                // start call in the logged-in branch.
                if (background != null && background is AnimationDrawable) {
                    (background as AnimationDrawable).stop()
                }
                visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.vShare2).run {
                visibility = View.INVISIBLE
            }
        }
    }
}

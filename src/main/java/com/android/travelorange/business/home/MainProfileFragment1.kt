/*
 * Shows the signed-in guide's profile tab: a header with avatar, name, motto and counters, plus a
 * grid of entries that open other screens. onCreateView inflates the layout. onActivityCreated
 * then binds one click listener per entry and calls refreshPersonProperties, which fills every
 * view from App.get().currentUser or resets them when no one is signed in. Most listeners first
 * check v.isLogined, and a few also branch on the guide's audit, car or explain status before
 * choosing a screen. handleBusEventImpl re-runs the refresh on login, logout and property-refresh
 * events. On a push event it asks the server for the guide's info again.
 */
package com.android.travelorange.business.home

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.App
import com.android.travelorange.BaseFragment
import com.android.travelorange.Bus
import com.android.travelorange.BusEvent
import com.android.travelorange.Const
import com.android.travelorange.Linker
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CertificateInfo
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.base
import com.android.travelorange.business.WebActivity
import com.android.travelorange.business.demand.WxDemandHistoryListActivity
import com.android.travelorange.business.explain.ProductionListActivity
import com.android.travelorange.business.guidance.OrderGuideListActivity
import com.android.travelorange.business.guide.GuideInfoActivity
import com.android.travelorange.business.live.LiveGroupGiftActivity
import com.android.travelorange.business.live.LiveGroupTemplateManageActivity
import com.android.travelorange.business.profile.AuditActivity
import com.android.travelorange.business.profile.AuditResultActivity
import com.android.travelorange.business.profile.BalanceActivity
import com.android.travelorange.business.profile.BonusActivity
import com.android.travelorange.business.profile.ConcernActivity
import com.android.travelorange.business.profile.CustomPageInfoActivity
import com.android.travelorange.business.profile.IntegralActivity
import com.android.travelorange.business.profile.InviteGuideActivity
import com.android.travelorange.business.profile.LiveGroupHistoryActivity
import com.android.travelorange.business.profile.MyCertificationActivity
import com.android.travelorange.business.profile.OrderListActivity
import com.android.travelorange.business.profile.SettingsActivity
import com.android.travelorange.business.profile.UserCenterEvaGroupListActivity
import com.android.travelorange.business.profile.UserCenterEvaScenicSpotListActivity
import com.android.travelorange.business.profile.UserInfoObserver
import com.android.travelorange.business.profile.activity.AngelApplyingActivity
import com.android.travelorange.business.profile.activity.AngelDetailActivity
import com.android.travelorange.business.profile.activity.AngelIntroActivity
import com.android.travelorange.business.profile.activity.explain.ExplainActivity
import com.android.travelorange.business.profile.driver.DriverAuditActivity
import com.android.travelorange.business.profile.driver.DriverAuditEditActivity
import com.android.travelorange.business.question.QaPrizeAuditDialog
import com.android.travelorange.convertDpToPx
import com.android.travelorange.currUser
import com.android.travelorange.fromJson
import com.android.travelorange.isLogined
import com.android.travelorange.spReadDecrypt
import com.android.travelorange.spReadInt
import com.android.travelorange.startActivity
import com.android.travelorange.toast
import com.android.travelorange.toast2
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.ColorEvaluator
import com.android.travelorange.zeroTrim
import kotlinx.android.synthetic.main.main_profile_fragment1.*

class MainProfileFragment1 : BaseFragment(){
    private val colorEvaluator = ColorEvaluator()
    private val edgeTopTitleY = convertDpToPx(100f)

    // The view is inflated with attachToRoot false because the fragment manager adds the returned
    // view to the container itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_profile_fragment1, container, false)
    }

    // The synthetic view properties below resolve against the view returned by onCreateView, so
    // this binding must run after inflation, as onActivityCreated does.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // With a translucent status bar the content would draw under it, so the vFit spacer is
        // given the status bar's height. The layout params object is changed in place, with no
        // setLayoutParams call, before this fragment's first refresh.
        if (activity!!.base().isTranslucentStatus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val layoutParams = vFit.layoutParams
                layoutParams.height = Const.statusBarHeight
            }
        }

        // Opens the guide's own profile page, passing the current user's id under the key guideId.
        layPersonInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(GuideInfoActivity::class.java, mapOf("guideId" to v.currUser.userId))
                }
            }

        })


        // This entry and most of those below follow one pattern: the target screen starts only
        // when v.isLogined holds, and otherwise this listener does nothing more.
        layConcern.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(ConcernActivity::class.java)
                }
            }
        })


        layBalance.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(BalanceActivity::class.java)
                }
            }
        })

        layBonus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(BonusActivity::class.java)
                }
            }
        })



        layIntegral.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {

                    v.startActivity(IntegralActivity::class.java)
                }
            }
        })

        profile_certificate_container.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(MyCertificationActivity::class.java)
                }
            }
        })
        // Car-service certification is gated twice. The guide must first be audited, so any other
        // guide status, or none, only shows a toast. After that, the car status picks the screen.
        profile_certificate_car_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    // Reads App.get().currentUser instead of v.currUser, so a missing user yields
                    // a null status and falls into the toast branch.
                    val status = App.get().currentUser?.status

                    if (status == null || status!= GuideInfo.STATUS_AUDITED) {
                        v.toast("导游资质认证通过后 才能进行包车服务认证")
                    } else {
                        val carStatus = App.get().currentUser?.carStatus
                        // Only a null status or one of these four car states gets past this check.
                        // A null status opens the audit page like the normal state; any other car
                        // state does nothing.
                        if (carStatus == null ||
                            carStatus == GuideInfo.CAR_STATUS_NORMAL ||
                            carStatus == GuideInfo.CAR_STATUS_FAILURE ||
                            carStatus == GuideInfo.CAR_STATUS_AUDITED ||
                            carStatus == GuideInfo.CAR_STATUS_AUDIT_ING) {
                            if (carStatus == null || carStatus == GuideInfo.CAR_STATUS_NORMAL){
                                v.startActivity(DriverAuditActivity::class.java)
                            } else if (carStatus == GuideInfo.CAR_STATUS_FAILURE ||
                            carStatus == GuideInfo.CAR_STATUS_AUDITED ||
                            carStatus == GuideInfo.CAR_STATUS_AUDIT_ING){
                                // 校验本地缓存的带车认证数据是否可解析
                                val str = v.spReadDecrypt("account", "certificateCarInfo_encrypt#${Const.obtainOperateUid()}")
                                // assertResult stays true only when the cached string is non-empty
                                // and parses as CertificateInfo. For example, text that throws
                                // during parsing sends the flow to the re-login toast instead of
                                // the edit screen.
                                var assertResult = true
                                if (str.isEmpty()) {
                                    assertResult = false
                                } else {
                                    try {
                                        v.fromJson(str, CertificateInfo::class.java)
                                    } catch (e: Exception) {
                                        // An exception of any type from parsing is only logged,
                                        // and it marks the cache as unusable.
                                        e.printStackTrace()
                                        assertResult = false
                                    }
                                }

                                if (assertResult) {
                                    // The raw JSON string is passed as the certificateInfo extra,
                                    // not the parsed object, so the receiving screen gets the same
                                    // text that was just checked.
                                    v.startActivity(DriverAuditEditActivity::class.java, mapOf(Pair("certificateInfo", str)))
                                } else {
                                    v.toast("带车导游认证数据丢失，请重新登录")
                                }
                            }
                        }

                    }
                }
            }
        })

        profile_custom_page_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {

                    v.startActivity(CustomPageInfoActivity::class.java)
                }
            }
        })

        profile_eva_group_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {

                    v.startActivity(UserCenterEvaGroupListActivity::class.java)
                }
            }
        })


        profile_group_chance_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {

                    v.startActivity(WxDemandHistoryListActivity::class.java)
                }
            }
        })

        profile_order_wait_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(OrderGuideListActivity::class.java)
                }
            }
        })

        profile_order_pay_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    // OrderListActivity is opened with index set to 0.
                    v.startActivity(OrderListActivity::class.java, mapOf("index" to 0))
                }
            }
        })

        profile_novice_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                 // The novice video opens a web page titled in the extras, with no login check.
                 v!!.startActivity(WebActivity::class.java, mapOf("title" to "新手视频", "url" to Linker.newUserVideoUrl))
            }
        })

        profile_explain_order_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    // Routing by guide status: normal or failed guides get a dialog, a guide under
                    // audit gets a toast, and an audited guide is sent on by comissionerStatus.
                    // Any other status leaves the click with no effect.
                    if (v.currUser.status == GuideInfo.STATUS_NORMAL || v.currUser.status == GuideInfo.STATUS_FAILURE) {
                        QaPrizeAuditDialog.Builder(v.activity).setMessage("对不起，\n你目前还不是认证导游，\n需要通过导游认证才可进行讲解~").setListener(object : QaPrizeAuditDialog.Callback {
                            override fun onClick(d: Dialog) {
                                d.dismiss()
                                // The dialog's button dismisses it first, then reads currUser
                                // again at that moment. isUnAuditState chooses between the audit
                                // form and the audit result screen.
                                v.startActivity(if (v.currUser.isUnAuditState) AuditActivity::class.java else AuditResultActivity::class.java)
                            }
                        }).create().show()

                    } else if (v.currUser.status == GuideInfo.STATUS_AUDIT_ING) {
                        v.toast2("你的导游认证资料已提交，正在等待审核..")
                    } else if (v.currUser.status == GuideInfo.STATUS_AUDITED) {
                        // Only EXPLAIN_STATUS_CERT_CERTED leads to the production list; every
                        // other explain status opens the explain certification screen.
                        if (v.currUser.comissionerStatus == GuideInfo.EXPLAIN_STATUS_CERT_CERTED) {
                            // 去讲解模块
                            v.startActivity(ProductionListActivity::class.java)
                        } else {
                            // 讲解认证
                            v.startActivity(ExplainActivity::class.java)
                        }
                    }
                }
            }
        })

        profile_gift_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {

                    v.startActivity(LiveGroupGiftActivity::class.java)
                }
            }
        })

        profile_explain_group_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {

                    v.startActivity(LiveGroupHistoryActivity::class.java)
                }
            }
        })

        profile_explain_eva_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(UserCenterEvaScenicSpotListActivity::class.java)
                }
            }
        })

        profile_explain_model_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    v.startActivity(LiveGroupTemplateManageActivity::class.java)
                }
            }
        })

        profile_invite_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v!!.isLogined) {
                    // The user's own invitation code is handed to the invite screen under the key
                    // code.
                    val code = v.currUser.myInvitationCode!!
                    v.startActivity(InviteGuideActivity::class.java, mapOf(Pair("code", code)))
                }
            }
        })

        profile_set.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Settings opens with no login check, so it is reachable while signed out.
                v!!.startActivity(SettingsActivity::class.java)
            }
        })

        // Runs once after all listeners are bound, so the views show data on first display. Later
        // updates come through handleBusEventImpl.
        refreshPersonProperties()
    }

    // Takes one snapshot of currentUser into person. It sets the angel entry's visibility and
    // listener, then fills the header and tags from person, or writes the signed-out defaults when
    // person is null.
    private fun refreshPersonProperties() {
        val person = App.get().currentUser

        val angelStatus = App.get().currentUser?.angelStatus
        // The angel entry, name and tag are shown only when angelStatus equals
        // ANGEL_STATUS_CERT_CERTED; a null status hides them. The listener is attached only in the
        // shown branch, and it keeps the angelStatus read at this refresh, not the value at click
        // time.
        if (angelStatus == null || angelStatus != GuideInfo.ANGEL_STATUS_CERT_CERTED) {
            profile_activity_angel_container.visibility = View.GONE
            profile_activity_angel_name.visibility = View.GONE
            profile_activity_angel_tag.visibility = View.GONE
        } else {
            profile_activity_angel_container.visibility = View.VISIBLE
            profile_activity_angel_name.visibility = View.VISIBLE
            profile_activity_angel_tag.visibility = View.VISIBLE

            profile_activity_angel_container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (v!!.isLogined) {
                        if (angelStatus == null || angelStatus != GuideInfo.ANGEL_STATUS_CERT_CERTED) {
                            // 不是天使
                            if (angelStatus == null || angelStatus != GuideInfo.ANGEL_STATUS_CERTING) {
                                // 没有申请过 进入天使认证介绍页
                                v.startActivity(AngelIntroActivity::class.java)
                            } else {
                                // 申请过 进入天使申请结果页
                                v.startActivity(AngelApplyingActivity::class.java)
                            }
                        } else {
                            // 已是天使 进入天使详情页
                            v.startActivity(AngelDetailActivity::class.java)
                        }
                    }
                }
            })
        }


        if (person != null) {
            // The avatar loads as a circle, with the gray oval drawable as its placeholder.
            person.icon.asImageInto(vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3e3_oval)
            vDisplayName.text = person.displayName(15)
            // A null or empty motto is replaced by the default placeholder sentence.
            vMotto.text = person.lifeMotto.run { if (isNullOrEmpty()) "这位同学很懒，什么也没有写~" else this }
            profile_certificate_tag.text = person.statusText()
            // Made visible again here because the signed-out branch sets it to INVISIBLE.
            profile_certificate_car_tag.visibility = View.VISIBLE
            profile_certificate_car_tag.text = person.carStatusText()
            vWalletBalance.text = person.balance.zeroTrim()
            vBonus.text = person.bonus.zeroTrim()
            // A missing count counts as 0, so 12 fans and no follow count show 12. Any exception
            // from converting either count shows 0 for the whole sum.
            try{
                // 粉丝数与关注数之和
                vConcernCount.text = ((person.fansNum?.toInt() ?: 0) + (person.focusNum?.toInt() ?: 0)).toString()
            } catch (ex: Exception){
                vConcernCount.text = "0"
            }
            // The points value goes through Float and is then truncated toward zero by toInt, so
            // 12.8 shows as 12.
            vIntegral.text = (person.integral!!.toFloat()).toInt().toString()
            vLevel.visibility = View.VISIBLE
            vLevel.setImageResource(person.lvRes())
            // Shows the mean of the two scores, e.g. (4.5 + 5) / 2 = 4.75 gives "平均4.75分"; a guide
            // not yet evaluated has no scores, which count as 0. zeroTrim is applied to the Float's
            // text form.
            profile_eva_group_tag.text = "平均${(((person.abilityScore ?: "0").toFloat() + (person.serverScore ?: "0").toFloat()) / 2).toString().zeroTrim()}分"
            // The tag reads as set whenever guidePersonalise is non-empty, whatever its content.
            profile_custom_page_tag.text = if (!person.guidePersonalise.isNullOrEmpty()) "已设置" else "未设置"

            // Each refresh scrolls back to the top; the signed-out branch does the same.
            layScroll.scrollTo(0, 0)
            // vExplainAngel needs two conditions: the stored ANGEL_STATUS flag under ACTIVITY must
            // be non-zero, and the user must be a certified angel. For example, a flag of 1 with a
            // status other than CERT_CERTED still hides it.
            val isFinished = spReadInt("ACTIVITY", "ANGEL_STATUS")
            if (isFinished == 0) {
                vExplainAngel.visibility = View.GONE
            } else {
                if (App.get().currentUser?.angelStatus == null ||
                        App.get().currentUser?.angelStatus != GuideInfo.ANGEL_STATUS_CERT_CERTED) {
                    vExplainAngel.visibility = View.GONE
                } else {
                    vExplainAngel.visibility = View.VISIBLE
                }
            }
        } else {
            // Signed-out defaults replace every value the signed-in branch writes, so nothing from
            // a previous user remains on screen after logout.
            vAvatar.setImageResource(R.mipmap.default_avatar_183_test)
            vDisplayName.text = "未登录"
            vMotto.text = "点击去登录"
            vConcernCount.text = "0"
            vWalletBalance.text = "0"
            vIntegral.text = "0"
            vBonus.text = "0"
            profile_certificate_tag.text = "未认证"
            profile_eva_group_tag.text = ""
            profile_custom_page_tag.text = "未设置"
            vExplainAngel.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the space for the car tag and level icon, so the
            // layout does not shift between states.
            profile_certificate_car_tag.visibility = View.INVISIBLE
            vLevel.visibility = View.INVISIBLE
            layScroll.scrollTo(0, 0)
        }
    }

    // Three of the events only re-read local user data through refreshPersonProperties. The push
    // event is ignored while no user is signed in.
    override fun handleBusEventImpl(event: BusEvent) {
        // The base class handles the event first, before this fragment's own branches run.
        super.handleBusEventImpl(event)
        val act = event.act
        if (act == Bus.LOGIN) {
            refreshPersonProperties()
        } else if (act == Bus.LOGOUT) {
            // Logout goes through the same refresh, which finds currentUser null and writes the
            // signed-out defaults.
            refreshPersonProperties()
        } else if (act == Bus.PERSON_PROPERTIES_REFRESH) {
            refreshPersonProperties()
        } else if (act == Bus.PUSH_REFRESH_PERSON_INFO && App.get().currentUser != null) {
            // The user's properties are asked again; the tab lives as long as the main screen.
            requester().queryGuideInfo(App.get().currentUser!!.userId).requestSchedulers().attach(this).subscribe(UserInfoObserver())
        }
    }
}

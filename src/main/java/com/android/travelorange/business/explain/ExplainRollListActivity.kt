/*
 * Shows a two-page pager of roll lists, one left and one right layout, under a tab strip, plus a
 * bottom bar with two bulk actions for the product and activity ids read from the launching
 * intent. Both bulk actions send a request through the shared requester, show a loading dialog
 * while it runs, and on success reload both pages through refreshList. The bottom bar is visible
 * only while the first page is selected.
 */
package com.android.travelorange.business.explain

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.toast
import com.android.travelorange.view.AlertDialog2
import kotlinx.android.synthetic.main.activity_explain_roll_list.*

class ExplainRollListActivity : BaseActivity() {

    // Read from the intent extra "product_id" in onCreate, so it stays null if the extra was not
    // supplied.
    var productId: String? = null

    var activityId: String? = null

    // Created in onCreate inside the vPager block, so refreshList must not run before onCreate or
    // the lateinit access throws.
    private lateinit var leftLayout: RollLeftLayout

    private lateinit var rightLayout: RollRightLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_roll_list)
        productId = intent.getStringExtra("product_id")
        activityId = intent.getStringExtra("activity_id")
        vPager.apply {
            leftLayout = RollLeftLayout(context)
            rightLayout = RollRightLayout(context)
            // The adapter always hands back the same two layout instances, and each instance is
            // also its own page key, so isViewFromObject can compare by identity.
            adapter = object : PagerAdapter() {
                val list = listOf("未报到", "已报到")
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    return when (position) {
                        0 -> {
                            container.addView(leftLayout)
                            leftLayout
                        }
                        1 -> {
                            container.addView(rightLayout)
                            rightLayout
                        }
                        else -> {
                            // Since getCount is 2, this is only reached for a position outside 0
                            // and 1, and the blank view is never added to the container.
                            View(container.context)
                        }
                    }
                }

                // Only detaches the view; the layout stays held in its field, so a later
                // instantiateItem re-adds that same instance.
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun getCount(): Int {
                    // The count and the tab titles both come from the same two-entry list, so
                    // adding a page means extending the list and the when branches together.
                    return list.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return list[position]
                }
            }
        }
        // Runs after the adapter is set, so the tab strip can read the page titles.
        vSmartTab.setViewPager(vPager)
        vSmartTab.setSmartPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only page 0 shows the bulk-action bar; any other page hides it with GONE, so it
            // takes no layout space.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    explain_roll_list_bottom_con.visibility = View.VISIBLE
                } else {
                    explain_roll_list_bottom_con.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })


        explain_roll_list_sign_all.setOnClickListener {
            // A null id becomes the text "null" through toString. attach(this) ties the request to
            // this activity.
            requester(this).checkAllFollowers(productId.toString(), activityId.toString())
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            toast("已标记成功！")
                            // Reloads both pages rather than only the visible one.
                            refreshList()
                        }
                    }.ui(ReqUi().loadingDialog(this, "正在标记报到中....")))
        }

        explain_roll_list_notice_all.setOnClickListener {
            // Sends the same two ids as the mark-all request, with an empty first argument.
            requester(this).warnFollowers("", productId.toString(), activityId.toString())
                    .requestSchedulers()
                    .attach(this)
                    .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                        override fun onSuccess(o: EmptyEntity) {
                            // The lists start reloading before the confirmation dialog appears,
                            // and the dialog only closes itself on its button.
                            refreshList()

                            AlertDialog2.Builder(this@ExplainRollListActivity)
                                    .setTitle("提示")
                                    .setMessage("提醒成功，已经发送短信给该用户！")
                                    .setPositiveButton("知道了", DialogInterface.OnClickListener { dialog, which ->
                                        dialog.dismiss()
                                    })
                                    .create().show()


                        }
                    }.ui(ReqUi().loadingDialog(this, "正在提醒中....")))
        }

    }

    // Calls initList on both layouts; both fields must already be set.
    fun refreshList() {
        leftLayout.initList()
        rightLayout.initList()
    }
}

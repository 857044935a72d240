/*
 * Shows a four-page pager of bundled onboarding images, with a dot indicator that follows the
 * selected page. Only the last page shows a confirm button. Tapping that button writes the app
 * version code via spWrite, posts a FINISH event carrying LoginActivity's simple name, and starts
 * MainActivity. Touches on the pager are passed to SplashTouchListener together with the pager and
 * this activity.
 */
package com.android.travelorange.business

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Bus
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.business.account.LoginActivity
import com.android.travelorange.business.home.MainActivity
import com.android.travelorange.postEvent
import com.android.travelorange.spWrite
import com.android.travelorange.startActivity
import com.android.travelorange.view.IndicatorView
import com.bumptech.glide.Glide
import kotlin.collections.emptyMap

class SplashActivity : BaseActivity() {

    /**
     * Holds the index of the selected page, updated by onPageSelected and fed to the indicator.
     */
    private var currentPosition = 0

    private var isIntent = true

    private var splashAdapter = SplashAdapter()

    private var beforeX = 0f
    private var beforeY = 0f

    private var afterX = 0f
    private var afterY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        swipeBack = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        // 引导页面适配器
        val vPager = findViewById<ViewPager>(R.id.vPager)
        vPager.adapter = splashAdapter

        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // 当选择的时候, 调整点
                currentPosition = position
                findViewById<IndicatorView>(R.id.vBannerIndicator).select(
                    currentPosition,
                    R.drawable.home_banner_dot_normal_shape,
                    R.drawable.home_banner_dot_selected_shape
                )
            }
        })
        // 添加Touch的监听
        vPager.setOnTouchListener(SplashTouchListener(vPager, this))
        // Four dots with dot 0 selected, matching the four images in SplashAdapter. Changing the
        // image list means changing this count too.
        findViewById<IndicatorView>(R.id.vBannerIndicator).reset(
            4,
            0,
            R.drawable.home_banner_dot_normal_shape,
            R.drawable.home_banner_dot_selected_shape
        )
    }

    inner class SplashAdapter : PagerAdapter() {

        private val imageUrlList = mutableListOf<Int>()

        init {
            // 更新图片的Url地址
            imageUrlList.add(R.mipmap.splash_01)
            imageUrlList.add(R.mipmap.splash_02)
            imageUrlList.add(R.mipmap.splash_03)
            imageUrlList.add(R.mipmap.splash_04)
        }

        /**
         * Always 4, the number of images added in init.
         */
        override fun getCount() = imageUrlList.size

        /**
         * Each page's key is the root view returned by instantiateItem, so a view matches only its
         * own key.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        /**
         * The key is the page's root view, so it can be cast and removed directly.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

        @SuppressLint("InflateParams")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated with no parent because it is added to the container by hand just before it
            // is returned.
            val view = LayoutInflater.from(container.context).inflate(R.layout.splash_layout, null)
            val iPicture = view.findViewById<ImageView>(R.id.vSplash)
            Glide.with(view.context).load(imageUrlList[position]).into(iPicture)
            // 当达到最后一个页面的时候, 加载进入的按钮等信息
            val iConfirm = view.findViewById<ImageView>(R.id.vConfirm)
            // With four images only position 3 passes this test.
            if (position >= (imageUrlList.size - 1)) {
                iConfirm.visibility = View.VISIBLE
                // 当进入的按钮触发的时候
                iConfirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The version is written before the event is posted and the next screen
                        // starts.
                        iConfirm.spWrite("splash", "version", Const.appVersionCode)
                        iConfirm.postEvent(Bus.FINISH, LoginActivity::class.java.simpleName)
                        iConfirm.startActivity(MainActivity::class.java, emptyMap(), true)

                    }
                })
            } else {
                // Every page other than the last hides the button.
                iConfirm.visibility = View.GONE
            }
            container.addView(view)
            return view
        }
    }

}

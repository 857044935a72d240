/*
 * Hosts two web-view pages, an orange page and a footprint page, in a ViewPager under a two-tab
 * title bar that also has a right-side button. initView builds the page list and the adapter, and
 * both tab clicks and page swipes go through setTabSelection. setTabSelection recolors the tabs,
 * records currentIndex, and shows or hides the right button depending on the page and the user
 * type. rightClick reads currentIndex to send a "tapNavRightBtn" message to the current page's web
 * view. Several handlers first call MainActivity.resetStyleWithoutKeyboard when the host is a
 * MainActivity.
 */
package com.android.travelorange.activity.orange;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.MainActivity;
import com.android.travelorange.global.GlobalData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.jsmodel.MNWebViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orange页
 */
public class OrangeTreeFragment extends Fragment {

    private View fragLayout;
    @ViewInject(R.id.orange_tree_vp)
    public ViewPager orange_tree_vp;
    /**
     * These are created only when null, so the same page fragments are reused if the view is
     * inflated again for this fragment instance.
     */
    private MNWebViewFragment orangeFrag, footPrintFrag;
    private ViewPagerAdapter adapter;
    /**
     * Index 0 is the orange page and index 1 is the footprint page; currentIndex, setTabSelection
     * and the adapter all rely on this order.
     */
    private List<Fragment> listForVP = new ArrayList<Fragment>();
    /**
     * Always 0 or 1; rightClick uses it to choose which web view gets the message.
     */
    private int currentIndex = 0;
    @ViewInject(R.id.title_orange_type_orange)
    private TextView title_orange_type_orange;
    @ViewInject(R.id.title_orange_type_footprint)
    private TextView title_orange_type_footprint;
    @ViewInject(R.id.title_orange_right_btn)
    private ImageView title_orange_right_btn;
    @ViewInject(R.id.title_orange_right_contianer)
    private RelativeLayout title_orange_right_contianer;
    private boolean isFirstShowFootPrintFrag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragLayout = inflater.inflate(R.layout.fragment_orange_tree, container, false);
        ViewUtils.inject(this, fragLayout);
        initView();
        return fragLayout;
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The list outlives the view, so it is cleared before refilling; otherwise recreating the
        // view would give the pager four pages.
        listForVP.clear();
        //桔子frag
        if (orangeFrag == null) {
            orangeFrag = new MNWebViewFragment();
            orangeFrag.type = 1;
            orangeFrag.defaultUrl = "file:///android_asset/orange/citrus.html";
        }

        //足迹frag
        if (footPrintFrag == null) {
            footPrintFrag = new MNWebViewFragment();
            footPrintFrag.type = 1;
            footPrintFrag.defaultUrl = "file:///android_asset/orange/footprint.html";
        }

        listForVP.add(orangeFrag);
        listForVP.add(footPrintFrag);
        orange_tree_vp = (ViewPager) fragLayout.findViewById(R.id.orange_tree_vp);
        // The pages are nested inside this fragment, so they are managed by the child fragment
        // manager rather than the activity's.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        orange_tree_vp.setAdapter(adapter);
        orange_tree_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setTabSelection(position);
                // The footprint web view may not exist yet when a page is selected, so the
                // listener is attached only once it is non-null. It returns false, so the web view
                // still handles the touch itself.
                if (isFirstShowFootPrintFrag && footPrintFrag.webView != null){
                    footPrintFrag.webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (getActivity() instanceof MainActivity)
                                        ((MainActivity) getActivity()).resetStyleWithoutKeyboard();
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The title bar is set to match page 0 before the pager is moved there, so the tabs and
        // the page agree from the start.
        setTabSelection(0);
        orange_tree_vp.setCurrentItem(0);

    }

    //右侧点击
    @OnClick(R.id.title_orange_right_contianer)
    @SuppressLint("ClickableViewAccessibility")
    private void rightClick(View v) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).resetStyleWithoutKeyboard();
        // For 0 the message goes to the orange page and for 1 to the footprint page; in both cases
        // it is {"method":"tapNavRightBtn","data":{}}.
        switch (currentIndex) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("method", "tapNavRightBtn");
                    jsonObject.put("data", new JSONObject());
                    orangeFrag.webView.send(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("method", "tapNavRightBtn");
                    jsonObject.put("data", new JSONObject());
                    footPrintFrag.webView.send(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;

        }
    }

    @OnClick(R.id.title_orange_type_orange)
    private void orangeClick(View v) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).resetStyleWithoutKeyboard();
        setTabSelection(0);
        orange_tree_vp.setCurrentItem(0);
    }

    @OnClick(R.id.title_orange_type_footprint)
    private void footPrintClick(View v) {
        setTabSelection(1);
        orange_tree_vp.setCurrentItem(1);
    }

    /**
     * Serves fragments straight from listForVP, so the page order is the order of that list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listForVP.get(position);
        }

        @Override
        public int getCount() {
            return listForVP.size();
        }
    }

    /**
     * The selected tab gets its selected drawable and the accent text color, while the other tab
     * gets a transparent background; an index other than 0 or 1 changes nothing.
     */
    public void setTabSelection(int index) {
        if (index == 0) {
            currentIndex = 0;
            title_orange_type_footprint.setTextColor(0xffffffff);
            title_orange_type_orange.setBackgroundResource(R.drawable.orange_type_left_selected);
            title_orange_type_orange.setTextColor(0xffff8e2b);
            title_orange_type_footprint.setBackgroundColor(0x00000000);
            // The container is made clickable again here because selecting page 1 may have
            // disabled it.
            title_orange_right_contianer.setClickable(true);
            title_orange_right_btn.setVisibility(View.VISIBLE);
            title_orange_right_btn.setBackgroundResource(R.drawable.icon_orange_right_orange);
        } else if (index == 1) {
            currentIndex = 1;
            title_orange_type_footprint.setTextColor(0xffff8e2b);
            title_orange_type_orange.setBackgroundColor(0x00000000);
            title_orange_type_orange.setTextColor(0xffffffff);
            title_orange_type_footprint.setBackgroundResource(R.drawable.orange_type_right_selected);
            // On the footprint page, only user type "2" keeps the right button; for other users it
            // is hidden and its container made unclickable, so rightClick cannot fire for page 1.
            if ("2".equals(GlobalData.getUserType())) {
                title_orange_right_contianer.setClickable(true);
                title_orange_right_btn.setVisibility(View.VISIBLE);
                title_orange_right_btn.setBackgroundResource(R.drawable.icon_orange_right_footprint);
            } else {
                title_orange_right_btn.setVisibility(View.GONE);
                title_orange_right_contianer.setClickable(false);
            }

        }


    }
}

/*
 * Hosts two MemberListFragment pages in a ViewPager that can be switched by two tab labels or by
 * swiping, and passes the groupId argument to both. The pages differ only in the type argument, 1
 * for the first tab and 2 for the second. Tab styling lives in setSelectionTab, which both the
 * page-change listener and the tab clicks call, so the labels follow the visible page however it
 * changed.
 */
package com.android.travelorange.activity.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.travelorange.R;

public class StyleListFragment extends Fragment implements View.OnClickListener {
    private View fragLayout;
    private TextView style_list_online;
    private TextView style_list_offline;
    private ViewPager style_list_viewpager;

    private MemberListFragment onlineFrag;
    private MemberListFragment offlineFrag;

    private MyAdapter adapter;
    /**
     * Read from the arguments in onCreateView before initView, because the pager adapter copies it
     * into each child's arguments when it first builds that page. It is null when no bundle is
     * given.
     */
    private String groupId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragLayout = inflater
                .inflate(R.layout.frag_style_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("groupId");
        }

        initView();

        return fragLayout;
    }

    private void initView() {
        style_list_online = (TextView) fragLayout.findViewById(R.id.style_list_online);
        style_list_online.setOnClickListener(this);
        style_list_offline = (TextView) fragLayout.findViewById(R.id.style_list_offline);
        style_list_offline.setOnClickListener(this);



        style_list_viewpager = (ViewPager) fragLayout.findViewById(R.id.style_list_viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new MyAdapter(getChildFragmentManager());
        style_list_viewpager.setAdapter(adapter);
        style_list_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step when the user swipes between pages.
                setSelectionTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager opens on the first page without animation, and the first tab is styled
        // directly instead of relying on the page-change listener.
        style_list_viewpager.setCurrentItem(0, false);
        setSelectionTab(0);
    }

    /**
     * Index 0 gives the first label the selected background and text color and clears the second
     * label. Index 1 does the reverse, and any other index changes nothing.
     */
    private void setSelectionTab(int index) {
        switch (index) {
            case 0:
                style_list_online.setTextColor(0xffffffff);
                style_list_online.setBackgroundResource(R.drawable.map_list_left_selected);
                style_list_offline.setTextColor(0xffff8e2b);
                style_list_offline.setBackgroundColor(0x00000000);
                break;

            case 1:
                style_list_online.setTextColor(0xffff8e2b);
                style_list_online.setBackgroundResource(0x00000000);
                style_list_offline.setTextColor(0xffffffff);
                style_list_offline.setBackgroundResource(R.drawable.map_list_right_selected);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.style_list_online:
                // Tab clicks jump to the page without animation and also style the tabs
                // themselves.
                style_list_viewpager.setCurrentItem(0, false);
                setSelectionTab(0);
                break;
            case R.id.style_list_offline:
                style_list_viewpager.setCurrentItem(1, false);
                setSelectionTab(1);
                break;
        }
    }


    /**
     * Keeps one instance of each page in the onlineFrag and offlineFrag fields and builds each
     * page only on its first getItem call. A position other than 0 or 1 returns null, and getCount
     * fixes the pager at two pages.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    if(onlineFrag == null){
                        onlineFrag = new MemberListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putString("groupId", groupId);
                        onlineFrag.setArguments(bundle);
                    }
                    fragment = onlineFrag;
                    break;
                case 1:
                    if(offlineFrag == null){
                        offlineFrag = new MemberListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putString("groupId", groupId);
                        offlineFrag.setArguments(bundle);
                    }
                    fragment = offlineFrag;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

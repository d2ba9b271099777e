/*
 * A three-page welcome pager. Each page is a GuideSplashFragment built from a drawable id, and the
 * last page is flagged so that it offers the button to leave. A page indicator follows the pager
 * and is hidden while the last page is selected.
 */
package com.ixletia.ui.view.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import ui.widget.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class GuidePagerFragment extends BaseFragment{
    ViewPager viewPager;
    ViewPagerIndicator indicator;

    GuidePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_guide_splash_frame,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
        adapter = new GuidePagerAdapter(getChildFragmentManager());
        final ArrayList<Integer> resIds = new ArrayList<Integer>();
        resIds.add(R.drawable.ic_welcome_2);
        resIds.add(R.drawable.ic_welcome_3);
        resIds.add(R.drawable.ic_welcome_4);
        // The ids must be set before setAdapter, because getCount reports 0 while resIds is null.
        adapter.setResIds(resIds);
        viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // With three pages, index 2 is the last: the indicator becomes invisible there and
            // reappears when the user swipes back.
            @Override
            public void onPageSelected(int i) {
                if (i == resIds.size()-1){
                    indicator.setVisibility(View.INVISIBLE);
                }else{
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * FragmentPagerAdapter asks getItem for a page only when no fragment for that position is held
     * yet. The arguments set here are how each page learns its image and whether it is the last
     * page.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        ArrayList<Integer> resIds;

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setResIds(ArrayList<Integer> resIds) {
            this.resIds = resIds;
        }

        @Override
        public Fragment getItem(int position) {
            GuideSplashFragment fragment = new GuideSplashFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("action_res", resIds.get(position));
            // Only the final position gets action_end true. For example, with three ids only
            // position 2 shows the go button.
            if (position == resIds.size()-1){
                bundle.putBoolean("action_end",true);
            }else bundle.putBoolean("action_end",false);
            fragment.setArguments(bundle);
            return fragment;
        }



        @Override
        public int getCount() {
            // Guards against the pager asking for a count before setResIds has run.
            if (resIds == null) return 0;
            return resIds.size();
        }

        @Override
        public int getIconResId(int position) {
            // Every page uses the same indicator icon.
            return R.drawable.red_circle_indicator;
        }
    }
}

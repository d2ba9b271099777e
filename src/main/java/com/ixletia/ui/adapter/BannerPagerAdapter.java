/*
 * Feeds banner images to a ViewPager as BannerFragment pages and passes each banner's image under
 * the action_url argument. It also gives the page indicator the same icon for every page.
 * Overriding notifyDataSetChanged and getItemPosition together forces existing pages to be rebuilt
 * after the banner list changes.
 */
package com.ixletia.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixletia.R;
import com.ixletia.bean.Banner;
import com.ixletia.ui.view.main.BannerFragment;
import ui.widget.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    ArrayList<Banner> banners;

    public BannerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is wrapped by the list size, so a request for position 5 with 3 banners
        // gets banner 2.
        int realPosition = banners == null ? 0 : (position % banners.size());
        BannerFragment fragment = new BannerFragment();

        if (banners != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action_url", banners.get(realPosition).image);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        if (banners == null) return 0;
        return banners.size();
    }

    /**
     * Counts how many upcoming getItemPosition calls still answer POSITION_NONE after a refresh.
     */
    private int pendingNotifies = 0;

    @Override
    public void notifyDataSetChanged() {
        // This is set before the super call because the pager queries getItemPosition for its
        // current pages during it. With 3 banners the next 3 calls answer POSITION_NONE, so those
        // pages are dropped and rebuilt, and then normal answers resume.
        pendingNotifies = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingNotifies > 0) {
            pendingNotifies--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.red_circle_indicator;
    }
}

/*
 * Pages a fixed list of fragments in a tabbed ViewPager and pairs each with the title at the same
 * index. The count comes from the fragment list, so titles needs at least as many entries.
 */
package com.ixletia.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    ArrayList<String> titles;
    ArrayList<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Answering POSITION_NONE for every page makes this state adapter destroy and rebuild all
     * pages on each notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {//fragment改变之后,刷新fragment的方法
        return POSITION_NONE;
    }
}

/*
 * Serves a given set of fragments as ViewPager pages with titles, and every page is recreated
 * whenever the data is refreshed. The page count comes from titles, while pages come from
 * fragments at the same position, so fragments must hold at least as many entries as titles.
 */
package com.ixletia.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DynamicPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<Fragment> fragments;
    private List<String> titles = new ArrayList<>();

    public DynamicPagerAdapter(List<Fragment> fragments, List<String> titles, FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows titles and not fragments. A titles list longer than fragments would
        // make getItem fail for the extra positions.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException thrown by the base class during finishUpdate is logged and
            // swallowed instead of crashing the pager.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Log.d("finishUpdate","Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    // 返回POSITION_NONE，刷新数据时重新创建页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

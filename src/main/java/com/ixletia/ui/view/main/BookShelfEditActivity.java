/*
 * Shows a two-page pager, a book shelf page and an audio download list page, each made with
 * newInstance(2), under a tab strip. The header hides its left icon and uses its right text to
 * close the screen. onCreate inflates the layout, then initView wires the views, builds a title
 * list and a fragment list in the same order, and gives both to the pager adapter before it binds
 * the tabs.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;

/**
 * Desc:图书编辑界面实现类
 */
public class BookShelfEditActivity extends BaseActivity implements View.OnClickListener {

    XTabLayout tabLayout;
    ViewPager viewPager;
    TextView titleView;
    TextView rightView;
    ImageView leftIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book_shelf);
        initView();
    }

    private void initView() {
        tabLayout = (XTabLayout) findViewById(R.id.table);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        leftIcon = (ImageView) findViewById(R.id.iv_left);

        rightView.setVisibility(View.VISIBLE);
        // With the left icon hidden, the right text view is the only header control that leads
        // back.
        leftIcon.setVisibility(View.GONE);
        titleView.setText(getString(R.string.main_shelf_title));
        rightView.setText(getString(R.string.main_page_read_record_edit_cancel));
        rightView.setOnClickListener(this);

        ArrayList<String> mTitleList = new ArrayList<>();
        mTitleList.add("图书");
        mTitleList.add("音频");

        // This list is built in the same order as mTitleList, books then audio, so each title and
        // its page sit at the same index.
        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        mFragmentList.add(BookShelfFragment.newInstance(2));
        mFragmentList.add(AudioDownloadListFragment.newInstance(2));

        FragmentTabAdapter mPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mTitleList, mFragmentList);
        viewPager.setAdapter(mPagerAdapter);
        // setAdapter runs before setupWithViewPager so the tab strip has an adapter to take its
        // tabs from.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabsFromPagerAdapter(mPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the right text view registers this listener, so this is the one case that acts.
            case R.id.tv_right:
                onBackPressed();//回到上一个界面
                break;

        }
    }
}

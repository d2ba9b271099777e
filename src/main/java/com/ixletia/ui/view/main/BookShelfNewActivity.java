/*
 * Shows the book shelf and audio download pages in a tabbed pager and switches both between two
 * display modes with the header's right text. initView reuses any fragments the fragment manager
 * still holds, as after a recreation, or creates new ones. It then sets both fragments to mode 1
 * and hands them to the adapter. onClick flips the shared mode field between 1 and 2, pushes the
 * same value into both fragments, swaps the button label and asks the adapter to refresh.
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
import java.util.List;

public class BookShelfNewActivity extends BaseActivity implements View.OnClickListener {

    XTabLayout tabLayout;
    ViewPager viewPager;
    TextView titleView;
    TextView rightView;
    ImageView leftIcon;


    BookShelfFragment bookFragment;
    AudioDownloadListFragment audioFragment;
    /**
     * Kept as a field so onClick can ask it to refresh after a mode change.
     */
    FragmentTabAdapter pagerAdapter;

    /**
     * The mode is 0 until initView runs, then 1 while the label reads edit and 2 while it reads
     * cancel. onClick acts only on 1 and 2.
     */
    int mode = 0;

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
        titleView.setText(getString(R.string.main_shelf_title));
        rightView.setText(getString(R.string.main_dlg_edit));
        leftIcon.setOnClickListener(this);
        rightView.setOnClickListener(this);

        ArrayList<String> mTitleList = new ArrayList<>();
        mTitleList.add("图书");
        mTitleList.add("音频");
        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        // Pages that the manager already holds, as after the activity is recreated, are taken back
        // so the fields point at the shown instances. The null check covers a manager that returns
        // no list.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            for (Fragment f : restored) {
                if (f instanceof BookShelfFragment) {
                    bookFragment = (BookShelfFragment) f;
                } else if (f instanceof AudioDownloadListFragment) {
                    audioFragment = (AudioDownloadListFragment) f;
                }
            }
        }
        if (bookFragment == null) {
            bookFragment = new BookShelfFragment();
        }
        if (audioFragment == null) {
            audioFragment = new AudioDownloadListFragment();
        }
        // The mode is always reset to 1 here, even for restored fragments, so any earlier edit
        // state is dropped and matches the edit label set above.
        bookFragment.setType(1);
        audioFragment.setMode(1);
        mode = 1;
        mFragmentList.add(bookFragment);
        mFragmentList.add(audioFragment);

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mTitleList, mFragmentList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Example: the first tap with mode 1 sets the label to cancel, mode to 2 and both
                // fragments to 2. A second tap sets everything back to 1.
                if (mode == 1) {
                    rightView.setText(getString(R.string.main_dlg_cancel));
                    mode = 2;
                    bookFragment.setType(2);
                    audioFragment.setMode(2);
                    // After the fragments' modes change, the pager is asked to refresh its pages.
                    pagerAdapter.notifyDataSetChanged();
                } else if (mode == 2) {
                    rightView.setText(getString(R.string.main_dlg_edit));
                    mode = 1;
                    bookFragment.setType(1);
                    audioFragment.setMode(1);
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}

/*
 * Hosts two tabbed pages, XiLeftFragment and XiRightFragment, in a ViewPager under a collapsing
 * app bar. A no-network panel replaces the content when the last known network type is neither
 * mobile nor wifi, or when the login state is 5. Tabs are built only when the login state is 1, or
 * after the retry button finds a network. The app bar's offset decides whether each page's
 * pull-to-refresh is enabled. scrollToTop forwards to whichever page is selected.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.service.NetBroadcastReceiver;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;

import utils.CommonUtil;

public class XiFragment extends BaseFragment implements View.OnClickListener {

    Toolbar toolbar;
    XTabLayout tabLayout;
    ViewPager viewPager;
    View headView;
    AppBarLayout appBar;
    /**
     * Absolute collapse distance of the app bar: 0 when fully expanded, larger as it collapses.
     */
    public int verticalOffset;
    private LinearLayout noNetworkView;
    private CoordinatorLayout contentLayout;
    private ImageView refreshButton;
    private XiLeftFragment inProgressFragment;
    private XiRightFragment focusFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_xi_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        headView = view.findViewById(R.id.headview);
        tabLayout = (XTabLayout) view.findViewById(R.id.tabs);
        contentLayout = (CoordinatorLayout) view.findViewById(R.id.coo_layout);
        noNetworkView = (LinearLayout) view.findViewById(R.id.ll_no_network);
        refreshButton = (ImageView) view.findViewById(R.id.iv_refresh_try);
        refreshButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        appBar = (AppBarLayout) view.findViewById(R.id.appBar);
        // Pull-to-refresh is only allowed when the bar is fully expanded, so pulling does not
        // fight the collapse. For example, offset -120 gives verticalOffset 120 and disables the
        // right page's refresh. The left page keeps refresh enabled whenever its monthChanged flag
        // is set.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                verticalOffset = Math.abs(offset);
                if (verticalOffset == 0) {
                    if (inProgressFragment != null && inProgressFragment.refreshLayout != null) {
                        inProgressFragment.refreshLayout.setRefreshEnabled(true);
                    }
                    if (focusFragment != null && focusFragment.swipeLayout != null) {
                        focusFragment.swipeLayout.setRefreshEnabled(true);
                    }
                } else {
                    if (inProgressFragment != null) {
                        if (inProgressFragment.monthChanged) {
                            if (inProgressFragment.refreshLayout != null) {
                                inProgressFragment.refreshLayout.setRefreshEnabled(true);
                            }
                        } else {
                            if (inProgressFragment.refreshLayout != null) {
                                inProgressFragment.refreshLayout.setRefreshEnabled(false);
                            }
                        }
                    }
                    if (focusFragment != null) {
                        if (focusFragment.swipeLayout != null) {
                            focusFragment.swipeLayout.setRefreshEnabled(false);
                        }
                    }
                }
            }
        });

        // Any login state other than 1 or 5 leaves the content visible but builds no tabs.
        if (NetBroadcastReceiver.lastNetType == NetBroadcastReceiver.NET_TYPE.MOBILE || NetBroadcastReceiver.lastNetType == NetBroadcastReceiver.NET_TYPE.WIFI) {
            contentLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            if (UserManager.getInstance().getLoginState() == 1) {
                contentLayout.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                setupTabs();
            } else if (UserManager.getInstance().getLoginState() == 5) {
                contentLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }

    }

    private void setupTabs() {
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }


    private void setupPager(ViewPager viewPager) {

        ArrayList<Fragment> fragments = new ArrayList<>();

        // Existing page instances are reused, so a retry rebuilds only the adapter and not the
        // pages.
        if (inProgressFragment == null) {
            inProgressFragment = new XiLeftFragment();
        }
        fragments.add(inProgressFragment);
        if (focusFragment == null) {
            focusFragment = new XiRightFragment();
        }
        fragments.add(focusFragment);

        ArrayList<String> mTitles = new ArrayList<String>();
        mTitles.add("学习进行时");
        mTitles.add("学习聚焦");
        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getActivity().getSupportFragmentManager(), mTitles, fragments);
        viewPager.setAdapter(tabAdapter);
    }

    @Override
    public void onClick(View v) {
        if (refreshButton == v) {
            // Both the live check and the last type seen by NetBroadcastReceiver must agree that a
            // network exists before the content comes back.
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                if (NetBroadcastReceiver.lastNetType == NetBroadcastReceiver.NET_TYPE.NONE) {
                    return;
                }
                noNetworkView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                String userId = UserPreferences.getLastUserId(getActivity(), null);
                String username = UserPreferences.getPersonalizationUser(getActivity(), null);
                String password = UserPreferences.getPersonalizationPwd(getActivity(), null);
                // A silent login runs only when a stored user id, username and password are all
                // present. The tabs are built straight after it without waiting for the login
                // result.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    //免登陆
                    UserManager.getInstance().loginWithCode(username, password, 2);
                }
                setupTabs();
            }
        }
    }

    public void scrollToTop() {
        // tabLayout is null until the view is created, so calls before then do nothing.
        if (tabLayout == null) return;
        //记录当前位置
        int tabIndex = tabLayout.getSelectedTabPosition();
        Log.d("goTop", tabIndex + "");
        // Only position 0 goes to the left page; any other position, including -1 when no tab is
        // selected, goes to the right page.
        if (tabIndex == 0) {
            if (inProgressFragment != null) {
                inProgressFragment.scrollToTop();
            }
        } else {
            if (focusFragment != null) {
                focusFragment.scrollToTop();
            }

        }
    }
}

/*
 * Hosts two alternative content fragments in one container and shows one of them according to a
 * style number returned by the server. When this fragment changes from hidden to shown,
 * loadDynamicStyle cancels any pending request and asks for the style for the user's company.
 * showStyle lazily adds both children, records the style in BaseApplication.appState and shows the
 * matching child. refreshStyle reads that same global value to refresh or scroll the visible
 * child. A pending request is cancelled in onDestroy.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.NewDynamicStyleJsonBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.google.gson.Gson;

import greendao.robot.User;

import org.json.JSONObject;

import utils.CommonUtil;

public class HomeInfoFragment extends BaseFragment {
    /**
     * Tags identify the two children in the activity's fragment manager, so a previously added
     * copy can be found and replaced.
     */
    final String tagOne = "F_TAG_1";
    final String tagTwo = "F_TAG_2";
    private DynamicListFragment styleOneFragment;
    private DynamicFragment styleTwoFragment;
    /**
     * Handle to the in-flight style request, kept so that a new load or onDestroy can cancel it.
     */
    private Network.Cancelable request;

    public HomeInfoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_new_home_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Loading happens only on a change to visible, not on first view creation, so the style is
        // fetched again each time the fragment is shown.
        if (!hidden) {
            loadDynamicStyle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    private void loadDynamicStyle() {
        User user = UserManager.getInstance().getUser();
        // The cancel comes before the user check, so even with no user a stale response cannot
        // arrive and switch the style.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (user == null) {
            return;
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @Override
            public String host() {
                return "get_new_dynamic_style";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();
        };
        request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                // A successful response supplies the style; any other parsed response falls back
                // to style 1.
                NewDynamicStyleJsonBean dynamicStyle = new Gson().fromJson(obj.toString(), NewDynamicStyleJsonBean.class);
                if (dynamicStyle.isSuccess()) {
                    showStyle(dynamicStyle.getData().getStyle());
                } else {
                    showStyle(1);
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                // Every network failure falls back to style 1 first, then shows a toast picked by
                // error type: server, timeout, or any other connection error.
                showStyle(1);
                if (networkError instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (networkError instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
    }

    private void showStyle(int style) {
        // Both children are created and added once, on the first call, even though only one is
        // shown; later calls only toggle visibility.
        if (styleOneFragment == null) {
            styleOneFragment = new DynamicListFragment();
            addStyleFragment(styleOneFragment, tagOne);
        }
        if (styleTwoFragment == null) {
            styleTwoFragment = new DynamicFragment();
            addStyleFragment(styleTwoFragment, tagTwo);
        }
        // Stored globally because refreshStyle reads it. A value other than 1 or 2 is stored, but
        // neither child's visibility changes.
        BaseApplication.appState = style;
        switch (BaseApplication.appState) {
            case 1:
                showStyleFragment(styleOneFragment);
                break;
            case 2:
                showStyleFragment(styleTwoFragment);
                break;
        }
    }

    /**
     * Any fragment already held under the tag, such as one restored after recreation, is removed
     * before adding, so each tag maps to a single child in home_info_fl. The transaction is
     * committed allowing state loss and then executed immediately, so the child is attached before
     * showStyleFragment hides or shows it.
     */
    private void addStyleFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment restored = fragmentManager.findFragmentByTag(tag);
        if (restored != null) {
            fragmentTransaction.remove(restored);
        }
        fragmentTransaction.add(R.id.home_info_fl, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Both children are hidden and then the requested one is shown, all in one transaction, so
     * exactly that child is visible afterwards.
     */
    private void showStyleFragment(Fragment tag) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (styleTwoFragment != null) {
            fragmentTransaction.hide(styleTwoFragment);
        }
        if (styleOneFragment != null) {
            fragmentTransaction.hide(styleOneFragment);
        }
        fragmentTransaction.show(tag);

        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Style 1 asks the list child to refresh and style 2 scrolls the other child to the top.
     * Either is skipped if that child has not been created yet.
     */
    public void refreshStyle() {
        switch (BaseApplication.appState) {
            case 1:
                if (styleOneFragment != null) {
                    styleOneFragment.refreshCurrentFragment();
                }
                break;
            case 2:
                if (styleTwoFragment != null) {
                    styleTwoFragment.scrollToTop();
                }
                break;
        }
    }
}

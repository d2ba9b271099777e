/*
 * Lists the Fragment-style calls a host must expose: activity, view, parent and child managers,
 * visibility and menu hints, target fragment with request code, and resumed state.
 */
package com.ixletia.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public interface FragmentHost {
    Activity getActivity();

    View getView();

    Fragment getParentFragment();

    FragmentManager getChildFragmentManager();

    void setUserVisibleHint(boolean userVisible);

    int getRequestCode() ;

    void setMenuVisibility(boolean visible);

    void setTargetFragment(Fragment fragment,int requestCode);

    Fragment getTargetFragment();

    int getTargetRequestCode();

    boolean isResumed();
}

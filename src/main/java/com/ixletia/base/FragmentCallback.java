package com.ixletia.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A fragment kept on an EAActivity's fragment stack (EAFragmentManager) with a FragmentDelegate:
 * the support Fragment it is, its own input handlers (each returns true once it has consumed the
 * event), the user active/leave callbacks, and closing itself.
 */
public interface FragmentCallback extends FragmentHost {

    Fragment getFragment();

    void finish();

    boolean dispatchKeyEvent(KeyEvent event);

    boolean onKeyShortcut(int keyCode, KeyEvent event);

    boolean onTouchEvent(MotionEvent event);

    boolean onTrackballEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    void onUserActive();

    void onUserLeave();

    /**
     * A child fragment asks this one to start a fragment on its behalf.
     */
    void startFragmentFromChild(FragmentCallback child, FragmentIntent intent, int requestCode);

    /**
     * Returns true when the fragment has handled the activity result.
     */
    boolean onActivityResultToFrament(int requestCode, int resultCode, Intent data);
}

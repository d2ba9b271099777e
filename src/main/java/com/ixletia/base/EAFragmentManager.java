package com.ixletia.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment stack of an EAActivity. A launched fragment is added on top of the stack and into
 * the container of getContainerId(); the primary fragment is the one shown (the top one until a
 * subclass says otherwise). A fragment leaves the stack when it is destroyed. Each fragment on the
 * stack is active (shown to the user), paused (active before, now out of sight) or stopped.
 * Input events go first to the current fragment, then to the manager's own handling (Back closes
 * the top fragment while there is one below it), then to the activity.
 */
public abstract class EAFragmentManager implements EventDispatcher {

    private static final int STATE_ACTIVE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;

    private final EAActivity activity;
    private final List<FragmentCallback> fragments = new ArrayList<>();
    private final Map<FragmentCallback, Integer> states = new HashMap<>();
    private FragmentCallback primaryFragment;
    private boolean dispatchEnabled = true;
    private boolean lifecycleWatched = false;

    private FragmentCallback deferredFragment;
    private int deferredCode;
    private FragmentIntent deferredIntent;

    public EAFragmentManager(EAActivity activity) {
        this.activity = activity;
    }

    protected abstract int getContainerId();

    protected abstract void onFragmentAdded(FragmentCallback fragment);

    protected abstract void onFragmentRemoved(FragmentCallback fragment);

    protected abstract void onFragmentsReset();

    public List<FragmentCallback> getFragments() {
        return fragments;
    }

    public FragmentCallback getCurrentFragment() {
        if (primaryFragment != null) {
            return primaryFragment;
        }
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    protected void setPrimaryFragment(FragmentCallback fragment) {
        primaryFragment = fragment;
    }

    protected boolean isSmoothScrollEnabled() {
        return true;
    }

    public void setDispatchEnabled(boolean dispatchEnabled) {
        this.dispatchEnabled = dispatchEnabled;
    }

    public void launchFragment(Class<? extends FragmentCallback> fragmentClass) {
        launchFragment(new FragmentIntent(fragmentClass));
    }

    /**
     * Creates the fragment the intent names and puts it on top of the stack.
     */
    public FragmentCallback launchFragment(FragmentIntent intent) {
        FragmentCallback fragment;
        try {
            fragment = intent.getFragmentClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + intent.getFragmentClass(), e);
        }
        watchLifecycle();
        activity.getSupportFragmentManager().beginTransaction()
                .add(getContainerId(), fragment.getFragment(), "EAFragment:" + System.identityHashCode(fragment))
                .commitAllowingStateLoss();
        fragments.add(fragment);
        states.put(fragment, STATE_PAUSED);
        onFragmentAdded(fragment);
        return fragment;
    }

    /**
     * Launches the intent's fragment; with a request code other than -1 the new fragment's target
     * is the asking one, which gets the result.
     */
    public void startFragmentForResult(FragmentCallback from, FragmentIntent intent, int requestCode) {
        FragmentCallback fragment = launchFragment(intent);
        if (requestCode != -1 && from != null) {
            fragment.setTargetFragment(from.getFragment(), requestCode);
        }
    }

    /**
     * A fragment hands on the start request it holds; nothing happens without an intent.
     */
    public void deliverStartRequest(FragmentCallback fragment, int code, FragmentIntent intent) {
        if (intent != null) {
            onFragmentLaunched(fragment, code, intent);
        }
    }

    /**
     * Carries out a start request of the given fragment.
     */
    protected void onFragmentLaunched(FragmentCallback fragment, int code, FragmentIntent intent) {
        startFragmentForResult(fragment, intent, code);
    }

    /**
     * Keeps a start request until the next fragment is activated.
     */
    protected void deferFragmentLaunched(FragmentCallback fragment, int code, FragmentIntent intent) {
        deferredFragment = fragment;
        deferredCode = code;
        deferredIntent = intent;
    }

    /**
     * Makes the fragment the one shown: the others that were active are paused. A deferred start
     * request is carried out afterwards.
     */
    protected void activateFragment(FragmentCallback fragment) {
        if (fragment == null || !fragments.contains(fragment)) {
            return;
        }
        for (FragmentCallback other : fragments) {
            if (other != fragment && isFragmentActive(other) && !isFragmentPaused(other)) {
                states.put(other, STATE_PAUSED);
                other.setMenuVisibility(false);
                other.setUserVisibleHint(false);
            }
        }
        primaryFragment = fragment;
        states.put(fragment, STATE_ACTIVE);
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
        if (deferredIntent != null) {
            FragmentIntent intent = deferredIntent;
            deferredIntent = null;
            onFragmentLaunched(deferredFragment, deferredCode, intent);
        }
    }

    protected void stopFragment(FragmentCallback fragment) {
        states.put(fragment, STATE_STOPPED);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
    }

    protected boolean isFragmentActive(FragmentCallback fragment) {
        Integer state = states.get(fragment);
        return state != null && state != STATE_STOPPED;
    }

    protected boolean isFragmentPaused(FragmentCallback fragment) {
        Integer state = states.get(fragment);
        return state != null && state == STATE_PAUSED;
    }

    /**
     * A fragment of the stack that is destroyed (it finished) leaves the stack.
     */
    private void watchLifecycle() {
        if (lifecycleWatched) {
            return;
        }
        lifecycleWatched = true;
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                        if (f instanceof FragmentCallback && fragments.remove(f)) {
                            states.remove(f);
                            if (primaryFragment == f) {
                                primaryFragment = null;
                            }
                            onFragmentRemoved((FragmentCallback) f);
                        }
                    }
                }, false);
    }

    /**
     * The tags of the stacked fragments, bottom first; the fragments themselves are kept by the
     * activity's FragmentManager.
     */
    public Parcelable saveState() {
        if (fragments.isEmpty()) {
            return null;
        }
        ArrayList<String> tags = new ArrayList<>();
        for (FragmentCallback fragment : fragments) {
            tags.add(fragment.getFragment().getTag());
        }
        Bundle state = new Bundle();
        state.putStringArrayList("tags", tags);
        return state;
    }

    public void restoreState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            return;
        }
        fragments.clear();
        states.clear();
        primaryFragment = null;
        ArrayList<String> tags = ((Bundle) state).getStringArrayList("tags");
        if (tags != null) {
            for (String tag : tags) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof FragmentCallback) {
                    fragments.add((FragmentCallback) fragment);
                    states.put((FragmentCallback) fragment, STATE_PAUSED);
                }
            }
        }
        watchLifecycle();
        onFragmentsReset();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentCallback current = getCurrentFragment();
        if (dispatchEnabled && current != null && current.dispatchKeyEvent(event)) {
            return true;
        }
        return handleKeyEvent(event) || dispatchUnhandledKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        FragmentCallback current = getCurrentFragment();
        if (dispatchEnabled && current != null && current.onKeyShortcut(event.getKeyCode(), event)) {
            return true;
        }
        return handleKeyShortcutEvent(event) || dispatchUnhandledKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        FragmentCallback current = getCurrentFragment();
        if (dispatchEnabled && current != null && current.onTouchEvent(event)) {
            return true;
        }
        return handleTouchEvent(event) || dispatchUnhandledTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        FragmentCallback current = getCurrentFragment();
        if (dispatchEnabled && current != null && current.onTrackballEvent(event)) {
            return true;
        }
        return handleTrackballEvent(event) || dispatchUnhandledTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        FragmentCallback current = getCurrentFragment();
        if (dispatchEnabled && current != null && current.onGenericMotionEvent(event)) {
            return true;
        }
        return handleGenericMotionEvent(event) || dispatchUnhandledGenericMotionEvent(event);
    }

    /**
     * Back, on release, closes the top fragment while another one lies below it.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && fragments.size() > 1) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                getCurrentFragment().finish();
            }
            return true;
        }
        return false;
    }

    public boolean handleKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean handleTrackballEvent(MotionEvent event) {
        return false;
    }

    public boolean handleGenericMotionEvent(MotionEvent event) {
        return false;
    }

    public boolean dispatchUnhandledKeyEvent(KeyEvent event) {
        return activity.superDispatchKeyEvent(event);
    }

    public boolean dispatchUnhandledKeyShortcutEvent(KeyEvent event) {
        return activity.superDispatchKeyShortcutEvent(event);
    }

    public boolean dispatchUnhandledTouchEvent(MotionEvent event) {
        return activity.superDispatchTouchEvent(event);
    }

    public boolean dispatchUnhandledTrackballEvent(MotionEvent event) {
        return activity.superDispatchTrackballEvent(event);
    }

    public boolean dispatchUnhandledGenericMotionEvent(MotionEvent event) {
        return activity.superDispatchGenericMotionEvent(event);
    }
}

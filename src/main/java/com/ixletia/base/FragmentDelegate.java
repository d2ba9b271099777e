/*
 * Holds the per-fragment bookkeeping for a FragmentCallback: saved-state flag, visibility and
 * user-active tracking, the pending request code and intent, the soft input mode and a dispatch
 * flag. attach keeps the activity only when it is an EAActivity, and checkAttached guards every
 * action that needs the activity's EAFragmentManager. Start requests climb the parent chain via
 * startFragmentFromChild, or go straight to the manager for a top-level fragment. Visibility
 * changes from setUserVisible, together with onStart and onPause, drive onUserActive and
 * onUserLeave. Each input event is offered to the fragment first, then to the manager's handler,
 * then to the manager's unhandled-event path.
 */
package com.ixletia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * EAFragment 的辅助类，负责保存/恢复状态、用户可见状态、启动其他 Fragment 以及事件分发。
 */
public class FragmentDelegate {
    /**
     * Fragment recorded as the target of a result-bearing start made through setTargetAndStart; it
     * is saved and restored through the child fragment manager.
     */
    private FragmentCallback targetChildFragment;
    /**
     * Public, and also reachable through getPendingIntent and setPendingIntent.
     */
    public FragmentIntent pendingIntent = null;

    private FragmentCallback fragment;
    private EAActivity activity;

    /**
     * Request code and intent written by setRequest, resetRequest and launchFragmentForResult
     * under the instance lock, and read together by deliverStartRequest.
     */
    private FragmentIntent requestedIntent = null;
    private int requestCode = 0;
    /**
     * Zero until setSoftInputMode2 supplies a mode.
     */
    int softInputMode = 0;
    /**
     * Pushed to the manager whenever it changes and each time the fragment becomes visible.
     */
    boolean dispatchEnabled = true;

    private boolean stateSaved = false;
    private  boolean  userActive = false;
    /**
     * Tracks the last value passed to setUserVisible, not the platform resumed state, which is
     * read separately through fragment.isResumed().
     */
    private boolean fragmentResumed = false;
    /**
     * Set only after deliverStartRequest has handed the request to a manager.
     */
    private boolean startRequested = false;


    public FragmentDelegate(FragmentCallback fragment) {
        this.fragment = fragment;
    }

    //生命周期
    public void attach(Activity activity) {
        // Any other activity type leaves the field null, so later calls that need the manager fail
        // in checkAttached.
        if (activity instanceof EAActivity) {
            this.activity = (EAActivity) activity;
        }
    }

    public void restoreState(Bundle savedState) {
        stateSaved = false;
        if (savedState != null) {
            EAFragmentState fragmentState =
                    savedState.getParcelable("EAFragmentManager:EAFRAGMENT_STATE");
            // The state object is rebuilt from the bundle key that saveState writes, and it writes
            // its fields back into this delegate.
            fragmentState.restore(this);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        //子类进行
    }

    /**
     * Called to do final state saving for this fragment.
     *
     * @param outState a new Bundle to hold the state
     */
    public void saveState(Bundle outState) {
        if (targetChildFragment != null) {
            // The child manager stores a reference to the fragment under this key, so
            // restoreTargetChildFragment can look up the same instance after recreation.
            fragment.getChildFragmentManager().putFragment(outState,
                    "EAFragmentManager:TARGET_CHILD_FRAGMENT", targetChildFragment.getFragment());
        }
        outState.putParcelable("EAFragmentManager:EAFRAGMENT_STATE", new EAFragmentState(this));
        // Stays true until restoreState, restoreTargetChildFragment, clearStateSaved or onStart
        // resets it.
        stateSaved = true;
    }

    public void restoreTargetChildFragment(Bundle savedState) {
        stateSaved = false;
        if (savedState != null) {
            targetChildFragment = (FragmentCallback) fragment.getChildFragmentManager()
                    .getFragment(savedState, "EAFragmentManager:TARGET_CHILD_FRAGMENT");
        }
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public void clearStateSaved() {
        stateSaved = false;
    }

    public void onStart() {
        stateSaved = false;
        // 在 onStart 之后发送 ACTIVE 状态
        if (isFragmentResumed()) {
            // Posted rather than called directly, so onUserActive runs on a later pass of the
            // message loop. onPause can still cancel the message.
            activeHandler.sendEmptyMessage(1);
        }
    }

    public void onPause() {
        // If the message is still queued, it is replaced by a direct call. That keeps onUserActive
        // ahead of the onUserLeave that follows.
        if (activeHandler.hasMessages(1)) {
            // ACTIVE 消息尚未处理，移除后立即置为 ACTIVE
            activeHandler.removeMessages(1);
            setUserActive();
        }
        // onPause 之前有 onResume，所以需要发送 LEAVE 消息
        if (isFragmentResumed()) {
            setUserLeave();
        }
    }

    public void detach() {
        activity = null;
    }

    public EAActivity getEAActivity() {
        return activity;
    }

    public EAFragmentManager getFragmentController() {
        // Null after detach or when the activity was not an EAActivity.
        return activity == null ? null : activity.getFragmentDelegate();
    }

    @SuppressLint("HandlerLeak")
    private final Handler activeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setUserActive();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void setUserActive() {
        userActive = true;
        fragment.onUserActive();

    }

    private void setUserLeave() {
        userActive = false;
        fragment.onUserLeave();
    }

    public boolean isUserActive() {
        return userActive;
    }

    public boolean  isFragmentResumed(){

        return fragmentResumed;
    }

    /**
     * <p>
     * 启动另一个 EAFragment。
     *
     * @param fragmentClass 描述你希望启动的 Fragment
     */
    public void startFragment(Class <?  extends FragmentCallback> fragmentClass) {
        // A code of -1 marks a start that expects no result.
        startFragmentForResult(new FragmentIntent(fragmentClass), -1);
    }

    public void startFragment(FragmentIntent intent) {
        startFragmentForResult(intent, -1);
    }

    public void startFragmentForResult(Class <? extends  FragmentCallback> fragmentClass, int code) {
        startFragmentForResult(new FragmentIntent(fragmentClass), code);
    }


    /**
     * <P>
     * 启动另一个 Fragment，并附带请求码
     *
     * @param intent      描述你希望启动的 Fragment
     * @param requestCode 请求码
     */
    public void startFragmentForResult(FragmentIntent intent, int requestCode) {
        checkAttached();
        // A nested fragment cannot reach the manager directly, so the request is handed to its
        // parent, which may pass it further up.
        if (fragment.getParentFragment() instanceof FragmentCallback) {
            // 在子Fragment中，需要一层一层向上传递
            ((FragmentCallback) fragment.getParentFragment())
                    .startFragmentFromChild(fragment, intent, requestCode);
        } else {
            getFragmentController().startFragmentForResult(fragment, intent, requestCode);
        }
    }

    public void setTargetAndStart(FragmentCallback parent, FragmentIntent intent, int requestCode) {
        // The given fragment becomes the target only when a result is wanted. With -1 the previous
        // target is left as it was.
        if(requestCode != -1){
            targetChildFragment = parent;
        }
        startFragmentForResult(intent, requestCode);
    }

    /**
     * 重置 request code
     */
    public final void resetRequest(int code) {
        // Clears the intent while keeping the new code, so a later deliverStartRequest sends that
        // code with a null intent.
        synchronized (this) {
            requestCode = code;
            requestedIntent = null;
        }
    }

    /**
     * 设置 request code
     */
    public final void setRequest(int code, FragmentIntent intent) {
        synchronized (this) {
            requestCode = code;
            requestedIntent = intent;
        }
    }

    public void launchFragmentForResult(Class <? extends  FragmentCallback> fragmentClass, int requestCode) {
        launchFragmentForResult(new FragmentIntent(fragmentClass), requestCode);
    }

    /**
     * 启动新的 Fragment
     */
    public void launchFragmentForResult(FragmentIntent intent, int requestCode) {
        // 设置 request code
        synchronized (this) {
            // The request is stored before the manager is asked to launch, so deliverStartRequest
            // can later send this same pair.
            this.requestCode = requestCode;
            this.requestedIntent = intent;
        }
        // 启动
        EAFragmentManager manager = getFragmentController();
        if (manager != null) {
            manager.launchFragment(intent);
        } else {
            // Reached when the delegate was never attached to an EAActivity or has been detached.
            throw new RuntimeException("EAActivity is null or EAFragmentManager is null");
        }
    }


    /**
     * Unlike launchFragmentForResult, this leaves the stored request code and intent unchanged.
     */
    public void launchFragment(Class <? extends  FragmentCallback> fragmentClass) {
        EAFragmentManager manager = getFragmentController();
        if (manager != null) {
            manager.launchFragment(fragmentClass);
        } else {
            throw new RuntimeException("EAActivity is null or EAFragmentManager is null");
        }
    }

    /**
     * 将当前的 request code 和 Intent 交给 Fragment 管理器处理。
     */
    public void deliverStartRequest() {
        checkAttached();
        int req;
        FragmentIntent itt;
        // Both fields are copied under the lock as a pair, and the manager is then called outside
        // the lock.
        synchronized (this) {
            req = requestCode;
            itt = requestedIntent;
        }
        EAFragmentManager manager = getFragmentController();
        if (manager != null) {
            manager.deliverStartRequest(fragment, req, itt);
            startRequested = true;
        } else {
            throw new RuntimeException("EAActivity is null or EAFragmentManager is null");
        }
    }

    public boolean isStartRequested() {
        return startRequested;
    }

    /**
     * Finishes this fragment.
     */
    public void finish() {
        fragment.finish();
    }

    public FragmentIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(FragmentIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * Set the desired soft input mode for the window showing this fragment.
     *
     * @param mode The desired input mode.
     */
    public void setSoftInputMode2(int mode) {
        // A repeated value is ignored, so the window is touched only on a real change.
        if (softInputMode != mode) {
            softInputMode = mode;
            applySoftInputMode();
        }
    }

    /**
     * Returns the last value supplied to {@link #setSoftInputMode2(int)}, or 0.
     *
     * @return Returns the current soft input mode.
     */
    public int getSoftInputMode() {
        return softInputMode;
    }

    void applySoftInputMode() {
        // With no activity, the mode is only stored. It is applied once the fragment becomes
        // visible again.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getWindow().setSoftInputMode(softInputMode);
        }
    }

    public void setUserVisible(boolean userVisible) {
        fragment.setMenuVisibility(userVisible);
        fragment.setUserVisibleHint(userVisible);
        // Menu visibility and the visibility hint are updated on every call, but the resumed
        // transition logic only reacts to changes.
        updateResumed(userVisible);
    }

    private void updateResumed(boolean resumed) {
        boolean old = fragmentResumed;
        fragmentResumed = resumed;
        // Only transitions count. Calling setUserVisible(true) twice runs this block once. If the
        // platform fragment is not yet resumed, onUserActive is left to the message posted from
        // onStart.
        if (!old && resumed) {
            // Fragment 开始可见
            applySoftInputMode();
            // This throws IllegalStateException if the delegate is not attached.
            applyDispatchEnabled();
            if (fragment.isResumed()) {
                setUserActive();
            }
        } else if (old && !resumed) {
            // Fragment 离开了视野，则认为用户离开了
            if (fragment.isResumed()) {
                // onUserLeave is sent only if the fragment is resumed, which mirrors the active
                // case.
                setUserLeave();
            }
        }
    }

    void applyDispatchEnabled() {
        checkAttached();
        getFragmentController().setDispatchEnabled(dispatchEnabled);
    }



    public void setDispatchEnabled(boolean dispatchEnabled){
        // A change is pushed to the manager right away, and the value is pushed again each time
        // the fragment becomes visible.
        if(this.dispatchEnabled != dispatchEnabled){
            this.dispatchEnabled = dispatchEnabled;
            applyDispatchEnabled();
        }
    }

    public boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    public FragmentCallback getTargetChildFragment() {

        return targetChildFragment;
    }

    public void setTargetChildFragment(FragmentCallback fragment){
        targetChildFragment = fragment;

    }

    private void checkAttached() {
        if (activity == null) {
            throw new IllegalStateException("Can not perform this action. Fragment " + fragment
                    + " not attached to EAActivity!");
        }
    }

    /****************************以下主要事件分发******************************************/

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each dispatch method stops at the first stage that returns true: the fragment, then the
        // manager's handler, then the manager's unhandled-event dispatch.
        if (fragment.dispatchKeyEvent(event)) {
            return true;
        }

        // Let the fragment controller handle the event
        if (getFragmentController().handleKeyEvent(event)) {
            return true;
        }

        // 派发仍未被处理的事件
        return getFragmentController().dispatchUnhandledKeyEvent(event);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (fragment.onKeyShortcut(event.getKeyCode(), event)) {
            return true;
        }

        // Let the fragment controller handle the event
        if (getFragmentController().handleKeyShortcutEvent(event)) {
            return true;
        }

        // 派发仍未被处理的事件
        return getFragmentController().dispatchUnhandledKeyShortcutEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (fragment.onTouchEvent(event)) {
            return true;
        }

        // Let the fragment controller handle the event
        if (getFragmentController().handleTouchEvent(event)) {
            return true;
        }

        // 派发仍未被处理的事件
        return getFragmentController().dispatchUnhandledTouchEvent(event);
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (fragment.onTrackballEvent(event)) {
            return true;
        }

        // Let the fragment controller handle the event
        if (getFragmentController().handleTrackballEvent(event)) {
            return true;
        }

        // 派发仍未被处理的事件
        return getFragmentController().dispatchUnhandledTrackballEvent(event);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (fragment.onGenericMotionEvent(event)) {
            return true;
        }

        // Let the fragment controller handle the event
        if (getFragmentController().handleGenericMotionEvent(event)) {
            return true;
        }

        // 派发仍未被处理的事件
        return getFragmentController().dispatchUnhandledGenericMotionEvent(event);
    }


}

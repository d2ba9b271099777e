/*
 * Presents the manager's fragment list as ViewPager pages in list order, so the last fragment is
 * the newest page. An added fragment scrolls the pager to the last page. Launching the fragment on
 * screen first scrolls back one page and defers the manager's handling while smoothScrolling is
 * set. When scrolling goes idle, the current fragment is activated on a posted task, and a trim
 * pass stops or finishes fragments. The pager is bound lazily by attachPager, because it can only
 * be found by the container id once the activity's layout exists.
 */
package com.ixletia.base;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 ViewPager 展示 Fragment 栈的 Fragment 管理类。
 */
public class PagerFragmentController extends EAFragmentManager {
    private ViewPager viewPager;
    private FragmentPagerAdapter2 adapter;
    /**
     * Set when a smooth scroll starts and cleared in scheduleTrim. While it is true, launches are
     * deferred and the trim pass leaves paused fragments at or before the current page alone.
     */
    private boolean smoothScrolling = false;
    /**
     * Last state reported by the pager, used to tell scroll callbacks that arrive while idle apart
     * from those during a drag or settle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private final EAActivity activity;

    public PagerFragmentController(EAActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Binds the pager once the activity's layout holds it; the controller is made before the
     * activity has a window. Returns false while there is no pager yet.
     */
    private boolean attachPager() {
        if (adapter == null) {
            // The container view is cast, so the layout must hold a ViewPager under
            // getContainerId().
            viewPager = (ViewPager) activity.findViewById(getContainerId());
            if (viewPager == null) {
                return false;
            }
            adapter = new FragmentPagerAdapter2();
            adapter.fragment = this;
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
        return true;
    }

    @Override
    protected void onFragmentAdded(FragmentCallback fragment) {
        attachPager();
        adapter.notifyDataSetChanged();
        // With three fragments, lastIndex is 2 and the pager may animate to it. With a single
        // fragment, lastIndex is 0 and the pager jumps without animation.
        int lastIndex = adapter.getCount() - 1;
        boolean smoothScroll = isSmoothScrollEnabled() && lastIndex > 0;
        viewPager.setCurrentItem(lastIndex, smoothScroll);
        if (smoothScroll) {
            smoothScrolling = true;
        }
    }

    @Override
    protected void onFragmentLaunched(FragmentCallback fragment, int code, FragmentIntent intent) {
        int index = getFragments().indexOf(fragment);
        int currentIndex = viewPager.getCurrentItem();
        // For example, with [f1 f2 f3] showing f3 and f3 being launched, the pager animates to f2.
        // Index 0 is excluded because no page lies before it.
        if (isSmoothScrollEnabled() && currentIndex == index && index != 0) {
            // 若当前显示的就是该 Fragment，则平滑滑动到它之前的 Fragment
            viewPager.setCurrentItem(index - 1, true);
            smoothScrolling = true;
        }
        // The flag may come from this call or from an add whose scroll has not yet gone idle.
        // Either way, the manager's handling waits for the deferred path.
        if (smoothScrolling) {
            // 正在滑动中，延后处理
            deferFragmentLaunched(fragment, code, intent);
        } else {
            // 未启动滑动，在正常逻辑中发起。
            super.onFragmentLaunched(fragment, code, intent);
        }
    }

    @Override
    protected void onFragmentRemoved(FragmentCallback fragment) {
        if (attachPager()) {
            // getItemPosition reports POSITION_NONE for fragments no longer in the list, so the
            // pager drops their pages on this refresh.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFragmentsReset() {
        if (attachPager()) {
            adapter.notifyDataSetChanged();
        }
    }

    private Runnable trimRunnable = new Runnable() {
        @Override
        public void run() {
            trimFragments();
        }
    };

    private void scheduleTrim() {
        smoothScrolling = false;
        // Removing before posting keeps at most one trim queued, even when the pager goes idle
        // several times before it runs.
        viewPager.removeCallbacks(trimRunnable);
        viewPager.post(trimRunnable);
    }

    /**
     * 清理已经废弃的 Fragment，从尾部向头部开始清理
     */
    private void trimFragments() {
        // The loop walks a snapshot array, so its indices do not depend on the live list while
        // fragments are stopped or finished.
        FragmentCallback[] fragments = getFragments().toArray(new FragmentCallback[getFragments().size()]);
        // 当前显示的 Fragment
        FragmentCallback currentFragment = getCurrentFragment();
        // 是否仍未到达当前 Fragment，例如 [ f1 f2 f3 f4 ] 当显示f2时，需要删除的是从f4到f3
        boolean pendingRemove = true;
        for (int i = fragments.length - 1; i >= 0; i--) {
            FragmentCallback f = fragments[i];
            if (f == currentFragment) {
                pendingRemove = false;
            }
            if (pendingRemove) {
                // Pages after the current one are leaving: a paused fragment is stopped, and any
                // other active one is finished.
                if (isFragmentActive(f)) {
                    if (isFragmentPaused(f)) {
                        // 静默状态
                        stopFragment(f);
                    } else {
                        f.finish();
                    }
                }
            } else {
                if (isFragmentPaused(f)) {
                    if (!smoothScrolling) {
                        // 从Pause变成Stop，在正在滑动中时不处理此情况
                        stopFragment(f);
                    }
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll callbacks while the state is still idle come from a jump without animation,
            // so the current fragment is activated right away.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                activateFragment(getCurrentFragment());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Posted so activation runs on a later message-loop pass instead of inside the
                // listener callback. The trim is queued right after it.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        activateFragment(getCurrentFragment());
                    }
                });
                scheduleTrim();
            }
        }
    };



    private class FragmentPagerAdapter2 extends PagerAdapter {
        PagerFragmentController fragment;

        @Override
        public int getCount() {
            return fragment.getFragments().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by comparing the fragment's view with the pager's child view.
            return ((FragmentCallback) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            int pos = fragment.getFragments().indexOf(object);
            return pos == -1 ? POSITION_NONE : pos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment object itself and adds no view to the container.
            return fragment.getFragments().get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tells the manager which fragment the pager treats as shown. getCurrentFragment and
            // the trim pass compare against that choice.
            this.fragment.setPrimaryFragment((FragmentCallback) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不在此处销毁
        }
    }

    @Override
    protected int getContainerId() {

        // The id the pager is looked up by in attachPager.
        return com.ixletia.R.id.fragment_container;

    }
}

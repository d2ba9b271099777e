// Stand-in for SwipeToLoadLayout 1.0.x (com.aspsine), which Maven Central does not serve.
// A ViewGroup that shows its target child (id "swipe_target", else the first child) over its
// whole area. Pulling the target down at its top starts a refresh, pulling it up at its bottom
// starts loading more; setRefreshing(true) / setLoadingMore(true) start them from code. Starting
// either calls its listener once; the caller ends it with setRefreshing(false) /
// setLoadingMore(false).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private View target;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refresh) {
        if (!refresh) {
            refreshing = false;
            return;
        }
        if (refreshing || loadingMore || !refreshEnabled) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadMore) {
        if (!loadMore) {
            loadingMore = false;
            return;
        }
        if (loadingMore || refreshing || !loadMoreEnabled) {
            return;
        }
        loadingMore = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private View getTarget() {
        if (target == null && getChildCount() > 0) {
            int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
            target = id != 0 ? findViewById(id) : null;
            if (target == null) {
                target = getChildAt(0);
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getTarget();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == child) {
                view.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + view.getMeasuredWidth(),
                        getPaddingTop() + view.getMeasuredHeight());
            } else {
                // headers and footers are not shown
                view.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getTarget();
        if (child == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshEnabled && !refreshing && !child.canScrollVertically(-1)) {
                    dragging = true;
                } else if (dy < -touchSlop && loadMoreEnabled && !loadingMore && !child.canScrollVertically(1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getTarget();
        if (child == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                child.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0);
                dragging = false;
                // a pull of 64dp (half of it shown) starts the action
                float threshold = 64 * getResources().getDisplayMetrics().density;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (dy > threshold) {
                        setRefreshing(true);
                    } else if (dy < -threshold) {
                        setLoadingMore(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}

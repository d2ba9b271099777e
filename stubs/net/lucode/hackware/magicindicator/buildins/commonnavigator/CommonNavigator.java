// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library ViewPager),
// which Maven Central does not serve: the title strip. When attached to a MagicIndicator it builds
// one title per adapter item and the adapter's indicator beneath them; page selection and scrolling
// (from the ViewPager through the MagicIndicator, or called directly) tell each title whether it is
// selected, entered or left, move the indicator and keep the selected title at scrollPivotX of the
// visible width. In adjust mode the titles share the width instead of scrolling.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private boolean attached;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<PositionData> positions = new ArrayList<>();
    private int currentIndex;
    private int totalCount;
    /** Whether each title was last told onSelected (true) or onDeselected (false). */
    private boolean[] selectedStates = new boolean[0];

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * CommonNavigator returns at once when given the adapter it already has, and it registers a
     * data-set observer on the adapter; this stub keeps no observer and rebuilds the strip on each
     * call made after attaching.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (attached) {
            init();
        }
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void onAttachToMagicIndicator() {
        attached = true;
        init();
    }

    private void init() {
        removeAllViews();
        positions.clear();
        titleContainer = new LinearLayout(getContext());
        FrameLayout content = new FrameLayout(getContext());
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        totalCount = adapter == null ? 0 : adapter.getCount();
        indicator = adapter == null ? null : adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < totalCount; i++) {
            // This cast throws for a title that is not a View, where CommonNavigator skips such a
            // title.
            View title = (View) adapter.getTitleView(getContext(), i);
            titleContainer.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentIndex = Math.max(0, Math.min(currentIndex, totalCount - 1));
        selectedStates = new boolean[totalCount];
        for (int i = 0; i < totalCount; i++) {
            // the opposite of each title's state, so that the first settle tells every title
            selectedStates[i] = i != currentIndex;
        }
        if (totalCount > 0) {
            settle();
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        if (titleContainer == null || totalCount == 0) {
            return;
        }
        settle();
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null || totalCount == 0) {
            return;
        }
        if (positionOffset == 0) {
            settle();
        } else if (position + 1 < totalCount) {
            boolean leftToRight = position >= currentIndex;
            title(position).onLeave(position, totalCount, positionOffset, leftToRight);
            title(position + 1).onEnter(position + 1, totalCount, positionOffset, leftToRight);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToTitle(position, positionOffset);
    }

    /** Tells every title its final state for the current page. */
    private void settle() {
        for (int i = 0; i < totalCount; i++) {
            boolean selected = i == currentIndex;
            if (selected) {
                title(i).onEnter(i, totalCount, 1f, true);
            } else {
                title(i).onLeave(i, totalCount, 1f, true);
            }
            if (selectedStates[i] != selected) {
                selectedStates[i] = selected;
                if (selected) {
                    title(i).onSelected(i, totalCount);
                } else {
                    title(i).onDeselected(i, totalCount);
                }
            }
        }
        scrollToTitle(currentIndex, 0);
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    private void scrollToTitle(int position, float offset) {
        if (scrollView == null || positions.size() <= position) {
            return;
        }
        PositionData current = positions.get(position);
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        float center = current.horizontalCenter() + (next.horizontalCenter() - current.horizontalCenter()) * offset;
        scrollView.scrollTo((int) (center - scrollView.getWidth() * scrollPivotX), 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = title.getLeft();
            data.mTop = title.getTop();
            data.mRight = title.getRight();
            data.mBottom = title.getBottom();
            // Content bounds come from the title's first TextView here; CommonNavigator asks
            // titles that implement IMeasurablePagerTitleView for them and otherwise uses the
            // title's own bounds.
            View text = textOf(title);
            data.mContentLeft = data.mLeft;
            data.mContentTop = data.mTop;
            for (View view = text; view != title; view = (View) view.getParent()) {
                data.mContentLeft += view.getLeft();
                data.mContentTop += view.getTop();
            }
            data.mContentRight = data.mContentLeft + text.getWidth();
            data.mContentBottom = data.mContentTop + text.getHeight();
            positions.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(currentIndex, 0, 0);
        }
        scrollToTitle(currentIndex, 0);
    }

    /** The title's first TextView, or the title itself when it holds none. */
    private static View textOf(View view) {
        if (view instanceof ViewGroup && !(view instanceof android.widget.TextView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View text = textOf(((ViewGroup) view).getChildAt(i));
                if (text instanceof android.widget.TextView) {
                    return text;
                }
            }
        }
        return view;
    }
}

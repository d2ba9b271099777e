// Stand-in for Android-Coverflow (me.crosswall.lib.coverflow), which Maven Central does not
// serve: a FrameLayout around a ViewPager (its first ViewPager child, else one it adds) that lets
// the neighbouring pages show beside the current one.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout {

    private ViewPager pager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public ViewPager getViewPager() {
        if (pager == null) {
            for (int i = 0; i < getChildCount() && pager == null; i++) {
                if (getChildAt(i) instanceof ViewPager) {
                    pager = (ViewPager) getChildAt(i);
                }
            }
            if (pager == null) {
                pager = new ViewPager(getContext());
                addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            pager.setClipChildren(false);
        }
        return pager;
    }
}

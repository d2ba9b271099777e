// Stand-in for XTabLayout 1.1.x (com.androidkun), which Maven Central does not serve: the
// design library's TabLayout, which offers all the members the code calls.
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

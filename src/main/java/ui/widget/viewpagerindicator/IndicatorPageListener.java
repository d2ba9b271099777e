/*
 * Marker type that indicator widgets use for page-change callbacks, with no methods of its own.
 */
package ui.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {
}

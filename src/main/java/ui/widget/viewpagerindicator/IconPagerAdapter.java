/*
 * Contract for a pager adapter that supplies an icon resource for each page index, together with
 * the page count.
 */
package ui.widget.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}

/*
 * Generic callbacks for selecting an element or changing its max and min, with a flag.
 */
package com.ixletia.ui.listener;

public interface RangeListener<T> {
    public void onSelect(T element);

    public void onRangeChanged(T element, int max, int min, boolean isSelect);
}

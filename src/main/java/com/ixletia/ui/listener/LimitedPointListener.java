/*
 * Single callback that hands over one LimitedPoint object.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.LimitedPoint;

public interface LimitedPointListener {
    public void onLimitedPoint(LimitedPoint obj);
}

/*
 * Single callback that hands over one PointAward object.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.PointAward;

public interface PointAwardListener {
    public void onPointAward(PointAward obj);
}

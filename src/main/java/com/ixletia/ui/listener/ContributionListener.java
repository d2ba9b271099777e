/*
 * Single callback that hands over one Contribution object.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.Contribution;

public interface ContributionListener {
    public void onContribution(Contribution obj);
}

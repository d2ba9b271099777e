/*
 * Single callback that hands over one Vote object.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.Vote;

public interface VoteListener {
    public void onVote(Vote obj);
}

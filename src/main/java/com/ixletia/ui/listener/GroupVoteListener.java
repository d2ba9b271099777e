/*
 * Group vote callbacks: load and update deliver a GroupVote object, while the two submit callbacks
 * pass plain string fields and a boolean flag.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.GroupVote;

public interface GroupVoteListener {
    public void onGroupVoteLoaded(GroupVote obj);

    public void onGroupVoteSubmitted(String memberId, String id, String idList, String textList, boolean needVerify);

    public void onGroupVoteUpdated(GroupVote obj);

    public void onGroupVoteUpdateSubmitted(String id, String lastModified, String settings, String optionlist, boolean intetChanged);
}

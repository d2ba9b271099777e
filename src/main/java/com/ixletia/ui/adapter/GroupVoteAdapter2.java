/*
 * Shows GroupVote entries in a RecyclerView via GroupVoteViewHolder2. The GroupVoteListener is
 * captured by each holder at construction and the vote list is read at bind time; replacing the
 * list does not notify the view, so callers refresh it themselves.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupVote;
import com.ixletia.ui.listener.GroupVoteListener;
import com.ixletia.ui.viewholder.GroupVoteViewHolder2;

import java.util.ArrayList;

public class GroupVoteAdapter2 extends RecyclerView.Adapter {

    ArrayList<GroupVote> groupVotes;
    GroupVoteListener listener;

    public void setListener(GroupVoteListener listener) {
        this.listener = listener;
    }

    public void setGroupVotes(ArrayList<GroupVote> groupVotes) {
        this.groupVotes = groupVotes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupVoteViewHolder2) holder, position);
    }

    @Override
    public int getItemCount() {
        return groupVotes != null ? groupVotes.size() : 0;
    }

    public GroupVoteViewHolder2 createHolder(ViewGroup parent, int viewType) {
        // Holders are recycled, so a listener set after this point never reaches holders already
        // built.
        GroupVoteViewHolder2 holder = new GroupVoteViewHolder2(parent, this.listener);
        return holder;
    }

    public void bindHolder(GroupVoteViewHolder2 holder, int position) {
        // Out-of-range positions are ignored instead of indexing past the end of the list.
        if (position < groupVotes.size()) {
            holder.bind(groupVotes.get(position));
        }
    }
}

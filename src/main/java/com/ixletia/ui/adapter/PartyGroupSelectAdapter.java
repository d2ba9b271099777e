/*
 * Lists party groups for selection in PartyMemberTitleViewHolder rows. One setData call configures
 * the list, a mode passed to each holder, an indicator flag and a single-selection flag. A bind
 * with a payload only refreshes the selection box, so callers can notify with a payload to toggle
 * selection without a full rebind.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.PartyMemberTitleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PartyGroupSelectAdapter extends RecyclerView.Adapter<PartyMemberTitleViewHolder> {

    ArrayList<PartyGroup> groups;
    SelectListener listener;
    int mode;
    boolean showIndicator;
    boolean singleSelection = false;

    public PartyGroupSelectAdapter() {

    }

    public void setData(ArrayList<PartyGroup> groups, int mode, boolean showIndicator, boolean singleSelection) {
        this.groups = groups;
        this.mode = mode;
        this.showIndicator = showIndicator;
        this.singleSelection = singleSelection;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public PartyMemberTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartyMemberTitleViewHolder(parent, listener, mode);
    }

    @Override
    public void onBindViewHolder(PartyMemberTitleViewHolder holder, int i) {
        if (i < groups.size()) {
            // In single-selection mode the indicator argument is replaced by whether the list
            // holds exactly one group, so showIndicator is ignored there.
            if(singleSelection) {
                holder.bind(groups.get(i), groups.size() == 1, singleSelection);
            }else {
                holder.bind(groups.get(i), showIndicator, singleSelection);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (groups != null)
            return groups.size();
        return 0;
    }

    /**
     * RecyclerView calls this overload for every bind. It forwards to bindPartialViewHolder, which
     * falls back to the full bind when no payload was given.
     */
    @Override
    public void onBindViewHolder(PartyMemberTitleViewHolder holder, int position, List payloads) {
        bindPartialViewHolder(holder, position, payloads);
    }

    public void bindPartialViewHolder(PartyMemberTitleViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // A partial update copies only the group's isSelect into the box, and does nothing in
            // mode 3.
            if (mode != 3)
                holder.selectBox.setSelected(groups.get(position).isSelect());
        }
    }
}

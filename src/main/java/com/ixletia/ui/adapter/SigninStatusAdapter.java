/*
 * Shows a list of UserSigninStatus entries in a RecyclerView, one SigninViewHolder per entry, and
 * tells each holder whether its row is the last one.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.UserSigninStatus;
import com.ixletia.ui.viewholder.SigninViewHolder;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SigninStatusAdapter extends RecyclerView.Adapter {

    ArrayList<UserSigninStatus> statuses;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSigninViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSigninViewHolder((SigninViewHolder) holder, position);
    }

    public void setStatuses(ArrayList<UserSigninStatus> statuses) {
        this.statuses = statuses;
    }


    public SigninViewHolder createSigninViewHolder(ViewGroup parent, int viewType) {
        return new SigninViewHolder(parent);
    }

    public void bindSigninViewHolder(final SigninViewHolder holder, final int position) {
        // Positions past the end are skipped, leaving the holder unchanged.
        if (position < statuses.size()) {
            // Only the last index gets true: with seven statuses, position 6 is bound as last.
            if (position == statuses.size() - 1) {
                holder.bindStatus(statuses.get(position), true);
            } else {
                holder.bindStatus(statuses.get(position), false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows.
        if (statuses != null) {
            return statuses.size();
        }
        return 0;
    }
}

/*
 * Shows a list of Contribution beans in a RecyclerView, one ContributionViewHolder per entry. The
 * listener and the EventExperience are handed to each holder at creation, so both setters must run
 * before holders are made for them to take effect. Each bind also tells the holder whether its row
 * is the last one.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.ixletia.ui.listener.ContributionListener;
import com.ixletia.ui.viewholder.ContributionViewHolder;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ContributionAdapter extends RecyclerView.Adapter {

  ArrayList<Contribution> contributions;
  ContributionListener listener;
  EventExperience experience;


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createContributionViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindContributionViewHolder((ContributionViewHolder) holder, position);
  }

  public void setContributions(ArrayList<Contribution> contributions) {
    this.contributions = contributions;
  }

  public void setExperience(EventExperience experience) {
    this.experience = experience;
  }

  public void setListener(ContributionListener listener) {
    this.listener = listener;
  }

  public ContributionViewHolder createContributionViewHolder(ViewGroup parent, int viewType) {
    // Holders keep the listener and experience they were built with; changing either later does
    // not reach holders that already exist.
    return new ContributionViewHolder(parent, listener, experience);
  }

  public void bindContributionViewHolder(final ContributionViewHolder holder, final int position) {
    if (position < contributions.size()) {
      // Only the final index gets true: with four contributions, position 3 is bound as last and 0
      // to 2 are not.
      if (position == contributions.size() - 1) {
        holder.bind(contributions.get(position), true);
      } else {
        holder.bind(contributions.get(position), false);
      }
    }
  }

  @Override
  public int getItemCount() {
    // A list that was never set counts as zero rows.
    if (contributions != null) {
      return contributions.size();
    }
    return 0;
  }
}

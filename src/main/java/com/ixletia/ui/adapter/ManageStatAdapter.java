/*
 * Drives one RecyclerView that can show any of three lists, member management objects, group
 * statistics users or practice statistics, choosing among them with a single viewType code. Each
 * setter stores its list and overwrites viewType, so the last setter called decides what is
 * counted, created and bound, while the other lists stay stored. Codes 3 and 4 show groupStats,
 * codes 1, 2, 5, 6 and 8 show members, code 7 shows practiseStats, and any other code yields no
 * rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupStatUser;
import com.ixletia.bean.MemberManageObj;
import com.ixletia.bean.PrectiseStatistic;
import com.ixletia.ui.listener.IndexedListener;
import com.ixletia.ui.viewholder.MemberManageViewHolder;
import com.ixletia.ui.viewholder.StatisticViewHolder;

import java.util.ArrayList;

public class ManageStatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<MemberManageObj> members;
    ArrayList<GroupStatUser> groupStats;
    ArrayList<PrectiseStatistic> practiseStats;

    IndexedListener listener;
    /**
     * Set only by setMembers and read only when building holders for codes 1, 2, 5, 6 and 8.
     */
    int typeFlag;

    // selects which list is shown and which holder is created
    int viewType;

    public void setMembers(ArrayList<MemberManageObj> members, int typeFlag, int viewType) {
        this.members = members;
        this.typeFlag = typeFlag;
        this.viewType = viewType;
    }

    public void setGroupStats(ArrayList<GroupStatUser> groupStats, int viewType) {
        this.groupStats = groupStats;
        this.viewType = viewType;
    }

    public void setPractiseStats(ArrayList<PrectiseStatistic> practiseStats, int viewType) {
        this.practiseStats = practiseStats;
        this.viewType = viewType;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by the next count and
     * bind.
     */
    public ArrayList<MemberManageObj> getMembers() {
        return this.members;
    }

    public ArrayList<GroupStatUser> getGroupStats() {
        return this.groupStats;
    }

    public void setListener(IndexedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    /**
     * The viewType parameter is ignored in favor of the field. getItemViewType returns the field,
     * so a pooled holder is only reused for the same viewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.viewType == 3 || this.viewType == 4) {
            return new MemberManageViewHolder(parent, this.listener, this.viewType);
        } else if (this.viewType == 1 || this.viewType == 2 || this.viewType == 5 || this.viewType == 6 || this.viewType == 8) {
            // Codes 1, 2, 5, 6 and 8 use the constructor that also takes typeFlag; codes 3 and 4
            // use the one without it.
            return new MemberManageViewHolder(parent, this.listener, typeFlag, this.viewType);
        } else if (this.viewType == 7) {
            return new StatisticViewHolder(parent, this.listener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ((viewType == 3 || viewType == 4) && holder instanceof MemberManageViewHolder) {
            // The boolean is true only for the last row: with five group stats, positions 0 to 3
            // pass false and position 4 passes true.
            if (position < groupStats.size() - 1) {
                ((MemberManageViewHolder) holder).bindStatUser(groupStats.get(position), false);
            } else if (position == groupStats.size() - 1) {
                ((MemberManageViewHolder) holder).bindStatUser(groupStats.get(position), true);
            }
        } else if ((viewType == 1 || viewType == 8 || viewType == 2 || viewType == 5 || viewType == 6)
                && holder instanceof MemberManageViewHolder) {
            if (position < members.size() - 1) {
                ((MemberManageViewHolder) holder).bindManageObj(members.get(position), false);
            } else if (position == members.size() - 1) {
                ((MemberManageViewHolder) holder).bindManageObj(members.get(position), true);
            }
        } else if (viewType == 7) {
            // Only this branch checks its list for null; the other two are reached only when
            // getItemCount, which returns 0 for a null list, has reported rows.
            if (practiseStats != null) {
                if (position < practiseStats.size() - 1) {
                    ((StatisticViewHolder) holder).bind(practiseStats.get(position), false);
                } else if (position == practiseStats.size() - 1) {
                    ((StatisticViewHolder) holder).bind(practiseStats.get(position), true);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Uses the same code-to-list mapping as onBindViewHolder, so the count always matches the
        // list that binding indexes.
        if (viewType == 3 || viewType == 4) {
            return groupStats == null ? 0 : groupStats.size();
        } else if (viewType == 1 || viewType == 8 || viewType == 2 || viewType == 5 || viewType == 6) {
            return members == null ? 0 : members.size();
        } else if (viewType == 7) {
            return practiseStats == null ? 0 : practiseStats.size();
        }
        return 0;
    }
}

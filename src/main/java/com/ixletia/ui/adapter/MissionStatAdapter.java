/*
 * Shows one of three lists, member missions, group stat papers or user statistics, through
 * StatViewHolder, with a viewType code picking which. Each setter stores its list and overwrites
 * the code, so the most recent setter decides which list is counted and bound. Codes 3 and 4 read
 * papers, codes 1, 2, 5, 6 and 8 read members, code 7 reads usersStatistics, and any other code
 * gives no rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.GroupStatPaper;
import com.ixletia.bean.MemberMissionObj;
import com.ixletia.bean.UsersStatistics;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.StatViewHolder;

import java.util.ArrayList;

public class MissionStatAdapter extends RecyclerView.Adapter {

    /**
     * Selects which list is shown.
     */
    int viewType;
    ArrayList<MemberMissionObj> members;
    ArrayList<GroupStatPaper> papers;
    /**
     * Passed to every holder when it is built, so it should be set before the first layout.
     */
    SelectListener listener;
    ArrayList<UsersStatistics> usersStatistics;

    public void setMembers(ArrayList<MemberMissionObj> members, int viewType) {
        this.members = members;
        this.viewType = viewType;
    }

    public void setPapers(ArrayList<GroupStatPaper> papers, int viewType) {
        this.papers = papers;
        this.viewType = viewType;
    }

    public void setUsersStatistics(ArrayList<UsersStatistics> usersStatistics, int viewType) {
        this.usersStatistics = usersStatistics;
        this.viewType = viewType;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StatViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (viewType == 3 || viewType == 4) {
            return papers == null ? 0 : papers.size();
        } else if (viewType == 1 || viewType == 2 || viewType == 5 || viewType == 8 || viewType == 6) {
            return members == null ? 0 : members.size();
        } else if (viewType == 7) {
            return this.usersStatistics == null ? 0 : this.usersStatistics.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the code makes the RecyclerView pool holders per code, so a holder built for
        // one code is not reused after a setter switches to another.
        return viewType;
    }

    public StatViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every branch builds the same StatViewHolder with the current code; code 6 sits here
        // although counting and binding treat it as a members code, which changes nothing since
        // the holder built is identical.
        if (this.viewType == 3 || this.viewType == 4 || this.viewType == 6) {
            return new StatViewHolder(parent, this.listener, this.viewType);
        } else if (this.viewType == 1 || this.viewType == 2 || this.viewType == 5 || this.viewType == 8) {
            return new StatViewHolder(parent, this.listener, this.viewType);
        } else if (this.viewType == 7) {
            return new StatViewHolder(parent, this.listener, this.viewType);
        }
        return null;
    }

    public void bindHolder(StatViewHolder holder, int position) {
        if (viewType == 3 || viewType == 4) {
            // The flag is true only for the last row: three papers bind positions 0 and 1 with
            // false and position 2 with true.
            if (position < papers.size() - 1) {
                holder.bindPaper(papers.get(position), false);
            } else if (position == papers.size() - 1) {
                holder.bindPaper(papers.get(position), true);
            }
        } else if (viewType == 1 || viewType == 2 || viewType == 5 || viewType == 6 || viewType == 8) {
            if (position < members.size() - 1) {
                holder.bindMission(members.get(position), false);
            } else if (position == members.size() - 1) {
                holder.bindMission(members.get(position), true);
            }
        } else if (viewType == 7) {
            // Reached only when getItemCount reported rows, which it does only for a non-null
            // usersStatistics.
            if (position < this.usersStatistics.size() - 1) {
                holder.bindStatistics(this.usersStatistics.get(position), false);
            } else if (position == this.usersStatistics.size() - 1) {
                holder.bindStatistics(this.usersStatistics.get(position), true);
            }
        }
    }
}

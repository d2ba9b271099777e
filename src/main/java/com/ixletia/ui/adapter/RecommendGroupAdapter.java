/*
 * Renders a list of recommendation groups, choosing a row type from each group's key string and
 * giving that group's item list to the matching holder. getItemViewType maps four known keys to 0
 * through 3. It maps any other key, an empty key, a null group or a null list to -1.
 * onCreateViewHolder turns -1 into an EmptyViewHolder, which onBindViewHolder leaves unbound. The
 * KeyValueListener reaches holders only when they are created.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixletia.bean.RecommendGroup;
import com.ixletia.ui.listener.KeyValueListener;
import com.ixletia.ui.viewholder.ColumnMoreViewHolder;
import com.ixletia.ui.viewholder.CompanyRecommendViewHolder3;
import com.ixletia.ui.viewholder.EmptyViewHolder;
import com.ixletia.ui.viewholder.PropagandaColumnViewHolder;
import com.ixletia.ui.viewholder.RecommendRecyclerViewHolder;

import java.util.ArrayList;

public class RecommendGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed to holders in their constructors, so setting it after rows exist does not reach those
     * holders.
     */
    KeyValueListener listener;
    private ArrayList<RecommendGroup> groups;

    public void setListener(KeyValueListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // For example, a group keyed company_recommend returns 2 and gets a
        // CompanyRecommendViewHolder3.
        if (groups != null && groups.get(position) != null && !TextUtils.isEmpty(groups.get(position).getGroup())) {
            String group = groups.get(position).getGroup();
            switch (group) {
                case "rmcbs":
                    return 0;
                case "company_category_valueadded":
                    return 1;
                case "company_recommend":
                    return 2;
                case "company_category_publicity":
                    return 3;
                default:
                    break;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new RecommendRecyclerViewHolder(parent, listener);
            case 1:
                return new ColumnMoreViewHolder(parent, listener);
            case 2:
                return new CompanyRecommendViewHolder3(parent, listener);
            case 3:
                return new PropagandaColumnViewHolder(parent, listener);
            default:
                return new EmptyViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type. Each holder receives the
        // group's item list through its own method, and an EmptyViewHolder falls through
        // untouched.
        if (holder instanceof RecommendRecyclerViewHolder) {
            ((RecommendRecyclerViewHolder) holder).bind(groups.get(position).getItemsArrayList());
        } else if (holder instanceof ColumnMoreViewHolder) {
            ((ColumnMoreViewHolder) holder).bindItems(groups.get(position).getItemsArrayList());
        } else if (holder instanceof CompanyRecommendViewHolder3) {
            ((CompanyRecommendViewHolder3) holder).bindItems(groups.get(position).getItemsArrayList());
        } else if (holder instanceof PropagandaColumnViewHolder) {
            ((PropagandaColumnViewHolder) holder).setItems(groups.get(position).getItemsArrayList());
        }
    }


    @Override
    public int getItemCount() {
        // A null group list shows no rows.
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }
}

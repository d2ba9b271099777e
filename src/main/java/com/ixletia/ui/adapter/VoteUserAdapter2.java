/*
 * Lists vote users in VoteUserViewHolder2 rows and marks the last row when binding. Every holder
 * uses the viewType stored by setData, not the view type RecyclerView passes in.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.VoteUser;
import com.ixletia.ui.viewholder.VoteUserViewHolder2;

import java.util.ArrayList;

public class VoteUserAdapter2 extends RecyclerView.Adapter<VoteUserViewHolder2> {

    ArrayList<VoteUser> users;
    int viewType;

    public VoteUserAdapter2() {

    }

    public void setData(ArrayList<VoteUser> users, int viewType) {
        this.users = users;
        this.viewType = viewType;
    }

    @Override
    public VoteUserViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // this.viewType is the field. The parameter of the same name is always 0 here, since
        // getItemViewType is not overridden.
        return new VoteUserViewHolder2(parent, this.viewType);
    }

    @Override
    public void onBindViewHolder(VoteUserViewHolder2 holder, int i) {
        if (i < users.size()){
            // The second bind argument is true only for the final row, e.g. index 2 of 3 users.
            if (i == (users.size() - 1))
                holder.bind(users.get(i), true);
            else
                holder.bind(users.get(i), false);
        }
    }

    @Override
    public int getItemCount() {
        if (users != null)
            return users.size();
        return 0;
    }
}

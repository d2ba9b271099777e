/*
 * Lists User entries in PartyGroupViewHolder2 holders, each of which receives the
 * UserActionListener stored at the moment it is created. setData stores the list together with two
 * display flags and does not notify the view. setPresenter therefore has to run before holders are
 * created for them to get the presenter.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.UserActionListener;
import com.ixletia.ui.viewholder.PartyGroupViewHolder2;

import greendao.robot.User;

import java.util.ArrayList;

public class UserAdapter4 extends RecyclerView.Adapter {

    ArrayList<User> users;
    UserActionListener presenter;
    boolean firstItemHighlighted;
    boolean selectable;

    public UserAdapter4(){
        super();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((PartyGroupViewHolder2) holder, position);
    }

    public void setData(ArrayList<User> users, boolean firstItemHighlighted, boolean selectable) {
        this.users = users;
        this.firstItemHighlighted = firstItemHighlighted;
        this.selectable = selectable;
    }

    public void setPresenter(UserActionListener presenter) {
        this.presenter = presenter;
    }

    public PartyGroupViewHolder2 createUserHolder(ViewGroup parent, int viewType) {
        return new PartyGroupViewHolder2(parent, presenter);
    }

    /**
     * The holder's second argument is true only for position 0 when firstItemHighlighted is set;
     * with highlighting on and 3 users, positions 0, 1 and 2 pass true, false and false.
     * selectable is passed unchanged to every row, and a position past the list binds nothing.
     */
    public void bindUser(PartyGroupViewHolder2 holder, int position) {
        if(position < users.size()) {
            if(firstItemHighlighted) {
                if(position == 0) {
                    holder.bind(users.get(position), true, selectable);
                } else{
                    holder.bind(users.get(position), false, selectable);
                }
            } else {
                holder.bind(users.get(position), false, selectable);
            }
        }
    }

    @Override
    public int getItemCount() {
        if(users!=null) {
            return users.size();
        }
        return 0;
    }
}

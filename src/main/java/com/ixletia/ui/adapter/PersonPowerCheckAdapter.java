/*
 * Lists PersonPower entries in PersonPowerViewHolder rows. Each row is bound with the group set in
 * setData and with a flag derived from the user's title in the party branch. The mode and listener
 * reach holders only at creation, so setData and setListener must come before rows are built.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixletia.bean.PartyGroup;
import com.ixletia.bean.PersonPower;
import com.ixletia.ui.listener.PersonPowerViewHolder;
import com.ixletia.ui.listener.SelectListener;

import greendao.robot.User;

import java.util.ArrayList;

public class PersonPowerCheckAdapter extends RecyclerView.Adapter<PersonPowerViewHolder> {

    ArrayList<PersonPower> powers;
    SelectListener listener;
    int mode;
    User user;
    PartyGroup group;

    public PersonPowerCheckAdapter() {

    }

    /**
     * The user must be non-null whenever the list has entries, since every bind reads its title
     * ID.
     */
    public void setData(ArrayList<PersonPower> powers, int mode, User user, PartyGroup group) {
        this.powers = powers;
        this.mode = mode;
        this.user = user;
        this.group = group;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public PersonPowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonPowerViewHolder(parent, listener, mode);
    }

    @Override
    public void onBindViewHolder(PersonPowerViewHolder holder, int i) {
        if (i < powers.size()){
            // The flag is true only when the title ID is one of the strings 302 through 307. An
            // empty or null ID, or any other value, gives false, and the same flag applies to
            // every row.
            if (!TextUtils.isEmpty(user.getTitleInPartyBranchID()) &&
                    (user.getTitleInPartyBranchID().equals("302")||
                    user.getTitleInPartyBranchID().equals("303")||
                    user.getTitleInPartyBranchID().equals("304")||
                    user.getTitleInPartyBranchID().equals("305")||
                    user.getTitleInPartyBranchID().equals("306")||
                    user.getTitleInPartyBranchID().equals("307"))) {
                holder.bind(powers.get(i), true, group);
            }
            else {
                holder.bind(powers.get(i), false, group);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (powers != null)
            return powers.size();
        return 0;
    }
}

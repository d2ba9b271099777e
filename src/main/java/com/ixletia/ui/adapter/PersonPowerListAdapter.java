/*
 * Lists PersonPower entries in AuthUserViewHolder rows and gives each holder the action listener
 * and the mode when it is created. setData stores both values without notifying, so it should run
 * before the first layout or be followed by a notify. A null list shows no rows.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.bean.PersonPower;
import com.ixletia.ui.listener.ItemActionListener;
import com.ixletia.ui.viewholder.AuthUserViewHolder;

import java.util.ArrayList;

public class PersonPowerListAdapter extends RecyclerView.Adapter<AuthUserViewHolder> {

    ArrayList<PersonPower> powers;
    ItemActionListener listener;
    int mode;

    public PersonPowerListAdapter() {

    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<PersonPower> powers, int mode) {
        this.powers = powers;
        this.mode = mode;
    }

    @Override
    public AuthUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuthUserViewHolder(parent, listener, mode);
    }

    @Override
    public void onBindViewHolder(AuthUserViewHolder holder, int i) {
        // Out-of-range indexes are skipped rather than bound.
        if (i < powers.size())
            holder.bind(powers.get(i));
    }

    @Override
    public int getItemCount() {
        if (powers != null)
            return powers.size();
        return 0;
    }
}

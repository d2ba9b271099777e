package com.ixletia.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;

/**
 * Member row of ChoicePowerViewHolder without the choice toggle. A tap on the row selects the
 * member.
 */
public class UserViewHolder extends ChoicePowerViewHolder {

    public UserViewHolder(ViewGroup parent, SelectListener listener) {
        super(parent, listener, 0);
        choiceView.setVisibility(View.GONE);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView && listener != null) {
            listener.onSelect(user);
        }
    }
}

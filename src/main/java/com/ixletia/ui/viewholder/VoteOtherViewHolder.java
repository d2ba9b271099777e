/*
 * Shows a choice icon for one option, whose selected state mirrors the option's flag. Tapping the
 * icon flips that flag and reports the option through the listener's onDelete.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletia.R;
import com.ixletia.bean.GVOption;
import com.ixletia.ui.listener.ThreeActionListener;

public class VoteOtherViewHolder extends BaseViewHolder implements View.OnClickListener {

    ImageView choiceView;

    ThreeActionListener listener;
    GVOption option;

    public VoteOtherViewHolder(ViewGroup parent, ThreeActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_other, parent, false));
        choiceView = (ImageView) itemView.findViewById(R.id.iv_choice);
        choiceView.setOnClickListener(this);
        this.listener = listener;
    }

    public void bind(GVOption option) {
        this.option = option;
        // With a null option, the icon keeps whatever selected state a previous bind left on it.
        if (option != null) {
            if (option.isSelected()) {
                choiceView.setSelected(true);
            } else {
                choiceView.setSelected(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == choiceView) {
            if (listener != null && option != null) {
                // The flag is flipped before onDelete runs, so the listener sees the new state;
                // the icon itself changes only when bind runs again. A null listener or option
                // means the tap changes nothing.
                option.setSelected(!option.isSelected());
                listener.onDelete(option);
            }
        }
    }
}

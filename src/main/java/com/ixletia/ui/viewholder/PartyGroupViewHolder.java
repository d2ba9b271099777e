/*
 * Party group row: bind shows the group name with its member count, and a tap on the text passes
 * the stored group to the listener.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PartyGroup;
import com.ixletia.ui.listener.SelectListener;

public class PartyGroupViewHolder extends BaseViewHolder implements View.OnClickListener {

    TextView nameText;
    View lineView;

    PartyGroup partyGroup;

    SelectListener listener;

    public PartyGroupViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv, parent, false));
        nameText = (TextView) itemView.findViewById(R.id.tv);
        nameText.setOnClickListener(this);
        lineView = itemView.findViewById(R.id.line);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == nameText) {
            if (listener != null) {
                listener.onSelect(partyGroup);
            }
        }
    }

    public void bind(PartyGroup partyGroup) {
        this.partyGroup = partyGroup;
        if (partyGroup != null) {
            // The label is built as name then member count in parentheses, for example a group
            // named Alpha with 5 members shows "Alpha(5)".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(partyGroup.getName());
            stringBuilder.append("(");
            stringBuilder.append(partyGroup.getMemberQuantity());
            stringBuilder.append(")");

            // A null group skips this, so the text keeps the previous group's label.
            nameText.setText(stringBuilder.toString());
        }
    }

}

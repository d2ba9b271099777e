/*
 * Shows one AuthTag's name and passes the bound tag to a SelectListener when the name is tapped.
 * The listener is fixed at construction, and the tag is replaced on each bind.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.AuthTag;
import com.ixletia.ui.listener.SelectListener;

public class GroupTagViewHolder extends BaseViewHolder implements View.OnClickListener {
    TextView nameView;
    AuthTag tag;
    SelectListener listener;
    public GroupTagViewHolder(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_choice_tag, parent, false));
        nameView = (TextView) itemView.findViewById(R.id.tv_item);
        nameView.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == nameView) {
            if (listener != null) {
                // Passes the tag from the latest bind, which is still null if the name is tapped
                // before any bind.
                listener.onSelect(tag);
            }
        }
    }

    /**
     * tag must be non-null because getName is called on it directly. An empty name clears the text
     * so a reused row does not keep the previous tag's name.
     */
    public void bind(AuthTag tag) {
        this.tag = tag;
        if (!TextUtils.isEmpty(tag.getName())) {
            nameView.setText(tag.getName());
        } else {
            nameView.setText("");
        }
    }
}

/*
 * Shows a single title line used as a group header in a list.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;

public class TextHeaderViewHolder extends BaseViewHolder {
    TextView titleView;

    public TextHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview_group, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    /**
     * Sets the header text; bind again to change it.
     */
    public void bind(String title) {
        titleView.setText(title);
    }
}

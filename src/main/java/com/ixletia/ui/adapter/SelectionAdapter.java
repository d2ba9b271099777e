/*
 * Renders a row of string tabs where one is selected at a time and clicks report the chosen
 * position to a SelectionListener. Binding records each holder's label in tabViews and sets its
 * selected state from selectedPosition. A click clears every recorded label, selects the clicked
 * one and stores its position, so rows bound later stay consistent. setItems replaces the list and
 * redraws but leaves selectedPosition unchanged.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.uuzuche.lib_zxing.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tabs. The first tab starts selected and has a left margin from DisplayUtil.dip2px with 15.0F; the
 * others use 10.0F. Selection is tracked through the labels in tabViews.
 */
public class SelectionAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference.
     */
    private List<String> items = new ArrayList<>();
    private SelectionListener listener;
    /**
     * Slots hold null where a label has moved to another position or no label was ever bound.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /**
     * Starts at 0, so the first tab shows as selected before any click.
     */
    private int selectedPosition = 0;


    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public SelectionViewHolder createSelectionViewHolder(ViewGroup parent, int viewType) {
        return new SelectionViewHolder(parent);
    }

    public void bindSelectionViewHolder(SelectionViewHolder holder, final int position) {
        holder.label.setText(items.get(position));
        // onItemSelected indexes tabViews by position, so each label sits at the slot of the
        // position it is bound to.
        int oldIndex = tabViews.indexOf(holder.label);
        // A recycled label leaves its old slot, so that position no longer points at a view now
        // showing another item. For example, a label moving from position 0 to 7 leaves slot 0
        // null and fills slot 7.
        if (oldIndex >= 0) {
            tabViews.set(oldIndex, null);
        }
        // Pads with nulls so set(position) is in range; binding position 5 into a list of size 2
        // adds four nulls, giving size 6.
        while (tabViews.size() <= position) {
            tabViews.add(null);
        }
        tabViews.set(position, holder.label);

        // Copies the label's current params so that only the left margin changes.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                holder.label.getLayoutParams());

        // The selected state follows the tab chosen last; position 0 only gets the wider margin.
        if (position == 0) {
            holder.label.setSelected(position == selectedPosition);
            lp.setMargins(DisplayUtil.dip2px(holder.label.getContext(), 15.0F), 0, 0, 0);
        } else {
            holder.label.setSelected(position == selectedPosition);
            lp.setMargins(DisplayUtil.dip2px(holder.label.getContext(), 10.0F), 0, 0, 0);
        }
        holder.label.setLayoutParams(lp);

        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so a click reports the position this label
                // was last bound to.
                onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSelectionViewHolder((SelectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectionViewHolder(parent, viewType);
    }

    private void onItemSelected(int position) {
        if (tabViews != null) {
            // Clicking the already selected tab does nothing and does not call the listener again.
            if (tabViews.get(position).isSelected()) {
                return;
            }

            // Clears every recorded label, including ones scrolled out of view that are still in
            // the list.
            for (TextView tab : tabViews) {
                if (tab != null) {
                    tab.setSelected(false);
                }
            }

            tabViews.get(position).setSelected(true);
            // Stored so labels bound later pick up the new selection.
            selectedPosition = position;

            // The listener is optional; with none set, the selection still changes visually.
            if (listener != null) {
                listener.onSelected(position);
            }

        }





    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates item_audio_detail_selection and keeps its item_content TextView as the tab label.
     */
    public class SelectionViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public SelectionViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_detail_selection, parent, false));
            label = (TextView) itemView.findViewById(R.id.item_content);
        }
    }

    public interface SelectionListener {
        void onSelected(int position);
    }
}

/*
 * Shows one selectable text chip in a top filter row. The bean's selected state gives white text
 * on a red rounded background; unselected chips get grey text on a grey background. A tap on the
 * text reports the holder's current adapter position, not the bean, to OnSelectListener.
 */
package com.ixletia.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.HistoryTopSelectBean;

public class HistoryTopSelectViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView contentView;
    private OnSelectListener listener;

    public HistoryTopSelectViewHolder(ViewGroup parent, OnSelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_top_select, parent, false));
        setListener(listener);
        contentView = itemView.findViewById(R.id.item_select_content);
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(contentView == v){
            if(listener != null){
                // The position is read at click time, so it reflects moves since binding. It can
                // be RecyclerView.NO_POSITION (-1) while the holder is being removed.
                listener.onSelect(getAdapterPosition());
            }
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void bind(HistoryTopSelectBean historyTopSelectBean){
        contentView.setText(historyTopSelectBean.getContent());
        contentView.setTextColor(historyTopSelectBean.isSelect() ? itemView.getResources().getColor(R.color.white) : itemView.getResources().getColor(R.color.txt_gray));
        contentView.setBackground(itemView.getResources().getDrawable(historyTopSelectBean.isSelect() ? R.drawable.shape_red_circle_10_bg : R.drawable.shape_gray_circle_bg));
    }

    public interface OnSelectListener{
        void onSelect(int menu);
    }
}

/*
 * Shows one question row with an optional selection icon and passes taps to a QuestionListener set
 * through setListener.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    TextView questionNameView, lineView;
    ImageView selectView;

    private QuestionListener listener;

    /**
     * The caller picks the layout, which must hold views with the tv_question_name, tv_line and
     * iv_select ids for the lookups below.
     */
    public QuestionViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).
                inflate(layoutId, parent, false));
        questionNameView = itemView.findViewById(R.id.tv_question_name);
        lineView = itemView.findViewById(R.id.tv_line);
        selectView = itemView.findViewById(R.id.iv_select);
    }

    public void bind(boolean hideLine, OnlineTalkCommonQuestionBean.DataBean dataBean, boolean noSelect, int position) {
        lineView.setVisibility(hideLine ? View.INVISIBLE : View.VISIBLE);
        // When noSelect is true the icon's visibility is not touched, so it keeps the layout's
        // setting or whatever an earlier bind left.
        if (!noSelect){
            selectView.setVisibility(View.VISIBLE);
            selectView.setImageResource(dataBean.isVoteItemSelect() ? R.drawable.icon_party_vote_select :
                    R.drawable.icon_party_vote_unselect);
        }
        questionNameView.setText(dataBean.getName());
        // The click listener captures the bean and the position given to this bind and reads the
        // listener field only at tap time, so setListener may be called before or after bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(dataBean, position);
                }
            }
        });
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public interface QuestionListener {
        void onItemClick(OnlineTalkCommonQuestionBean.DataBean dataBean, int position);

        /**
         * Not called from this holder.
         */
        void onExpand();
    }
}

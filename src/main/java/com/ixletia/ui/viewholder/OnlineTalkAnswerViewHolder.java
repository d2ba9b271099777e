/*
 * Shows one answer row with a divider and an enter link that opens the entry's URL in WebActivity.
 */
package com.ixletia.ui.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.ui.view.main.WebActivity;

public class OnlineTalkAnswerViewHolder extends RecyclerView.ViewHolder {
    TextView answerView;
    TextView lineView;
    TextView enterView;

    public OnlineTalkAnswerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_online_talk_answer_child, parent, false));
        answerView = itemView.findViewById(R.id.tv_answer_child);
        lineView = itemView.findViewById(R.id.tv_line);
        enterView = itemView.findViewById(R.id.tv_enter);
    }

    public void bind(boolean hideLine, OnlineTalkCommonQuestionBean.DataBean dataBean) {
        // INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
        lineView.setVisibility(hideLine ? View.INVISIBLE : View.VISIBLE);
        // dataBean must be non-null, since its name and URL are read directly.
        answerView.setText(dataBean.getName());
        // The listener is replaced on every bind, so a tap always opens the URL of the entry last
        // bound, with action type 11 and sharing turned off as extras.
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(itemView.getContext(), WebActivity.class);
                intent.putExtra("action_type", 11);
                intent.putExtra("action_share", false);
                intent.putExtra("action_url", dataBean.getUrl());
                itemView.getContext().startActivity(intent);
            }
        });
    }

}

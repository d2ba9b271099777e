/*
 * Shows a styled title over a nested vertical list of common questions, whose rows come from an
 * OnlineTalkQuestionAdapter that passes taps to the given QuestionListener.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.ui.adapter.OnlineTalkQuestionAdapter;

import java.util.List;

import utils.SpanTextUtils;

public class CommonQuestionViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    RecyclerView listView;
    OnlineTalkQuestionAdapter adapter;

    public CommonQuestionViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_online_talk_common_question, parent, false));
        titleView = itemView.findViewById(R.id.tv_common_question);
        listView = itemView.findViewById(R.id.rv_common);
    }

    /**
     * Each call builds a fresh adapter and layout manager, so the list always shows the given
     * data, and reapplies the title styling through SpanTextUtils with the title split into two
     * fixed parts.
     */
    public void bind(List<OnlineTalkCommonQuestionBean.DataBean> dataList, QuestionViewHolder.QuestionListener listener) {
        SpanTextUtils.setHighlightText("常见", "问题",
                16, 16, R.color.online_talk_common_text, R.color.txt_gray_light,
                titleView,itemView.getContext(),false);
        adapter = new OnlineTalkQuestionAdapter(dataList,listener);
        listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL,false));
        listView.setAdapter(adapter);
        // Keeps the nested list from taking focus.
        listView.setFocusable(false);
    }
}

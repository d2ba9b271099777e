/*
 * Lists common questions in QuestionViewHolder rows, one per bean, using one of two row layouts.
 * The layout is picked in onCreateViewHolder from useChildLayout, so changing the flag only
 * affects holders created afterwards. Each bind tells the holder whether it is the last row, and
 * sets the listener on it again.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.ui.viewholder.QuestionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OnlineTalkQuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

    private List<OnlineTalkCommonQuestionBean.DataBean> questions = new ArrayList<>();
    private QuestionViewHolder.QuestionListener listener;
    private boolean useChildLayout = true;

    /**
     * The list must not be null, since getItemCount calls size on it directly.
     */
    public OnlineTalkQuestionAdapter(List<OnlineTalkCommonQuestionBean.DataBean> list, QuestionViewHolder.QuestionListener listener) {
        questions = list;
        this.listener = listener;
    }

    public boolean isUseChildLayout() {
        return useChildLayout;
    }

    public void setUseChildLayout(boolean useChildLayout) {
        this.useChildLayout = useChildLayout;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QuestionViewHolder(viewGroup, isUseChildLayout() ?
                R.layout.item_online_talk_common_question_child : R.layout.item_group_party_voted);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder questionViewHolder, int i) {
        // The first argument is true only for the final row, e.g. index 4 in a 5-item list.
        questionViewHolder.bind(i == questions.size() - 1, questions.get(i), isUseChildLayout(), i);
        questionViewHolder.setListener(listener);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}

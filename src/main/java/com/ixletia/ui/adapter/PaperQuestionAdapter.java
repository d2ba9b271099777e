/*
 * Shows one paper question as a list: row 0 is a header holder bound to the question, and each
 * later row is a choice holder for one answer. setQuestion only stores the question, while
 * setAnswerState stores the selected index and rebinds every row so each choice holder receives
 * it. The listener is given to choice holders at creation, so it must be set before rows are
 * built.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ChoiceViewHolder2;
import com.ixletia.ui.viewholder.QuestionViewHolder2;

import greendao.robot.PaperQuestion;

public class PaperQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int typeHeader = 0;
    private final int typeAnswer = 1;
    PaperQuestion question;
    SelectListener listener;
    int selectedIndex = 0;

    public PaperQuestionAdapter() {

    }

    public void setAnswerState(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setQuestion(PaperQuestion question) {
        this.question = question;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (question == null)
            return typeHeader;
        if (position == 0)
            return typeHeader;
        return typeAnswer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == typeHeader ?
                new QuestionViewHolder2(parent) :
                new ChoiceViewHolder2(parent, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof QuestionViewHolder2)
            ((QuestionViewHolder2) holder).bind(question);
        else if (holder instanceof ChoiceViewHolder2) {
            // Answer rows are offset by one for the header, e.g. row 3 binds answer index 2; the
            // size check skips any row without a matching answer.
            if (question != null && question.getAnswers() != null && i - 1 < question.getAnswers().size()) {
                // The null check is needed before the comparison, since an absent type would fail
                // to unbox. Only a type of 2 sets the multiple flag.
                boolean multiple = question.getType() != null &&
                        question.getType() == 2;
                ((ChoiceViewHolder2)holder).bind(question.getAnswers().get(i - 1),
                        i, multiple, selectedIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (question == null)
            return 0;
        // With no question there are no rows; a question without answers shows just the header,
        // and n answers give n + 1 rows.
        return question.getAnswers() == null || question.getAnswers().size() == 0 ? 1 :
                question.getAnswers().size() + 1;
    }
}

/*
 * Shows the title of one paper question with an icon for single or multiple choice.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;

import greendao.robot.PaperQuestion;

public class QuestionViewHolder2 extends RecyclerView.ViewHolder {

    TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
    ImageView choiceView = (ImageView) itemView.findViewById(R.id.iv_choice);
    ImageView multipleChoiceView = (ImageView) itemView.findViewById(R.id.iv_multiple_choice);

    public QuestionViewHolder2(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false));
    }

    /**
     * A type of exactly 2 shows the multiple-choice icon; a null type or any other value shows the
     * single-choice icon.
     */
    public void bind(PaperQuestion question) {

        if (question != null && !TextUtils.isEmpty(question.getTitle())) {
            if (question.getType() != null && question.getType() == 2) {
                multipleChoiceView.setVisibility(View.VISIBLE);
                choiceView.setVisibility(View.GONE);
            } else {
                multipleChoiceView.setVisibility(View.GONE);
                choiceView.setVisibility(View.VISIBLE);
            }
            nameView.setText(question.getTitle());
        } else {
            // With no question or an empty title only the text is cleared; both icons keep the
            // visibility they had before.
            nameView.setText("");
        }
    }
}

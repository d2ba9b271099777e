/*
 * Shows one answer option of a question with a letter badge and lets the user mark it. bind picks
 * the multiple-choice or single-choice badge, writes the letter taken from the position, and
 * copies the answer's chosen state onto the badge. onClick writes the new chosen state back into
 * the same PaperAnswer and reports it through SelectListener. Clicks do nothing when the question
 * type is 2.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.SelectListener;

import greendao.robot.PaperAnswer;

public class ChoiceViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    SelectListener listener;
    TextView nameView;
    TextView singleChoiceView;
    TextView multipleChoiceView;
    PaperAnswer answer;
    /**
     * Set by bind and read by onClick to choose between toggling and select-only behaviour.
     */
    boolean multiple;
    int questionType;

    public ChoiceViewHolder2(ViewGroup parent, SelectListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_choice, parent, false));
        this.listener = listener;
        singleChoiceView = (TextView) itemView.findViewById(R.id.tv_choice);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        multipleChoiceView = (TextView) itemView.findViewById(R.id.tv_multiple_choice);
        itemView.setOnClickListener(this);
    }

    /**
     * Positions count from 1; position 0 would give the character just before 'A'.
     */
    public void bind(PaperAnswer answer, int position, boolean multiple, int questionType) {
        this.multiple = multiple;
        this.questionType = questionType;
        this.answer = answer;
        if (answer != null) {
            if (!TextUtils.isEmpty(answer.getAnswer())) {
                nameView.setText(answer.getAnswer());
            } else {
                nameView.setText("");
            }
            // position 1 maps to 'A'
            char index = (char) (position + 65 - 1);
            // For example, position 3 gives 3 + 65 - 1 = 67, shown as "C".
            if (multiple) {
                multipleChoiceView.setVisibility(View.VISIBLE);
                singleChoiceView.setVisibility(View.GONE);
                multipleChoiceView.setText(String.valueOf(index));
                // The selected state mirrors the answer's chosen flag, so rebinding restores the
                // mark.
                multipleChoiceView.setSelected(answer.isChoose());
            } else {
                multipleChoiceView.setVisibility(View.GONE);
                singleChoiceView.setVisibility(View.VISIBLE);
                singleChoiceView.setText(String.valueOf(index));
                singleChoiceView.setSelected(answer.isChoose());
            }
        } else {
            nameView.setText("");
            singleChoiceView.setText("");
            singleChoiceView.setSelected(false);
            multipleChoiceView.setText("");
            multipleChoiceView.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // For this question type a click is ignored, so the answers stay as bound.
            if (questionType == 2) {
                return;
            }
            if (answer != null) {
                if (multiple) {
                    // Multiple choice toggles: a second tap unmarks the answer, and the listener
                    // hears about both changes.
                    if (multipleChoiceView.isSelected()) {
                        multipleChoiceView.setSelected(false);
                        answer.setChoose(false);
                        if (listener != null) {
                            listener.onSelect(answer);
                        }
                    } else {
                        multipleChoiceView.setSelected(true);
                        answer.setChoose(true);
                        if (listener != null) {
                            listener.onSelect(answer);
                        }
                    }
                } else {
                    // Single choice only ever marks. Tapping an option that is already marked does
                    // nothing, and clearing the other options is left to the listener.
                    if (!singleChoiceView.isSelected()) {
                        singleChoiceView.setSelected(true);
                        answer.setChoose(true);
                        if (listener != null) {
                            listener.onSelect(answer);
                        }
                    }
                }
            }

        }
    }
}

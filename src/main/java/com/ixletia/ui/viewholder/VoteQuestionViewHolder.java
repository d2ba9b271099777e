/*
 * Renders a vote question's header: its number counted from 1, its title, and a selection hint
 * built by comparing the question's least and most counts with its number of options. In edit mode
 * 5 it shows edit and delete controls, and taps on them send the question to AddRemoveListener's
 * onAdd or onRemove. In other modes the controls are hidden and their taps are ignored.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GVQuestion;
import com.ixletia.ui.listener.AddRemoveListener;

public class VoteQuestionViewHolder extends BaseViewHolder implements View.OnClickListener {
    TextView titleView, editView, deleteView;
    GVQuestion question;
    RelativeLayout editLayout;
    AddRemoveListener listener;
    int mode;

    public VoteQuestionViewHolder(ViewGroup parent, AddRemoveListener editListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_title, parent, false));

        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
        editView = (TextView) itemView.findViewById(R.id.tv_edit);
        deleteView = (TextView) itemView.findViewById(R.id.tv_del);

        deleteView.setOnClickListener(this);
        editView.setOnClickListener(this);

        listener = editListener;
    }

    public void bind(GVQuestion question, int position, int editMode) {
        this.question = question;
        mode = editMode;

        // mode 5 shows the edit/delete controls and leaves room for them beside the title
        if (editMode == 5) {
            editLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // The x230 right margin keeps the title from running under the edit and delete
            // controls. The else branch sets the margin back to zero so a reused row does not keep
            // it.
            params.setMargins(0, 0, (int) itemView.getContext().getResources().getDimension(R.dimen.x230), 0);
            titleView.setLayoutParams(params);
        } else {
            editLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            titleView.setLayoutParams(params);
        }

        // Position counts from 0, so position 0 is labelled "1.".
        String number = (position + 1) + ".";
        if (question != null) {
            if (!TextUtils.isEmpty(question.getTitle())) {
                number = number + question.getTitle();
            }

            // With least 1: most at or below 0 gives an at-least hint, most 1 gives the one-choice
            // hint, most below the option count gives an at-most hint, and most equal to it gives
            // the plain multiple-choice hint. For example, least 1, most 2 and four options yield
            // the number, the title, "(" and the at-most hint for 2.
            if (question.getLeast() == 1) {
                if (question.getMost() == 0||question.getMost()<0) {
                    titleView.setText(number + formatString(R.string.main_least_multiple_choice, question.getLeast()) + ")");
                } else if (question.getMost() == 1) {
                    titleView.setText(number + getString(R.string.main_one_choice));
                } else if (question.getMost() < question.getOptions().size()) {
                    titleView.setText(number + "(" + formatString(R.string.main_most_multiple_choice, question.getMost()));
                } else if (question.getMost() == question.getOptions().size()) {
                    titleView.setText(number + getString(R.string.main_multiple_choice));
                } else {
                    titleView.setText(number);
                }
            } else if (question.getLeast() > 1) {
                if (question.getMost() == 0||question.getMost()<0) {
                    titleView.setText(number + formatString(R.string.main_least_multiple_choice, question.getLeast()) + ")");
                } else if (question.getMost() > 0) {
                    if (question.getLeast() == question.getMost()) {
                        titleView.setText(number + formatString(R.string.main_must_multiple_choice, question.getLeast()));
                    } else if (question.getMost() < question.getOptions().size()) {
                        // For example, least 2, most 3 and five options join the at-least and
                        // at-most hints with a comma.
                        titleView.setText(number + formatString(R.string.main_least_multiple_choice, question.getLeast()) + "," + formatString(R.string.main_most_multiple_choice, question.getMost()));
                    } else if (question.getMost() == question.getOptions().size()) {
                        titleView.setText(number + formatString(R.string.main_least_multiple_choice, question.getLeast()) + ")");
                    } else {
                        titleView.setText(number);
                    }
                } else {
                    titleView.setText(number);
                }
            } else {
                // With least at or below 0 there is no at-least part. Most at or below 0, or above
                // the option count, leaves only the number and the title.
                if (question.getLeast() == 0||question.getLeast()<0) {
                    if (question.getMost() == 1) {
                        titleView.setText(number + getString(R.string.main_one_choice));
                    } else if (question.getMost() > 1 && question.getMost() < question.getOptions().size()) {
                        titleView.setText(number + "(" + formatString(R.string.main_most_multiple_choice, question.getMost()));
                    } else if (question.getMost() == question.getOptions().size()) {
                        titleView.setText(number + getString(R.string.main_multiple_choice));
                    } else {
                        titleView.setText(number);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Edit and delete act only in mode 5, the only mode in which bind makes their layout
        // visible.
        if (v == editView) {
            if (mode == 5) {
                if (listener != null) {
                    listener.onAdd(question);
                }
            }
        } else if (v == deleteView) {
            if (mode == 5) {
                if (listener != null) {
                    listener.onRemove(question);
                }
            }
        }
    }
}

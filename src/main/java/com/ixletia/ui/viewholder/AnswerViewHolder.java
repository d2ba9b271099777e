/*
 * Renders one paper question and its correct answers into a list row. bind takes the question and
 * its zero-based position, writes a numbered title into questionView, and builds an answer line in
 * answerView from the answers flagged as right. The answer line starts with a fixed six-character
 * label that gets its own text color. A null question or empty title clears both views, so a
 * recycled holder keeps no text from an earlier row.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;

import greendao.robot.PaperAnswer;
import greendao.robot.PaperQuestion;

import utils.VersionUtils;

public class AnswerViewHolder extends RecyclerView.ViewHolder {

    TextView questionView;
    TextView answerView;

    public AnswerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer, parent, false));
        questionView = (TextView) itemView.findViewById(R.id.tv_question);
        answerView = (TextView) itemView.findViewById(R.id.tv_answer);
    }


    public void bind(PaperQuestion question, int index) {
        // Position is zero-based, so index 0 is shown as "1." followed by the title.
        int n = index + 1;
        if (question != null && !TextUtils.isEmpty(question.getTitle())) {
            questionView.setText(n + ".");
            questionView.append(question.getTitle());

            if (question.getAnswers() != null && question.getAnswers().size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("答案为 : ");
                // A null type is handled the same as type 1, a single-choice question: only the
                // first answer marked right is appended, and then the loop stops.
                if (question.getType() == null || question.getType() == 1) {
                    //单选题
                    for (PaperAnswer answer : question.getAnswers()) {
                        if (answer != null && answer.getIsRight() != null && answer.getIsRight() && answer.getAnswer() != null) {
                            sb.append(answer.getAnswer());
                            break;
                        }
                    }
                } else {
                    //多选题
                    int i = 0;
                    for (PaperAnswer answer : question.getAnswers()) {
                        if (answer != null && answer.getIsRight() != null && answer.getIsRight() && answer.getAnswer() != null) {
                            i++;
                            if (i != 1)
                                sb.append("、");
                            sb.append(answer.getAnswer());
                        }
                    }

                }
                //设置“答案为 : ”部分的颜色
                Spannable mSpannableString = Spannable.Factory.getInstance().newSpannable(sb.toString());//需要将string转化为spannable
                // Context.getColor(int) exists only from API 23, so older devices use the
                // Resources form. Range 0 to 6 covers exactly the label prefix, so the answers
                // keep the view's default color. If no answer is marked right, the text is the
                // label alone.
                if (VersionUtils.isAtLeastM()) {
                    mSpannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getColor(R.color.txt_black)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    mSpannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.txt_black)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                answerView.setText(mSpannableString);
            } else {
                // A null or empty answer list blanks the answer line but keeps the numbered title.
                answerView.setText("");
            }
        } else {
            questionView.setText("");
            answerView.setText("");
        }
    }
}

/*
 * Draws one option of a group vote. It shows a letter label, the option title, a vote count and a
 * progress bar giving this option's share of all votes. bind() keeps the ids and the voted flag,
 * and the click handler hands them back to a GroupVoteListener. A tap on the more icon calls
 * onGroupVoteSubmitted and a tap on the title calls onGroupVoteUpdateSubmitted, each with the
 * bound option's id. An option that takes free-text input ("other") gets a coloured title that can
 * be tapped only when someone has picked it. Ordinary options get a more icon only while the user
 * has not voted yet.
 */
package com.ixletia.ui.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GVOption;
import com.ixletia.ui.listener.GroupVoteListener;

public class VoteProgressViewHolder extends BaseViewHolder implements View.OnClickListener {

    TextView choiceView;
    TextView titleView;
    TextView detailView;
    /**
     * The visibility the detail view has in the layout, saved at construction so a non-null bind
     * can restore it after a null bind has hidden it.
     */
    int detailVisibility;
    TextView countView;
    ProgressBar progressBar;
    ImageView moreIcon;
    GroupVoteListener listener;
    GVOption option;
    int questionIndex;
    String pollId, groupId, voteId;
    boolean isVoted;

    public VoteProgressViewHolder(ViewGroup parent, GroupVoteListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_vote_progress, parent, false));
        choiceView = (TextView) itemView.findViewById(R.id.tv_choice);
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        detailView = (TextView) itemView.findViewById(R.id.tv_detail);
        detailVisibility = detailView.getVisibility();
        countView = (TextView) itemView.findViewById(R.id.tv_count);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        moreIcon = (ImageView) itemView.findViewById(R.id.iv_more);
        // The bar runs from 0 to 100, so a progress value is a percentage.
        progressBar.setMax(100);
        listener = selectListener;
        moreIcon.setOnClickListener(this);
        detailView.setOnClickListener(this);
        titleView.setOnClickListener(this);

    }

    /**
     * option_index is counted from 1 and becomes the letter label. totalCount is the total number
     * of votes across all options. voteType 1 chooses the single-choice background; any other
     * value chooses the multiple-choice one.
     */
    public void bind(GVOption item, int option_index, int totalCount, int options_index, String optionId, String questionId, String groupId, boolean isVoted, int voteType) {
        this.option = item;
        this.questionIndex = options_index;
        this.voteId = optionId;
        this.pollId = questionId;
        this.groupId = groupId;
        this.isVoted = isVoted;

        if (voteType == 1) {
            choiceView.setBackgroundResource(R.drawable.ic_answer_choice_selector);
        } else {
            choiceView.setBackgroundResource(R.drawable.ic_answer_multiple_choice_selector);
        }

        if (item != null) {
            detailView.setVisibility(detailVisibility);
            if (!TextUtils.isEmpty(item.getOptTitle())) {
                titleView.setText(item.getOptTitle());
            } else {
                titleView.setText("");
            }

            // Example: option_index 1 gives 'A' and 3 gives 'C'. The index 0 would give the
            // character before 'A'.
            char _index = (char) ('A' + option_index - 1);
            choiceView.setText(String.valueOf(_index));
            // Options that take input get the styled text below, which replaces the title set just
            // above.
            if (item.isNeedInput()) {
                //其他选项
                String text = getString(R.string.main_other) + " " + getString(R.string.main_dlg_detail);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                if (item.getCount() > 0) {
                    // Characters from index 3 to the end are coloured blue when the option has
                    // votes. The title stays enabled, so a tap reaches onGroupVoteUpdateSubmitted.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#39a0e8")), 3, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    titleView.setText(style);
                    titleView.setEnabled(true);
                } else {
                    // With no votes the same characters are grey and the title is disabled, so the
                    // tap is not passed on.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 3, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    titleView.setText(style);
                    titleView.setEnabled(false);
                }
                moreIcon.setVisibility(View.GONE);

            } else {
                if (!TextUtils.isEmpty(item.getOptTitle())) {
                    titleView.setText(item.getOptTitle());
                } else {
                    titleView.setText("");
                }

                // Ordinary option titles are disabled, so only the "other" option's title can take
                // a tap.
                titleView.setEnabled(false);

                //投票后不显示更多按钮
                if (isVoted) {
                    moreIcon.setVisibility(View.GONE);
                } else {
                    if (item.getCount() > 0) {
                        moreIcon.setVisibility(View.VISIBLE);
                    } else {
                        moreIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (item.getCount() > 0) {
                countView.setText("" + item.getCount());
                // Integer percentage, truncated. Example: 3 of 8 votes gives 300 / 8 = 37.
                // totalCount must be above 0 whenever this option has votes, because integer
                // division by zero throws.
                int process = item.getCount() * 100 / totalCount;
                progressBar.setProgress(process);
            } else {
                countView.setText("0");
                progressBar.setProgress(0);
            }
        } else {
            // A null option blanks every view and hides the detail and more views.
            titleView.setText("");
            choiceView.setText("");
            choiceView.setSelected(false);
            countView.setText("");
            progressBar.setProgress(0);
            detailView.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == moreIcon) {
            if (listener != null)
                listener.onGroupVoteSubmitted(voteId, pollId, groupId, option.getOptID(), isVoted);
        } else if (v == titleView) {
            if (listener != null)
                listener.onGroupVoteUpdateSubmitted(voteId, pollId, groupId, option.getOptID(), isVoted);
        }

    }
}

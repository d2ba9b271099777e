/*
 * Shows one group vote as a title, a status line and a nested option list, with a link to view the
 * vote. bind picks an in-progress or a finished layout from the vote, sets whether the status line
 * can be tapped, and hands the vote to a GroupVoteAdapter that lasts as long as the holder. Taps
 * on the view link and on the status line go to the GroupVoteListener as onGroupVoteLoaded and
 * onGroupVoteUpdated, both carrying the vote last bound.
 */
package com.ixletia.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.adapter.GroupVoteAdapter;
import com.ixletia.ui.listener.GroupVoteListener;

/**
 *
 *     class 群体决策
 */
public class GroupVoteViewHolder2 extends BaseViewHolder implements View.OnClickListener {
    GroupVote vote;
    TextView titleView, contentView, lookVoteView;
    RecyclerView listView;
    LinearLayoutManager layoutManager;
    GroupVoteAdapter adapter;
    GroupVoteListener listener;

    public GroupVoteViewHolder2(ViewGroup parent, GroupVoteListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_vote, parent, false));
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        lookVoteView = itemView.findViewById(R.id.tv_look_vote);
        listView = itemView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // One adapter is created here and reused on every bind, and it gets the same listener for
        // submits made from the nested rows.
        adapter = new GroupVoteAdapter();
        adapter.setSubmitListener(listener);
        listView.setAdapter(adapter);
        lookVoteView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        this.listener = listener;
    }

    public void bind(GroupVote vote) {
        this.vote = vote;
        // A null vote leaves every view as it was.
        if (vote != null) {
            if (!TextUtils.isEmpty(vote.getTitle())) {
                titleView.setText(formatString(R.string.main_group_vote_title, vote.getTitle()));
            } else {
                titleView.setText(formatString(R.string.main_group_vote_title, ""));
            }
            if (vote.isInprocess()) {//进行中 状态
                // Two strings are joined and the part from index 5 to the end is colored, so the
                // joined text must have at least 5 characters or setSpan throws.
                String progressLabel = getString(R.string.main_group_vote_result_in_progress) +
                        getString(R.string.main_group_vote_result_in_progress_tip);
                SpannableString span = new SpannableString(progressLabel);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#D8D8D8")), 5, span.length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
                contentView.setText(span);
                lookVoteView.setVisibility(View.GONE);
                // While a vote is in progress the content text cannot be clicked and the nested
                // list shows no results.
                contentView.setEnabled(false);
                adapter.setGroupVote(vote, 0);
                adapter.notifyDataSetChanged();
            } else {//不是进行中
                // The test holds for any count of zero or more, so only a negative count falls to
                // the else branch, which shows "0" instead. Example: a count of 3 formats the
                // result string with "3".
                if (vote.getSubmitCount() > 0 || vote.getSubmitCount() == 0) {
                    String resultLabel = formatString(R.string.main_group_vote_result, vote.getSubmitCount() + "");
                    SpannableString span = new SpannableString(resultLabel);

                    if (vote.isSecret()) {
                        // The span runs from index 6 up to but not including the last character,
                        // so the formatted text needs at least 7 characters for setSpan to accept
                        // it.
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 6, span.length() - 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Secret votes leave the status line disabled, so taps on it never reach
                        // onGroupVoteUpdated, while public votes enable it.
                        contentView.setEnabled(false);
                    } else {
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff3237")), 6, span.length() - 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        contentView.setEnabled(true);
                    }
                    contentView.setText(span);
                } else {
                    String resultLabel = formatString(R.string.main_group_vote_result, "0");
                    SpannableString span = new SpannableString(resultLabel);
                    if (vote.isSecret()) {
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 6, span.length() - 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff3237")), 6, span.length() - 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    contentView.setText(span);
                    // Same enabling rule as the branch above, done in one step.
                    contentView.setEnabled(!vote.isSecret());
                }

                lookVoteView.setVisibility(View.VISIBLE);

                // The nested list shows results only for finished votes.
                adapter.setGroupVote(vote, 2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A disabled status line produces no click, so onGroupVoteUpdated fires only while it is
        // enabled, and bind turns it on only for finished votes that are not secret.
        if (v == lookVoteView) {
            if (listener != null) {
                listener.onGroupVoteLoaded(vote);
            }
        } else if (v == contentView) {
            if (listener != null) {
                listener.onGroupVoteUpdated(vote);
            }
        }
    }
}

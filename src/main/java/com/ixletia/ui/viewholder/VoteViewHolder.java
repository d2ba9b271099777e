/*
 * Binds one vote row: title, the voting or publishing period, a registration note, source,
 * instructions and a vote button whose text depends on status and on whether the user has voted.
 * The Vote's folder flag decides whether the "more" area or the details show, and taps on more or
 * fold write that flag back so a rebind restores it. Expanding also logs a "voting_visit"
 * analytics event, and tapping the vote button hands the bound Vote to the VoteListener.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.Vote;
import com.ixletia.ui.listener.VoteListener;

import java.util.HashMap;
import java.util.Map;

public class VoteViewHolder extends BaseViewHolder implements View.OnClickListener {
    TextView nameView, dateView, contentView, sourceView, instructionsView, voteToView;
    RelativeLayout moreView;
    RelativeLayout foldView;
    LinearLayout detailView;
    /**
     * Set by bindVote and read by onClick, so taps act on the last bound vote.
     */
    Vote vote;
    VoteListener clickListener;

    public VoteViewHolder(ViewGroup parent, VoteListener clickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vote, parent, false));

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        voteToView = (TextView) itemView.findViewById(R.id.iv_vote_to);

        moreView = (RelativeLayout) itemView.findViewById(R.id.rl_more);
        foldView = (RelativeLayout) itemView.findViewById(R.id.rl_fold);
        detailView = (LinearLayout) itemView.findViewById(R.id.ll_detailed_information);
        moreView.setOnClickListener(this);
        foldView.setOnClickListener(this);

        detailView.setVisibility(View.GONE);

        voteToView.setOnClickListener(this);

        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Expanding stores folder false on the vote, switches the views, then logs the vote's
        // title and id with the current user's uid. The event reads from vote without a null
        // check.
        if (v == moreView) {
            if (vote != null) {
                vote.setFolder(false);
            }
            detailView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);

            Map<String,Object> params = new HashMap<>();
            params.put("name",vote.getTitle());
            params.put("iid",vote.getId());
            params.put("uid", UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(v.getContext(),"voting_visit",params);
        } else if (v == foldView) {
            if (vote != null) {
                vote.setFolder(true);
            }
            detailView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
        } else if (v == voteToView) {
            if (clickListener != null) {
                clickListener.onVote(vote);
            }
        }
    }

    public void bindVote(Vote vote) {
        this.vote = vote;
        if (vote != null) {
            if (!TextUtils.isEmpty(vote.getTitle())) {
                // An empty title hides the name view so it takes no space.
                nameView.setText(vote.getTitle());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(View.GONE);
            }

            // Status 1 shows the voting period and a vote or look-at-count button, depending on
            // isVoted. Any other status shows the publishing period and a results button. Dashes
            // in each time are replaced with dots, and " - " is added only before an end time, so
            // a vote with only an end time shows the label, then " - ", then the end.
            if (vote.getStatus() == 1) {
                dateView.setText(formatString(R.string.main_vote_time, ""));
                if (!TextUtils.isEmpty(vote.getStartTime())) {
                    dateView.append(vote.getStartTime().replace("-", "."));
                }
                if (!TextUtils.isEmpty(vote.getEndTime())) {
                    dateView.append(" - ");
                    dateView.append(vote.getEndTime().replace("-", "."));
                }

                if (vote.isVoted()) {
                    voteToView.setText(getString(R.string.main_look_vote_number));
                } else {
                    voteToView.setText(getString(R.string.main_me_to_vote));
                }

            } else {
                dateView.setText(formatString(R.string.main_vote_publish_time, ""));
                if (!TextUtils.isEmpty(vote.getShowStart())) {
                    dateView.append(vote.getShowStart().replace("-", "."));
                }
                if (!TextUtils.isEmpty(vote.getShowEnd())) {
                    dateView.append(" - ");
                    dateView.append(vote.getShowEnd().replace("-", "."));
                }
                voteToView.setText(getString(R.string.main_look_vote_result));
            }
            // Types 0 and 1 choose the registration note; any other type leaves contentView with
            // its earlier text.
            if (vote.getType() == 0) {
                contentView.setText(getString(R.string.main_vote_no_registered));
            } else if (vote.getType() == 1) {
                contentView.setText(getString(R.string.main_vote_registered));
            }
            // The source and instruction labels are always shown, filled with an empty value when
            // the vote has none.
            if (!TextUtils.isEmpty(vote.getCompany())) {
                sourceView.setText(formatString(R.string.main_study_event_source, vote.getCompany()));
            } else {
                sourceView.setText(formatString(R.string.main_study_event_source, ""));
            }
            if (!TextUtils.isEmpty(vote.getNote())) {
                instructionsView.setText(formatString(R.string.main_study_event_instruction, vote.getNote()));
            } else {
                instructionsView.setText(formatString(R.string.main_study_event_instruction, ""));
            }

            // A true folder flag shows the collapsed state, the same flag that the more and fold
            // taps write.
            if (vote.isFolder()) {
                moreView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null vote hides both fold views and blanks the name, date and content texts;
            // source, instructions and button text are left as they were.
            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            nameView.setText("");
            dateView.setText("");
            contentView.setText("");
        }
    }
}

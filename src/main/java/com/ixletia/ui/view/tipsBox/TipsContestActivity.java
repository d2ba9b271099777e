/*
 * Displays an exam contest passed in as a serializable intent extra under "action_contest". The
 * contest is loaded before views are bound, and the header swaps its image button for a text
 * button, both of which go back. A missing extra finishes the activity. Otherwise the note, date
 * range, title and company fill the text views, blank when empty.
 */
package com.ixletia.ui.view.tipsBox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.ExamContest;

public class TipsContestActivity extends BaseActivity implements View.OnClickListener{

    ImageView leftButton;
    TextView leftTextView;

    TextView titleView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView dateView;
    private TextView labelPublisherView;
    private TextView publisherView;
    private TextView paperScoreView;

    private ExamContest contest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_contest);

        // Order matters: initViews checks contest for null to decide whether to finish.
        loadContest();
        initViews();
    }

    private void loadContest() {
        contest = (ExamContest) getIntent().getSerializableExtra("action_contest");
    }

    private void initViews() {

        leftButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_instructions);
        dateView = (TextView) findViewById(R.id.tv_date);
        nameView = (TextView) findViewById(R.id.tv_name);
        labelPublisherView = (TextView) findViewById(R.id.tv_label_pulisher);
        publisherView = (TextView) findViewById(R.id.tv_publisher);
        paperScoreView = (TextView) findViewById(R.id.tv_paper_score);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        leftButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);

        titleView.setText(R.string.main_box_tips_contest_title);
        leftButton.setOnClickListener(this);

        // This finishes after the header setup; returning avoids reading fields of a null contest.
        if(contest == null){
            finish();
            return;
        }

        // The note fills the view bound to tv_instructions, and an empty or null note clears it
        // rather than keeping the layout's text.
        if ( !TextUtils.isEmpty(contest.getNote())) {
            descriptionView.setText(contest.getNote());
        } else {
            descriptionView.setText("");
        }

        // Start "S" and end "E" render as "S 至 E". An empty start leaves the layout text before
        // the appended end, and an empty end shows the start only.
        if (!TextUtils.isEmpty(contest.getStartTime())) {
            dateView.setText(contest.getStartTime());
        }
        if (!TextUtils.isEmpty(contest.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(contest.getEndTime());
        }

        if ( !TextUtils.isEmpty(contest.getTitle())) {
            nameView.setText(contest.getTitle());
        } else {
            nameView.setText("");
        }

        if ( !TextUtils.isEmpty(contest.getCompany())) {
            publisherView.setText(contest.getCompany());
        } else {
            publisherView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Both header controls trigger onBackPressed; other ids are ignored.
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_left:
                onBackPressed();
                break;
        }
    }
}

/*
 * Displays an experience item passed as the serializable extra "extra_tips_experience". After
 * loading, initViews wires the header and finishes the page when the extra is absent. Otherwise
 * the title, date range and note fill text views, and the quota decides whether the limit row
 * shows. Back is handled by comparing the clicked view with the two header fields.
 */
package com.ixletia.ui.view.tipsBox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.TipsExperience;

public class TipsExperienceActivity extends BaseActivity implements View.OnClickListener{

    TextView nameView;
    TextView dateView;
    TextView noteView;
    TextView quotaView;
    TextView pageTitleView;
    TextView leftTextView;

    RelativeLayout limitedLayout;
    ImageView leftButton;
    TipsExperience experience;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_experience);

        loadExperience();
        initViews();
    }

    private void loadExperience() {
        experience = (TipsExperience) getIntent().getSerializableExtra("extra_tips_experience");
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        noteView = (TextView) findViewById(R.id.tv_experience_instruction);
        quotaView = (TextView) findViewById(R.id.tv_number_limited);
        pageTitleView = (TextView) findViewById(R.id.tv_title);
        limitedLayout = (RelativeLayout) findViewById(R.id.rl_submission_limited);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        leftButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);
        pageTitleView.setText(getString(R.string.main_box_experience_title));
        leftButton.setOnClickListener(this);

        // The header setup above runs even when finishing; the return stops the reads of a null
        // experience.
        if(experience==null){
            finish();
            return;
        }

        if ( !TextUtils.isEmpty(experience.getTitle())) {
            nameView.setText(experience.getTitle());
        } else {
            nameView.setText("");
        }

        // Start "S" and end "E" give "S 至 E". With an empty start, the separator and end are
        // appended to the layout's existing text.
        if (!TextUtils.isEmpty(experience.getStartTime())) {
            dateView.setText(experience.getStartTime());
        }
        if (!TextUtils.isEmpty(experience.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(experience.getEndTime());
        }

        if ( !TextUtils.isEmpty(experience.getNote())) {
            noteView.setText(experience.getNote());
        } else {
            noteView.setText("");
        }

        // A quota of 5 shows the limit row with "5", and -1 hides it. A quota of 0 or any other
        // negative leaves the row's visibility as the layout set it.
        if ( experience.getQuota() > 0) {
            limitedLayout.setVisibility(View.VISIBLE);
            quotaView.setText(experience.getQuota() +"");
        }else if(experience.getQuota() == -1){
            limitedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares references to the fields set in initViews; clicks from any other view do
        // nothing.
        if(v == leftButton){
            onBackPressed();
        }else if(v == leftTextView){
            onBackPressed();
        }
    }
}

/*
 * Displays a test paper passed in the intent, with its wording chosen by a second string extra,
 * target. Data loads first. initViews then sets the header image, title and two labels from target
 * before the null check, so they are set even when the page finishes. With a paper present, its
 * note, date range, title and company fill text views, blank when empty, and both header controls
 * go back.
 */
package com.ixletia.ui.view.tipsBox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.PaperObj;

public class TipsExamActivity extends BaseActivity implements View.OnClickListener{

    TextView leftTextView;
    ImageView leftButton;

    ImageView headImage;
    TextView titleView;

    TextView questionnaireTimeView;
    TextView companyView;

    private TextView descriptionView;
    private TextView dateView;
    private TextView nameView;
    private TextView publisherView;
    private PaperObj paper;
    /**
     * Replaced in loadData by the intent's string extra, which is null when that extra is absent.
     */
    private String target = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_exam);

        loadData();
        initViews();
    }

    private void loadData() {
        paper = (PaperObj) getIntent().getSerializableExtra("action_paper");
        target = getIntent().getStringExtra("action_target");

    }

    private void initViews() {

        leftButton = (ImageView) findViewById(R.id.iv_left);
        headImage = (ImageView) findViewById(R.id.iv_head);
        titleView = (TextView) findViewById(R.id.tv_title);
        // TextUtils.equals is null-safe, so a null target or any value other than "exams" selects
        // the second drawable.
        headImage.setImageResource(TextUtils.equals(target,"exams")?R.drawable.iv_study_exam:R.drawable.iv_study_practise);
        descriptionView = (TextView) findViewById(R.id.tv_instructions);
        dateView = (TextView) findViewById(R.id.tv_date);
        nameView = (TextView) findViewById(R.id.tv_name);
        questionnaireTimeView = (TextView) findViewById(R.id.tv_questionnaire_time);
        companyView = (TextView) findViewById(R.id.tv_tips_company);
        publisherView = (TextView) findViewById(R.id.tv_publisher);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        leftButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);

        titleView.setText(R.string.main_box_tips_exam_title);
        // The title, the time label and the explanation label each follow the same test: "exams"
        // picks the first choice, and anything else, including null, picks the second.
        titleView.setText(TextUtils.equals(target,"exams")?R.string.main_box_tips_exam_title:R.string.main_box_tips_prectices_title);
        questionnaireTimeView.setText(TextUtils.equals(target,"exams")?"测试时间":"练习时间");
        companyView.setText(TextUtils.equals(target,"exams")?"测试说明":"练习说明");
        leftButton.setOnClickListener(this);

        // Returning after finish keeps the binding below from reading a null paper.
        if(paper == null){
            finish();
            return;
        }

        if ( !TextUtils.isEmpty(paper.getNote())) {
            descriptionView.setText(paper.getNote());
        } else {
            descriptionView.setText("");
        }

        // Start "S" and end "E" show as "S 至 E". An empty start keeps the layout text before the
        // appended end.
        if (!TextUtils.isEmpty(paper.getStartTime())) {
            dateView.setText(paper.getStartTime());
        }
        if (!TextUtils.isEmpty(paper.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(paper.getEndTime());
        }

        if ( !TextUtils.isEmpty(paper.getTitle())) {
            nameView.setText(paper.getTitle());
        } else {
            nameView.setText("");
        }

        if ( !TextUtils.isEmpty(paper.getCompany())) {
            publisherView.setText(paper.getCompany());
        } else {
            publisherView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Both header controls go back through onBackPressed.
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

/*
 * Shows a vertical list of contributions for one event experience, with the list and the
 * experience both read from the launching intent. When the list is missing or empty, the list view
 * is hidden and a tip is shown whose text depends on the experience's period. Tapping a row opens
 * ContributionActivity with that experience and the chosen contribution. The back icon performs
 * normal back navigation.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.ixletia.ui.adapter.ContributionAdapter;
import com.ixletia.ui.listener.ContributionListener;

import java.util.ArrayList;

public class ContributionRankActivity extends BaseActivity implements View.OnClickListener {

    ArrayList<Contribution> contributionList;
    EventExperience experience;

    RecyclerView recyclerView;
    ContributionAdapter adapter;
    LinearLayoutManager layoutManager;

    ImageView backButton;
    TextView titleView;

    TextView nullTipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contribution_rank);
        // Must run before initViews, which reads contributionList and experience to choose the
        // title, the empty state and the adapter data.
        loadIntentData();
        initViews();
    }


    public void loadIntentData() {
        contributionList = (ArrayList<Contribution>) getIntent().getSerializableExtra("extra_list_contribution");
        experience = (EventExperience) getIntent().getSerializableExtra("extra_event_experience");
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);

        backButton.setOnClickListener(this);

        // Falls back to a generic menu title when there is no experience or its name is empty.
        if (experience != null && !TextUtils.isEmpty(experience.getName())) {
            titleView.setText(experience.getName());
        } else {
            titleView.setText(getString(R.string.main_menu_study_experience));
        }

        nullTipView = (TextView) findViewById(R.id.tv_null_tip);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // A null list and an empty list are handled the same way: the list view is hidden and the
        // tip view is shown.
        if (contributionList == null || contributionList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            nullTipView.setVisibility(View.VISIBLE);
            // Periods 0, 1 and 2 each select their own tip text. Any other period, or a null
            // experience, leaves whatever text the layout gives the tip view.
            if (experience != null) {
                if (experience.getPeriod() == 0){
                    nullTipView.setText(getString(R.string.main_status_submission_null));
                } else if (experience.getPeriod() == 1){
                    nullTipView.setText(getString(R.string.main_status_submission_look));
                } else if (experience.getPeriod() == 2){
                    nullTipView.setText(getString(R.string.main_status_submission_publish));
                }
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nullTipView.setVisibility(View.GONE);
        }

        // The adapter is set up in both branches, so it receives the list even when that list is
        // null or empty.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContributionAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setContributions(contributionList);
        adapter.setExperience(experience);
        adapter.notifyDataSetChanged();
        // Each tap starts ContributionActivity with the same experience plus the tapped
        // contribution, using request code 0.
        adapter.setListener(new ContributionListener() {
            @Override
            public void onContribution(Contribution contribution) {
                Intent intent = new Intent();
                intent.setClass(ContributionRankActivity.this, ContributionActivity.class);
                intent.putExtra("extra_event_experience", experience);
                intent.putExtra("extra_contribution", contribution);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        if (v == backButton) {
            onBackPressed();
        }
    }


}

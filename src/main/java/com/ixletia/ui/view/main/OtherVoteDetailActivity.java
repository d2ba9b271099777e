/*
 * Lists the voting users passed in the intent in a vertical RecyclerView through VoteUserAdapter2,
 * with the vote type deciding whether the option row is shown. The list and type are read before
 * initView because the adapter receives both there.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.VoteUser;
import com.ixletia.ui.adapter.VoteUserAdapter2;

import java.util.ArrayList;

public class OtherVoteDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleView;
    RecyclerView voteList;
    RelativeLayout optionLayout;
    LinearLayoutManager layoutManager;
    VoteUserAdapter2 voteAdapter;
    ArrayList<VoteUser> voteUsers;
    int voteType = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_vote);
        readIntent();
        initView();
    }

    private void readIntent() {
        // The list arrives as a Serializable extra; the type defaults to 0 when absent.
        voteUsers = (ArrayList<VoteUser>) getIntent().getSerializableExtra("tag_other_vote_detail");
        voteType = getIntent().getIntExtra("tag_other_vote_detail_type", 0);
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.main_group_vote_other_detail));
        voteList = (RecyclerView) findViewById(R.id.rv_list);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        voteList.setLayoutManager(layoutManager);
        voteAdapter = new VoteUserAdapter2();
        voteList.setAdapter(voteAdapter);
        // Type 1 hides the option row and every other type shows it; both branches pass the same
        // list and type to the adapter.
        if(voteType == 1){
            optionLayout.setVisibility(View.GONE);
            voteAdapter.setData(voteUsers, voteType);
        }else{
            optionLayout.setVisibility(View.VISIBLE);
            voteAdapter.setData(voteUsers, voteType);
        }


    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back goes through onBackPressed, so the screen closes the same way as with the
            // system back key.
            onBackPressed();
        }
    }

}

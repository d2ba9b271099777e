/*
 * Shows, read-only, the group vote object that the caller passes in the intent, in a vertical list
 * under a fixed title. onCreate reads the extras before initViews, so the vote is ready when it is
 * handed to the adapter. The back icon behaves like the system back button.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.adapter.GroupVoteAdapter;

public class LookGroupVoteActivity extends BaseActivity implements View.OnClickListener {
     ImageView backIcon;
     TextView titleView;
     RecyclerView listView;
     LinearLayoutManager layoutManager;
     GroupVoteAdapter adapter;
     int personType = 0;
     GroupVote groupVote;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_no_swipe_recycler_view);
        loadExtras();
        initViews();
    }

    private void loadExtras(){
        // Null when the intent carries no such extra.
        groupVote = (GroupVote) getIntent().getSerializableExtra("tag_group_vote");
        personType = getIntent().getIntExtra("tag_group_vote_person_type",0);
    }
    private void initViews(){
        backIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        backIcon.setOnClickListener(this);
        titleView.setText(R.string.main_group_vote_look_detail);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        adapter = new GroupVoteAdapter();
        listView.setAdapter(adapter);
        // Hands the vote to the adapter, with a fixed 3 as the second argument; the vote may be
        // null.
        adapter.setGroupVote(groupVote, 3);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has this listener, so this branch is the only one that acts.
        if(v == backIcon){
            onBackPressed();
        }
    }
}

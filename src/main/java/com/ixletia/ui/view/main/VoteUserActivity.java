/*
 * Builds a read-only vote detail screen. onCreate inflates the layout, wires the back arrow and
 * title, and hands the users list from the intent to a linear RecyclerView adapter. onClick then
 * only has to handle the back arrow.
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
import com.ixletia.bean.VoteUser;
import com.ixletia.ui.adapter.VoteUserAdapter3;

import java.util.ArrayList;

/**
 * Read-only list (avatar and name) of the users who voted, or who chose one option, passed in
 * through the intent under "tag_vote_user".
 */
public class VoteUserActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    RecyclerView userList;
    VoteUserAdapter3 adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_vote);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.main_group_vote_detail));
        userList = (RecyclerView) findViewById(R.id.rv_list);
        userList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoteUserAdapter3();
        // The unchecked cast trusts the sender to put an ArrayList of VoteUser under this key; if
        // the extra is absent, null reaches the adapter.
        adapter.setUsers((ArrayList<VoteUser>) getIntent().getSerializableExtra("tag_vote_user"));
        userList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view given this listener, so an identity check is enough.
        if (v == backButton) {
            onBackPressed();
        }
    }
}

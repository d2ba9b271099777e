/*
 * Lists the recently read items that the caller passes in the intent, or shows an empty-state tip
 * when there are none. onCreate reads the extra before initViews, which chooses whether the list
 * or the tip is visible, sets up a vertical RecyclerView and hands the list to the adapter. The
 * back icon behaves like the system back button.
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
import com.ixletia.bean.LatelyRead;
import com.ixletia.ui.adapter.LatelyReadAdapter;

import java.util.ArrayList;

public class LatelyReadActivity extends BaseActivity implements View.OnClickListener{
    TextView titleView;
    TextView emptyTipView;
    RecyclerView listView;
    LinearLayoutManager layoutManager;
    LatelyReadAdapter adapter;
    private ImageView backIcon;
    ArrayList<LatelyRead> latelyReadList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lately_read);
        loadExtras();
        initViews();
    }
    public void loadExtras(){
        // The cast is unchecked; the result is null when the intent has no such extra.
        latelyReadList = (ArrayList<LatelyRead>) getIntent().getSerializableExtra("extra_lately_read");
    }

    public void initViews(){
        backIcon= (ImageView) findViewById(R.id.iv_left);
        titleView  = (TextView) findViewById(R.id.tv_title);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        emptyTipView = (TextView) findViewById(R.id.tv_null_tip);

        // A null extra and an empty list are handled the same way: the list is hidden and the tip
        // is shown.
        if(latelyReadList == null || latelyReadList.size() == 0){
            listView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        }
        titleView.setText(getString(R.string.main_people_lately_read));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        adapter = new LatelyReadAdapter();
        listView.setAdapter(adapter);
        // The adapter gets the list even when it is null; in that case the list view is already
        // hidden.
        adapter.setLatelyReads(latelyReadList);
        adapter.notifyDataSetChanged();
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == backIcon){
            onBackPressed();
        }
    }
}

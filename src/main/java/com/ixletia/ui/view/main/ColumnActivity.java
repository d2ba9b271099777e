/*
 * Shows the topics of one column, passed in the intent under "action_column", as a three-column
 * vertical grid. Selecting a "category" topic starts a category content request through
 * ContentRemote, cancelling an earlier one still running. An "external_link" topic opens its URL
 * with an ACTION_VIEW intent. Every non-null selection is then reported to StatisticsHelper.
 * onDestroy dismisses the loading dialog and cancels the pending request.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.StatisticsHelper;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.base.network.Network;
import com.ixletia.bean.Column;
import com.ixletia.bean.Topic;
import com.ixletia.remote.ContentRemote;
import com.ixletia.ui.adapter.CategoryAdapter2;
import com.ixletia.ui.listener.SelectListener;

import utils.DialogHelper;
import utils.TopicTypes;

/**
 * 专栏首页
 */
public class ColumnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the intent has no column; initViews then shows the default title and gives the
     * adapter no categories.
     */
    private Column column;
    private Network.Cancelable requestCall;

    /**
     * Tag handed to ContentRemote for the loading dialog of a category request.
     */
    final String requestTag = "request_material";
    TextView tvTitle;
    ImageView ivLeft;
    RecyclerView topicList;
    CategoryAdapter2 topicAdapter;
    DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_column);

        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        column = (Column) intent.getSerializableExtra("action_column");
    }

    private void initViews() {

        dialogHelper = new DialogHelper(getSupportFragmentManager());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        topicList = (RecyclerView) findViewById(R.id.topiclist);
        ivLeft.setOnClickListener(this);

        topicAdapter = new CategoryAdapter2();

        // A missing column and a blank name both fall back to the default column title; categories
        // are set only when the column exists.
        if (column != null) {
            if (TextUtils.isEmpty(column.name)) {
                tvTitle.setText(R.string.main_column_title);
            } else {
                tvTitle.setText(column.name);
            }

            topicAdapter.setCategories(column.categories);

        } else {
            tvTitle.setText(R.string.main_column_title);
        }

        topicList.setAdapter(topicAdapter);
        // Three items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        //vertical
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        topicList.setLayoutManager(layoutManager);

        topicAdapter.setListener(new SelectListener<Topic>() {

            @Override
            public void onSelect(Topic topic) {
                if (topic != null) {
                    // Types other than "category" and "external_link" do nothing here but are
                    // still tracked below.
                    switch (topic.type) {
                        case "category":
                            // Cancels a still-running category request so that only the latest
                            // selection's request is pending.
                            if (requestCall != null && !requestCall.isCanceled()) {
                                requestCall.cancel();
                            }

                            requestCall = ContentRemote.loadCategoryContents(ColumnActivity.this, requestTag, dialogHelper, topic);
                            break;
                        case "external_link":
                            // A blank URL is skipped, so nothing opens.
                            if (!TextUtils.isEmpty(topic.url)) {
                                Uri uri = Uri.parse(topic.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            break;
                    }

                    // Any exception from tracking is caught and printed, so it never interrupts
                    // the selection.
                    try {
                        StatisticsHelper.getInstance().trackColumnEntered( topic.id, topic.company,
                                TopicTypes.getTopicType(topic));
                    } catch (Exception e){e.printStackTrace();}

                }

            }

        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and cancels an unfinished category request when the screen
        // goes away.
        dialogHelper.dismissLoading();
        if (requestCall != null && !requestCall.isCanceled()) {
            requestCall.cancel();
        }
    }
}

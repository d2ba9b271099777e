/*
 * Lists topic entries passed in the intent and opens each one according to its kind. A tap on a
 * StudyCenterTopic is wrapped in a Topic and dispatched on its type: category loads contents
 * through ContentRemote, basic_link opens WebActivity, and external_link hands the URL to an
 * outside viewer. A tap on a DBCCategory opens ScanBookActivity for a result instead.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.base.network.Network;
import com.ixletia.bean.DBCCategory;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.bean.Topic;
import com.ixletia.remote.ContentRemote;
import com.ixletia.ui.adapter.ObjectAdapter;
import com.ixletia.ui.listener.SelectListener;

import analytics.StatisticsHelper;

import java.util.ArrayList;

import utils.DialogHelper;
import utils.TopicTypes;

/**
 * 描述:专题
 */
public class SpecialTopicActivity extends BaseActivity implements View.OnClickListener {

    TextView backButton;
    RecyclerView listView;
    LinearLayoutManager layoutManager;
    ObjectAdapter adapter;
    /**
     * Null when the extra is missing; the list is then left empty.
     */
    ArrayList<Object> topics;

    Network.Cancelable request;
    DialogHelper loadingHelper;
    /**
     * Tag given to ContentRemote with each category load.
     */
    final String requestTag = "request_special_material";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_special_topic);
        loadArguments();
        initViews();
    }

    private void loadArguments() {
        topics = (ArrayList<Object>) getIntent().getSerializableExtra("topic_action");
    }

    private void initViews() {
        loadingHelper = new DialogHelper(getSupportFragmentManager());
        backButton = (TextView) findViewById(R.id.tv_back);
        listView = (RecyclerView) findViewById(R.id.rv_list);
        backButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        adapter = new ObjectAdapter();
        listView.setAdapter(adapter);
        if (topics != null) {
            adapter.setItems(topics);
            adapter.notifyDataSetChanged();
        }
        adapter.setClickListener(new SelectListener<Object>() {
            @Override
            public void onSelect(Object o) {
                if (o != null && o instanceof StudyCenterTopic) {
                    StudyCenterTopic topic = (StudyCenterTopic) o;
                    Topic mTopic = new Topic(topic);
                    // Any other type opens nothing, but the tracking call below still runs.
                    switch (mTopic.type) {
                        case "category":
                            // Only the latest category load is kept: an earlier unfinished one is
                            // cancelled first.
                            if (request != null && !request.isCanceled()){
                                request.cancel();
                            }
                            request = ContentRemote.loadCategoryContents(getActivity(), requestTag, loadingHelper, mTopic);
                            break;
                        case "basic_link":
                            Intent intent = new Intent();
                            intent.setClass(SpecialTopicActivity.this, WebActivity.class);
                            // The extras give WebActivity type 8, the topic's name as title, its
                            // url, and sharing turned off.
                            intent.putExtra("action_type", 8);
                            intent.putExtra("action_title", mTopic.name);
                            intent.putExtra("action_url", mTopic.url);
                            intent.putExtra("action_share", false);
                            startActivity(intent);
                            break;
                        case "external_link":
                            // A topic with an empty url opens nothing.
                            if(!TextUtils.isEmpty(mTopic.url)) {
                                Uri uri = Uri.parse(mTopic.url);
                                Intent DBCintent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(DBCintent);
                            }
                            break;
                    }
                    // Tracking runs after the type switch, and any exception it throws is caught
                    // and printed, so it does not escape the click handler.
                    try {
                        StatisticsHelper.getInstance().trackColumnEntered(mTopic.id, mTopic.company, TopicTypes.getTopicType(mTopic));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (o != null && o instanceof DBCCategory) {
                    Intent intent = new Intent();
                    intent.setClass(SpecialTopicActivity.this, ScanBookActivity.class);
                    // Started for a result with request code 0.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        }
    }

}

/*
 * Shows the comments of one group activity received in the intent, loaded through MeetingRequest
 * when the SwipeToLoadLayout refreshes. The write button opens EventCommentWriteActivity for a
 * result, and a 14001 result sets the layout refreshing again and marks the list as changed. On
 * back, a changed list puts the loaded comment count on the group and returns it under result code
 * 13003. Pending requests are cancelled in onPause and onDestroy.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.UserComment;
import com.ixletia.ui.adapter.CommentAdapter2;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;

import greendao.robot.User;
import ui.widget.SpaceItemDecoration;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

public class EventCommentActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    GroupActivity group;
    DialogHelper loadingManager;

    TextView titleView;
    ImageView leftView;
    TextView writeView;
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    CommentAdapter2 commentAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Set once a comment has been posted; only then does onBackPressed return the group.
     */
    boolean hasChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_event_comment);
        loadGroupFromIntent();
        initViews();
    }

    private void loadGroupFromIntent() {
        group = (GroupActivity) getIntent().getSerializableExtra("tag_event_comment_group");
    }

    private void initViews() {
        // The loading helper and views are looked up before the null check, so onPause and
        // onDestroy can still use them when the activity finishes at once.
        loadingManager = new DialogHelper(getSupportFragmentManager());
        titleView = (TextView) findViewById(R.id.tv_title);
        leftView = (ImageView) findViewById(R.id.iv_left);
        writeView = (TextView) findViewById(R.id.tv_write);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // Without a group there is nothing to load, so the activity closes.
        if (group == null) {
            finish();
            return;
        } else {
            titleView.setText(getString(R.string.main_event_comment_title));
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.y10), false, false));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            commentAdapter = new CommentAdapter2();
            recyclerView.setAdapter(commentAdapter);
            swipeLayout.setOnRefreshListener(this);
            // Only pull-to-refresh is enabled and paging is off, so each refresh replaces the
            // whole list.
            swipeLayout.setLoadMoreEnabled(false);
            // Posted so that refreshing starts after the layout is attached, which makes the
            // screen open with a load.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            writeView.setOnClickListener(this);
            leftView.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_write:
                Intent intent = new Intent();
                intent.putExtra("tag_event_comment_group", group);
                intent.setClass(getActivity(), EventCommentWriteActivity.class);
                // Request code 0 is not checked, because onActivityResult reacts to the result
                // code only.
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    private Network.Cancelable cancelable;
    final String loadingTag = "tag_loading";

    /**
     * Also stops the refresh indicator, so it does not stay on after the request is cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingManager.dismissLoading();
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
    }

    ArrayList<UserComment> comments;
    long requestId = -1;

    MeetingRequest dataRequest = new MeetingRequest();

    @Override
    public void onRefresh() {
        User currentUser = UserManager.getInstance().getUser();
        dataRequest.getActivityComments(group, currentUser, loadingManager, cancelable, new ListResultListener() {
            @Override
            public void onListLoaded(ArrayList dataList) {
                comments = dataList;
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                CommonUtil.showToast(EventCommentActivity.this, error, 1000);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 14001 is the code EventCommentWriteActivity sets after a successful post.
        if (resultCode == 14001) {
            swipeLayout.setRefreshing(true);
            hasChanged = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (hasChanged) {
            // With no successful load, the comment count on the group is left as it was.
            if (comments != null) {
                group.getInterAct().setComment(comments.size());
            }
            Intent i = new Intent();
            i.putExtra("tag_event_comment_group_back", group);
            setResult(13003, i);
        }
        super.onBackPressed();
    }
}

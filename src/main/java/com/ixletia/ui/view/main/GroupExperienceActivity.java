/*
 * Shows the current user's group learning experiences in a pull-to-refresh list and lets an item
 * be recommended after a confirm dialog. Loading starts only from onRefresh, which the swipe
 * layout calls; initViews and onActivityResult put the layout into the refreshing state rather
 * than calling loadExperiences directly. Each refresh sends a group-list request and a
 * deleted-experiences request, and the deleted-experiences result drives the tips banner. The
 * load, delete and recommend requests each keep a Cancelable handle that is passed into the next
 * request of the same kind and cancelled in onDestroy. A confirmed recommendation flips the
 * matching item's recommended flag and rebinds the adapter.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.LearningExperience;
import com.ixletia.ui.adapter.GroupActivityAdapter2;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.GroupActivityListListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.listener.SimpleErrorListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.GroupDataRequests;
import com.ixletia.ui.view.dialog.EditDialogFragment;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

/**
 * 功能/用途：集团经历
 */

public class GroupExperienceActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    RelativeLayout tipsLayout;
    TextView tipsText;
    ImageView tipsCloseButton;
    ImageView backButton;
    TextView titleText;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    GroupActivityAdapter2 adapter;
    ArrayList<GroupActivity> activities;
    GroupDataRequests experienceRequest;
    /**
     * Each handle holds the latest request of its kind; it is passed back into the next request of
     * that kind and cancelled in onDestroy.
     */
    Network.Cancelable loadCall, deleteCall, recommendCall;
    DialogHelper progressDialogs;
    User user;
    /**
     * Read from the intent extra with default 0 and handed to the adapter on every setData call.
     */
    int fromType = 0;

    EditDialogFragment confirmDialog;
    SwipeToLoadLayout swipeLayout;
    TextView emptyTipText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_experience_group_recycler);
        readIntent();
        initViews();
    }

    private void readIntent() {
        fromType = getIntent().getIntExtra("type_from_group_activity", 0);
    }

    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        tipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        tipsCloseButton = (ImageView) findViewById(R.id.iv_tips_close);
        tipsCloseButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        emptyTipText = (TextView) findViewById(R.id.tv_null_tip);
        backButton.setOnClickListener(this);
        titleText.setText(getString(R.string.main_menu_study_experience));

        progressDialogs = new DialogHelper(getSupportFragmentManager());
        user = UserManager.getInstance().getUser();
        emptyTipText.setText( getString(R.string.main_group_no_experience_tip));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupActivityAdapter2();
        recyclerView.setAdapter(adapter);
        experienceRequest = new GroupDataRequests();
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object object) {
                // The adapter reports a plain Object; only GroupActivity items open the recommend
                // dialog.
                if (object != null && object instanceof GroupActivity) {
                    GroupActivity groupActivity = (GroupActivity) object;
                    showRecommendDialog(groupActivity);
                }
            }
        });
        swipeLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; the list is never paged.
        swipeLayout.setLoadMoreEnabled(false);
        // Deferred with post so that refreshing starts after the layout is attached and laid out;
        // the resulting onRefresh performs the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void loadExperiences() {
        // The group list is fetched only when the user has both a group and a company; the
        // deleted-experiences request below runs either way.
        if (!TextUtils.isEmpty(user.getGroup()) && !TextUtils.isEmpty(user.getCompany())) {
            loadCall = experienceRequest.fetchGroupExperiences(loadCall, new GroupActivityListListener() {
                @Override
                public void onActivitiesLoaded(ArrayList<GroupActivity> activityList) {
                    activities = activityList;
                    // A null or empty result hides the list and shows the empty tip; the adapter
                    // still receives the null or empty list.
                    if (activities == null || activities.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                        emptyTipText.setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyTipText.setVisibility(View.GONE);
                    }
                    adapter.setData(activities, fromType);
                    adapter.notifyDataSetChanged();
                    // Either request may stop the spinner, so each callback checks the state
                    // first.
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(String errText) {
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            }, user.getCompany(), user.getGroup(), progressDialogs);
        }

        // onError fills the banner with errText inserted into the deleted-by-other message;
        // onSuccess clears and hides it. Whichever of the two requests returns first ends the
        // refreshing state.
        deleteCall = experienceRequest.fetchDeletedExperiences(deleteCall, progressDialogs, user, new SimpleErrorListener() {
            @Override
            public void onError(String errText) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsText.setText(getString(R.string.main_experience_del_by_other, errText));
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess() {
                tipsText.setText("");
                tipsLayout.setVisibility(View.GONE);
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void showRecommendDialog(final GroupActivity activity) {
        // Only one dialog is kept under "tag_dialog"; an existing one is dismissed before a new
        // one is shown.
        confirmDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_group_recommend_company), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {

            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                // The request is sent before the dialog closes; its result is reported by toast.
                recommendExperience(activity);
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    /**
     * The item's payload is cast to LearningExperience, and nothing is sent unless both the tag ID
     * and the experience ID are non-empty.
     */
    public void recommendExperience(final GroupActivity activity) {
        final LearningExperience experience = (LearningExperience) activity.getObject();
        if (activity==null|| TextUtils.isEmpty(activity.getTagID()) || TextUtils.isEmpty(experience.getId())) {
            return;
        }
        recommendCall = experienceRequest.recommendActivity(recommendCall, activity.getTagID(), experience.getId(), progressDialogs, user, new StringActionListener() {
            @Override
            public void onAccept(String message) {
                CommonUtil.showToast(GroupExperienceActivity.this, message, 1000);
                // If no list has been loaded into this field yet, the adapter's current list is
                // used instead.
                if (activities == null) {
                    activities = adapter.getGroupActivities();
                }
                if (activity != null) {
                    // The first item whose experience ID matches is replaced by the passed
                    // activity with its flag toggled. For example, a match at index 2 that was not
                    // recommended becomes recommended, and the whole list is rebound.
                    for (int i = 0; i < activities.size(); i++) {
                        if (((LearningExperience) activities.get(i).getObject()).getId().equals(experience.getId())) {
                            activity.setRecommended(!activity.isRecommended());
                            activities.set(i, activity);
                            adapter.setData(activities, fromType );
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            }

            @Override
            public void onReject(String error) {
                CommonUtil.showToast(GroupExperienceActivity.this, error, 1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11006 is the result code GroupExperienceDetailActivity sets after a successful delete.
        // Any request code carrying it restarts loading through the refresh path.
        if (resultCode == 11006) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed and pending requests are cancelled so their callbacks do
        // not update views after destruction.
        super.onDestroy();
        if (progressDialogs != null) {
            progressDialogs.dismissLoading();
        }
        if (loadCall != null &&!loadCall.isCanceled()){
            loadCall.cancel();
        }
        if (deleteCall != null &&!deleteCall.isCanceled()){
            deleteCall.cancel();
        }
        if(recommendCall!= null && !recommendCall.isCanceled()){
            recommendCall.cancel();
        }

    }

    @Override
    public void onClick(View view) {
        // Closing the banner also clears its text, matching what a successful deleted-experiences
        // check does.
        if (view == tipsCloseButton) {
            tipsText.setText("");
            tipsLayout.setVisibility(View.GONE);
        } else if (view == backButton) {
            onBackPressed();
        }
    }


    @Override
    public void onRefresh() {
        loadExperiences();
    }
}

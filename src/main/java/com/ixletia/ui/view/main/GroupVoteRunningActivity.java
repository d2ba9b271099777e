/*
 * Shows one group vote passed in through the launching Intent. Depending on a status code and an
 * origin code, it lets the current user pick options and submit, view results and voters, withdraw
 * the vote or cancel its recommendation. initData must run before initViews, because initViews
 * reads the fromType, voteStatus and groupVote fields that initData fills. initViews sets
 * visibility, hands the vote to GroupVoteAdapter and attaches either a selection listener (status
 * 1) that edits the shared groupVote or a drill-down listener (status 2) that queries voters.
 * Clicks route through onClick to validation and confirm dialogs, and confirmed actions call
 * GroupVoteRequest or MeetingRequest, set a result code and leave the screen.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GVOption;
import com.ixletia.bean.GVQuestion;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.adapter.GroupVoteAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.GroupVoteListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.RangeListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

public class GroupVoteRunningActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key used both to read the incoming GroupActivity in initData and to pass the
     * vote on to GroupVotePersonActivity from the look-vote click.
     */
    private static final String TAG_GROUP_VOTE = "tag_group_vote";
    /**
     * Read from UserManager in initViews; when null, the submit button and delete area are hidden
     * and the status 1 selection listener is never attached.
     */
    User user;

    ImageView leftIcon;
    TextView  titleView;
    TextView  lookVoteView;
    TextView voteTitleView;
    TextView startTimeView;
    TextView endTimeView;
    TextView typeView;
    TextView contentView;
    TextView submitView;
    RecyclerView optionList;
    LinearLayoutManager layoutManager;
    GroupVoteAdapter adapter;
    RelativeLayout deleteLayout;
    ImageView deleteIcon;

    /**
     * Handle passed to loadVoteOptionUsers by both status 2 drill-down callbacks, and canceled in
     * onDestroy if non-null and not yet canceled.
     */
    Network.Cancelable loadCancelable;
    /**
     * Confirm dialog for withdraw or cancel-recommend, shown under the fragment tag
     * "AlertDialogFragment" so a stale copy can be found and dismissed first.
     */
    EditDialogFragment alertDialog;
    /**
     * Confirm dialog for submitting the ballot, shown under the fragment tag "tag_dialog".
     */
    EditDialogFragment confirmDialog;
    /**
     * Replaced by the handle that cancelRecommend returns in deleteVote, and canceled in
     * onDestroy.
     */
    Network.Cancelable deleteCancelable;
    /**
     * Built in initData from the support fragment manager and handed to every request call;
     * onDestroy calls dismissLoading on it.
     */
    DialogHelper fragmentHelper;
    Network.Cancelable lookVoteCancelable;
    Network.Cancelable submitCancelable;
    Network.Cancelable contentCancelable;
    Network.Cancelable withdrawCancelable;
    /**
     * Tip dialog used by checkAndSubmitVote to report an incomplete ballot, under the tag
     * "tag_submission_detail_no_content".
     */
    MessageDialogFragment messageDialog;
    /**
     * Starts as an empty GroupVote so initViews can read title, times and questions even when the
     * Intent carries no vote.
     */
    GroupVote groupVote = new GroupVote();
    /**
     * Status from the "tag_group_vote_status" extra: 1 enables voting, 2 shows results and voter
     * lists, and 3 and 4 both show a disabled, selected submit button. The default 0 matches no
     * branch in initViews, so the adapter is never given the vote.
     */
    int voteStatus = 0;
    /**
     * One request helper shared by every vote call on this screen: load voters, submit and
     * withdraw.
     */
    GroupVoteRequest voteRequest = new GroupVoteRequest();
    /**
     * Origin code from "type_from_group_activity": 0 makes the delete icon withdraw the vote, 1
     * makes it cancel a recommendation, and 2 or 3 hide both the submit button and the delete
     * area.
     */
    int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there resolves
        // against it.
        setContentView(R.layout.layout_group_vote_running);
        // initData fills fromType, groupVote and voteStatus, which initViews branches on, so these
        // two calls cannot swap.
        initData();
        initViews();
    }

    GroupActivity groupActivity;

    private void initData() {
        fromType = getIntent().getIntExtra("type_from_group_activity", 0);
        fragmentHelper = new DialogHelper(getSupportFragmentManager());
        // 获取到需要显示的投票内容
        groupActivity = (GroupActivity) getIntent().getSerializableExtra(TAG_GROUP_VOTE);
        // If the extra or its payload is missing, the default empty GroupVote stays; the cast
        // expects the payload to be a GroupVote.
        if (groupActivity != null && groupActivity.getObject() != null) {
            groupVote = (GroupVote) groupActivity.getObject();
        }
        voteStatus = getIntent().getIntExtra("tag_group_vote_status", 0);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.main_party_inner_party_voting));
        lookVoteView = (TextView) findViewById(R.id.tv_look_vote);

        voteTitleView = (TextView) findViewById(R.id.tv_vote_title);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        typeView = (TextView) findViewById(R.id.tv_type);
        contentView = (TextView) findViewById(R.id.tv_content);
        // The click only does something for open (non-secret) votes, and contentView is disabled
        // in statuses 1, 3 and 4.
        contentView.setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.tv_submit);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_del);
        deleteIcon = (ImageView) findViewById(R.id.iv_del);

        submitView.setOnClickListener(this);
        lookVoteView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        user = UserManager.getInstance().getUser();
        // The delete area shows only when the origin is 0 or 1, the user is chief or holds a true
        // "GV" power flag, and the user's group equals the vote's group. Every other case hides
        // it.
        if (fromType == 3 || fromType == 2) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            // Boolean.TRUE.equals yields false when the "GV" entry is absent or null, so a missing
            // flag counts as no power.
            if ((user != null && user.isChief()) || (GroupPowerModel.getInstance().getMap() != null
                    && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GV")))) {
                if (user != null && groupVote != null && user.getGroup().equals(groupVote.getGroupID())) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    // For origin 1, the icon becomes the cancel-recommend image unless the
                    // activity was forwarded without being recommended, in which case the icon is
                    // hidden.
                    if (fromType == 1) {
                        if (groupActivity.isForwarded() && !groupActivity.isRecommended()) {
                            deleteIcon.setVisibility(View.GONE);
                        } else {
                            deleteIcon.setVisibility(View.VISIBLE);
                            deleteIcon.setImageResource(R.drawable.ic_cancel_recommend);
                        }
                    } else if (fromType == 0) {
                        // For origin 0, a forwarded activity hides the icon; otherwise the icon
                        // keeps whatever visibility and image the layout gives it.
                        if (groupActivity.isForwarded()) {
                            deleteIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    deleteLayout.setVisibility(View.GONE);
                }
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
        }


        optionList = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionList.setLayoutManager(layoutManager);
        // The adapter holds no vote until a status branch below calls setGroupVote.
        adapter = new GroupVoteAdapter();
        optionList.setAdapter(adapter);

        voteTitleView.setText(groupVote.getTitle());
        // Start and end times are inserted as format arguments into localized strings.
        startTimeView.setText(getString(R.string.main_group_vote_start_time, groupVote.getStartTime()));
        endTimeView.setText(getString(R.string.main_group_vote_end_time, groupVote.getEndTime()));

        // The type line is two resource strings joined: a shared prefix plus the secret or
        // registered label.
        if (groupVote.isSecret()) {
            typeView.setText(getString(R.string.main_group_vote_type) + getString(R.string.main_group_vote_no_registered));
        } else {
            typeView.setText(getString(R.string.main_group_vote_type) + getString(R.string.main_group_vote_registered));
        }
        // Status 1 is live voting: submit is enabled and unselected, shown only to members of the
        // vote's group from origins other than 2 and 3, and voter lookups are hidden or disabled.
        if (voteStatus == 1) {
            contentView.setText(getString(R.string.main_group_vote_content, ""));

            if (fromType == 3 || fromType == 2) {
                submitView.setVisibility(View.GONE);
            } else {
                if (user != null && groupVote != null && user.getGroup().equals(groupVote.getGroupID())) {
                    submitView.setVisibility(View.VISIBLE);
                } else {
                    submitView.setVisibility(View.GONE);
                }
            }
            submitView.setText(getString(R.string.main_page_contest_submit));
            submitView.setEnabled(true);
            submitView.setSelected(false);
            submitView.setOnClickListener(this);
            // The status is passed with the vote so the adapter can render per status;
            // notifyDataSetChanged forces the first bind.
            adapter.setGroupVote(groupVote, voteStatus);
            adapter.notifyDataSetChanged();
            lookVoteView.setVisibility(View.GONE);
            contentView.setEnabled(false);
        } else if (voteStatus == 2) {
            submitView.setVisibility(View.GONE);
            lookVoteView.setVisibility(View.VISIBLE);
            // The submitted count is turned into a string and placed into the result text, and the
            // voter-list link is shown only in this status.
            String result = getString(R.string.main_group_vote_result, groupVote.getSubmitCount() + "");
            SpannableString spannableString = new SpannableString(result);
            if (groupVote != null) {
                if (groupVote.isSecret()) {
                    // The color span starts at character index 6 and stops before the last
                    // character. For example, a 15-character result colors indexes 6 to 13. Secret
                    // and open votes get different colors.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 6, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff3237")), 6, spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            contentView.setText(spannableString);
            // Only in status 2 is contentView enabled, so tapping it can open the voter list for
            // an open vote.
            contentView.setEnabled(true);
            adapter.setGroupVote(groupVote, voteStatus);
            adapter.notifyDataSetChanged();
        } else if (voteStatus == 4) {
            if (fromType == 3 || fromType == 2) {
                submitView.setVisibility(View.GONE);
            } else {
                if (user != null && groupVote != null && user.getGroup().equals(groupVote.getGroupID())) {
                    submitView.setVisibility(View.VISIBLE);
                } else {
                    submitView.setVisibility(View.GONE);
                }
            }
            submitView.setText(getString(R.string.main_dlg_has_submit));
            submitView.setEnabled(false);
            submitView.setSelected(true);
            contentView.setText(getString(R.string.main_group_vote_content, ""));
            contentView.setEnabled(false);
            lookVoteView.setVisibility(View.GONE);
            adapter.setGroupVote(groupVote, voteStatus);
            adapter.notifyDataSetChanged();
        } else if (voteStatus == 3) {
            if (fromType == 3 || fromType == 2) {
                submitView.setVisibility(View.GONE);
            } else {
                if (user != null && groupVote != null && user.getGroup().equals(groupVote.getGroupID())) {
                    submitView.setVisibility(View.VISIBLE);
                } else {
                    submitView.setVisibility(View.GONE);
                }
            }
            submitView.setText(getString(R.string.main_dlg_has_submit));
            submitView.setEnabled(false);
            submitView.setSelected(true);
            contentView.setText(getString(R.string.main_group_vote_content, ""));
            contentView.setEnabled(false);
            lookVoteView.setVisibility(View.GONE);
            adapter.setGroupVote(groupVote, voteStatus);
            adapter.notifyDataSetChanged();
        }
        // The selection listener is attached only for status 1, and only when this user could
        // submit (same group, origin not 2 or 3). Otherwise the method returns here and the
        // adapter gets no question listener.
        if (voteStatus == 1) {
            if (fromType == 3 || fromType == 2) {
                return;
            } else {
                if (user == null || groupVote == null || !user.getGroup().equals(groupVote.getGroupID())) {
                    return;
                }
            }
            // obj is the tapped GVOption, asc is true when adding a selection, and maxChoiceNum is
            // the question's upper limit. Options are matched across all questions by getMark, and
            // the first match wins in every branch except multi-select deselect.
            adapter.setQuestionListener(new RangeListener() {
                @Override
                public void onRangeChanged(Object obj, int minChoiceNum, int maxChoiceNum, boolean asc) {
                    GVOption option = (GVOption) obj;
                    // Multi-select: selecting is refused once the question's selected count
                    // reaches the limit; deselecting always goes through.
                    if (maxChoiceNum > 1) {
                        for (GVQuestion question : groupVote.getQuestions()) {
                            if (asc) {
                                for (int i = 0; i < question.getOptions().size(); i++) {
                                    if (question.getOptions().get(i).getMark().equals(option.getMark())) {
                                        // The pair of tests amounts to maxChoiceNum >
                                        // selectedCount. With a limit of 3: a count of 2 is
                                        // accepted and becomes 3, while a further add at count 3
                                        // shows the toast.
                                        if (maxChoiceNum >= question.getSelectedCount() && maxChoiceNum != question.getSelectedCount()) {
                                            option.setSelected(!option.isSelected());
                                            question.getOptions().set(i, option);
                                            question.setSelectedCount(question.getSelectedCount() + 1);
                                            adapter.setGroupVote(groupVote, voteStatus);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // The toast names the limit, and the return leaves the
                                            // option's selected flag and the count untouched.
                                            CommonUtil.showToast(GroupVoteRunningActivity.this, getString(R.string.main_most_multiple_choice_tip, "" + maxChoiceNum), 1000);
                                            return;
                                        }
                                        return;
                                    }
                                }
                            } else {
                                // Deselect toggles the option and lowers the count by one, then
                                // breaks only out of this question's option loop. The outer loop
                                // still visits the remaining questions.
                                for (int i = 0; i < question.getOptions().size(); i++) {
                                    if (question.getOptions().get(i).getMark().equals(option.getMark())) {
                                        option.setSelected(!option.isSelected());
                                        question.getOptions().set(i, option);
                                        question.setSelectedCount(question.getSelectedCount() - 1);
                                        adapter.setGroupVote(groupVote, voteStatus);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }

                    } else {
                        //单选
                        if (maxChoiceNum == 1) {
                            // Single choice: on select, the matched option is marked selected,
                            // every sibling is cleared and the count is forced to 1. A deselect
                            // (asc false) matches nothing here, so the option stays chosen.
                            if (asc) {
                                //选中了
                                for (GVQuestion question : groupVote.getQuestions()) {
                                    for (int i = 0; i < question.getOptions().size(); i++) {
                                        if (question.getOptions().get(i).getMark().equals(option.getMark())) {
                                            for (int j = 0; j < question.getOptions().size(); j++) {
                                                if (i == j) {
                                                    question.getOptions().get(j).setSelected(true);
                                                } else {
                                                    question.getOptions().get(j).setSelected(false);
                                                }
                                            }
                                            question.setSelectedCount(1);
                                            adapter.setGroupVote(groupVote, voteStatus);
                                            adapter.notifyDataSetChanged();
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Limit below 1: the option is toggled freely and the count follows
                            // it.
                            for (GVQuestion question : groupVote.getQuestions()) {
                                for (int i = 0; i < question.getOptions().size(); i++) {
                                    if (question.getOptions().get(i).getMark().equals(option.getMark())) {
                                        option.setSelected(!option.isSelected());
                                        question.getOptions().set(i, option);
                                        if (asc) {
                                            // An add is capped at the option count, so with 4
                                            // options and a count of 4 the count stays 4.
                                            if (question.getSelectedCount() < question.getOptions().size()) {
                                                question.setSelectedCount(question.getSelectedCount() + 1);
                                            }
                                        } else {
                                            question.setSelectedCount(question.getSelectedCount() - 1);
                                        }
                                        adapter.setGroupVote(groupVote, voteStatus);
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                public void onSelect(Object obj) {
                    // Swaps the edited option object into its question by mark and hands the vote
                    // back to the adapter. notifyDataSetChanged is not called here, so the list is
                    // not rebound.
                    GVOption option = (GVOption) obj;
                    for (GVQuestion question : groupVote.getQuestions()) {

                        for (int i = 0; i < question.getOptions().size(); i++) {
                            if (option.getMark().equals(question.getOptions().get(i).getMark())) {
                                question.getOptions().set(i, option);
                                adapter.setGroupVote(groupVote, voteStatus);
                                return;
                            }
                        }
                    }
                }
            });
        } else if (voteStatus == 2) {

            // Status 2 drill-down: each tap loads the voters for one option and opens a list
            // screen; a failed load shows the server message as a toast.
            adapter.setSubmitListener(new GroupVoteListener() {
                @Override
                public void onGroupVoteSubmitted(final String voteOptionId, final String questionId, String secret, final String content, boolean needInput) {
                    // The shared loadCancelable handle is passed in, so onDestroy can cancel a
                    // lookup still in flight.
                    voteRequest.loadVoteOptionUsers(loadCancelable, fragmentHelper,
                            voteOptionId, questionId, secret, content, new ListResultListener() {
                                @Override
                                public void onListLoaded(ArrayList dataList) {
                                    // The loaded list is passed whole as the "tag_vote_user" extra
                                    // to VoteUserActivity.
                                    Intent intent = new Intent(GroupVoteRunningActivity.this, VoteUserActivity.class);
                                    intent.putExtra("tag_vote_user", dataList);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    CommonUtil.showToast(GroupVoteRunningActivity.this, errorMsg, 1000);
                                }
                            });
                }

                @Override
                public void onGroupVoteLoaded(GroupVote groupVote) {

                }

                @Override
                public void onGroupVoteUpdateSubmitted(String voteOptionId, String questionId, String secret, final String content, final boolean needInput) {
                    // Same lookup as above, but it opens OtherVoteDetailActivity for options whose
                    // answers carry text content.
                    voteRequest.loadVoteOptionUsers(loadCancelable, fragmentHelper,
                            voteOptionId, questionId, secret, content, new ListResultListener() {
                                @Override
                                public void onListLoaded(ArrayList dataList) {
                                    Intent intent = new Intent(GroupVoteRunningActivity.this, OtherVoteDetailActivity.class);
                                    intent.putExtra("tag_other_vote_detail", dataList);
                                    // needInput selects detail type 1, otherwise type 2.
                                    if (needInput) {
                                        intent.putExtra("tag_other_vote_detail_type", 1);
                                    } else {
                                        intent.putExtra("tag_other_vote_detail_type", 2);
                                    }
                                    // Started for a result with request code 0.
                                    startActivityForResult(intent, 0);
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    CommonUtil.showToast(GroupVoteRunningActivity.this, errorMsg, 1000);
                                }
                            });
                }

                @Override
                public void onGroupVoteUpdated(GroupVote groupVote) {

                }
            });
        }
    }

    private void showTipDialog(String content) {
        // Any tip dialog still attached under the same tag is dismissed first, so repeated failed
        // checks never stack dialogs.
        messageDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
        if (messageDialog != null) {
            messageDialog.dismissAllowingStateLoss();
        }
        // One-button tip dialog; both button callbacks only dismiss it.
        messageDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), content, "", getString(R.string.main_dlg_confirm), true);
        messageDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        messageDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }

    private void showSubmitDialog(String message) {
        // An earlier submit-confirm dialog under "tag_dialog" is dismissed before a new one is
        // shown.
        confirmDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), message,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                // Sends the whole groupVote, with its selected flags, counts and input content,
                // under the current user. The dialog is dismissed right after the call starts,
                // without waiting for the reply.
                voteRequest.submitVote(groupVote, user, fragmentHelper, submitCancelable, new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList dataList) {
                        Intent data = new Intent(GroupVoteRunningActivity.this, GroupVoteActivity.class);
                        // The result code must be set before onBackPressed finishes the activity,
                        // so the caller receives 13007 for a successful submit.
                        setResult(13007, data);
                        onBackPressed();
                        CommonUtil.showToast(GroupVoteRunningActivity.this, getString(R.string.main_group_vote_submit_success), 1000);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        CommonUtil.showToast(GroupVoteRunningActivity.this, errorMsg, 1000);
                    }
                });
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    @Override
    public void onClick(View view) {
        // Routes taps from the five views that got this listener in initViews.
        switch (view.getId()) {
            case R.id.tv_submit:
                checkAndSubmitVote();
                break;
            case R.id.tv_content:
                //不记名投票
                if (groupVote.isSecret()) {
                    return;
                } else {
                    // Loads the voters of the whole vote by vote id and group id, and shows them
                    // in VoteUserActivity.
                    voteRequest.loadVoteUsers(contentCancelable, fragmentHelper, groupVote.getId(), groupVote.getGroupID(), new ListResultListener() {
                        @Override
                        public void onListLoaded(ArrayList dataList) {
                            Intent intent = new Intent(GroupVoteRunningActivity.this, VoteUserActivity.class);
                            intent.putExtra("tag_vote_user", dataList);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            CommonUtil.showToast(GroupVoteRunningActivity.this, errorMsg, 1000);

                        }
                    });
                }
                break;
            case R.id.tv_look_vote:
                // Loads the same voter list as the content tap, but opens GroupVotePersonActivity
                // with the vote itself attached.
                voteRequest.loadVoteUsers(lookVoteCancelable, fragmentHelper, groupVote.getId(), groupVote.getGroupID(), new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList dataList) {
                        Intent intent = new Intent(GroupVoteRunningActivity.this, GroupVotePersonActivity.class);

                        intent.putExtra("tag_group_vote_person", dataList);
                        intent.putExtra(TAG_GROUP_VOTE, groupVote);
                        // The person screen gets type 1 for a secret vote and type 2 for an open
                        // one.
                        if (groupVote.isSecret()) {
                            intent.putExtra("tag_group_vote_person_type", 1);
                        } else {
                            intent.putExtra("tag_group_vote_person_type", 2);
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        CommonUtil.showToast(GroupVoteRunningActivity.this, errorMsg, 1000);
                    }
                });

                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_del:
                // For origin 0 the message depends on whether the activity is recommended; origin
                // 1 always asks to cancel the recommendation. Any other origin does nothing.
                if (fromType == 0) {
                    if (groupActivity != null && groupActivity.isRecommended()) {
                        showConfirmDialog(getString(R.string.main_experience_tip_del_company));
                    } else {
                        showConfirmDialog(getString(R.string.main_group_activity_del_tip));
                    }
                } else if (fromType == 1) {
                    showConfirmDialog(getString(R.string.main_group_activity_cancel_recommend_tip));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消推荐
     */
    private void deleteVote() {
        // Cancels the recommendation through MeetingRequest and keeps the returned handle, so
        // onDestroy can cancel it.
        MeetingRequest request = new MeetingRequest();
        deleteCancelable = request.cancelRecommend(groupActivity, user, fragmentHelper, deleteCancelable, new StringActionListener() {

            @Override
            public void onAccept(String data) {
                CommonUtil.showToast(GroupVoteRunningActivity.this, data, 1000);
                Intent intent = new Intent();
                // Result code 13020 tells the caller that the recommendation was removed, and it
                // is set before the screen closes.
                setResult(13020, intent);
                onBackPressed();
            }

            @Override
            public void onReject(String reason) {
                CommonUtil.showToast(GroupVoteRunningActivity.this, reason, 1000);
            }
        });
    }

    /**
     * 撤回投票
     */
    private void withdrawVote() {
        // Withdraws the vote through GroupVoteRequest; on success the server's message is shown
        // after the screen starts closing.
        voteRequest.deleteVote(groupVote, user, fragmentHelper, withdrawCancelable, new StringActionListener() {

            @Override
            public void onAccept(String data) {
                Intent intent = new Intent(GroupVoteRunningActivity.this, GroupVoteActivity.class);
                // Result code 13010 reports a withdrawal to the caller.
                setResult(13010, intent);
                onBackPressed();
                CommonUtil.showToast(GroupVoteRunningActivity.this, data, 1000);
            }

            @Override
            public void onReject(String reason) {
                CommonUtil.showToast(GroupVoteRunningActivity.this, reason, 1000);
            }
        });
    }

    /**
     * 显示删除确认消息弹窗
     *
     * @param message 消息
     */
    private void showConfirmDialog(String message) {
        // An earlier confirm dialog under "AlertDialogFragment" is dismissed before a new one is
        // shown.
        alertDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
        }
        alertDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), message,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        alertDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();

            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                // The same origin codes as onClick pick the action: 0 withdraws the vote, 1
                // cancels the recommendation.
                if (fromType == 0) {
                    withdrawVote();
                } else if (fromType == 1) {
                    deleteVote();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * 提交投票
     */
    public void checkAndSubmitVote() {
        // Checks each question in order and stops at the first problem with one tip. An empty
        // question list goes straight to the confirm dialog.
        for (GVQuestion question : groupVote.getQuestions()) {
            // Zero selections is tested before the minimum, so an untouched question always gets
            // the not-finished tip, even if its minimum is 0.
            if (question.getSelectedCount() == 0) {
                showTipDialog(getString(R.string.main_group_vote_no_finish));
                return;
            } else {
                // Minimum check: with getLeast 2 and one option selected, the partial-selection
                // tip is shown.
                if (question.getSelectedCount() < question.getLeast()) {
                    showTipDialog(getString(R.string.main_group_vote_option_no_finish_tip));
                    return;
                } else {
                    for (int i = 0; i < question.getOptions().size(); i++) {
                        // A selected option that needs free text fails when its content is null or
                        // empty, as TextUtils.isEmpty treats both the same.
                        if (question.getOptions().get(i).isSelected()) {
                            if (question.getOptions().get(i).isNeedInput()
                                    && TextUtils.isEmpty(question.getOptions().get(i).getInputContent())) {
                                showTipDialog(getString(R.string.main_group_vote_other_on_finish));
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Every question passed, so the user is asked to confirm before submitVote runs.
        showSubmitDialog(getString(R.string.main_group_vote_submit_tip));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each handle is canceled only if it is non-null and not yet canceled.
        if (loadCancelable != null && !loadCancelable.isCanceled()) {
            loadCancelable.cancel();
        }
        if (lookVoteCancelable != null && !lookVoteCancelable.isCanceled()) {
            lookVoteCancelable.cancel();
        }
        if (contentCancelable != null && !contentCancelable.isCanceled()) {
            contentCancelable.cancel();
        }
        if (submitCancelable != null && !submitCancelable.isCanceled()) {
            submitCancelable.cancel();
        }
        if (withdrawCancelable != null && !withdrawCancelable.isCanceled()) {
            withdrawCancelable.cancel();
        }
        if (deleteCancelable != null && !deleteCancelable.isCanceled()) {
            deleteCancelable.cancel();
        }
        // Removes any loading indicator the helper may still be showing after the activity is
        // gone.
        if (null != fragmentHelper) {
            fragmentHelper.dismissLoading();
        }

    }
}

/*
 * Composes a group vote from a title, a start and end time, a registered or secret type, and a
 * list of questions edited in EditVoteOptionActivity. Intent extras set a source mode: 1 means
 * launched from a group, and 2 means editing a draft, in which case the fields are filled from the
 * GroupVote carried by the GroupActivity extra. Questions are kept in `questions`, and after each
 * add, edit or removal they are copied into groupVote and pushed to GroupVoteAdapter. Publishing
 * validates the fields, writes them into groupVote and sends it through GroupVoteRequest after a
 * confirmation dialog. Saving a draft writes the fields without checks and calls the create-draft
 * or edit-draft request depending on the mode.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.adapter.GroupVoteAdapter;
import com.ixletia.ui.listener.AddRemoveListener;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringListener;
import com.ixletia.ui.view.dataRequest.GroupRequests;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.PickerUtils;
import utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 发布投票
 */
public class CreateVoteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the support fragment manager in initViews and used only as an argument to
     * GroupVoteRequest.createVote.
     */
    DialogHelper pageAdapter;
    /**
     * Handed to GroupVoteRequest.createVote alongside pageAdapter.
     */
    Network.Cancelable requestHandle;
    /**
     * Each of these dialog fields is refreshed by its show method, which first dismisses any
     * dialog already attached under the same fragment tag, so at most one copy of each is shown.
     */
    MessageDialogFragment tipsDialog;
    EditDialogFragment publishDialog;
    EditDialogFragment giveUpDialog;

    RelativeLayout rl1;
    RelativeLayout rlStartTime;//选择投票开始时间
    RelativeLayout rlEndTime;//选择投票结束时间
    RelativeLayout rlVoteType;//选择投票类型
    RelativeLayout rlDraftName;//草稿箱区
    TextView tvStartTime;//开始时间
    TextView tvTitle;//toolbar
    TextView tvRight;//提交
    TextView tvAddOption;//新增选项
    TextView tvDraftName;
    TextView tvPhone;//手机号
    EditText etTitle;
    EditText etType;//投票类型
    EditText etTimeEnd;//截止时间
    ImageView ivLeft;
    ImageView ivSaveDraft;

    RecyclerView rvList;
    GroupVoteAdapter optionAdapter;
    LinearLayoutManager layoutManager;
    /**
     * The vote being built; initViews replaces a null value with a new GroupVote, so onClick,
     * saveDraft and the adapter can rely on it being non-null after onCreate.
     */
    GroupVote groupVote;
    //讨论发起投票携带字段
    GroupActivity groupActivity;
    /**
     * Pre-incremented before use in onActivityResult, so the first new question gets id "10001"
     * and the next "10002"; onRemove and edit results find a question by comparing these ids with
     * equals.
     */
    int questionIdCounter = 10000;
    /**
     * In draft mode this field is reassigned to the list returned by groupVote.getQuestions(), so
     * the draft's existing questions are the ones later added to, replaced or removed.
     */
    ArrayList<GVQuestion> questions = new ArrayList<>();//问题列表
    /**
     * Passed with groupVote to the adapter on every refresh.
     */
    int maxSelectCount = 5;//最多选择项

    /**
     * Read from the "extra_type_vote_from" extra and defaults to 0 when it is absent.
     */
    int sourceType = 0;//页面使用来源,0：空页面；1：群界面发起投票；2:草稿箱进来

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_vote);
        // Extras must be read before initViews, because initViews branches on sourceType and on
        // whether groupVote was supplied.
        loadIntentExtras();
        initViews();
    }

    //界面间传参
    private void loadIntentExtras() {
        sourceType = getIntent().getIntExtra("extra_type_vote_from", 0);
        // Both the GroupActivity and the vote inside it are optional; groupVote stays null unless
        // the extra and its object are both present, and the cast assumes that object is a
        // GroupVote.
        groupActivity = (GroupActivity) getIntent().getSerializableExtra("extra_type_vote_group_activity");
        if (groupActivity != null && groupActivity.getObject() != null) {
            groupVote = (GroupVote) groupActivity.getObject();
        }

    }


    private void initViews() {
        // The helper is tied to this activity's fragment manager, so it has to be created here
        // after super.onCreate rather than at field initialisation.
        pageAdapter = new DialogHelper(getSupportFragmentManager());

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivSaveDraft = (ImageView) findViewById(R.id.iv_save_draft);
        tvDraftName = (TextView) findViewById(R.id.tv_draft_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        rlDraftName = (RelativeLayout) findViewById(R.id.rl_draft_name);
        // The right-hand toolbar text acts as the publish button and is routed through onClick
        // under R.id.tv_right.
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.main_party_inner_party_voting);
        tvRight.setText(R.string.main_event_publish);
        tvRight.setOnClickListener(this);
        ivSaveDraft.setOnClickListener(this);
        //详情展示区
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rlStartTime = (RelativeLayout) findViewById(R.id.rl2);
        rlEndTime = (RelativeLayout) findViewById(R.id.rl3);
        rlVoteType = (RelativeLayout) findViewById(R.id.rl4);
        tvAddOption = (TextView) findViewById(R.id.tv_add_option);
        etTitle = (EditText) findViewById(R.id.et_title);
        tvStartTime = (TextView) findViewById(R.id.tv_time_start);
        etTimeEnd = (EditText) findViewById(R.id.et_time_end);
        etType = (EditText) findViewById(R.id.et_type);

        ivLeft.setOnClickListener(this);
        rlStartTime.setOnClickListener(this);
        rlEndTime.setOnClickListener(this);
        rlVoteType.setOnClickListener(this);
        tvAddOption.setOnClickListener(this);

        // Coming from a group, the start time defaults to the current moment formatted to minute
        // precision, and the draft-owner area is hidden.
        if (sourceType == 1) {//群活动跳转，无草稿箱
            //设置默认开始时间
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String sDefaultStartTime = format.format(date);
            tvStartTime.setText(sDefaultStartTime);
            rlDraftName.setVisibility(View.GONE);
        } else if (sourceType == 2 && groupVote != null) {//草稿箱编辑跳转
            questions = groupVote.getQuestions();

            if (!TextUtils.isEmpty(groupVote.getTitle())) {
                etTitle.setText(groupVote.getTitle());
            }
            if (!TextUtils.isEmpty(groupVote.getStartTime())) {
                tvStartTime.setText(groupVote.getStartTime());
            }
            if (!TextUtils.isEmpty(groupVote.getEndTime())) {
                etTimeEnd.setText(groupVote.getEndTime());
            }
            // A secret vote shows the "no registered" label; onClick and saveDraft read this text
            // back and treat anything other than the registered label as secret.
            if (groupVote.isSecret()) {
                etType.setText(getString(R.string.main_group_vote_no_registered));
            } else {
                etType.setText(getString(R.string.main_group_vote_registered));
            }

            rlDraftName.setVisibility(View.VISIBLE);
            //创建者
            if (groupVote.getCreateBy() != null && !TextUtils.isEmpty(groupVote.getCreateBy().getName())) {
                tvDraftName.setText(groupVote.getCreateBy().getName());
            } else {
                tvDraftName.setText("");
            }
            //电话
            if (!TextUtils.isEmpty(groupVote.getEditorPhone())) {
                tvPhone.setText(groupVote.getEditorPhone());
            } else {
                tvPhone.setText("");
            }
        }

        rvList = (RecyclerView) findViewById(R.id.rv_list);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);

        optionAdapter = new GroupVoteAdapter();
        rvList.setAdapter(optionAdapter);

        // Guarantees a non-null vote for the adapter and for every later read, covering modes 0
        // and 1 and draft mode without an extra.
        if (groupVote == null) {
            groupVote = new GroupVote();
        }
        optionAdapter.setGroupVote(groupVote, maxSelectCount);
        optionAdapter.notifyDataSetChanged();

        // The adapter reports edit and delete requests for an existing question; onAdd opens the
        // editor with tag_type 11, and the edited result returns through onActivityResult, which
        // distinguishes a new question from an update only by resultCode.
        optionAdapter.setOptionListener(new AddRemoveListener() {
            @Override
            public void onAdd(Object object) {
                GVQuestion question = (GVQuestion) object;
                Intent intent = new Intent(CreateVoteActivity.this, EditVoteOptionActivity.class);
                intent.putExtra("tag_create_vote_option", question);
                intent.putExtra("tag_type", 11);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onRemove(Object object) {
                GVQuestion question = (GVQuestion) object;

                // Removes only the first question whose id matches, then re-syncs groupVote and
                // the adapter; if no id matches, nothing changes.
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).getId().equals(question.getId())) {
                        questions.remove(i);
                        groupVote.setQuestions(questions);
                        optionAdapter.setGroupVote(groupVote, maxSelectCount);
                        optionAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back arrow, publish, both time pickers, the type picker, add-question and save-draft are
        // all dispatched by view id here.
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                // The checks run in order and stop at the first failure, so the user sees one tip
                // at a time: title, start, end, type, end in the future, end after start, then at
                // least one question.
                if (TextUtils.isEmpty(etTitle.getText().toString().trim())) {
                    showTipsDialog(getString(R.string.main_no_title_tip));
                    return;
                }
                // The start time is a TextView filled by the picker or the default, so it is
                // checked without trimming.
                if (TextUtils.isEmpty(tvStartTime.getText())) {
                    showTipsDialog(getString(R.string.main_no_time_tip));
                    return;
                }
                if (TextUtils.isEmpty(etTimeEnd.getText().toString().trim())) {
                    showTipsDialog(getString(R.string.main_no_time_tip));
                    return;
                }
                if (TextUtils.isEmpty(etType.getText().toString().trim())) {
                    showTipsDialog(getString(R.string.main_no_vote_type));
                    return;
                }

                // Both time rules are delegated to TimeUtil on the raw text, so the text the
                // pickers write must be in a form TimeUtil can compare.
                if (!TimeUtil.isFutureDateTime(etTimeEnd.getText().toString())) {
                    showTipsDialog(getString(R.string.main_group_vote_end_time_no));
                    return;
                }
                if (!TimeUtil.isEndAfterStart(tvStartTime.getText().toString(), etTimeEnd.getText().toString())) {
                    showTipsDialog(getString(R.string.main_group_vote_start_time_bigger));
                    return;
                }

                // A vote with no questions is rejected here; the adapter's list is not consulted,
                // only groupVote.
                if (groupVote.getQuestions() == null || groupVote.getQuestions().size() == 0) {
                    showTipsDialog(getString(R.string.main_group_vote_content_no_tip));
                    return;
                }

                if (!TextUtils.isEmpty(etTitle.getText().toString().trim()) &&
                        !TextUtils.isEmpty(tvStartTime.getText()) &&
                        !TextUtils.isEmpty(etTimeEnd.getText().toString()) &&
                        !TextUtils.isEmpty(etType.getText().toString().trim())) {

                    // The group id is taken from the logged-in user, not from the GroupActivity
                    // extra.
                    User user = UserManager.getInstance().getUser();
                    groupVote.setTitle(etTitle.getText().toString().trim());
                    groupVote.setGroupID(user.getGroup());
                    groupVote.setStartTime(tvStartTime.getText().toString());
                    groupVote.setEndTime(etTimeEnd.getText().toString());

                    // Secret is false only when the text exactly equals the registered label; any
                    // other text, including the "no registered" label, gives true.
                    if (etType.getText().toString().trim().equals(getString(R.string.main_group_vote_registered))) {
                        groupVote.setSecret(false);
                    } else {
                        groupVote.setSecret(true);
                    }
                    // A vote opened from the draft box carries its own id as the draft reference
                    // when published.
                    if (sourceType == 2&&!TextUtils.isEmpty(groupVote.getId())) {
                        groupVote.setDraft(groupVote.getId());
                    }

                    // Nothing is sent yet; the request starts only from the publish dialog's
                    // positive button.
                    showPublishDialog(getString(R.string.main_group_vote_publish_tips),user);
                }

                break;
            case R.id.rl2://开始时间
                // The picker's result string is written into the view unchanged and is validated
                // only when publishing.
                PickerUtils.showDatePicker(this, new StringListener() {
                    @Override
                    public void onResult(String result) {
                        tvStartTime.setText(result);
                    }
                });
                break;
            case R.id.rl3://结束时间
                PickerUtils.showDatePicker(this, new StringListener() {
                    @Override
                    public void onResult(String result) {
                        etTimeEnd.setText(result);
                    }
                });
                break;
            // The two labels offered here are the same strings compared against when publishing
            // and saving a draft, so they must stay in step.
            case R.id.rl4:
                ArrayList<String> options = new ArrayList<>();
                options.add(getString(R.string.main_group_vote_registered));
                options.add(getString(R.string.main_group_vote_no_registered));
                PickerUtils.showOptionsPicker(this, options, new StringListener() {
                    @Override
                    public void onResult(String result) {
                        etType.setText(result);
                    }
                });
                break;
            case R.id.tv_add_option:
                addOption();
                break;
            case R.id.iv_save_draft:
                saveDraft();
                break;
        }
    }


    //草稿箱保存
    private void saveDraft() {
        // Unlike publishing, a draft needs no field to be filled: each empty field is stored as an
        // empty string, and an empty type counts as not secret.
        if (!TextUtils.isEmpty(etTitle.getText().toString().trim())) {
            groupVote.setTitle(etTitle.getText().toString().trim());
        } else {
            groupVote.setTitle("");//草稿箱可为空
        }

        if (!TextUtils.isEmpty(tvStartTime.getText().toString())) {
            groupVote.setStartTime(tvStartTime.getText().toString());
        } else {
            groupVote.setStartTime("");
        }

        if (!TextUtils.isEmpty(etTimeEnd.getText().toString())) {
            groupVote.setEndTime(etTimeEnd.getText().toString());
        } else {
            groupVote.setEndTime("");
        }

        if (!TextUtils.isEmpty(etType.getText().toString().trim())) {
            if (etType.getText().toString().trim().equals(getString(R.string.main_group_vote_registered))) {
                groupVote.setSecret(false);
            } else {
                groupVote.setSecret(true);
            }
        } else {
            groupVote.setSecret(false);
        }

        User user = UserManager.getInstance().getUser();
        //用户选择页面类型
        if (sourceType == 1) {
            createVoteRequest.createGroupVoteDraft(groupVote, user);
        } else if (sourceType == 2) {
            if (sourceType == 2&&!TextUtils.isEmpty(groupVote.getId())) {
                groupVote.setDraft(groupVote.getId());
            }
            draftSaveRequest.editGroupVoteDraft(groupVote, user);
        }
    }

    /**
     * On success, finishWithResult runs before the toast; in either case the server message is
     * shown for 1000 ms.
     */
    GroupRequests.GroupVoteEditDraftRequest draftSaveRequest = new GroupRequests.GroupVoteEditDraftRequest() {
        @Override
        protected void onEditGroupVoteDraftResult(boolean success, String message) {

            if (success) {//保存成功
                finishWithResult();
                CommonUtil.showToast(CreateVoteActivity.this, message, 1000);
            } else {
                CommonUtil.showToast(CreateVoteActivity.this, message, 1000);
            }
        }
    };

    /**
     * Same handling as the edit-draft callback: close on success, and show the returned text
     * either way.
     */
    GroupRequests.GroupVoteCreateDraftRequest createVoteRequest = new GroupRequests.GroupVoteCreateDraftRequest() {
        @Override
        protected void onCreateGroupVoteDraftResult(boolean success, String string) {
            if (success) {//保存成功
                finishWithResult();
                CommonUtil.showToast(CreateVoteActivity.this, string, 1000);
            } else {
                CommonUtil.showToast(CreateVoteActivity.this, string, 1000);
            }
        }
    };


    //添加选项内容
    public void addOption() {
        // Builds a single-choice template (least and most are both 1) with options "0" and "1"
        // that cannot be deleted and a third option "2" that needs free-text input and starts
        // unselected.
        GVQuestion question = new GVQuestion();
        GVOption optionA = new GVOption();
        optionA.setCanDel(false);
        optionA.setOptID("0");

        GVOption optionB = new GVOption();
        optionB.setCanDel(false);
        optionB.setOptID("1");

        GVOption optionNo = new GVOption();
        optionNo.setNeedInput(true);
        optionNo.setSelected(false);
        optionNo.setOptID("2");

        ArrayList<GVOption> options = new ArrayList<>();
        options.add(optionA);
        options.add(optionB);
        options.add(optionNo);

        question.setOptions(options);
        question.setLeast(1);
        question.setMost(1);

        Intent intent = new Intent(this, EditVoteOptionActivity.class);
        intent.putExtra("tag_create_vote_option", question);
        // tag_type 22 marks a new question, while onAdd uses 11 for an existing one; both use
        // request code 0, which onActivityResult does not check.
        intent.putExtra("tag_type", 22);
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result 13008 is a newly created question: it receives a fresh local id and is appended,
        // then groupVote and the adapter are refreshed.
        if (resultCode == 13008) {//创建问题
            if (data != null) {
                GVQuestion question = (GVQuestion) data.getSerializableExtra("tag_vote_option_question");
                question.setId((++questionIdCounter) + "");
                questions.add(question);
                groupVote.setQuestions(questions);
                optionAdapter.setGroupVote(groupVote, maxSelectCount);
                optionAdapter.notifyDataSetChanged();
            }

        } else if (resultCode == 13009) {
            // Result 13009 is an edited question: it replaces the entry with the same id in place,
            // keeping its position; an unknown id is ignored.
            if (data != null) {
                GVQuestion question = (GVQuestion) data.getSerializableExtra("tag_vote_option_question");

                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).getId().equals(question.getId())) {
                        questions.set(i, question);
                        groupVote.setQuestions(questions);
                        optionAdapter.setGroupVote(groupVote, maxSelectCount);
                        optionAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    private void showTipsDialog(String message) {
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        // The empty negative label leaves only the confirm button, and both buttons simply
        // dismiss.
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                message, "", getString(R.string.main_dlg_confirm), true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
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
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    private void showPublishDialog(String message,final User user) {
        publishDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (publishDialog != null) {
            publishDialog.dismissAllowingStateLoss();
        }
        publishDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), message,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        publishDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                // The request is started and the dialog is dismissed at once, without waiting; on
                // success the screen returns 13006 and finishes, and on error it stays open with a
                // toast.
                new GroupVoteRequest().createVote(groupVote,user, pageAdapter, requestHandle, new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList list) {
                        Intent intent = new Intent(CreateVoteActivity.this, GroupVoteActivity.class);
                        setResult(13006, intent);
                        finish();
                        CommonUtil.showToast(CreateVoteActivity.this, getString(R.string.main_group_vote_create_success), 1000);
                    }

                    @Override
                    public void onError(String errMsg) {
                        CommonUtil.showToast(CreateVoteActivity.this, errMsg, 1000);
                    }
                });
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        publishDialog.show(getSupportFragmentManager(), "tag_dialog");

    }


    /**
     * Draft mode returns 13022 to the caller, while mode 1 finishes with no result; in mode 0 the
     * screen stays open after a successful draft save.
     */
    private void finishWithResult() {
        if (sourceType == 2) {
            setResult(13022, new Intent());
            finish();
        } else if (sourceType == 1) {
            finish();
        }
    }

    //    返回给出回退
    @Override
    public void onBackPressed() {
        // Every back press, including the toolbar arrow routed through onClick, asks for
        // confirmation instead of closing; only the positive button finishes.
        showGiveUpDialog(getString(R.string.main_give_up_edit_tip));
    }

    private void showGiveUpDialog(String message) {
        giveUpDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");

        if (giveUpDialog != null) {
            giveUpDialog.dismissAllowingStateLoss();
        }
        giveUpDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), message,
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        giveUpDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        giveUpDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    //    点击EditText外部隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the keyboard is hidden when an EditText has focus and the touch falls
        // outside it; the event is still dispatched normally, so the tapped view reacts as well.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions follow the same window-then-onTouchEvent order the activity uses by
        // default.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the touch point with the view's bounds in window coordinates, using strict
     * inequalities: an EditText at left 100 with width 200 has right 300, so a touch at x = 300
     * counts as outside. Returns false when the focused view is not an EditText.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            boolean isInEditText = (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
            return !isInEditText;
        }
        return false;
    }

}

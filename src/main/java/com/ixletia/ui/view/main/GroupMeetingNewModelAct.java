/*
 * Provides a form screen for composing and publishing a group record whose labels depend on
 * pageType (1 meeting, 2 party class, 3 activity), together with its member, time, place, content
 * and photo pickers. Every picker is started with startActivityForResult and request code 0, so
 * onActivityResult tells the results apart by resultCode. The member pickers exchange the member
 * list through GroupUserCache, and each GroupUser's isJoin, isJoinNo, isHost and isJilu flags
 * drive both the on-screen summaries and the lists that validateMeeting puts into the shared
 * Meeting. Publishing runs validateMeeting, then a confirm dialog, then a MeetingUploadTask on a
 * single-thread executor with the photo paths. A successful upload flags GroupEventListFragment
 * for refresh and finishes the activity.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.Person;
import com.ixletia.remote.MeetingUploadTask;
import com.ixletia.remote.ServerResult;
import com.ixletia.ui.adapter.PhotoPickerAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.StringListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.photo.picker.ImagePagerFragment;
import com.ixletia.ui.view.photo.picker.PhotoPickerBuilder;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ui.widget.WrappableGridLayoutManager;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.KeyboardUtil;
import utils.PickerUtils;

public class GroupMeetingNewModelAct extends BaseActivity implements View.OnClickListener {

    View backButton;
    TextView tvTabTitle, tvTabHost, tvTabContent, tvAddPic;
    RecyclerView photoRecycler;
    TextView tvRight;
    TextView tvTitle;
    TextView tvTime;
    TextView tvJoinPeople;
    TextView tvJoinNoPeople;
    RelativeLayout rlTime;
    RelativeLayout rlPlace;
    RelativeLayout rlHost;
    RelativeLayout rlJoin;
    RelativeLayout rlJoinNo;
    RelativeLayout rlContent;
    RelativeLayout rlJilu;
    /**
     * Working member list. Its per-user flags are the source for validateMeeting, and
     * onActivityResult replaces it with selectedUsers whenever a picker returns a non-empty list.
     */
    ArrayList<GroupUser> groupUsers = new ArrayList<>();
    /**
     * Snapshot read back from GroupUserCache when a member picker returns.
     */
    ArrayList<GroupUser> selectedUsers = new ArrayList<>();
    EditText etPlace;
    EditText etContent;
    EditText etJoinNo;
    EditText etJoin;
    EditText etHost;
    EditText etJilu;
    EditText etTitle;
    com.bumptech.glide.RequestManager requestManager;
    PhotoPickerAdapter photoAdapter;
    /**
     * Photo list shown by photoAdapter. onActivityResult edits it in place and then notifies the
     * adapter, while updatePhotos swaps in a new list and hands that list to the adapter again.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    EditDialogFragment giveUpDialog;
    EditDialogFragment tipsDialog;
    MessageDialogFragment noContentDialog;
    DialogHelper loadingHelper;
    /**
     * A single thread runs the uploads, so a new upload waits in the queue behind one that is
     * still running. onDestroy shuts it down.
     */
    Executor executor;
    boolean isEdited = false;
    /**
     * Tag under which loadingHelper shows the upload progress dialog.
     */
    final String loadingTag = "tag_loading";
    private ImagePagerFragment imagePagerFragment;
    /**
     * Selects the labels in bindTitles and the host picker in onClick. It defaults to -1 when the
     * extra is absent.
     */
    int pageType = -1;
    String titleName = "";
    /**
     * The most recent upload task. uploadMeeting cancels it before starting a new one.
     */
    MeetingUploadTask uploader;
    /**
     * A single Meeting reused across publish attempts. validateMeeting overwrites its fields on
     * every attempt.
     */
    Meeting meeting = new Meeting();

    /**
     * Reads the launch extras and the cached member list, binds the views, and sets up the photo
     * grid. It registers this activity as the click listener for each row and its edit field, so
     * tapping either one opens the same picker.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_meeting_model_new_self);
        pageType = getIntent().getIntExtra("pageType", -1);
        titleName = getIntent().getStringExtra("titleName");
        // May be null, which is why the picker branches in onClick check it before use.
        groupUsers = GroupUserCache.getUsers();
        loadingHelper = new DialogHelper(getSupportFragmentManager());
        executor = Executors.newSingleThreadExecutor();
        backButton = findViewById(R.id.iv_left);
        photoRecycler = (RecyclerView) findViewById(R.id.rv_list);
        etHost = (EditText) findViewById(R.id.et_host);
        etJoin = (EditText) findViewById(R.id.et_join);
        etTitle = (EditText) findViewById(R.id.et_title);
        etJilu = (EditText) findViewById(R.id.et_jilu);
        etJoinNo = (EditText) findViewById(R.id.et_join_no);
        etPlace = (EditText) findViewById(R.id.et_place);
        etContent = (EditText) findViewById(R.id.et_content);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvJoinPeople = (TextView) findViewById(R.id.tv_join_people);
        tvTitle.setText(titleName);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.main_page_frame_title_publish));
        tvTabTitle = (TextView) findViewById(R.id.tv_tab_title);
        tvTabHost = (TextView) findViewById(R.id.tv_tab_host);
        tvTabContent = (TextView) findViewById(R.id.tv_tab_content);
        tvAddPic = (TextView) findViewById(R.id.tv_add_pic);
        tvJoinNoPeople = (TextView) findViewById(R.id.tv_join_no_people);
        rlTime = (RelativeLayout) findViewById(R.id.rl_time);
        rlPlace = (RelativeLayout) findViewById(R.id.rl_place);
        rlHost = (RelativeLayout) findViewById(R.id.rl_host);
        rlJoin = (RelativeLayout) findViewById(R.id.rl_join);
        rlJoinNo = (RelativeLayout) findViewById(R.id.rl_join_no);
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        rlJilu = (RelativeLayout) findViewById(R.id.rl_jilu);
        requestManager = Glide.with(this);
        // Lays the photo thumbnails out three per row.
        WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
        photoRecycler.setLayoutManager(layoutManager);
        photoAdapter = new PhotoPickerAdapter(requestManager);
        photoAdapter.setPhotos(photoPaths);
        photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(View view, int index, ArrayList<String> paths) {
                showImagePager(view, paths, index);
            }

            @Override
            public void onAddClick(ArrayList<String> paths) {
                // Opens the gallery picker with a cap of 9 photos, the current list passed as the
                // originals, and no camera option. onActivityResult handles photo results where
                // resultCode is 100 and requestCode is 233 or 666.
                PhotoPickerBuilder.builder()
                        .setMaxCount(9)
                        .setOriginalPhotos(paths)
                        .setShowCamera(false)
                        .setPreviewEnabled(true)
                        .start(GroupMeetingNewModelAct.this);
            }
        });
        photoRecycler.setAdapter(photoAdapter);
        backButton.setOnClickListener(this);
        rlPlace.setOnClickListener(this);
        etPlace.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlHost.setOnClickListener(this);
        etHost.setOnClickListener(this);
        rlJoin.setOnClickListener(this);
        etJoin.setOnClickListener(this);
        rlJoinNo.setOnClickListener(this);
        etJoinNo.setOnClickListener(this);
        rlContent.setOnClickListener(this);
        etContent.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        etJilu.setOnClickListener(this);
        rlJilu.setOnClickListener(this);
        // Must run after the tab TextViews are bound, because it writes into them.
        bindTitles();
    }

    @Override
    protected void onDestroy() {
        // The field is typed as Executor, so it is cast before shutdown. shutdown lets a running
        // task finish but accepts no new ones.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        super.onDestroy();
    }

    /**
     * An empty value shows the placeholder in light gray. validateMeeting treats that exact
     * placeholder text as a missing time, so both strings must stay identical.
     */
    private void setTimeText(String timeText) {
        if (TextUtils.isEmpty(timeText)) {
            tvTime.setText("请输入（必填）");
            tvTime.setTextColor(getResources().getColor(R.color.txt_gray_light));
        } else {
            tvTime.setTextColor(getResources().getColor(R.color.txt_gray));
            tvTime.setText(timeText);
        }
    }

    /**
     * Maps pageType 1, 2 or 3 to the title, host, content and picture labels. Any other value,
     * such as the default -1, leaves all four labels empty.
     */
    private void bindTitles() {
        String title = "";
        String tabHost = "";
        String tabContent = "";
        String addPic = "";
        switch (pageType) {
            case 1:
                title = "会议主题";
                tabHost = "主持人";
                tabContent = "会议内容";
                addPic = "会议图片";
                break;
            case 2:
                title = "党课主题";
                tabHost = "授课人";
                tabContent = "党课内容";
                addPic = "党课图片";
                break;
            case 3:
                title = "活动主题";
                tabHost = "主持人";
                tabContent = "活动内容";
                addPic = "活动图片";
                break;
        }
        tvTabTitle.setText(title);
        tvTabHost.setText(tabHost);
        tvTabContent.setText(tabContent);
        tvAddPic.setText(addPic);
    }

    /**
     * Dispatches by view identity. Every picker uses request code 0, and the pickers differ only
     * in their extras, chiefly tag_choice_type.
     */
    @Override
    public void onClick(View v) {
        if (v == rlTime) {
            KeyboardUtil.hideKeyboard(rlTime);
            PickerUtils.showDatePicker(this, new StringListener() {
                @Override
                public void onResult(String content) {
                    setTimeText(content);
                }
            });
        } else if (v == rlPlace || etPlace == v) {
            Intent intent = new Intent(GroupMeetingNewModelAct.this, GroupLocationActivity.class);
            // Prefills the location screen with the trimmed current place, but only when one
            // exists.
            if (!TextUtils.isEmpty(etPlace.getText().toString().trim())) {
                intent.putExtra("tag_extra_location", etPlace.getText().toString().trim());
            }
            startActivityForResult(intent, 0);
        } else if (v == rlHost || v == etHost) {
            // The member pickers open only when the group has at least one member.
            if (groupUsers != null && groupUsers.size() > 0) {
                // For pageType 2 the host is chosen in PartyClassPeopleActivity; otherwise it is
                // chosen in GroupMeetingChoiceActivity. Both receive the same three extras.
                if (pageType == 2) {//授课人
                    Intent intent = new Intent(this, PartyClassPeopleActivity.class);
                    intent.putExtra("tag_group_detail_meeting_type", 1);
                    intent.putExtra("newLabelsType", pageType);
                    intent.putExtra("tag_choice_type", 1);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(this, GroupMeetingChoiceActivity.class);
                    intent.putExtra("tag_group_detail_meeting_type", 1);
                    intent.putExtra("newLabelsType", pageType);
                    intent.putExtra("tag_choice_type", 1);
                    startActivityForResult(intent, 0);
                }
            }
        } else if (v == rlJoin || v == etJoin) {
            if (groupUsers != null && groupUsers.size() > 0) {
                Intent intent = new Intent(this, GroupMeetingChoiceActivity.class);
                intent.putExtra("tag_choice_type", 2);
                // Pushes the current flags into the shared cache before launching, because the
                // result handler reads the member list back from that cache.
                GroupUserCache.setUsers(groupUsers);
                startActivityForResult(intent, 0);
            }
        } else if (v == rlJoinNo || v == etJoinNo) {
            if (groupUsers != null && groupUsers.size() > 0) {
                Intent intent = new Intent(this, GroupMeetingChoiceActivity.class);
                intent.putExtra("tag_choice_type", 3);
                GroupUserCache.setUsers(groupUsers);
                startActivityForResult(intent, 0);
            }
        } else if (v == rlContent || v == etContent) {
            Intent intent = new Intent(GroupMeetingNewModelAct.this, MeetEditContentActivity.class);
            // The existing content is passed untrimmed, so text that is only whitespace still
            // counts as present here.
            if (!TextUtils.isEmpty(etContent.getText().toString())) {
                intent.putExtra("tag_edit_meeting_content", etContent.getText().toString());
            }
            startActivityForResult(intent, 0);
        } else if (v == tvRight) {
            // validateMeeting has already filled meeting by the time the dialog opens, and the
            // confirm button uploads that object.
            if (validateMeeting()) {
                showPublishDialog(getString(R.string.main_group_vote_publish_tips), meeting);
            }
        } else if (v == rlJilu || v == etJilu) {
            // The picker for isJilu users gets choice type 4 and meeting type 5, plus the current
            // pageType.
            if (groupUsers != null && groupUsers.size() > 0) {
                Intent intent = new Intent(this, GroupMeetingChoiceActivity.class);
                intent.putExtra("tag_group_detail_meeting_type", 5);
                intent.putExtra("tag_choice_type", 4);
                intent.putExtra("newLabelsType", pageType);
                GroupUserCache.setUsers(groupUsers);
                startActivityForResult(intent, 0);
            }
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * Copies the company, group and uid of the current user, the page type and title name, and the
     * form values into meeting. It stops with a dialog at the first missing required field, in the
     * order title, time, content; place is optional. Fields set before a failure stay in meeting
     * until the next attempt.
     */
    private boolean validateMeeting() {
        User user = UserManager.getInstance().getUser();
        meeting.setCompany(user.getCompany());
        meeting.setGroup(user.getGroup());
        meeting.setTagType(pageType);
        meeting.setTagName(titleName);
        meeting.setUser(user.getUid());
        ArrayList<Person> attendees = new ArrayList<>();
        ArrayList<Person> absentees = new ArrayList<>();
        ArrayList<Person> hosts = new ArrayList<>();
        ArrayList<Person> recorders = new ArrayList<>();
        // The title is checked after trimming but stored untrimmed.
        if (TextUtils.isEmpty(etTitle.getText().toString().trim())) {
            showNoContentDialog(getString(R.string.main_dlg_party_class_title_null));
            return false;
        }
        meeting.setTitle(etTitle.getText().toString());
        // The time is rejected when it is empty or still shows the placeholder set by setTimeText.
        if (TextUtils.isEmpty(tvTime.getText().toString().trim()) || "请输入（必填）".equals(tvTime.getText().toString().trim())) {
            showNoContentDialog("您还没有填写时间");
            return false;
        }
        meeting.setTime(tvTime.getText().toString());
        meeting.setPlace(etPlace.getText().toString());
        // Each flag is tested independently, so one user can land in several lists. A user flagged
        // both join and host goes into attendees and also into hosts.
        for (GroupUser groupUser : groupUsers) {
            Person person = new Person();
            person.setUid(groupUser.getUid());
            person.setName(groupUser.getName());
            person.setAvatar(groupUser.getImage());
            if (groupUser.isJoin()) {
                attendees.add(person);
            }
            if (groupUser.isJoinNo()) {
                absentees.add(person);
            }
            if (groupUser.isHost()) {
                hosts.add(person);

            }
            if (groupUser.isJilu()) {
                recorders.add(person);
            }
        }
        meeting.setAttendees(attendees);
        meeting.setAbsentees(absentees);
        meeting.setHost(hosts);
        meeting.setRecorder(recorders);
        if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
            showNoContentDialog(getString(R.string.main_dlg_party_class_content_null));
            return false;
        }
        meeting.setContent(etContent.getText().toString());
        // The images are the current photo list, which may mix remote entries starting with http
        // and local paths.
        if (photoPaths != null) {
            meeting.setImages(photoPaths);
        }
        return true;
    }

    /**
     * Dismisses any dialog already shown under the same tag so that only one is visible.
     * Confirming starts the upload, and cancel only closes the dialog.
     */
    private void showPublishDialog(String msg, final Meeting meeting) {
        tipsDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), msg, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        tipsDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                // Uploads the already validated meeting with the current photos and status 4.
                uploadMeeting(meeting, photoPaths, 4);
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    /**
     * Cancels an earlier task if it is not already cancelled, then starts a new one. The photo
     * paths become the task's arguments as an array. The listener drives the loading dialog, the
     * toasts and finishing the activity.
     */
    private void uploadMeeting(Meeting meeting, List<String> data, int status) {
        if (uploader != null) {
            if (!uploader.isCancelled()) {
                uploader.cancel(true);
            }
        }
        uploader = new MeetingUploadTask(this, meeting, UserManager.getInstance().getUser(), status);
        uploader.setListener(new MeetingUploadTask.MeetingUploadListener() {
            @Override
            public void onStart() {
                loadingHelper.showLoading(loadingTag, uploader, getString(R.string.main_event_uploading));
            }

            @Override
            public void onFailure(ServerResult result) {
                loadingHelper.dismissLoading();
                // Falls back to the generic network-failure text when the server gives no message.
                String message = getString(R.string.main_net_fail);
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    message = result.message;
                }
                CommonUtil.showToast(getActivity(), message, 1000);
                // Detaches the listener once the task has reported its outcome.
                uploader.setListener(null);

            }

            @Override
            public void onSuccess(ServerResult result) {
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }
                String message = getString(R.string.main_net_success);
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    message = result.message;
                }
                CommonUtil.showToast(getActivity(), message, 1000);
                uploader.setListener(null);

                // Sets the static refresh flag on the event list fragment before this screen
                // closes.
                GroupEventListFragment.needRefresh = true;
                finish();
            }
        });
        uploader.executeOnExecutor(executor, data.toArray(new String[data.size()]));
    }

    /**
     * Shows a message dialog with an empty negative-button label and a confirm button. It replaces
     * any dialog already shown under the same tag.
     */
    private void showNoContentDialog(String msg) {
        noContentDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
        if (noContentDialog != null) {
            noContentDialog.dismissAllowingStateLoss();
        }
        noContentDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), msg, "", getString(R.string.main_dlg_confirm), true);
        noContentDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }
        });
        noContentDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }

    /**
     * When the image preview is showing, back plays its exit animation and then leaves the
     * preview. Otherwise back asks for confirmation, and the activity closes only if the user
     * confirms.
     */
    @Override
    public void onBackPressed() {
        if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
            imagePagerFragment.runExitAnimation(new Runnable() {
                public void run() {
                    imagePagerFragment.exitPreview();
                }
            });
        } else {
            showGiveUpDialog(getString(R.string.main_give_up_edit_tip));
        }
    }

    /**
     * Uses the same replace-then-show pattern as the other dialogs. Confirming dismisses the
     * dialog and finishes the activity without publishing.
     */
    private void showGiveUpDialog(String msg) {
        giveUpDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (giveUpDialog != null) {
            giveUpDialog.dismissAllowingStateLoss();
        }
        giveUpDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), msg, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        giveUpDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }
        });
        giveUpDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Branches on resultCode, and the photo branch also checks requestCode. Each member branch
     * reloads the list from GroupUserCache, rebuilds the names joined with "、", and updates the
     * x/total counters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 13012) {//主持人请求
            if (data != null) {
                selectedUsers = GroupUserCache.getUsers();
                String host = "";
                String joinS = "";
                int joinCount = 0;//参与人数
                int joinNoCount = 0;
                // Host is overwritten on each match, so if several users are flagged as host only
                // the last one's name is shown.
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (selectedUsers.get(i).isHost()) {
                        host = selectedUsers.get(i).getName();
                    }
                    if (selectedUsers.get(i).isJoin()) {
                        // Each name is added with a leading "、", and the first one is stripped
                        // afterwards. Users A and B give "、A、B", which becomes "A、B".
                        joinS = joinS + "、" + selectedUsers.get(i).getName();
                        joinCount++;
                    }
                    if (selectedUsers.get(i).isJoinNo()) {
                        joinNoCount++;
                    }
                }
                if (!TextUtils.isEmpty(joinS)) {
                    if (joinS.startsWith("、")) {
                        joinS = joinS.substring(1);
                    }
                }
                etJoin.setText(joinS);
                if (selectedUsers != null) {
                    updateJoinCounts(joinCount, joinNoCount, selectedUsers.size());
                }
                etHost.setText(host);
            }
        } else if (resultCode == 13013) {//参与人请求
            if (data != null) {
                selectedUsers = GroupUserCache.getUsers();
                String joinS = "";
                int joinCount = 0;//参与人数
                String joinNoS = "";
                int joinSNumber = 0;
                for (int i = 0; i < selectedUsers.size(); i++) {
                    // This branch makes join and absence exclusive by forcing every non-joining
                    // user to absent. For 5 members with 3 joining, the join field shows 3 names,
                    // the absence field shows 2, and the counters read 3/5 and 2/5.
                    if (selectedUsers.get(i).isJoin()) {
                        selectedUsers.get(i).setJoinNo(false);
                        joinS = joinS + "、" + selectedUsers.get(i).getName();
                        joinCount++;
                    } else {
                        //不参与即为缺席
                        selectedUsers.get(i).setJoinNo(true);
                        joinNoS = joinNoS + "、" + selectedUsers.get(i).getName();
                    }
                    // Counted after the flag is reset, so the value always equals the total minus
                    // joinCount.
                    if (selectedUsers.get(i).isJoinNo()) {
                        joinSNumber++;
                    }
                }
                if (!TextUtils.isEmpty(joinS)) {
                    if (joinS.startsWith("、")) {
                        joinS = joinS.substring(1);
                    }
                }
                if (!TextUtils.isEmpty(joinNoS)) {
                    if (joinNoS.startsWith("、")) {
                        joinNoS = joinNoS.substring(1);
                    }
                }
                etJoin.setText(joinS);
                etJoinNo.setText(joinNoS);
                if (selectedUsers != null) {
                    updateJoinCounts(joinCount, joinSNumber, selectedUsers.size());
                }
            }
        } else if (resultCode == 13014) {//缺席者请求
            if (data != null) {
                selectedUsers = GroupUserCache.getUsers();
                String joinS = "";
                String joinNoS = "";
                int joinCount = 0;//参与人数
                int joinSNumber = 0;

                // The reverse of the join branch: every user not marked absent is set to join and
                // listed as a participant.
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (selectedUsers.get(i).isJoinNo()) {
                        joinNoS = joinNoS + "、" + selectedUsers.get(i).getName();
                        joinSNumber++;
                    } else {
                        //不缺席即为参与
                        selectedUsers.get(i).setJoin(true);
                        joinS = joinS + "、" + selectedUsers.get(i).getName();
                        joinCount++;
                    }
                }
                if (!TextUtils.isEmpty(joinS)) {
                    if (joinS.startsWith("、")) {
                        joinS = joinS.substring(1);
                    }
                }
                if (!TextUtils.isEmpty(joinNoS)) {
                    if (joinNoS.startsWith("、")) {
                        joinNoS = joinNoS.substring(1);
                    }
                }
                etJoin.setText(joinS);
                etJoinNo.setText(joinNoS);
                if (selectedUsers != null) {
                    updateJoinCounts(joinCount, joinSNumber, selectedUsers.size());
                }
            }
        } else if (resultCode == 13015) {
            if (data != null) {
                String content = data.getStringExtra("tag_edit_meeting_content");
                etContent.setText(content);
            }
        } else if (resultCode == 130166) {//纪录员
            if (data != null) {
                selectedUsers = GroupUserCache.getUsers();
                String jilu = "";
                String joinS = "";
                int joinCount = 0;//参与人数
                int joinNoCount = 0;
                for (int i = 0; i < selectedUsers.size(); i++) {
                    // As with the host, when several users carry the flag only the last one's name
                    // ends up in the field.
                    if (selectedUsers.get(i).isJilu()) {
                        jilu = selectedUsers.get(i).getName();
                    }
                    if (selectedUsers.get(i).isJoin()) {
                        joinS = joinS + "、" + selectedUsers.get(i).getName();
                        joinCount++;
                    }
                    if (selectedUsers.get(i).isJoinNo()) {
                        joinNoCount++;
                    }
                }
                if (!TextUtils.isEmpty(joinS)) {
                    if (joinS.startsWith("、")) {
                        joinS = joinS.substring(1);
                    }
                }
                etJoin.setText(joinS);
                if (selectedUsers != null) {
                    updateJoinCounts(joinCount, joinNoCount, selectedUsers.size());
                }
                etJilu.setText(jilu);
            }
        } else if (resultCode == 13016) {//授课人员
            if (data != null) {
                // Replaces groupUsers directly from the cache and shows the returned title extra
                // in the host field.
                String pageTitle = data.getStringExtra("tag_party_class_title");
                groupUsers = GroupUserCache.getUsers();
                etHost.setText(pageTitle);
                String joinS = "";
                int joinCount = 0;//参与人数
                int joinNoCount = 0;
                for (int i = 0; i < groupUsers.size(); i++) {
                    if (groupUsers.get(i).isJoin()) {
                        joinCount++;
                        joinS = joinS + "、" + groupUsers.get(i).getName();
                    }
                    if (groupUsers.get(i).isJoinNo()) {
                        joinNoCount++;
                    }
                }
                if (!TextUtils.isEmpty(joinS)) {
                    if (joinS.startsWith("、")) {
                        joinS = joinS.substring(1);
                    }
                }
                etJoin.setText(joinS);
                if (groupUsers != null) {
                    updateJoinCounts(joinCount, joinNoCount, groupUsers.size());
                }
            }
        }


        if (resultCode == 13015) {//会议内容
            if (data != null) {
                String content = data.getStringExtra("tag_edit_meeting_content");
                etContent.setText(content);
            }
        }

        // Fills the place field with the location returned by the location screen.
        if (resultCode == 13021) {//地址
            if (data != null) {
                etPlace.setText(data.getStringExtra("tag_extra_location"));
            }
        }

        // Keeps the existing entries that start with http, drops the local ones, then appends the
        // new selection. With one remote entry R and one local path L, selecting local paths P and
        // Q gives R, P, Q.
        if (resultCode == 100 && (requestCode == 233 || requestCode == 666)) {
            ArrayList<String> paths = null;
            ArrayList<String> serverPaths = new ArrayList<>();
            if (data != null) {
                paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photoPaths != null) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    if (photoPaths.get(i).startsWith("http")) {
                        serverPaths.add(photoPaths.get(i));
                    }
                }
                photoPaths.clear();
                photoPaths.addAll(serverPaths);
            }
            if (paths != null) {
                photoPaths.addAll(paths);
            }
            photoAdapter.notifyDataSetChanged();
        }

        // Adopts the freshest non-empty member list. Results that are not about members leave
        // selectedUsers unchanged, so the same list is simply reassigned.
        if (selectedUsers.size() > 0) {
            groupUsers = selectedUsers;
        }
    }

    /**
     * Formats each count over the total, so 3 of 5 gives "3/5", and passes it through the
     * main_null format string.
     */
    public void updateJoinCounts(int joinCount, int joinSNumber, int totalCount) {
        String joinCountS = joinCount + "/" + totalCount;
        String joinNoCountS = joinSNumber + "/" + totalCount;
        String join = getString(R.string.main_null, joinCountS);
        String joinNo = getString(R.string.main_null, joinNoCountS);
        tvJoinPeople.setText(join);
        tvJoinNoPeople.setText(joinNo);
    }

    /**
     * Records the on-screen position and size of the tapped thumbnail for the preview's entry
     * animation. The same list serves as both photos and thumbnails, and the fragment goes into
     * rl_container on the back stack.
     */
    public void showImagePager(View transitionView, List<String> clickedPhoto, int position) {
        int[] screenLocation = new int[2];
        transitionView.getLocationOnScreen(screenLocation);
        imagePagerFragment = ImagePagerFragment.newInstanceWithThumbnail(clickedPhoto, clickedPhoto,
                position, screenLocation, transitionView.getWidth(), transitionView.getHeight());
        imagePagerFragment.setCallback(new ImagePagerFragment.PickCallback() {
            @Override
            public void onConfirm(ArrayList<String> photos) {
                // Confirming applies the edited list and closes the preview. Going back applies
                // the list but leaves the closing to the fragment.
                updatePhotos(photos);
                imagePagerFragment.exitPreview();
            }

            @Override
            public void onBack(ArrayList<String> photos) {
                updatePhotos(photos);
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rl_container, imagePagerFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Replaces the list reference rather than editing it, then rebinds and refreshes the adapter.
     */
    private void updatePhotos(ArrayList<String> photos) {
        photoPaths = photos;
        photoAdapter.setPhotos(photoPaths);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Launches this screen with the pageType and titleName extras that onCreate reads.
     */
    public static void start(BaseActivity activity, int pageType, String titleName) {
        Intent intent = new Intent(activity, GroupMeetingNewModelAct.class);
        intent.putExtra("pageType", pageType);
        intent.putExtra("titleName", titleName);
        activity.startActivity(intent);
    }
}

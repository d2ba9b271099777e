/*
 * Shows one group meeting, party class or activity record as a read-only detail screen and lets
 * permitted users delete it. onCreate runs initData first, which unpacks the record from the
 * "tag_group_detail_meeting" intent extra and creates the image loader and request tracker.
 * initViews then binds the views, hides the edit inputs, fills in the detail and sets labels by
 * tag type. Deletion goes from a confirm dialog to MeetingRequest.removeMeetingLabel, and the
 * destroyed flag set in onDestroy stops late callbacks from touching the screen. Tapping a
 * thumbnail opens ImagePagerFragment, and the back key closes that preview before it leaves the
 * screen.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.Person;
import com.ixletia.ui.adapter.PhotoPickerAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.photo.picker.ImagePagerFragment;
import com.ixletia.ui.view.photo.picker.PhotoPickerBuilder;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import ui.widget.WrappableGridLayoutManager;
import utils.CommonUtil;
import utils.DialogHelper;

/**
 * Handles clicks for the delete and back icons, and hides the soft keyboard when a touch lands
 * outside the focused EditText.
 */
public class GroupLabelDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView deleteButton;
    RelativeLayout deleteContainer;
    ImageView backButton;

    TextView joinPeopleText;
    TextView joinNoPeopleText;
    TextView meetTitleText;
    TextView hostText;
    TextView recorderText;
    TextView attendeesText;
    TextView absenteesText;
    TextView timeText;
    TextView placeText;
    TextView contentText;
    TextView titleLabel;
    EditText titleInput;
    EditText placeInput;
    EditText hostInput;
    EditText recorderInput;
    EditText attendeesInput;
    EditText absenteesInput;
    EditText contentInput;
    ImageView timeMoreIcon;
    ImageView placeMoreIcon;
    ImageView hostMoreIcon;
    ImageView recorderMoreIcon;
    ImageView joinMoreIcon;
    ImageView joinNoMoreIcon;
    ImageView joinNoMoreIconAlt;
    TextView tabTitleText;
    TextView tabHostText;
    TextView tabContentText;
    TextView addPicText;

    int selectedIndex = 0;
    /**
     * Starts as an empty Meeting and is replaced in initData only when the intent carries a
     * GroupActivity whose object is set.
     */
    Meeting meeting = new Meeting();
    GroupActivity groupActivity;
    /**
     * Replaced as a whole by updateSelectedImages with the list the image pager hands back.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Read once when the activity is constructed; it may be null, which isOwner checks for.
     */
    User currentUser = UserManager.getInstance().getUser();
    PhotoPickerAdapter imageAdapter;
    private RequestManager imageLoader;
    /**
     * Passed to removeMeetingLabel, and cancelled in onDestroy if it is set and not already
     * cancelled.
     */
    Network.Cancelable pendingRequest;
    /**
     * Set in onDestroy and checked first in both delete callbacks, so a late server reply does not
     * toast, set a result or navigate on a finished screen.
     */
    private boolean destroyed;
    /**
     * Built on the support fragment manager and passed to the delete request; onDestroy dismisses
     * its loading indicator.
     */
    DialogHelper requestTracker;
    /**
     * Set by openImagePager; onBackPressed checks whether it is visible to decide between closing
     * the preview and leaving.
     */
    private ImagePagerFragment pagerFragment;
    EditDialogFragment confirmDialog;
    MeetingRequest meetingRequest = new MeetingRequest();
    RecyclerView imageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_meeting_model_new_self);
        // initData must run before initViews, because showMeetingDetail and setupTabLabels read
        // meeting, groupActivity and imageLoader.
        initData();
        initViews();
    }


    private void initData() {
        groupActivity = (GroupActivity) getIntent().getSerializableExtra("tag_group_detail_meeting");
        if (groupActivity != null && groupActivity.getObject() != null) {
            meeting = (Meeting) groupActivity.getObject();
        }
        // This Glide request manager is tied to the activity's lifecycle and is handed to the
        // PhotoPickerAdapter for the thumbnails.
        imageLoader = Glide.with(this);
        requestTracker = new DialogHelper(getSupportFragmentManager());
    }

    /**
     * Picks four label texts by tag type: 1 gives meeting labels, 2 gives party-class labels (with
     * 授课人 for the host row), and 3 gives activity labels. Any other value leaves all four labels
     * as empty strings.
     */
    private void setupTabLabels() {
        if (meeting == null) {
            return;
        }
        String tabTitle = "";
        String tabHost = "";
        String tabContent = "";
        String addPicText = "";
        switch (this.meeting.getTagType()) {
            case 1:
                tabTitle = "会议主题";
                tabHost = "主持人";
                tabContent = "会议内容";
                addPicText = "会议图片";
                break;
            case 2:
                tabTitle = "党课主题";
                tabHost = "授课人";
                tabContent = "党课内容";
                addPicText = "党课图片";
                break;
            case 3:
                tabTitle = "活动主题";
                tabHost = "主持人";
                tabContent = "活动内容";
                addPicText = "活动图片";
                break;
            default:
                break;
        }
        tabTitleText.setText(tabTitle);
        tabHostText.setText(tabHost);
        tabContentText.setText(tabContent);
        // The local variable addPicText shadows the field of the same name, so this.addPicText is
        // needed to reach the TextView.
        this.addPicText.setText(addPicText);
    }

    private void initViews() {
        // Every view must be bound here before listeners are set and before hideEditViews and
        // showMeetingDetail use them.
        deleteButton = (ImageView) findViewById(R.id.iv_del);
        deleteContainer = (RelativeLayout) findViewById(R.id.rl_del);
        backButton = (ImageView) findViewById(R.id.iv_left);
        joinPeopleText = (TextView) findViewById(R.id.tv_join_people);
        joinNoPeopleText = (TextView) findViewById(R.id.tv_join_no_people);
        meetTitleText = (TextView) findViewById(R.id.tv_meet_title);
        hostText = (TextView) findViewById(R.id.tv_meet_host);
        recorderText = (TextView) findViewById(R.id.tv_meet_jilu);
        attendeesText = (TextView) findViewById(R.id.tv_meet_join);
        absenteesText = (TextView) findViewById(R.id.tv_meet_join_no);
        timeText = (TextView) findViewById(R.id.tv_time);
        titleInput = (EditText) findViewById(R.id.et_title);
        placeInput = (EditText) findViewById(R.id.et_place);
        hostInput = (EditText) findViewById(R.id.et_host);
        recorderInput = (EditText) findViewById(R.id.et_jilu);
        attendeesInput = (EditText) findViewById(R.id.et_join);
        absenteesInput = (EditText) findViewById(R.id.et_join_no);
        contentInput = (EditText) findViewById(R.id.et_content);
        placeText = (TextView) findViewById(R.id.tv_place);
        contentText = (TextView) findViewById(R.id.tv_content);
        titleLabel = (TextView) findViewById(R.id.tv_title);
        imageList = (RecyclerView) findViewById(R.id.rv_list);
        timeMoreIcon = (ImageView) findViewById(R.id.iv_time_more);
        placeMoreIcon = (ImageView) findViewById(R.id.iv_place_more);
        hostMoreIcon = (ImageView) findViewById(R.id.iv_host_more);
        recorderMoreIcon = (ImageView) findViewById(R.id.iv_jilu_more);
        joinMoreIcon = (ImageView) findViewById(R.id.iv_join_more);
        joinNoMoreIcon = (ImageView) findViewById(R.id.iv_join_no_more);
        // This looks up the same id as joinNoMoreIcon, so both fields refer to one view.
        joinNoMoreIconAlt = (ImageView) findViewById(R.id.iv_join_no_more);
        tabTitleText = (TextView) findViewById(R.id.tv_tab_title);
        tabHostText = (TextView) findViewById(R.id.tv_tab_host);
        tabContentText = (TextView) findViewById(R.id.tv_tab_content);
        addPicText = (TextView) findViewById(R.id.tv_add_pic);

        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Hides the inputs first, then fills the display TextViews, then sets the labels, which
        // need tabTitleText and the other label views bound above.
        hideEditViews();
        showMeetingDetail();
        setupTabLabels();
    }

    /**
     * Makes the screen display-only by removing all seven EditText inputs and the arrow icons; the
     * TextViews that show the values stay visible.
     */
    private void hideEditViews() {
        titleInput.setVisibility(View.GONE);
        hostInput.setVisibility(View.GONE);
        recorderInput.setVisibility(View.GONE);
        attendeesInput.setVisibility(View.GONE);
        absenteesInput.setVisibility(View.GONE);
        placeInput.setVisibility(View.GONE);
        contentInput.setVisibility(View.GONE);
        timeMoreIcon.setVisibility(View.GONE);
        placeMoreIcon.setVisibility(View.GONE);
        hostMoreIcon.setVisibility(View.GONE);
        recorderMoreIcon.setVisibility(View.GONE);
        joinMoreIcon.setVisibility(View.GONE);
        joinNoMoreIcon.setVisibility(View.GONE);
        joinNoMoreIconAlt.setVisibility(View.GONE);
    }

    private void showMeetingDetail() {
        // 本组负责人或拥有 GA 权限的本组成员可删除，转发的活动不可删除
        boolean isOwner = (currentUser != null && currentUser.isChief()
                && currentUser.getGroup().equals(meeting.getGroup()));
        // Permission holds when the GA entry in the power map is exactly Boolean.TRUE and the user
        // is in the meeting's group, or when isOwner is true. The group comparison is reached only
        // after the map check passes.
        boolean hasPower = (GroupPowerModel.getInstance().getMap() != null && GroupPowerModel.getInstance().getMap().containsKey("GA")
                && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GA")) && currentUser.getGroup().equals(meeting.getGroup()))
                || isOwner;
        // A forwarded record overrides both ownership and the GA permission, so its delete icon is
        // always hidden.
        if (groupActivity.isForwarded()) {
            hasPower = false;
        }
        deleteContainer.setVisibility(hasPower ? View.VISIBLE : View.GONE);
        titleLabel.setText(getString(R.string.main_dlg_detail_tip));
        if (this.meeting != null) {
            meetTitleText.setText(this.meeting.getTitle());
            showTime(this.meeting.getTime());
            placeText.setText(this.meeting.getPlace());
            // Only the first host and the first recorder are shown; with an empty list the
            // TextView keeps whatever text the layout gives it.
            if (meeting.getHost().size() > 0) {
                hostText.setText(this.meeting.getHost().get(0).getName());
            }
            if (meeting.getRecorder().size() > 0) {
                recorderText.setText(this.meeting.getRecorder().get(0).getName());
            }
            String attendees = "";
            String absentees = "";
            // Each name is prefixed with the separator 、 and the leading one is cut afterwards.
            // For example, names A and B build "、A、B", which becomes "A、B"; an empty list stays
            // "".
            for (Person person : meeting.getAttendees()) {
                attendees += ("、" + person.getName());
            }
            if (attendees.length() > 1) {
                attendees = attendees.substring(1);
            }
            attendeesText.setText(attendees);
            for (Person person : meeting.getAbsentees()) {
                absentees += ("、" + person.getName());
            }
            if (absentees.length() > 1) {
                absentees = absentees.substring(1);
            }
            absenteesText.setText(absentees);
            // Passes the raw list sizes so the counters show each group as a fraction of attendees
            // plus absentees.
            updateCounts(meeting.getAttendees().size(), meeting.getAbsentees().size());
            contentText.setText(meeting.getContent());
            contentText.setVisibility(View.VISIBLE);

            // The image caption and the grid are shown only when the meeting has at least one
            // image.
            addPicText.setVisibility(meeting.getImages().size() > 0 ? View.VISIBLE : View.GONE);
            imageList.setVisibility(meeting.getImages().size() > 0 ? View.VISIBLE : View.GONE);
            // Lays out the thumbnails three per row.
            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(GroupLabelDetailActivity.this, 3);
            imageList.setLayoutManager(layoutManager);
            imageAdapter = new PhotoPickerAdapter(imageLoader);
            // The adapter is set to non-editable because the screen only views the record; the
            // listener below is still wired for both actions.
            imageAdapter.setEditable(false);
            imageAdapter.setPhotos(meeting.getImages());
            imageAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(ArrayList<String> selectedImages) {
                    // 点击添加
                    PhotoPickerBuilder.builder().setMaxCount(9)
                            .setOriginalPhotos(selectedImages)
                            .setShowCamera(false)
                            .start(GroupLabelDetailActivity.this);
                }

                @Override
                public void onPhotoClick(View v, int position, ArrayList<String> images) {
                    // 点击查看大图
                    openImagePager(v, images, position);
                }
            });
            imageList.setAdapter(imageAdapter);
        }
    }

    /**
     * An empty or null time shows the prompt text in light gray; a real value is shown in the
     * normal gray.
     */
    private void showTime(String time) {
        if (TextUtils.isEmpty(time)) {
            timeText.setText("请输入（必填）");
            timeText.setTextColor(getResources().getColor(R.color.txt_gray_light));
        } else {
            timeText.setTextColor(getResources().getColor(R.color.txt_gray));
            timeText.setText(time);
        }
    }

    /**
     * Records the tapped view's position on screen and its size and passes them as the thumbnail
     * origin for the pager. The same image list is passed for both list arguments.
     */
    public void openImagePager(View view, List<String> images, int position) {
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        pagerFragment = ImagePagerFragment.newInstanceWithThumbnail(images, images, position, screenLocation, view.getWidth(), view.getHeight());
        // Both callbacks push the pager's photo list back into the grid; only onConfirm also
        // leaves the preview.
        pagerFragment.setCallback(new ImagePagerFragment.PickCallback() {
            @Override
            public void onBack(ArrayList<String> photos) {
                updateSelectedImages(photos);
            }

            @Override
            public void onConfirm(ArrayList<String> photos) {
                updateSelectedImages(photos);
                pagerFragment.exitPreview();
            }
        });
        // The pager replaces whatever is in rl_container and is added to the back stack, so it can
        // be popped later; onBackPressed handles it while it is visible.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rl_container, pagerFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * 将选择的图片更新到当前页面中
     *
     * @param photos
     */
    private void updateSelectedImages(ArrayList<String> photos) {
        // Keeps the pager's list object itself and gives that same list to the adapter, then
        // redraws the grid.
        selectedImages = photos;
        imageAdapter.setPhotos(selectedImages);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                // A recommended record gets a different warning text in the dialog than an
                // ordinary group activity.
                if (groupActivity.isRecommended()) {
                    showDeleteDialog(getString(R.string.main_experience_tip_del_company));
                } else {
                    showDeleteDialog(getString(R.string.main_group_activity_del_tip));
                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    private void showDeleteDialog(String content) {

        // Dismisses any dialog already shown under "tag_dialog" first, so only one confirm dialog
        // is on screen at a time.
        confirmDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                content, getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment f) {
                f.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment f) {
                // Starts the delete request, and the line after it dismisses the dialog right away
                // without waiting for the reply.
                meetingRequest.removeMeetingLabel(meeting, currentUser, requestTracker, pendingRequest, new StringActionListener() {
                    @Override
                    public void onAccept(String msg) {
                        if (destroyed) {
                            return;
                        }
                        CommonUtil.showToast(GroupLabelDetailActivity.this, msg, 1000);
                        Intent i = new Intent();
                        // Result code 13020 tells the caller that the record was deleted;
                        // onBackPressed then leaves the screen, or only closes the pager if the
                        // pager is visible.
                        setResult(13020, i);
                        onBackPressed();
                    }

                    @Override
                    public void onReject(String errMsg) {
                        if (destroyed) {
                            return;
                        }
                        CommonUtil.showToast(GroupLabelDetailActivity.this, errMsg, 1000);
                    }
                });
                f.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    /**
     * 显示参会人数和缺席人数占总人数的比例
     *
     * @param attendees
     * @param absentees
     */
    public void updateCounts(int attendees, int absentees) {
        int totalPersons = attendees + absentees;
        String rsAttend = attendees + "/" + totalPersons;
        String rsAbsent = absentees + "/" + totalPersons;
        String attendText = getString(R.string.main_null, rsAttend);
        String absentText = getString(R.string.main_null, rsAbsent);
        joinPeopleText.setText(attendText);
        joinNoPeopleText.setText(absentText);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the loading indicator is dismissed and the pending delete is
        // cancelled, so any callback that still arrives returns early.
        destroyed = true;
        if (requestTracker != null) {
            requestTracker.dismissLoading();
        }
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // While the image preview is showing, back plays the pager's exit animation and then
        // leaves the preview instead of closing the activity.
        if (pagerFragment != null && pagerFragment.isVisible()) {
            pagerFragment.runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    pagerFragment.exitPreview();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the keyboard is hidden if the focused view is an EditText and the touch
        // lies outside it, and then normal dispatch runs. Other actions go to the window first,
        // and to onTouchEvent if the window does not consume them.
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
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the touch's x and y with the view's rectangle in window coordinates; a touch
     * exactly on an edge counts as outside. A null or non-EditText view always gives false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return ((event.getX() <= left || event.getX() >= right || event.getY() <= top || event.getY() >= bottom));
        }
        return false;
    }

}

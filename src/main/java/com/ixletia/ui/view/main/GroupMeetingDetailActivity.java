/*
 * Shows one meeting record either read-only or as an editable form, with the layout, captions and
 * tap targets chosen in initViews from an integer type passed in the intent. People are held as
 * GroupUser lists of class, branch or team members, and their host, join and absent flags are the
 * real selection; the text fields only show names. Picker screens exchange those lists through
 * GroupUserCache and answer with result codes that onActivityResult handles. saveDraft and
 * releaseMeeting turn the flags and the form text into the Meeting object, and submitMeeting
 * uploads it with its photos on a single-thread executor, while onDestroy cancels every
 * outstanding request and the executor.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.Meeting;
import com.ixletia.bean.PartyGroup;
import com.ixletia.bean.Person;
import com.ixletia.remote.MeetingUploadTask;
import com.ixletia.remote.ServerResult;
import com.ixletia.ui.adapter.GroupVoteAdapter2;
import com.ixletia.ui.adapter.PhotoPickerAdapter;
import com.ixletia.ui.adapter.TextListAdapter;
import com.ixletia.ui.listener.BatchListener;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.GroupVoteListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.listener.StringListener;
import com.ixletia.ui.view.dataRequest.GroupRequests;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.photo.PhotoActivity;
import com.ixletia.ui.view.photo.picker.ImagePagerFragment;
import com.ixletia.ui.view.photo.picker.PhotoPickerBuilder;
import com.ixletia.ui.viewholder.GroupGridViewHolder;

import greendao.robot.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ui.widget.WrappableGridLayoutManager;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.PickerUtils;

/**
 * Every view that reacts to taps is registered with this activity as its listener and handled in
 * the single onClick switch by view id. Which views get registered depends on the meetingType
 * branch taken in initViews, so a view only responds in the modes that register it.
 */
public class GroupMeetingDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Display twins of the edit fields. meetTitleText, placeText, hostText, joinText, joinNoText
     * and contentText are shown in the read-only branch, where their EditText partners are hidden;
     * the editable branches reverse this. joinPeopleCount and joinNoPeopleCount receive text only
     * from updateAttendanceCount.
     */
    TextView titleLabel;
    TextView rightButtonLabel;
    TextView meetTitleText;
    TextView placeText;
    TextView hostText;
    TextView joinText;
    TextView joinNoText;
    TextView contentText;
    TextView tabJoinLabel;
    TextView tabJoinNoLabel;
    TextView addPicLabel;
    TextView joinPeopleCount;
    TextView joinNoPeopleCount;
    TextView cancelVoteLabel;
    TextView draftNameText;
    TextView phoneText;

    /**
     * Row captions. initViews rewrites them per meetingType so the same layout carries meeting
     * wording, party-class wording or activity wording. The branches that use activity wording
     * leave the tag and absentee captions untouched.
     */
    TextView tabTagLabel;
    TextView tabTitleLabel;
    TextView tabTimeLabel;
    TextView tabPlaceLabel;
    TextView tabHostLabel;
    TextView tabContentLabel;

    /**
     * The host, attendee, absentee and content edits mostly show names chosen on other screens:
     * they get click listeners that open pickers, and onActivityResult writes the chosen names
     * back. saveDraft and releaseMeeting read title, place and content text straight from these
     * fields, and in some types the hostEdit text becomes a typed host when no member is flagged.
     */
    EditText titleEdit;
    EditText placeEdit;
    EditText hostEdit;
    EditText joinEdit;
    EditText joinNoEdit;
    EditText contentEdit;

    /**
     * Set only in the read-only branch for meetingType 1, 8 and 6 with sourceType 0 or 1. The
     * delete and cancel-recommend requests in showDeleteDialog pass it on, and that dialog is
     * reached through the delete icon that the same branch reveals.
     */
    User currentUser;
    /**
     * Created in initIntentData as a single-thread executor, so uploads submitted through
     * submitMeeting run one at a time in submission order; onDestroy shuts it down.
     */
    Executor executor;
    /**
     * Holds the latest upload. submitMeeting cancels a previous task that is not yet cancelled
     * before replacing it, and onDestroy cancels whatever task is still held.
     */
    MeetingUploadTask uploadTask;
    /**
     * Each dialog fragment is looked up by tag before it is shown and dismissed if found.
     * deleteDialog, publishDialog and removeVoteDialog share the tag tag_dialog, so opening any of
     * them dismisses whichever of the three is already on screen. noContentDialog and exitDialog
     * use their own tags.
     */
    MessageDialogFragment noContentDialog;
    EditDialogFragment deleteDialog;
    EditDialogFragment publishDialog;
    EditDialogFragment exitDialog;
    EditDialogFragment removeVoteDialog;

    /**
     * Created with Glide.with(this) only in the editable branches, where it is handed to
     * PhotoPickerAdapter to load thumbnails. It stays null in the read-only branch, which uses
     * TextListAdapter instead.
     */
    private RequestManager glideManager;
    /**
     * Holds the most recent preview fragment from showImagePager. onBackPressed checks whether it
     * is visible, so Back closes the preview before anything else.
     */
    private ImagePagerFragment imagePagerFragment;

    RelativeLayout voteLayout;
    RecyclerView pictureList;
    RecyclerView voteList;//相关投票列表
    /**
     * Wrapper passed in the intent, and its object becomes meeting. Its forwarded and recommended
     * flags decide in initViews whether the delete or cancel-recommend icon appears, and in
     * onClick which warning text the delete dialog shows.
     */
    GroupActivity groupActivity;
    /**
     * Optional group passed by the caller. initIntentData copies its members into teamUsers. Its
     * name feeds the tag text for meetingType 4, and its id and name become the team fields that
     * saveDraft and releaseMeeting write.
     */
    PartyGroup partyGroup;
    /**
     * Two picture grids share pictureList. photoAdapter is bound in the editable branches and
     * shows imagePaths with add and preview actions. imageAdapter is bound only in the read-only
     * branch and shows the meeting's stored images.
     */
    PhotoPickerAdapter photoAdapter;
    TextListAdapter imageAdapter;
    GroupVoteAdapter2 voteAdapter;

    LinearLayoutManager linearLayoutManager;

    DialogHelper loadingDialog;
    /**
     * Cancelable handles for the network helpers. Only deleteRequest is assigned from a helper's
     * return value; the other fields are passed to helpers as they stand. onDestroy cancels each
     * one that is non-null and not already cancelled.
     */
    Network.Cancelable groupRemoveRequest;
    Network.Cancelable voteDetailRequest;
    Network.Cancelable otherVoteRequest;
    Network.Cancelable voteUserRequest;
    Network.Cancelable voteUsersRequest;
    Network.Cancelable deleteRequest;

    ImageView timeMoreIcon;
    ImageView hostMoreIcon;
    ImageView joinMoreIcon;
    ImageView joinNoMoreIcon;
    ImageView contentMoreIcon;
    ImageView addVoteIcon;
    ImageView deleteIcon;
    ImageView leftIcon;
    ImageView moreVoteIcon;
    ImageView saveDraftIcon;
    ImageView placeMoreIcon;

    RelativeLayout tagLayout;
    RelativeLayout deleteLayout;
    RelativeLayout joinNoLayout;
    RelativeLayout timeLayout;
    RelativeLayout hostLayout;
    RelativeLayout joinLayout;
    RelativeLayout contentLayout;
    RelativeLayout placeLayout;
    RelativeLayout addVoteLayout;
    RelativeLayout draftNameLayout;

    TextView tagText;
    TextView timeText;
    /**
     * Fragment tag under which submitMeeting shows the upload progress dialog.
     */
    final String loadingTag = "tag_loading";
    /**
     * Read from the extra tag_group_detail_meeting_type, with a default of 0. It selects the
     * branch in initViews, the picker and member list used in onClick and onActivityResult, the
     * tag written by saveDraft and releaseMeeting, and whether Back asks for confirmation. No
     * initViews branch handles 0, so a missing extra leaves the inflated layout with only the
     * listeners set before the branch.
     */
    int meetingType = 0;
    /**
     * Read from type_from_group_activity, with a default of 0. In the read-only branch, 2 hides
     * the delete row, 0 shows a delete icon and 1 shows a cancel-recommend icon. The iv_del click
     * and showDeleteDialog use the same 0/1 split to choose between deleting the meeting and
     * cancelling its recommendation.
     */
    int sourceType = 0;
    /**
     * Starts as an empty Meeting and is replaced in initIntentData by the object carried in
     * groupActivity when there is one. The form prefill reads from it, and saveDraft and
     * releaseMeeting write the form back into the same object before uploading.
     */
    Meeting meeting = new Meeting();
    /**
     * Members of partyGroup converted to GroupUser, so that pickers can set host, join and absent
     * flags on them. Used by meetingType 4 and 20, and replaced by the cached list when a picker
     * result arrives for those types.
     */
    ArrayList<GroupUser> teamUsers = new ArrayList<>();
    //网络请求工具类
    MeetingRequest meetingRequestHelper = new MeetingRequest();
    //班级模式下的数据
    ArrayList<GroupUser> classUsers = new ArrayList<>();
    //支部选人数据
    ArrayList<GroupUser> branchUsers = new ArrayList<>();

    /**
     * Votes linked to the meeting. It is filled from meeting.getRelated() when a meeting with
     * related votes is shown and replaced by the list returned with result 13017. saveDraft and
     * releaseMeeting send it along for meetingType 2 and 18, and it is cleared after a successful
     * removal.
     */
    ArrayList<GroupVote> votes = new ArrayList<>();

    /**
     * Photo list behind photoAdapter. It mixes local file paths picked on the device with http
     * URLs of images already uploaded. onActivityResult edits it in place, updateImages replaces
     * it with the preview's list, and publish and draft uploads take their photos from it.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Set when initViews finds an automatic host. It only decides whether the second search by
     * branch title id runs, and it is not reset afterwards.
     */
    boolean hasChiefHost = false;//班级模式下班长是不是主持人

    /**
     * Tag text passed by the caller. It is shown in the tag row of new forms and matched against
     * localized meeting names in releaseMeeting to choose the tag id.
     */
    String meetingTag = "";

    /**
     * Vote-removal helper with two hooks added: starting a removal also shows a loading dialog
     * tied to the helper's call, and the result hook updates this screen.
     */
    GroupRequests.RemoveVoteRequest deleteVoteHelper = new GroupRequests.RemoveVoteRequest(){
        @Override
        public void removeVotesFromMeeting(Meeting meeting, ArrayList<GroupVote> votes, User user) {
            // The superclass starts the removal first, and only then is its inherited call handed
            // to the loading dialog together with the dialog tag.
            super.removeVotesFromMeeting(meeting, votes, user);
            GroupMeetingDetailActivity.this.loadingDialog.showLoading("http_group_remove_vote", null, call);
        }

        @Override
        protected void onRemoveVoteResult(boolean success, String message) {
            if (null != GroupMeetingDetailActivity.this.loadingDialog) {
                GroupMeetingDetailActivity.this.loadingDialog.dismissLoading();
            }
            if (success) {
                if(GroupMeetingDetailActivity.this.meeting!=null && GroupMeetingDetailActivity.this.meeting.getRelated()!=null) {
                    GroupMeetingDetailActivity.this.meeting.getRelated().clear();
                }
                if(GroupMeetingDetailActivity.this.votes!=null) {
                    GroupMeetingDetailActivity.this.votes.clear();
                }
                GroupMeetingDetailActivity.this.addVoteLayout.setVisibility(View.VISIBLE);
                GroupMeetingDetailActivity.this.voteLayout.setVisibility(View.GONE);
            }
            CommonUtil.showToast(GroupMeetingDetailActivity.this, message, 1000);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_meeting_model);
        classUsers = GroupUserCache.getUsers();
        branchUsers = GroupUserCache.getBranchUsers();
        initIntentData();
        initViews();
    }

    /**
     * Reads every launch extra: source type, meeting type, the wrapped meeting, the tag text and
     * the party group. Each party-group member is copied field by field into a new GroupUser,
     * keeping uid, image, branch title id and name. A group of 3 members therefore yields 3
     * entries in teamUsers, in the same order.
     */
    private void initIntentData(){
        sourceType = getIntent().getIntExtra("type_from_group_activity",0);
        executor = Executors.newSingleThreadExecutor();
        meetingType = getIntent().getIntExtra("tag_group_detail_meeting_type", 0);
        groupActivity = (GroupActivity) getIntent().getSerializableExtra("tag_group_detail_meeting");
        // The intent's meeting replaces the default empty Meeting only when both the wrapper and
        // its object are present, so meeting stays non-null after this method.
        if(groupActivity!=null && groupActivity.getObject()!=null){
            meeting = (Meeting)groupActivity.getObject();
        }
        // The loading dialog uses the support fragment manager. Every network helper and
        // submitMeeting show and dismiss progress through it.
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        meetingTag = getIntent().getStringExtra("tag_extra_meeting_tag");
        partyGroup = (PartyGroup)getIntent().getSerializableExtra("tag_party_group_member_have_choice");
        if(partyGroup!=null && partyGroup.getMembers()!=null) {
            for (int j = 0; j < partyGroup.getMembers().size(); j++) {
                GroupUser groupUser = new GroupUser();
                groupUser.setUid(partyGroup.getMembers().get(j).getUid());
                groupUser.setImage(partyGroup.getMembers().get(j).getImage());
                groupUser.setTitleInPartyBranchID(partyGroup.getMembers().get(j).getTitleInPartyBranchID());
                groupUser.setTitleInPartyBranchName(partyGroup.getMembers().get(j).getTitleInPartyBranchName());
                groupUser.setName(partyGroup.getMembers().get(j).getName());
                teamUsers.add(groupUser);
            }
        }
    }

    /**
     * Binds every view, wires the vote list, then takes one branch on meetingType. Types 1, 8, 14,
     * 11 and 6 show a stored meeting read-only. Types 2, 3, 4, 9, 5 and 16 open an empty form with
     * the current time and, for most of them, a default host. Types 15 and 12, and 18 to 23, open
     * a form prefilled from meeting and set the matching member flags, so pickers and uploads
     * start from the stored selection.
     */
    private void initViews() {
        timeMoreIcon = (ImageView)findViewById(R.id.iv_time_more);
        hostMoreIcon = (ImageView)findViewById(R.id.iv_host_more);
        joinMoreIcon = (ImageView)findViewById(R.id.iv_join_more);
        joinNoMoreIcon = (ImageView)findViewById(R.id.iv_join_no_more);
        contentMoreIcon = (ImageView)findViewById(R.id.iv_content_more);

        addVoteIcon = (ImageView)findViewById(R.id.iv_add_vote);
        deleteIcon = (ImageView)findViewById(R.id.iv_del);
        leftIcon = (ImageView)findViewById(R.id.iv_left);
        saveDraftIcon = (ImageView)findViewById(R.id.iv_save_draft);

        tagLayout = (RelativeLayout)findViewById(R.id.rl_tag);
        deleteLayout = (RelativeLayout)findViewById(R.id.rl_del);
        joinNoLayout = (RelativeLayout)findViewById(R.id.rl_join_no);

        tagText = (TextView)findViewById(R.id.tv_tag);
        timeText = (TextView)findViewById(R.id.tv_time);

        titleLabel = (TextView)findViewById(R.id.tv_title);
        rightButtonLabel = (TextView)findViewById(R.id.tv_right);

        titleEdit = (EditText)findViewById(R.id.et_title);
        placeEdit = (EditText)findViewById(R.id.et_place);
        hostEdit = (EditText)findViewById(R.id.et_host);
        joinEdit = (EditText)findViewById(R.id.et_join);
        joinNoEdit = (EditText)findViewById(R.id.et_join_no);
        contentEdit = (EditText)findViewById(R.id.et_content);

        meetTitleText = (TextView)findViewById(R.id.tv_meet_title);
        placeText = (TextView)findViewById(R.id.tv_place);
        hostText = (TextView)findViewById(R.id.tv_host);
        joinText = (TextView)findViewById(R.id.tv_join);
        joinNoText = (TextView)findViewById(R.id.tv_join_no);
        contentText = (TextView)findViewById(R.id.tv_content);

        tabJoinLabel = (TextView)findViewById(R.id.tv_tab_join);
        tabJoinNoLabel = (TextView)findViewById(R.id.tv_tab_join_no);
        addPicLabel = (TextView)findViewById(R.id.tv_add_pic);
        pictureList = (RecyclerView)findViewById(R.id.rv_list);
        tabTagLabel = (TextView)findViewById(R.id.tv_tab_tag);
        tabTitleLabel = (TextView)findViewById(R.id.tv_tab_title);
        tabTimeLabel = (TextView)findViewById(R.id.tv_tab_time);
        tabPlaceLabel = (TextView)findViewById(R.id.tv_tab_place);
        tabHostLabel = (TextView)findViewById(R.id.tv_tab_host);
        tabContentLabel = (TextView)findViewById(R.id.tv_tab_content);

        joinPeopleCount = (TextView)findViewById(R.id.tv_join_people);
        joinNoPeopleCount = (TextView)findViewById(R.id.tv_join_no_people);
        cancelVoteLabel = (TextView)findViewById(R.id.tv_cancel_vote);
        draftNameText = (TextView)findViewById(R.id.tv_draft_name);
        phoneText = (TextView)findViewById(R.id.tv_phone);

        placeLayout = (RelativeLayout)findViewById(R.id.rl_place);
        addVoteLayout = (RelativeLayout)findViewById(R.id.rl_add_vote);
        timeLayout = (RelativeLayout)findViewById(R.id.rl_time);
        hostLayout = (RelativeLayout)findViewById(R.id.rl_host);
        joinLayout = (RelativeLayout)findViewById(R.id.rl_join);
        contentLayout = (RelativeLayout)findViewById(R.id.rl_content);
        voteLayout = (RelativeLayout)findViewById(R.id.ll_vote);
        draftNameLayout = (RelativeLayout)findViewById(R.id.rl_draft_name);

        voteList = (RecyclerView)findViewById(R.id.rv_vote_list);
        moreVoteIcon = (ImageView)findViewById(R.id.iv_more_vote);
        placeMoreIcon = (ImageView)findViewById(R.id.iv_place_more);

        // These six listeners are set for every meetingType. All other tap targets are registered
        // only inside the editable branches, except rightButtonLabel, which the read-only branch
        // also registers for 14 and 11.
        moreVoteIcon.setOnClickListener(this);
        saveDraftIcon.setOnClickListener(this);
        addVoteIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        cancelVoteLabel.setOnClickListener(this);
        rightButtonLabel.setText(getString(R.string.main_page_frame_title_publish));
        deleteIcon.setOnClickListener(this);


        // The related-vote list is a vertical list fed by voteAdapter. Its content comes from
        // meeting.getRelated() or from the 13017 result.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        voteList.setLayoutManager(linearLayoutManager);
        voteAdapter = new GroupVoteAdapter2();
        voteList.setAdapter(voteAdapter);

        // One request object serves all four vote callbacks. Each callback passes its own
        // Cancelable field and the shared loadingDialog, and onDestroy cancels those fields.
        final GroupVoteRequest voteRequest = new GroupVoteRequest();
        voteAdapter.setListener(new GroupVoteListener() {
            // Loads the users behind one vote option and opens VoteUserActivity with the loaded
            // list; a load error is shown as a toast.
            @Override
            public void onGroupVoteSubmitted(String id, String name, String teamName, String voteTime, boolean secretable) {
                voteRequest.loadVoteOptionUsers(voteUserRequest, loadingDialog, id, name, teamName, voteTime, new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList result) {
                        Intent intent = new Intent(GroupMeetingDetailActivity.this,VoteUserActivity.class);
                        intent.putExtra("tag_vote_user",result);
                        startActivity(intent);
                    }
                    @Override
                    public void onError(String errMsg) {
                        CommonUtil.showToast(GroupMeetingDetailActivity.this,errMsg,1000);
                    }
                });

            }
            // Loads option users and opens OtherVoteDetailActivity for a result, marking the view
            // type as 1 for a secret vote and 2 otherwise. Its onError is empty, so a failed load
            // leaves the screen unchanged.
            @Override
            public void onGroupVoteUpdateSubmitted(String id, String name, String teamName, String voteTime, final boolean secretable) {
                voteRequest.loadVoteOptionUsers(otherVoteRequest, loadingDialog, id, name, teamName, voteTime, new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList result) {
                        Intent intent = new Intent(GroupMeetingDetailActivity.this,OtherVoteDetailActivity.class);
                        intent.putExtra("tag_other_vote_detail",result);
                        if(secretable){
                            intent.putExtra("tag_other_vote_detail_type",1);
                        }else {
                            intent.putExtra("tag_other_vote_detail_type",2);
                        }
                        startActivityForResult(intent,0);

                    }
                    @Override
                    public void onError(String errMsg) {

                    }
                });
            }

            // Loads the voters of a whole vote by vote id and group id. It then opens
            // GroupVotePersonActivity with the list, the vote itself, and a type of 1 for secret
            // votes or 2 for open ones.
            @Override
            public void onGroupVoteLoaded(final GroupVote vote) {
                voteRequest.loadVoteUsers(voteDetailRequest, loadingDialog, vote.getId(), vote.getGroupID(), new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList result) {
                        Intent intent = new Intent(GroupMeetingDetailActivity.this, GroupVotePersonActivity.class);
                        intent.putExtra("tag_group_vote_person", result);
                        intent.putExtra("tag_group_vote", vote);
                        if(vote.isSecret()){
                            intent.putExtra("tag_group_vote_person_type", 1);
                        }else{
                            intent.putExtra("tag_group_vote_person_type", 2);
                        }
                        startActivity(intent);
                    }
                    @Override
                    public void onError(String errMsg) {
                        CommonUtil.showToast(GroupMeetingDetailActivity.this, errMsg, 1000);
                    }
                });
            }
            // Secret votes stop here without any request; for open votes the voters are loaded and
            // shown in VoteUserActivity.
            @Override
            public void onGroupVoteUpdated(GroupVote vote) {
                if(vote.isSecret()){
                    return;
                }
                voteRequest.loadVoteUsers(voteUsersRequest, loadingDialog, vote.getId(), vote.getGroupID(), new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList result) {
                        Intent intent = new Intent(GroupMeetingDetailActivity.this,VoteUserActivity.class);
                        intent.putExtra("tag_vote_user",result);
                        startActivity(intent);
                    }
                    @Override
                    public void onError(String errMsg) {
                        CommonUtil.showToast(GroupMeetingDetailActivity.this,errMsg,1000);
                    }
                });

            }
        });
        // Read-only detail. Every field shows its TextView twin, the edit arrows and the add-photo
        // label are hidden, and values come straight from meeting.
        if (meetingType == 1 || meetingType == 8 || meetingType == 14 || meetingType == 11 || meetingType == 6){
            //组织生活详情
            if(meetingType == 1){
                tagLayout.setVisibility(View.VISIBLE);
                //支部大会相关投票
                if(meeting!=null && !TextUtils.isEmpty(meeting.getTagID()) && meeting.getTagID().equals("GM")){
                    if(meeting.getRelated()!=null && meeting.getRelated().size()>0){
                        addVoteLayout.setVisibility(View.GONE);
                        voteLayout.setVisibility(View.VISIBLE);
                        if(votes!=null) {
                            // votes now refers to the same list object as meeting.getRelated().
                            votes = meeting.getRelated();
                        }
                        voteAdapter.setGroupVotes(meeting.getRelated());
                        voteAdapter.notifyDataSetChanged();

                    }else {
                        voteLayout.setVisibility(View.GONE);
                        User user = UserManager.getInstance().getUser();
                        //有权限且同组时才能添加投票
                        if((user!=null && user.isChief()) || (GroupPowerModel.getInstance().getMap()!=null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GM")))){
                            if(user!=null && meeting!=null && user.getGroup().equals(meeting.getGroupID())){
                                addVoteLayout.setVisibility(View.VISIBLE);
                            }else{
                                addVoteLayout.setVisibility(View.GONE);
                            }
                        }else {
                            addVoteLayout.setVisibility(View.GONE);
                        }
                    }
                    // The cancel-vote label is shown for every GM meeting, whether or not votes
                    // are attached.
                    cancelVoteLabel.setVisibility(View.VISIBLE);
                }else{
                    addVoteLayout.setVisibility(View.GONE);
                    voteLayout.setVisibility(View.GONE);
                }
                moreVoteIcon.setVisibility(View.GONE);

            }else  if(meetingType == 8 || meetingType == 14 || meetingType == 11 || meetingType == 6){
                // Among 8, 14, 11 and 6, only 14 shows the tag row, and none of them shows a vote
                // section.
                if(meetingType == 14) {
                    tagLayout.setVisibility(View.VISIBLE);
                }else{
                    tagLayout.setVisibility(View.GONE);
                }
                addVoteLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
            }
            meetTitleText.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            placeEdit.setVisibility(View.GONE);
            placeText.setVisibility(View.VISIBLE);
            placeMoreIcon.setVisibility(View.GONE);
            hostEdit.setVisibility(View.GONE);
            hostText.setVisibility(View.VISIBLE);
            joinEdit.setVisibility(View.GONE);
            joinText.setVisibility(View.VISIBLE);
            joinNoEdit.setVisibility(View.GONE);
            joinNoText.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            timeMoreIcon.setVisibility(View.GONE);
            hostMoreIcon.setVisibility(View.GONE);
            joinMoreIcon.setVisibility(View.GONE);
            joinNoMoreIcon.setVisibility(View.GONE);
            contentMoreIcon.setVisibility(View.GONE);
            addPicLabel.setVisibility(View.GONE);
            draftNameLayout.setVisibility(View.GONE);

            // Delete row rules. sourceType 2 hides it. For 0 or 1, it can appear only for
            // meetingType 1, 8 and 6, when the user is chief or the power map maps the meeting's
            // tag id to TRUE, and the user's group equals the meeting's group id; otherwise it is
            // hidden. Under sourceType 0 or 1, types 14 and 11 always hide it.
            if(sourceType == 2){
                deleteLayout.setVisibility(View.GONE);
            }else if(sourceType == 1 || sourceType ==  0){
                if(meetingType==1  || meetingType ==8 || meetingType ==6){
                    currentUser = UserManager.getInstance().getUser();
                    //有权限且同组时才显示删除入口
                    if((currentUser!=null &&  currentUser.isChief()) || (meeting!=null && !TextUtils.isEmpty(meeting.getTagID()) && GroupPowerModel.getInstance().getMap()!=null && Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get(meeting.getTagID()))) ){
                        if(currentUser!=null && meeting!=null && currentUser.getGroup().equals(meeting.getGroupID())) {
                            Log.d("GroupMeeting from=", "" + sourceType);
                            // sourceType 0 shows the delete icon unless the activity was
                            // forwarded. For example, a forwarded activity opened from source 0
                            // shows no delete row at all.
                            if (sourceType == 0) {
                                deleteIcon.setImageResource(R.drawable.ic_del_group);
                                if(groupActivity.isForwarded()){
                                    deleteLayout.setVisibility(View.GONE);
                                    deleteIcon.setVisibility(View.GONE);
                                }else{
                                    deleteLayout.setVisibility(View.VISIBLE);
                                    deleteIcon.setVisibility(View.VISIBLE);
                                }
                                //群荐活动列表取消群荐
                            } else if (sourceType == 1) {
                                // With sourceType 1, the row is hidden only for an activity that
                                // is forwarded but not recommended. Any other combination shows it
                                // with the cancel-recommend icon; for example, a forwarded and
                                // recommended activity still shows it.
                                if(groupActivity.isForwarded() && !groupActivity.isRecommended()){
                                    deleteLayout.setVisibility(View.GONE);
                                    deleteIcon.setVisibility(View.GONE);
                                }else{
                                    deleteLayout.setVisibility(View.VISIBLE);
                                    deleteIcon.setVisibility(View.VISIBLE);
                                    if(sourceType == 1){
                                        deleteIcon.setImageResource(R.drawable.ic_cancel_recommend);
                                    }
                                }
                            }
                            saveDraftIcon.setVisibility(View.GONE);
                        }else{
                            deleteLayout.setVisibility(View.GONE);
                        }
                    }else{
                        deleteLayout.setVisibility(View.GONE);
                    }
                }else{
                    deleteLayout.setVisibility(View.GONE);
                }
            }
            // Only 14 and 11 get a publish button in read-only mode. Its tap republishes the
            // stored meeting under the DA tag through the confirm dialog, without the field checks
            // of releaseMeeting.
            if(meetingType==14 || meetingType==11){
                rightButtonLabel.setVisibility(View.VISIBLE);
                rightButtonLabel.setOnClickListener(this);
            }else{
                rightButtonLabel.setVisibility(View.GONE);
            }
            titleLabel.setText(getString(R.string.main_dlg_detail_tip));

            // Caption choice. Type 1 with tag id PL uses party-class captions, and other type 1
            // meetings use meeting captions. Type 6 uses activity captions and hides the absentee
            // row, 14 uses party-class captions, and 8 and 11 use meeting captions.
            if(meetingType == 1) {
               joinNoLayout.setVisibility(View.VISIBLE);
               if (meeting.getTagID().equals("PL")) {
                    tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
                    tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
                    tabTagLabel.setText(getString(R.string.main_group_meeting_tag));
                    tabTitleLabel.setText(getString(R.string.main_party_class_title));
                    tabTimeLabel.setText(getString(R.string.main_party_time));
                    tabPlaceLabel.setText(getString(R.string.main_party_place));
                    tabHostLabel.setText(getString(R.string.main_party_people));
                    tabContentLabel.setText(getString(R.string.main_party_content));
                } else {
                    tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
                    tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
                    tabTagLabel.setText(getString(R.string.main_group_meeting_tag));
                    tabTitleLabel.setText(getString(R.string.main_group_meeting_title));
                    tabTimeLabel.setText(getString(R.string.main_group_meeting_time));
                    tabPlaceLabel.setText(getString(R.string.main_group_meeting_place));
                    tabHostLabel.setText(getString(R.string.main_group_meeting_host));
                    tabContentLabel.setText(getString(R.string.main_group_meeting_content));
                }
            }else if(meetingType ==6){
                joinNoLayout.setVisibility(View.GONE);
                  tabJoinLabel.setText(getString(R.string.main_activity_join_));
                  tabTitleLabel.setText(getString(R.string.main_activity_title));
                    tabTimeLabel.setText(getString(R.string.main_activity_time));
                    tabPlaceLabel.setText(getString(R.string.main_activity_place));
                    tabHostLabel.setText(getString(R.string.main_activity_host));
                    tabContentLabel.setText(getString(R.string.main_activity_summary));
            }else if(meetingType == 14){
                    tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
                    tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
                   tabTitleLabel.setText(getString(R.string.main_party_class_title));
                    tabTimeLabel.setText(getString(R.string.main_party_time));
                    tabPlaceLabel.setText(getString(R.string.main_party_place));
                    tabHostLabel.setText(getString(R.string.main_party_people));
                    tabContentLabel.setText(getString(R.string.main_party_content));
            }else{
                tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
                tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
                joinNoLayout.setVisibility(View.VISIBLE);
                tabTagLabel.setText(getString(R.string.main_group_meeting_tag));
                tabTitleLabel.setText(getString(R.string.main_group_meeting_title));
                tabTimeLabel.setText(getString(R.string.main_group_meeting_time));
                tabPlaceLabel.setText(getString(R.string.main_group_meeting_place));
                tabHostLabel.setText(getString(R.string.main_group_meeting_host));
                tabContentLabel.setText(getString(R.string.main_group_meeting_content));
            }

            // Tag row text. A TM meeting with a team name shows the
            // main_party_small_organize_meeting string followed by the team name in parentheses,
            // such as label(Team A). Any other meeting with a tag name shows that name, and a
            // missing tag name clears the row.
            if(meeting!=null && !TextUtils.isEmpty(meeting.getTagName())){
                //小组组织生活会议
                if(meeting.getTagID().equals("TM") && !TextUtils.isEmpty(meeting.getTeamName())){
                    tagText.setText(getString(R.string.main_party_small_organize_meeting) + "("+ meeting.getTeamName()  +")");
                } else{
                 tagText.setText(meeting.getTagName());
                }

            }else{
                tagText.setText("");
            }

            if(!TextUtils.isEmpty(meeting.getTitle())){
                meetTitleText.setText(meeting.getTitle());
            }else{
                meetTitleText.setText("");
            }

            if(!TextUtils.isEmpty(meeting.getTime())){
                timeText.setText(meeting.getTime());
            }else{
                timeText.setText("");
            }

            if (!TextUtils.isEmpty(meeting.getPlace())) {
                placeText.setText(meeting.getPlace());
            }else{
                placeText.setText("");
            }
            // Names are built by prefixing each one with the 、 separator and then cutting the
            // leading separator. Hosts A, an empty name and B give 、A、B and then A、B; hosts with
            // empty names are skipped here.
            if (meeting.getHost()!= null && meeting.getHost().size()>0) {
                String hostNames = "";
                for (int i = 0; i < meeting.getHost().size(); i++) {
                    if(!TextUtils.isEmpty(meeting.getHost().get(i).getName())) {
                        hostNames = hostNames + "、" + meeting.getHost().get(i).getName();
                    }
                }
                if(hostNames.startsWith("、")){
                    hostNames = hostNames.substring(1);
                }
                hostText.setText(hostNames);
            }else{
                hostText.setText("");
            }

            // Attendee and absentee names are joined the same way but without skipping empty
            // names. These lines call getAttendees() and getAbsentees() without a null check, so
            // the meeting must carry both lists, empty or not.
            String joinNames = "";
            if(meeting.getAttendees().size()>0) {
                for (int i = 0; i < meeting.getAttendees().size(); i++) {
                    joinNames = joinNames + "、" + meeting.getAttendees().get(i).getName();
                }
            }
            String noJoinNames = "";
            if(meeting.getAbsentees().size()>0) {
                for (int i = 0; i < meeting.getAbsentees().size(); i++) {
                    noJoinNames = noJoinNames + "、" + meeting.getAbsentees().get(i).getName();
                }
            }
            if(meeting!=null && meeting.getAttendees().size()>0) {

                if(joinNames.startsWith("、")){
                    joinNames = joinNames.substring(1);
                }
                joinText.setText(joinNames);
            }else{
                joinText.setText("");
            }
            if(meeting!=null && meeting.getAbsentees().size()>0) {
                if(noJoinNames.startsWith("、")) {
                    noJoinNames = noJoinNames.substring(1);
                }
                joinNoText.setText(noJoinNames);
            }else{
                joinNoText.setText("");
            }
            // Counts use attendees plus absentees as the total: 5 attendees and 2 absentees show
            // 5/7 and 2/7. Type 6 hides the attendee count.
            if(meetingType == 6){
                joinPeopleCount.setVisibility(View.GONE);
            }else{
                joinPeopleCount.setVisibility(View.VISIBLE);
                updateAttendanceCount(meeting.getAttendees().size(), meeting.getAbsentees().size(), meeting.getAttendees().size() + meeting.getAbsentees().size());
            }

            if(!TextUtils.isEmpty(meeting.getContent())){
                contentText.setText(meeting.getContent());
            }else{
                contentText.setText("");
            }

            // Read-only images sit in a three-column grid. Tapping one opens PhotoActivity with
            // the tapped index and the adapter's list, and the other BatchListener hooks do
            // nothing.
            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
            pictureList.setLayoutManager(layoutManager);
            imageAdapter = new TextListAdapter();
            pictureList.setAdapter(imageAdapter);
            imageAdapter.setItems(meeting.getImages());
            imageAdapter.notifyDataSetChanged();
            imageAdapter.setListener(new BatchListener() {
                @Override
                public void onIdsSelected(int position,ArrayList list) {
                   //图片详情
                    Intent intent = new Intent();
                   intent.putExtra("image_current_index",position);
                    intent.putStringArrayListExtra("image_url_list",list);
                    intent.setClass(getActivity(), PhotoActivity.class);
                    startActivityForResult(intent,0);
                }

                @Override
                public void onAttach(Object t,int position) {
                }

                @Override
                public void onDetach(Object t,int position) {
                }

                @Override
                public void onMove(Object t,int position) {
                }

                @Override
                public void onRemoveAt(Object t,int position) {
                }
            });
        }else if(meetingType==2 || meetingType == 3 || meetingType == 4 || meetingType == 9){
            glideManager = Glide.with(this);
            if(meetingType==9) {
                tagLayout.setVisibility(View.GONE);
                titleLabel.setText(getString(R.string.main_party_democratic_life_meeting));
            }else{
                tagLayout.setVisibility(View.VISIBLE);
                titleLabel.setText(getString(R.string.main_three_meeting_one_class));
            }
            voteLayout.setVisibility(View.GONE);
            cancelVoteLabel.setVisibility(View.GONE);
            // Of these four types, only 2 offers the add-vote entry and the more-vote icon; the
            // vote list itself starts hidden.
            if(meetingType==2){
                addVoteLayout.setVisibility(View.VISIBLE);
                moreVoteIcon.setVisibility(View.VISIBLE);
            }else{
               addVoteLayout.setVisibility(View.GONE);
               moreVoteIcon.setVisibility(View.GONE);
            }
            joinNoLayout.setVisibility(View.VISIBLE);
            meetTitleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            placeEdit.setVisibility(View.VISIBLE);
            placeText.setVisibility(View.GONE);
            // Both the place edit and its row open GroupLocationActivity, and result 13021 writes
            // the chosen place back.
            placeEdit.setOnClickListener(this);
            placeMoreIcon.setVisibility(View.VISIBLE);
            placeLayout.setOnClickListener(this);
            hostEdit.setVisibility(View.VISIBLE);
            hostText.setVisibility(View.GONE);
            joinEdit.setVisibility(View.VISIBLE);
            joinText.setVisibility(View.GONE);
            joinNoEdit.setVisibility(View.VISIBLE);
            joinNoText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            timeMoreIcon.setVisibility(View.VISIBLE);
            hostMoreIcon.setVisibility(View.VISIBLE);
            joinMoreIcon.setVisibility(View.VISIBLE);
            joinNoMoreIcon.setVisibility(View.VISIBLE);
            contentMoreIcon.setVisibility(View.VISIBLE);
            addPicLabel.setVisibility(View.VISIBLE);

            rightButtonLabel.setVisibility(View.VISIBLE);
            draftNameLayout.setVisibility(View.GONE);

            timeMoreIcon.setOnClickListener(this);
            hostMoreIcon.setOnClickListener(this);
            joinMoreIcon.setOnClickListener(this);
            joinNoMoreIcon.setOnClickListener(this);
            contentMoreIcon.setOnClickListener(this);
            rightButtonLabel.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            hostLayout.setOnClickListener(this);
            joinLayout.setOnClickListener(this);
            joinNoLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            hostEdit.setOnClickListener(this);
            joinEdit.setOnClickListener(this);
            joinNoEdit.setOnClickListener(this);
            contentEdit.setOnClickListener(this);

            // The delete row stays visible here, while its delete icon is hidden and the
            // save-draft icon is shown.
            deleteLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            saveDraftIcon.setVisibility(View.VISIBLE);

            tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
            tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
            tabTagLabel.setText(getString(R.string.main_group_meeting_tag));
            tabTitleLabel.setText(getString(R.string.main_group_meeting_title));
            tabTimeLabel.setText(getString(R.string.main_group_meeting_time));
            tabPlaceLabel.setText(getString(R.string.main_group_meeting_place));
            tabHostLabel.setText(getString(R.string.main_group_meeting_host));
            tabContentLabel.setText(getString(R.string.main_group_meeting_content));
            hostEdit.setHint(R.string.main_choice_people_hint);
            updateAttendanceCount(0, 0, 0);
            //党小组组织生活会
            if(meetingType== 4){
                tagText.setText(meetingTag+ "("+ partyGroup.getName() + ")");
            }else if(meetingType==9){
                tagText.setText("");
            }else {
                tagText.setText(meetingTag);
            }
            // The default time is the device's current time in the pattern yyyy-MM-dd HH:mm, so an
            // afternoon half past two renders its time part as 14:30. It is the same text the date
            // picker writes and the uploads read from timeText.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String nowDate=simpleDateFormat.format(date);
            timeText.setText(nowDate);
            // Default host for 2 and 9, taken from the class list. The first chief wins; if there
            // is none, the first member whose branch title id equals 302 is used. That member is
            // flagged as host, so saveDraft and releaseMeeting include it, and its name is put in
            // hostEdit.
            if(meetingType == 2 || meetingType == 9){
                if(classUsers!=null && classUsers.size()!= 0) {
                    for (int i = 0; i < classUsers.size(); i++) {
                        //找班长
                        if (classUsers.get(i).isChief()) {
                            hostEdit.setText(classUsers.get(i).getName());
                            classUsers.get(i).setHost(true);
                            hasChiefHost = true;
                            break;
                        }
                    }
                    //找支委  在没有班长的情况下
                    if (!hasChiefHost) {
                        for (int i = 0; i < classUsers.size(); i++) {
                            if(!TextUtils.isEmpty(classUsers.get(i).getTitleInPartyBranchID())) {
                                if (classUsers.get(i).getTitleInPartyBranchID().equals("302")) {
                                    hostEdit.setText(classUsers.get(i).getName());
                                    classUsers.get(i).setHost(true);
                                    hasChiefHost = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }else if(meetingType==3){

                // Type 3 runs the same two-step search over the branch member list.
                if(branchUsers!=null && branchUsers.size()!= 0) {
                    for (int i = 0; i < branchUsers.size(); i++) {
                        if (branchUsers.get(i).isChief()) {
                            hostEdit.setText(branchUsers.get(i).getName());
                            branchUsers.get(i).setHost(true);
                            hasChiefHost = true;
                            break;
                        }
                    }
                    if (!hasChiefHost) {
                        for (int i = 0; i < branchUsers.size(); i++) {
                            if(!TextUtils.isEmpty(branchUsers.get(i).getTitleInPartyBranchID())) {
                                if (branchUsers.get(i).getTitleInPartyBranchID().equals("302")) {
                                    hostEdit.setText(branchUsers.get(i).getName());
                                    branchUsers.get(i).setHost(true);
                                    hasChiefHost = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }else if(meetingType==4){
                //小组组织生活会  --- 党小组组长为主持人
                if(!TextUtils.isEmpty(partyGroup.getLeader())){
                    hostEdit.setText(teamUsers.get(0).getName());
                    teamUsers.get(0).setHost(true);
                }
            }

            // Editable photo grid. The add tile opens the picker allowing up to 9 photos, with the
            // current list preselected, the camera off and preview on; tapping a photo opens the
            // in-screen pager. New forms start with an empty list, so no uploaded URLs need to be
            // counted here.
            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
            pictureList.setLayoutManager(layoutManager);
            photoAdapter = new PhotoPickerAdapter(glideManager);
            photoAdapter.setPhotos(imagePaths);
            photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(ArrayList<String> photos) {
                    PhotoPickerBuilder.builder().setMaxCount(9).setOriginalPhotos(photos).setShowCamera(false).setPreviewEnabled(true).start(GroupMeetingDetailActivity.this);
                }

                @Override
                public void onPhotoClick(View view, int position, ArrayList<String> photos) {
                    showImagePager(view,photos,position);
                }
            });
            pictureList.setAdapter(photoAdapter);
        }else if(meetingType == 5){
            glideManager = Glide.with(this);
            tagLayout.setVisibility(View.VISIBLE);
            joinNoLayout.setVisibility(View.VISIBLE);
            meetTitleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            voteLayout.setVisibility(View.GONE);
            addVoteLayout.setVisibility(View.GONE);
            placeEdit.setVisibility(View.VISIBLE);
            placeText.setVisibility(View.GONE);
            placeEdit.setOnClickListener(this);
            placeMoreIcon.setVisibility(View.VISIBLE);
            placeLayout.setOnClickListener(this);
            hostEdit.setVisibility(View.VISIBLE);
            hostText.setVisibility(View.GONE);
            joinEdit.setVisibility(View.VISIBLE);
            joinText.setVisibility(View.GONE);
            joinNoEdit.setVisibility(View.VISIBLE);
            joinNoText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            draftNameLayout.setVisibility(View.GONE);
            timeMoreIcon.setVisibility(View.VISIBLE);
            hostMoreIcon.setVisibility(View.VISIBLE);
            joinMoreIcon.setVisibility(View.VISIBLE);
            joinNoMoreIcon.setVisibility(View.VISIBLE);
            contentMoreIcon.setVisibility(View.VISIBLE);
            addPicLabel.setVisibility(View.VISIBLE);
            rightButtonLabel.setVisibility(View.VISIBLE);

            timeMoreIcon.setOnClickListener(this);
            hostMoreIcon.setOnClickListener(this);
            joinMoreIcon.setOnClickListener(this);
            joinNoMoreIcon.setOnClickListener(this);
            contentMoreIcon.setOnClickListener(this);
            rightButtonLabel.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            hostLayout.setOnClickListener(this);
            joinLayout.setOnClickListener(this);
            joinNoLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            hostEdit.setOnClickListener(this);
            joinEdit.setOnClickListener(this);
            joinNoEdit.setOnClickListener(this);
            contentEdit.setOnClickListener(this);

            saveDraftIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            titleLabel.setText(getString(R.string.main_three_meeting_one_class));
            tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
            tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
            tabTagLabel.setText(getString(R.string.main_event_choose_tag_tip));
            tabTitleLabel.setText(getString(R.string.main_party_class_title));
            tabTimeLabel.setText(getString(R.string.main_party_time));
            tabPlaceLabel.setText(getString(R.string.main_party_place));
            tabHostLabel.setText(getString(R.string.main_party_people));
            tabContentLabel.setText(getString(R.string.main_party_content));
            hostEdit.setHint(R.string.main_party_edit_people_hint);
            updateAttendanceCount(0, 0, 0);

            tagText.setText(meetingTag);
            Date date = new Date();
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String nowDate=simpleDateFormat.format(date);
            timeText.setText(nowDate);

            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
            pictureList.setLayoutManager(layoutManager);
            photoAdapter = new PhotoPickerAdapter(glideManager);
            photoAdapter.setPhotos(imagePaths);
            photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(ArrayList<String> photos) {
                    PhotoPickerBuilder.builder().setMaxCount(9).setOriginalPhotos(photos).setShowCamera(false).setPreviewEnabled(true).start(GroupMeetingDetailActivity.this);
                }

                @Override
                public void onPhotoClick(View view, int position, ArrayList<String> photos) {
                    showImagePager(view, photos, position);
                }
            });
            pictureList.setAdapter(photoAdapter);
        }else if(meetingType == 15 || meetingType == 12){
            glideManager = Glide.with(this);
            tagLayout.setVisibility(View.GONE);
            joinNoLayout.setVisibility(View.GONE);
            meetTitleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            voteLayout.setVisibility(View.GONE);
            addVoteLayout.setVisibility(View.GONE);
            placeEdit.setVisibility(View.VISIBLE);
            placeText.setVisibility(View.GONE);
            placeEdit.setOnClickListener(this);
            placeMoreIcon.setVisibility(View.VISIBLE);
            placeLayout.setOnClickListener(this);
            hostEdit.setVisibility(View.VISIBLE);
            hostText.setVisibility(View.GONE);
            joinEdit.setVisibility(View.VISIBLE);
            joinText.setVisibility(View.GONE);
            joinNoEdit.setVisibility(View.VISIBLE);
            joinNoText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            draftNameLayout.setVisibility(View.GONE);
            timeMoreIcon.setVisibility(View.VISIBLE);
            hostMoreIcon.setVisibility(View.VISIBLE);
            joinMoreIcon.setVisibility(View.VISIBLE);
            joinNoMoreIcon.setVisibility(View.VISIBLE);
            contentMoreIcon.setVisibility(View.VISIBLE);
            addPicLabel.setVisibility(View.VISIBLE);
            rightButtonLabel.setVisibility(View.VISIBLE);
            saveDraftIcon.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);

            timeMoreIcon.setOnClickListener(this);
            hostMoreIcon.setOnClickListener(this);
            joinMoreIcon.setOnClickListener(this);
            joinNoMoreIcon.setOnClickListener(this);
            contentMoreIcon.setOnClickListener(this);
            rightButtonLabel.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            hostLayout.setOnClickListener(this);
            joinLayout.setOnClickListener(this);
            joinNoLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            hostEdit.setOnClickListener(this);
            joinEdit.setOnClickListener(this);
            joinNoEdit.setOnClickListener(this);
            contentEdit.setOnClickListener(this);

            tabJoinLabel.setText(getString(R.string.main_activity_join_));
            tabTitleLabel.setText(getString(R.string.main_activity_title));
            tabTimeLabel.setText(getString(R.string.main_activity_time));
            tabPlaceLabel.setText(getString(R.string.main_activity_place));
            tabHostLabel.setText(getString(R.string.main_activity_host));
            tabContentLabel.setText(getString(R.string.main_activity_summary));
            // Nothing below runs when meeting is null: the header title and prefill are skipped
            // and the photo grid gets no adapter.
            if(meeting==null) return;
            titleLabel.setText(getString(R.string.main_dlg_edit_detail));
            if(!TextUtils.isEmpty(meeting.getTitle())){
                titleEdit.setText(meeting.getTitle());
            }else{
                titleEdit.setText("");
            }
            if(!TextUtils.isEmpty(meeting.getTime())){
                timeText.setText(meeting.getTime());
            }else{
                timeText.setText("");
            }
            if (!TextUtils.isEmpty(meeting.getPlace())) {
                placeEdit.setText(meeting.getPlace());
            }else{
                placeEdit.setText("");
            }
            // As in the read-only branch, host names skip empty names, while the attendee names
            // below do not.
            if (meeting.getHost()!= null && meeting.getHost().size()>0) {
                String hostNames = "";
                for (int i = 0; i < meeting.getHost().size(); i++) {
                    if(!TextUtils.isEmpty(meeting.getHost().get(i).getName())) {
                        hostNames = hostNames + "、" + meeting.getHost().get(i).getName();
                    }
                }
                if(hostNames.startsWith("、")){
                    hostNames = hostNames.substring(1);
                }
                hostEdit.setText(hostNames);
            }else{
                hostEdit.setText("");
            }
            String joinNames = "";
            if(meeting.getAttendees().size()>0) {
                for (int i = 0; i < meeting.getAttendees().size(); i++) {
                    joinNames = joinNames + "、" + meeting.getAttendees().get(i).getName();
                }
            }
            if(joinNames.startsWith("、")){
                joinNames = joinNames.substring(1);
            }
            if(meeting!=null && meeting.getAttendees().size()>0) {
                joinEdit.setText(joinNames);
            }else{
                joinEdit.setText("");
            }
            //选人界面及发布用到的主持人、参会标记
            if(classUsers!=null){
                for (int i = 0; i < classUsers.size(); i++) {
                    for (int m = 0; meeting.getHost()!=null && m < meeting.getHost().size(); m++) {
                        if(classUsers.get(i).getUid().equals(meeting.getHost().get(m).getUid())) {
                            classUsers.get(i).setHost(true);
                            break;
                        }
                    }
                    for (int m = 0; m < meeting.getAttendees().size(); m++) {
                        if(classUsers.get(i).getUid().equals(meeting.getAttendees().get(m).getUid())) {
                            classUsers.get(i).setJoin(true);
                            break;
                        }
                    }
                }
            }
            // Types 15 and 12 show no attendee count.
            joinPeopleCount.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(meeting.getContent())){
                contentEdit.setText(meeting.getContent());
            }else{
                contentEdit.setText("");
            }
            // imagePaths now refers to the meeting's own image list, so later in-place edits in
            // onActivityResult also change meeting.getImages().
            if(meeting!=null && meeting.getImages()!=null){
                imagePaths = meeting.getImages();
            }
            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
            pictureList.setLayoutManager(layoutManager);
            photoAdapter = new PhotoPickerAdapter(glideManager);
            photoAdapter.setPhotos(imagePaths);
            photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
                // The picker limit is 9 minus the number of http entries, and only local paths are
                // preselected. For example, 4 URLs and 2 local paths give a limit of 5, with those
                // 2 preselected.
                @Override
                public void onAddClick(ArrayList<String> photos) {
                    //已上传的网络图片不再计入可选数量
                    ArrayList<String> selectList = new ArrayList<String>();
                    int tempSize = 0;
                    if(photos!=null){
                        for(int i=0;i<photos.size();i++){
                            if(photos.get(i).startsWith("http")){
                                tempSize = tempSize + 1;
                            }else{
                                selectList.add(photos.get(i));
                            }
                        }
                    }
                    PhotoPickerBuilder.builder().setMaxCount(9-tempSize).setOriginalPhotos(selectList).setShowCamera(false).setPreviewEnabled(true).start(GroupMeetingDetailActivity.this);
                }

                @Override
                public void onPhotoClick(View view, int position, ArrayList<String> photos) {
                    showImagePager(view,photos,position);
                }
            });
            pictureList.setAdapter(photoAdapter);
        }else if(meetingType == 16){
            glideManager = Glide.with(this);
            tagLayout.setVisibility(View.GONE);
            joinNoLayout.setVisibility(View.GONE);
            meetTitleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            voteLayout.setVisibility(View.GONE);
            addVoteLayout.setVisibility(View.GONE);
            placeEdit.setVisibility(View.VISIBLE);
            placeText.setVisibility(View.GONE);
            placeEdit.setOnClickListener(this);
            placeMoreIcon.setVisibility(View.VISIBLE);
            placeLayout.setOnClickListener(this);
            hostEdit.setVisibility(View.VISIBLE);
            hostText.setVisibility(View.GONE);
            joinEdit.setVisibility(View.VISIBLE);
            joinText.setVisibility(View.GONE);
            joinNoEdit.setVisibility(View.VISIBLE);
            joinNoText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            draftNameLayout.setVisibility(View.GONE);
            timeMoreIcon.setVisibility(View.VISIBLE);
            hostMoreIcon.setVisibility(View.VISIBLE);
            joinMoreIcon.setVisibility(View.VISIBLE);
            joinNoMoreIcon.setVisibility(View.VISIBLE);
            contentMoreIcon.setVisibility(View.VISIBLE);
            addPicLabel.setVisibility(View.VISIBLE);
            rightButtonLabel.setVisibility(View.VISIBLE);
            saveDraftIcon.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);

            timeMoreIcon.setOnClickListener(this);
            hostMoreIcon.setOnClickListener(this);
            joinMoreIcon.setOnClickListener(this);
            joinNoMoreIcon.setOnClickListener(this);
            contentMoreIcon.setOnClickListener(this);
            rightButtonLabel.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            hostLayout.setOnClickListener(this);
            joinLayout.setOnClickListener(this);
            joinNoLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            hostEdit.setOnClickListener(this);
            joinEdit.setOnClickListener(this);
            joinNoEdit.setOnClickListener(this);
            contentEdit.setOnClickListener(this);

            tabJoinLabel.setText(getString(R.string.main_activity_join_));
            tabTitleLabel.setText(getString(R.string.main_activity_title));
            tabTimeLabel.setText(getString(R.string.main_activity_time));
            tabPlaceLabel.setText(getString(R.string.main_activity_place));
            tabHostLabel.setText(getString(R.string.main_activity_host));
            tabContentLabel.setText(getString(R.string.main_activity_summary));
            joinPeopleCount.setVisibility(View.GONE);
            titleLabel.setText(getString(R.string.main_party_day_activities));
            Date date = new Date();
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String nowDate=simpleDateFormat.format(date);
            timeText.setText(nowDate);
            if(classUsers!=null && classUsers.size()!= 0) {
                for (int i = 0; i < classUsers.size(); i++) {
                    //找班长
                    if (classUsers.get(i).isChief()) {
                        hostEdit.setText(classUsers.get(i).getName());
                        classUsers.get(i).setHost(true);
                        classUsers.get(i).setJoin(true);
                        hasChiefHost = true;
                        break;
                    }
                }
                //找支委  在没有班长的情况下
                if (!hasChiefHost) {
                    for (int i = 0; i < classUsers.size(); i++) {
                        if(!TextUtils.isEmpty(classUsers.get(i).getTitleInPartyBranchID())) {
                            if (classUsers.get(i).getTitleInPartyBranchID().equals("302")) {
                                hostEdit.setText(classUsers.get(i).getName());
                                classUsers.get(i).setHost(true);
                                classUsers.get(i).setJoin(true);
                                hasChiefHost = true;
                                break;
                            }
                        }
                    }
                }
            }
            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
            pictureList.setLayoutManager(layoutManager);
            photoAdapter = new PhotoPickerAdapter(glideManager);
            photoAdapter.setPhotos(imagePaths);
            photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(ArrayList<String> photos) {
                    PhotoPickerBuilder.builder().setMaxCount(9).setOriginalPhotos(photos).setShowCamera(false).setPreviewEnabled(true).start(GroupMeetingDetailActivity.this);
                }

                @Override
                public void onPhotoClick(View view, int position, ArrayList<String> photos) {
                    showImagePager(view,photos,position);
                }
            });
            pictureList.setAdapter(photoAdapter);
        }else if(meetingType==18 || meetingType==19 || meetingType == 20|| meetingType == 21 || meetingType== 23 || meetingType== 22){
            glideManager = Glide.with(this);
            addVoteLayout.setVisibility(View.VISIBLE);
            moreVoteIcon.setVisibility(View.VISIBLE);
            cancelVoteLabel.setVisibility(View.GONE);
            joinNoLayout.setVisibility(View.VISIBLE);
            meetTitleText.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            placeEdit.setVisibility(View.VISIBLE);
            placeText.setVisibility(View.GONE);
            placeEdit.setOnClickListener(this);
            placeMoreIcon.setVisibility(View.VISIBLE);
            placeLayout.setOnClickListener(this);
            hostEdit.setVisibility(View.VISIBLE);
            hostText.setVisibility(View.GONE);
            joinEdit.setVisibility(View.VISIBLE);
            joinText.setVisibility(View.GONE);
            joinNoEdit.setVisibility(View.VISIBLE);
            joinNoText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            draftNameLayout.setVisibility(View.VISIBLE);
            timeMoreIcon.setVisibility(View.VISIBLE);
            hostMoreIcon.setVisibility(View.VISIBLE);
            joinMoreIcon.setVisibility(View.VISIBLE);
            joinNoMoreIcon.setVisibility(View.VISIBLE);
            contentMoreIcon.setVisibility(View.VISIBLE);
            addPicLabel.setVisibility(View.VISIBLE);
            rightButtonLabel.setVisibility(View.VISIBLE);
            saveDraftIcon.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);

            timeMoreIcon.setOnClickListener(this);
            hostMoreIcon.setOnClickListener(this);
            joinMoreIcon.setOnClickListener(this);
            joinNoMoreIcon.setOnClickListener(this);
            contentMoreIcon.setOnClickListener(this);
            rightButtonLabel.setOnClickListener(this);
            timeLayout.setOnClickListener(this);
            hostLayout.setOnClickListener(this);
            joinLayout.setOnClickListener(this);
            joinNoLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            hostEdit.setOnClickListener(this);
            joinEdit.setOnClickListener(this);
            joinNoEdit.setOnClickListener(this);
            contentEdit.setOnClickListener(this);

            tabJoinLabel.setText(getString(R.string.main_group_meeting_join_));
            tabJoinNoLabel.setText(getString(R.string.main_group_meeting_no_join_));
            // Captions: 18, 19, 20 and 22 use meeting wording with the header title chosen by
            // type, 21 uses party-class wording, and 23 uses activity wording with the absentee
            // row hidden.
            if(meetingType==18 || meetingType ==19 ||  meetingType ==20 || meetingType ==22) {
                tabTagLabel.setText(getString(R.string.main_group_meeting_tag));
                tabTitleLabel.setText(getString(R.string.main_group_meeting_title));
                tabTimeLabel.setText(getString(R.string.main_group_meeting_time));
                tabPlaceLabel.setText(getString(R.string.main_group_meeting_place));
                tabHostLabel.setText(getString(R.string.main_group_meeting_host));
                tabContentLabel.setText(getString(R.string.main_group_meeting_content));
                hostEdit.setHint(R.string.main_choice_people_hint);
                if(meetingType ==18 || meetingType ==19 ||  meetingType ==20){
                    tagLayout.setVisibility(View.VISIBLE);
                  titleLabel.setText(getString(R.string.main_three_meeting_one_class));
                }else if(meetingType==22){
                    tagLayout.setVisibility(View.GONE);
                    titleLabel.setText(getString(R.string.main_party_democratic_life_meeting));

                }
            }else if(meetingType ==21){
                tabTagLabel.setText(getString(R.string.main_event_choose_tag_tip));
                tabTitleLabel.setText(getString(R.string.main_party_class_title));
                tabTimeLabel.setText(getString(R.string.main_party_time));
                tabPlaceLabel.setText(getString(R.string.main_party_place));
                tabHostLabel.setText(getString(R.string.main_party_people));
                tabContentLabel.setText(getString(R.string.main_party_content));
                hostEdit.setHint(R.string.main_party_edit_people_hint);
                tagLayout.setVisibility(View.VISIBLE);
                titleLabel.setText(getString(R.string.main_three_meeting_one_class));
            }else if(meetingType==23){
                tabJoinLabel.setText(getString(R.string.main_activity_join_));
                joinNoLayout.setVisibility(View.GONE);
                tabTitleLabel.setText(getString(R.string.main_activity_title));
                tabTimeLabel.setText(getString(R.string.main_activity_time));
                tabPlaceLabel.setText(getString(R.string.main_activity_place));
                tabHostLabel.setText(getString(R.string.main_activity_host));
                tabContentLabel.setText(getString(R.string.main_activity_summary));
                tagLayout.setVisibility(View.GONE);
                titleLabel.setText(getString(R.string.main_party_day_activities));

            }
            //支部大会才有相关投票
            if(meetingType == 18){
                if(meeting!=null && meeting.getRelated()!=null && meeting.getRelated().size()>0){
                    addVoteLayout.setVisibility(View.GONE);
                    voteLayout.setVisibility(View.VISIBLE);
                    if(votes!=null) {
                        votes = meeting.getRelated();
                    }
                    voteAdapter.setGroupVotes(meeting.getRelated());
                    voteAdapter.notifyDataSetChanged();
                }else{
                    addVoteLayout.setVisibility(View.VISIBLE);
                    voteLayout.setVisibility(View.GONE);
                }
                moreVoteIcon.setVisibility(View.VISIBLE);
            }else{
                addVoteLayout.setVisibility(View.GONE);
                moreVoteIcon.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
            }
            // Type 20 appends the team name in parentheses when one is stored, e.g. tag(Team A);
            // the others show the tag name alone.
            if(!TextUtils.isEmpty(meeting.getTagName())){

                if(meetingType == 20){
                    if(!TextUtils.isEmpty(meeting.getTeamName())){
                        tagText.setText(meeting.getTagName()+"("+meeting.getTeamName()+")");
                    }else{
                        tagText.setText(meeting.getTagName());
                    }
                }else{
                    tagText.setText(meeting.getTagName());
                }

            }else{
                tagText.setText("");
            }

            // Unlike the 15 and 12 branch, these prefills leave a field as inflated when the
            // stored value is empty.
            if(!TextUtils.isEmpty(meeting.getTitle())){
                titleEdit.setText(meeting.getTitle());
            }
            if(!TextUtils.isEmpty(meeting.getTime())){
                timeText.setText(meeting.getTime());
            }
            if (!TextUtils.isEmpty(meeting.getPlace())) {
                placeEdit.setText(meeting.getPlace());
            }
            if(!TextUtils.isEmpty(meeting.getContent())){
                contentEdit.setText(meeting.getContent());
            }
            // The creator row changes only when a creator object exists, while the phone row is
            // cleared when no phone is stored.
            if(meeting!=null && meeting.getCreateBy()!=null){
                if(!TextUtils.isEmpty(meeting.getCreateBy().getName())){
                    draftNameText.setText(meeting.getCreateBy().getName());
                }else{
                    draftNameText.setText("");
                }
            }
            if(meeting!=null && !TextUtils.isEmpty(meeting.getEditorPhone())){
                phoneText.setText(meeting.getEditorPhone());
            }else{
                phoneText.setText("");
            }

            String noJoinNames = "";
            String hostNames = "";
            String joinNames = "";
            // joinSize becomes the size of the type's member list whenever that list is walked for
            // hosts, attendees or absentees, and it is then used as the count total. It stays 0
            // when no list was walked.
            int joinSize = 0;
            // Stored host names are collected without skipping empty ones. The list walked depends
            // on the type: class members for 18, 21, 22 and 23, branch members for 19, and team
            // members for 20. Matches get the host flag, and unmatched members keep their current
            // flag.
            if (meeting!=null && meeting.getHost()!= null && meeting.getHost().size()>0) {
                for (int i = 0; i < meeting.getHost().size(); i++) {
                    hostNames = hostNames + "、" + meeting.getHost().get(i).getName();
                }
                //选人界面用到的主持人标记
                if(meetingType==18 || meetingType==21 || meetingType== 22 || meetingType == 23){
                    if(classUsers!=null){
                        joinSize = classUsers.size();
                        for (int i = 0; i < classUsers.size(); i++) {
                            for (int m = 0; m < meeting.getHost().size(); m++) {
                                if(classUsers.get(i).getUid().equals(meeting.getHost().get(m).getUid())) {
                                    classUsers.get(i).setHost(true);
                                    break;
                                }
                            }
                        }
                    }
                }else if(meetingType == 19){
                    if(branchUsers!=null){
                        joinSize = branchUsers.size();
                        for (int i = 0; i < branchUsers.size(); i++) {
                            for (int m = 0; m < meeting.getHost().size(); m++) {
                                if( branchUsers.get(i).getUid().equals(meeting.getHost().get(m).getUid())) {
                                    branchUsers.get(i).setHost(true);
                                    break;
                                }
                            }
                        }
                    }
                }else if(meetingType == 20){
                    if(teamUsers!=null){
                        joinSize = teamUsers.size();
                        for (int i = 0; i < teamUsers.size(); i++) {
                            for (int m = 0; m < meeting.getHost().size(); m++) {
                                if(teamUsers.get(i).getUid().equals(meeting.getHost().get(m).getUid())) {
                                    teamUsers.get(i).setHost(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }else{
                if(meetingType==18 || meetingType==21 || meetingType== 22 || meetingType == 23){
                    if(classUsers!=null){
                        for (int i = 0; i < classUsers.size(); i++) {
                            classUsers.get(i).setHost(false);
                        }
                    }
                }else if(meetingType == 19){
                    if(branchUsers!=null){
                        for (int i = 0; i < branchUsers.size(); i++) {
                            branchUsers.get(i).setHost(false);
                        }
                    }
                }else if(meetingType == 20){
                    if(branchUsers!=null){
                        for (int i = 0; i < branchUsers.size(); i++) {
                            branchUsers.get(i).setHost(false);
                        }
                    }
                }
            }
            // Attendee flags follow the same pattern. With no stored attendees, every member of
            // the type's list is set to not attending.
            if(meeting!=null && meeting.getAttendees()!= null && meeting.getAttendees().size()>0){
                for (int i = 0; i < meeting.getAttendees().size(); i++) {
                    joinNames = joinNames + "、" + meeting.getAttendees().get(i).getName();
                }
                if(meetingType==18 ||  meetingType==21 || meetingType== 22 || meetingType == 23){
                    if(classUsers!=null){
                        joinSize = classUsers.size();
                        for (int i = 0; i < classUsers.size(); i++) {
                            for (int m = 0; m < meeting.getAttendees().size(); m++) {
                                if(classUsers.get(i).getUid().equals(meeting.getAttendees().get(m).getUid())) {
                                    classUsers.get(i).setJoin(true);
                                    break;
                                }
                            }
                        }
                    }
                }else if(meetingType == 19){
                    if(branchUsers!=null){
                        joinSize = branchUsers.size();
                        for (int i = 0; i < branchUsers.size(); i++) {
                            for (int m = 0; m < meeting.getAttendees().size(); m++) {
                                if( branchUsers.get(i).getUid().equals(meeting.getAttendees().get(m).getUid())) {
                                    branchUsers.get(i).setJoin(true);
                                    break;
                                }
                            }
                        }
                    }
                }else if(meetingType == 20){
                    if(teamUsers!=null){
                        joinSize = teamUsers.size();
                        for (int i = 0; i < teamUsers.size(); i++) {
                            for (int m = 0; m < meeting.getAttendees().size(); m++) {
                                if(teamUsers.get(i).getUid().equals(meeting.getAttendees().get(m).getUid())) {
                                    teamUsers.get(i).setJoin(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }else{
                if(meetingType==18 ||  meetingType==21 || meetingType== 22 || meetingType == 23){
                    if(classUsers!=null){
                        for (int i = 0; i < classUsers.size(); i++) {
                            classUsers.get(i).setJoin(false);
                        }
                    }
                }else if(meetingType == 19){
                    if(branchUsers!=null){
                        for (int i = 0; i < branchUsers.size(); i++) {
                            branchUsers.get(i).setJoin(false);
                        }
                    }
                }else if(meetingType == 20){
                    if(teamUsers!=null){
                        for (int i = 0; i < teamUsers.size(); i++) {
                            teamUsers.get(i).setJoin(false);
                        }
                    }
                }
            }

            // Absent flags are set on the class list for 18, 21 and 22, on the branch list for 19,
            // and on the team list for 20; type 23 is not in these checks.
            if(meeting!=null && meeting.getAbsentees()!= null && meeting.getAbsentees().size()>0) {
                for (int i = 0; i < meeting.getAbsentees().size(); i++) {
                    noJoinNames = noJoinNames + "、" + meeting.getAbsentees().get(i).getName();
                }
                if(meetingType==18 || meetingType==21 || meetingType== 22){
                    if(classUsers!=null){
                        joinSize = classUsers.size();
                        for (int i = 0; i < classUsers.size(); i++) {
                            for (int m = 0; m < meeting.getAbsentees().size(); m++) {
                                if(classUsers.get(i).getUid().equals(meeting.getAbsentees().get(m).getUid())) {
                                    classUsers.get(i).setJoinNo(true);
                                    break;
                                }
                            }
                        }
                    }
                }else if(meetingType == 19){
                    if(branchUsers!=null){
                        joinSize = branchUsers.size();
                        for (int i = 0; i < branchUsers.size(); i++) {
                            for (int m = 0; m < meeting.getAbsentees().size(); m++) {
                                if( branchUsers.get(i).getUid().equals(meeting.getAbsentees().get(m).getUid())) {
                                    branchUsers.get(i).setJoinNo(true);
                                    break;
                                }
                            }
                        }
                    }
                }else if(meetingType == 20){
                    if(teamUsers!=null){
                        joinSize = teamUsers.size();
                        for (int i = 0; i < teamUsers.size(); i++) {
                            for (int m = 0; m < meeting.getAbsentees().size(); m++) {
                                if(teamUsers.get(i).getUid().equals(meeting.getAbsentees().get(m).getUid())) {
                                    teamUsers.get(i).setJoinNo(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }else{
                if(meetingType==18 || meetingType ==21 || meetingType== 22){
                    if(classUsers!=null){
                        for (int i = 0; i < classUsers.size(); i++) {
                            classUsers.get(i).setJoinNo(false);
                        }
                    }
                }else if(meetingType == 19){
                    if(branchUsers!=null){
                        for (int i = 0; i < branchUsers.size(); i++) {
                            branchUsers.get(i).setJoinNo(false);
                        }
                    }
                }else if(meetingType == 20){
                    if(teamUsers!=null){
                        for (int i = 0; i < teamUsers.size(); i++) {
                            teamUsers.get(i).setJoinNo(false);
                        }
                    }
                }
            }
            //参会 未参会人数
            if(meetingType == 23){
                joinPeopleCount.setVisibility(View.GONE);
            }else{
                if((meeting.getAttendees()!= null && meeting.getAttendees().size()>0) || (meeting.getAbsentees() != null && meeting.getAbsentees().size() > 0)){
                    int attendeesLength = 0;
                    int absenteesLength = 0;
                    if(meeting.getAttendees()!= null && meeting.getAttendees().size()>0){
                        attendeesLength = meeting.getAttendees().size();
                    }
                    if(meeting.getAbsentees() != null && meeting.getAbsentees().size() > 0){
                        absenteesLength = meeting.getAbsentees().size();
                    }
                    if(joinSize > 0){
                        updateAttendanceCount(attendeesLength, absenteesLength, joinSize);
                    }else {
                        updateAttendanceCount(attendeesLength, absenteesLength, attendeesLength + absenteesLength);
                    }
                }else{
                    updateAttendanceCount(0, 0,  0);
                }
            }
            // Joined names lose their leading separator before being written. When a list is
            // empty, its field keeps its current text.
            if(!TextUtils.isEmpty(hostNames) && hostNames.startsWith("、")){
                String hostStrNames = hostNames.substring(1);
                hostEdit.setText(hostStrNames);
            }
            if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                String hostStrNames = joinNames.substring(1);
                joinEdit.setText(hostStrNames);
            }
            if(!TextUtils.isEmpty(noJoinNames) && noJoinNames.startsWith("、")){
                String hostStrNames = noJoinNames.substring(1);
                joinNoEdit.setText(hostStrNames);
            }
            // Stored images are adopted only when there is at least one, so an empty stored list
            // leaves imagePaths as the activity's own empty list.
            if(meeting.getImages()!=null && meeting.getImages().size()>0){
                imagePaths = meeting.getImages();
            }
            WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
            pictureList.setLayoutManager(layoutManager);
            photoAdapter = new PhotoPickerAdapter(glideManager);
            photoAdapter.setPhotos(imagePaths);
            // Same rule as in the 15 and 12 branch: uploaded URLs reduce the picker limit, and
            // only local paths are preselected.
            photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(ArrayList<String> photos) {
                    //已上传的网络图片不再计入可选数量
                    ArrayList<String> selectList = new ArrayList<String>();
                    int tempSize = 0;
                    if(photos!=null){
                        for(int i=0;i<photos.size();i++){
                            if(photos.get(i).startsWith("http")){
                                tempSize = tempSize + 1;
                            }else{
                                selectList.add(photos.get(i));
                            }
                        }
                    }
                    PhotoPickerBuilder.builder().setMaxCount(9-tempSize).setOriginalPhotos(selectList).setShowCamera(false).setPreviewEnabled(true).start(GroupMeetingDetailActivity.this);
                }

                @Override
                public void onPhotoClick(View view, int position, ArrayList<String> photos) {
                    showImagePager(view,photos,position);
                }
            });
            pictureList.setAdapter(photoAdapter);
        }
    }

    //menuType 1 发布  2、3 保存草稿
    private void submitMeeting(final Meeting meeting, List<String> photos, final int menuType) {
        // A previous upload that has not been cancelled is cancelled before its reference is
        // replaced, so at most one task is held.
        if (null != uploadTask && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        uploadTask = new MeetingUploadTask(this, meeting, UserManager.getInstance().getUser(),menuType);
        uploadTask.setListener(new MeetingUploadTask.MeetingUploadListener() {
            @Override
            public void onSuccess(ServerResult result) {
                if (null != loadingDialog) {
                    loadingDialog.dismissLoading();
                }
                // Both the success and the failure toast use the result's message when it has one,
                // and the default string otherwise.
                String defaultMessage=getString(R.string.main_net_success);
                String message=result!=null && !TextUtils.isEmpty(result.message)?result.message:defaultMessage;
                CommonUtil.showToast(getActivity(), message, 1000);
                uploadTask.setListener(null);
                // After a publish, the broadcast tag_broadcast_receive_create carries a list type:
                // 1 for 2, 3, 4, 5, 18, 19, 20 and 21; 7 for 8, 9 and 22; and 6 for 11, 12, 14,
                // 15, 16 and 23. For example, publishing a type 22 meeting sends 7.
                // GroupMeetingActivity is then started.
                if(menuType ==1) {
                    Intent intent = new Intent();
                    intent.setAction("tag_broadcast_receive_create");
                    if(meetingType == 2 || meetingType ==3 ||  meetingType ==5 || meetingType ==4 || meetingType == 18 || meetingType == 19 || meetingType == 21 || meetingType == 20){
                        intent.putExtra("tag_meeting_type",1);
                    }else if(meetingType==8 || meetingType == 9 || meetingType== 22){
                        intent.putExtra("tag_meeting_type",7);
                    }else if(meetingType == 12 || meetingType == 11 || meetingType == 15 || meetingType == 14 || meetingType == 16 || meetingType== 23){
                        intent.putExtra("tag_meeting_type",6);
                    }
                    //发送广播用 更新界面
                    sendBroadcast(intent);
                    Intent intentBack = new Intent(GroupMeetingDetailActivity.this,GroupMeetingActivity.class);
                    startActivity(intentBack);

                }else if(menuType ==2){
                    Intent intent = new Intent(GroupMeetingDetailActivity.this,GroupMeetingActivity.class);
                    startActivity(intent);

                }else if(menuType ==3){
                    Intent intentBack = new Intent();
                    setResult(13023, intentBack);
                    GroupMeetingDetailActivity.this.finish();
                }

            }

            @Override
            public void onFailure(ServerResult result) {
                loadingDialog.dismissLoading();
                String defaultMessage=getString(R.string.main_net_fail);
                String message=result!=null && !TextUtils.isEmpty(result.message)?result.message:defaultMessage;
                CommonUtil.showToast(getActivity(), message, 1000);
                uploadTask.setListener(null);
            }

            @Override
            public void onStart() {
                loadingDialog.showLoading(loadingTag, uploadTask, getString(R.string.main_event_uploading));
            }
        });
        // photos is turned into the task's String array arguments, so callers must pass a non-null
        // list. The callers pass imagePaths or meeting.getImages().
        uploadTask.executeOnExecutor(executor, photos.toArray(new String[photos.size()]));
    }

    // 显示图片预览Fragment
    public void showImagePager(View view, List<String> paths, int position) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        imagePagerFragment = ImagePagerFragment.newInstanceWithThumbnail(paths, paths, position, location,
                view.getWidth(), view.getHeight());

        // Both leaving by back and confirming copy the preview's list into imagePaths; confirming
        // also closes the preview.
        imagePagerFragment.setCallback(new ImagePagerFragment.PickCallback() {
            @Override
            public void onBack(ArrayList<String> photos) {
              updateImages(photos);
            }

            @Override
            public void onConfirm(ArrayList<String> photos) {
              updateImages(photos);
                imagePagerFragment.exitPreview();

            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rl_container, imagePagerFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Swaps in the list returned by the preview and rebinds photoAdapter to it. It relies on
     * photoAdapter, which is created only in the editable branches.
     */
    private void updateImages(ArrayList<String> photos) {
        imagePaths = photos;
        photoAdapter.setPhotos(imagePaths);
        photoAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_content:
            case R.id.rl_content:
                // The current content is handed to the editor only when non-empty, and the
                // editor's text comes back with result 13015.
                Intent contentIntent = new Intent(this,MeetEditContentActivity.class);
                if(!TextUtils.isEmpty(contentEdit.getText().toString())){
                    contentIntent.putExtra("tag_edit_meeting_content",contentEdit.getText().toString());
                }
                startActivityForResult(contentIntent,0);
                break;
            case R.id.et_host:
            case R.id.rl_host:
                // Types 5 and 21 pick the host on PartyClassPeopleActivity, passing the typed host
                // text, and receive it back with result 13016. Other types use
                // GroupMeetingChoiceActivity in choice mode 1. Team types 4 and 20 first put
                // teamUsers into GroupUserCache, while class and branch types use what the cache
                // already holds and skip the launch when their list is empty.
                if(meetingType==5 || meetingType == 21){
                    Intent intent = new Intent(this,PartyClassPeopleActivity.class);
                    if(classUsers!=null && classUsers.size()>0) {
                        intent.putExtra("tag_group_detail_meeting_type",meetingType);
                        intent.putExtra("tag_choice_type", 1);
                        if (!TextUtils.isEmpty(hostEdit.getText().toString().trim())) {
                            intent.putExtra("tag_party_class_title", hostEdit.getText().toString().trim());
                        }
                        startActivityForResult(intent, 0);
                    }
                }else{
                    Intent intent = new Intent(this,GroupMeetingChoiceActivity.class);
                    if(meetingType==2 || meetingType == 16 || meetingType == 12 || meetingType ==15 ||  meetingType== 18 || meetingType==23) {
                        if(classUsers!=null && classUsers.size()>0){
                            intent.putExtra("tag_group_detail_meeting_type",meetingType);
                            intent.putExtra("tag_choice_type", 1);
                            startActivityForResult(intent, 0);
                        }
                    }else if(meetingType==3 || meetingType == 19){
                        if(branchUsers!=null && branchUsers.size()>0) {
                            intent.putExtra("tag_choice_type",1);
                            startActivityForResult(intent, 0);
                        }
                    }else if(meetingType==4 || meetingType==20){
                        intent.putExtra("tag_choice_type", 1);
                        GroupUserCache.setUsers(teamUsers);
                        startActivityForResult(intent, 0);
                    }else if(meetingType==9 || meetingType==22){
                        if(classUsers!=null && classUsers.size()>0) {
                            intent.putExtra("tag_group_detail_meeting_type",meetingType);
                            intent.putExtra("tag_choice_type", 1);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
                break;
            case R.id.et_join:
            case R.id.rl_join:
                // Attendee picking uses choice mode 2. The type's member list is written to
                // GroupUserCache first: class and team lists through setUsers, and branch lists
                // through setBranchUsers. onActivityResult reads the edited list back from the
                // cache.
                Intent joinIntent = new Intent(this,GroupMeetingChoiceActivity.class);
                if(meetingType==2 || meetingType == 5 || meetingType ==9 ||  meetingType== 16 ||  meetingType== 12 || meetingType ==15 || meetingType== 18 || meetingType==21 || meetingType==22 || meetingType==23) {
                    if(classUsers!=null && classUsers.size()>0) {
                        joinIntent.putExtra("tag_choice_type",2);
                        GroupUserCache.setUsers(classUsers);
                        startActivityForResult(joinIntent,0);
                    }
                }else if(meetingType==3 || meetingType == 19){
                    if(branchUsers!=null && branchUsers.size()>0) {
                        joinIntent.putExtra("tag_choice_type",2);
                        GroupUserCache.setBranchUsers(branchUsers);
                        startActivityForResult(joinIntent,0);
                    }
                }else if(meetingType==4 || meetingType == 20){
                    joinIntent.putExtra("tag_choice_type", 2);
                    GroupUserCache.setUsers(teamUsers);
                    startActivityForResult(joinIntent, 0);
                }
                break;
            case R.id.et_join_no:
            case R.id.rl_join_no:
                // Absentee picking uses choice mode 3 for a smaller set of types; for 16, 12, 15
                // and 23, tapping the absentee row opens nothing.
                Intent joinNoIntent = new Intent(this,GroupMeetingChoiceActivity.class);
                if(meetingType==2 || meetingType == 5 || meetingType ==9 || meetingType ==18 || meetingType == 21 || meetingType== 22) {
                    if(classUsers!=null && classUsers.size()>0) {
                        joinNoIntent.putExtra("tag_choice_type",3);
                        GroupUserCache.setUsers(classUsers);
                        startActivityForResult(joinNoIntent,0);
                    }
                }else if(meetingType==3 || meetingType == 19){
                    if(branchUsers!=null && branchUsers.size()>0) {
                        joinNoIntent.putExtra("tag_choice_type",3);
                        GroupUserCache.setBranchUsers(branchUsers);
                        startActivityForResult(joinNoIntent,0);
                    }
                }else if(meetingType==4 || meetingType ==20){
                    joinNoIntent.putExtra("tag_choice_type", 3);
                    GroupUserCache.setUsers(teamUsers);
                    startActivityForResult(joinNoIntent, 0);
                }
                break;
            case R.id.et_place:
            case R.id.rl_place:
                // The current trimmed place is passed when present, and the location screen
                // answers with 13021.
                Intent intent = new Intent(this,GroupLocationActivity.class);
                if (!TextUtils.isEmpty(placeEdit.getText().toString().trim())) {
                    intent.putExtra("tag_extra_location", placeEdit.getText().toString().trim());
                }
                startActivityForResult(intent,0);
                break;
            case R.id.iv_add_vote:
                // For type 1 the stored meeting id is passed along. Source 3 is sent for every
                // caller here, and the chosen votes return with 13017.
                Intent intentAdd = new Intent(this, GroupVoteActivity.class);
                //支部大会
                if(meetingType==1){
                    intentAdd.putExtra("tag_group_vote_type_meeting_id",meeting.getId());
                }
                intentAdd.putExtra("type_from_group_activity",3);
                startActivityForResult(intentAdd,0);
                break;
            case R.id.iv_del:
                // The warning text depends on the source. From source 0, a recommended activity
                // gets one text and a plain one another; source 1 gets the cancel-recommend text.
                // Any other source opens no dialog.
                if(sourceType == 0){
                    if(groupActivity.isRecommended()){
                        showDeleteDialog(getString(R.string.main_experience_tip_del_company));
                    }else{
                        showDeleteDialog(getString(R.string.main_group_activity_del_tip));
                    }
                }else if(sourceType == 1){
                    showDeleteDialog(getString(R.string.main_group_activity_cancel_recommend_tip));
                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_more_vote:
                // The current votes list is passed to GroupVoteActivity together with source 3,
                // and the chosen votes come back with 13017.
                Intent intentVote = new Intent(this, GroupVoteActivity.class);
                intentVote.putExtra("type_from_group_activity",3);
                intentVote.putExtra("tag_group_vote_list",votes);
                startActivityForResult(intentVote,0);
                break;
            //组织生活保存草稿
            case R.id.iv_save_draft:
                saveDraft();
                break;
            case R.id.rl_time:
                // The picker result replaces the time text, which saveDraft and releaseMeeting
                // read back as the meeting time.
                PickerUtils.showDatePicker(this, new StringListener() {
                    @Override
                    public void onResult(String result) {
                        timeText.setText(result);
                    }
                });
                break;
            case R.id.tv_cancel_vote:
                showCancelVoteDialog(getString(R.string.main_group_vote_cancel_to_meeting_tip));
                break;
            //发布
            case R.id.tv_right:
                // Types 14 and 11 skip releaseMeeting's checks. The stored meeting is retagged DA
                // with the day-activities name and sent to the confirm dialog with its stored
                // images; other types go through releaseMeeting.
                if(meetingType == 14 || meetingType==11){
                    if(meeting==null) return;
                    meeting.setTagID("DA");
                    meeting.setTagName(getString(R.string.main_party_day_activities));
                    if(meeting!=null && meeting.getImages()!=null){
                        imagePaths = meeting.getImages();
                    }
                   showPublishDialog(getString(R.string.main_group_vote_publish_tips),meeting);
                }else{
                    releaseMeeting();
                }
                break;
        }
    }

    /**
     * Writes the form into meeting and uploads it as a draft. People come from the flags on the
     * type's member list, and a member goes into each list whose flag is set. In a class of A
     * (host, joined), B (joined) and C (absent), the lists are host [A], attendees [A, B] and
     * absentees [C]. The tag id follows the type, and title, time, place and content are then
     * copied from the form.
     */
    public void saveDraft(){
        // The analytics fields collected here are sent only for types outside 18 to 23.
        Map<String, Object> mapAnalytics = new HashMap<>();
        if(meeting == null){
           meeting = new Meeting();
        }

        ArrayList<Person> attendees = new ArrayList<>();
        ArrayList<Person> absentees = new ArrayList<>();
        ArrayList<Person> host = new ArrayList<>();
        //组织生活会
        if(meetingType==18 || meetingType == 22 || meetingType ==23 || meetingType ==2 || meetingType == 9 || meetingType== 16 || meetingType==15 || meetingType==12){
            if(classUsers!=null) {
                for(int i=0;i<classUsers.size();i++){
                    if(classUsers.get(i).isHost()){
                        Person person = new Person();
                        person.setUid(classUsers.get(i).getUid());
                        person.setName(classUsers.get(i).getName());
                        person.setAvatar(classUsers.get(i).getImage());
                        host.add(person);
                    }
                    if(classUsers.get(i).isJoin()){
                        Person person = new Person();
                        person.setUid(classUsers.get(i).getUid());
                        person.setName(classUsers.get(i).getName());
                        person.setAvatar(classUsers.get(i).getImage());
                        attendees.add(person);
                    }
                    if(classUsers.get(i).isJoinNo()){
                        Person person = new Person();
                        person.setUid(classUsers.get(i).getUid());
                        person.setName(classUsers.get(i).getName());
                        person.setAvatar(classUsers.get(i).getImage());
                        absentees.add(person);
                    }
                }
            }
            //非群荐活动时 可能是手动输入的主持人
            if(meetingType == 15 && !TextUtils.isEmpty(hostEdit.getText().toString().toString()) && host.size()<=0){
                Person person = new Person();
                person.setName(hostEdit.getText().toString().trim());
                host.add(person);
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);
            meeting.setHost(host);


            // Types 2 and 18 are tagged GM and carry the votes list as related votes, or empty the
            // stored related list when there are none.
            if(meetingType== 18 || meetingType==2) {
                meeting.setTagID("GM");
                meeting.setTagName(getString(R.string.main_group_party_member_meeting));
                if (votes != null && votes.size() > 0) {
                    meeting.setRelated(votes);
                }else{
                    if(meeting.getRelated()!=null) {
                        meeting.getRelated().clear();
                    }
                }
            }else if(meetingType==9 || meetingType== 22){
                meeting.setTagID("LM");
                meeting.setTagName(getString(R.string.main_party_democratic_life_meeting));
                // Analytics uses the entry at index 2 of GroupGridViewHolder.groupNames for LM and
                // the one at index 4 for DA. Index 1 is filled in later when nothing else was
                // chosen.
                mapAnalytics.put("model_name", GroupGridViewHolder.groupNames[2]);
                mapAnalytics.put("model_iid", "2");
            }else if(meetingType == 23 || meetingType == 16 || meetingType==15 || meetingType==12){
                meeting.setTagID("DA");
                meeting.setTagName(getString(R.string.main_party_day_activities));
                mapAnalytics.put("model_name", GroupGridViewHolder.groupNames[4]);
                mapAnalytics.put("model_iid", "4");
            }
        }else if(meetingType == 19 || meetingType == 3){
            meeting.setTagID("CM");
            meeting.setTagName(getString(R.string.main_party_branch_meeting));
            if(branchUsers!=null) {
                for(int i=0;i<branchUsers.size();i++){
                    if(branchUsers.get(i).isHost()){
                        Person person = new Person();
                        person.setUid(branchUsers.get(i).getUid());
                        person.setName(branchUsers.get(i).getName());
                        person.setAvatar(branchUsers.get(i).getImage());
                        host.add(person);
                    }
                    if(branchUsers.get(i).isJoin()){
                        Person person = new Person();
                        person.setUid(branchUsers.get(i).getUid());
                        person.setName(branchUsers.get(i).getName());
                        person.setAvatar(branchUsers.get(i).getImage());
                        attendees.add(person);
                    }
                    if(branchUsers.get(i).isJoinNo()){
                        Person person = new Person();
                        person.setUid(branchUsers.get(i).getUid());
                        person.setName(branchUsers.get(i).getName());
                        person.setAvatar(branchUsers.get(i).getImage());
                        absentees.add(person);
                    }
                }
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);
            meeting.setHost(host);
        }else if(meetingType == 20 || meetingType == 4){
            meeting.setTagID("TM");
            meeting.setTagName(getString(R.string.main_party_small_organize_meeting));
            if(teamUsers!=null) {
                for(int i=0;i<teamUsers.size();i++){
                    if(teamUsers.get(i).isHost()){
                        Person person = new Person();
                        person.setUid(teamUsers.get(i).getUid());
                        person.setName(teamUsers.get(i).getName());
                        person.setAvatar(teamUsers.get(i).getImage());
                        host.add(person);
                    }
                    if(teamUsers.get(i).isJoin()){
                        Person person = new Person();
                        person.setUid(teamUsers.get(i).getUid());
                        person.setName(teamUsers.get(i).getName());
                        person.setAvatar(teamUsers.get(i).getImage());
                        attendees.add(person);
                    }
                    if(teamUsers.get(i).isJoinNo()){
                        Person person = new Person();
                        person.setUid(teamUsers.get(i).getUid());
                        person.setName(teamUsers.get(i).getName());
                        person.setAvatar(teamUsers.get(i).getImage());
                        absentees.add(person);
                    }
                }
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);
            meeting.setHost(host);
            // The team id and name come from partyGroup only when present and non-empty.
            if(partyGroup!=null && !TextUtils.isEmpty(partyGroup.getId())){
                meeting.setTeamID(partyGroup.getId());
            }
            if(partyGroup!=null && !TextUtils.isEmpty(partyGroup.getName())){
                meeting.setTeamName(partyGroup.getName());
            }
        }else if(meetingType == 21 || meetingType == 5){
            meeting.setTagID("PL");
            meeting.setTagName(getString(R.string.main_party_class));
            if(classUsers!=null) {
                for(int i=0;i<classUsers.size();i++){
                    if(classUsers.get(i).isHost()){
                        Person person = new Person();
                        person.setUid(classUsers.get(i).getUid());
                        person.setName(classUsers.get(i).getName());
                        person.setAvatar(classUsers.get(i).getImage());
                        host.add(person);
                    }
                    if(classUsers.get(i).isJoin()){
                        Person person = new Person();
                        person.setUid(classUsers.get(i).getUid());
                        person.setName(classUsers.get(i).getName());
                        person.setAvatar(classUsers.get(i).getImage());
                        attendees.add(person);
                    }
                    if(classUsers.get(i).isJoinNo()){
                        Person person = new Person();
                        person.setUid(classUsers.get(i).getUid());
                        person.setName(classUsers.get(i).getName());
                        person.setAvatar(classUsers.get(i).getImage());
                        absentees.add(person);
                    }
                }
            }
            //主持人可能是手动输入的
            if(!TextUtils.isEmpty(hostEdit.getText().toString().toString())){
                if(host.size()>0){
                    meeting.setHost(host);
                }else{
                    Person person = new Person();
                    person.setName(hostEdit.getText().toString().trim());
                    host.add(person);
                    meeting.setHost(host);
                }
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);
        }
        // After this line, meeting.getImages() is the imagePaths list, which submitMeeting below
        // uploads.
        if(imagePaths!=null){
            meeting.setImages(imagePaths);
        }
        meeting.setTitle(titleEdit.getText().toString().trim());
        meeting.setTime(timeText.getText().toString());
        meeting.setPlace(placeEdit.getText().toString().trim());
        meeting.setContent(contentEdit.getText().toString().trim());

        UserManager.getInstance().getUser();
        // Types 18 to 23 copy an existing meeting id into the draft field and upload with menu
        // type 3, which closes with result 13023. The others upload with 2, reopen
        // GroupMeetingActivity and send the save_drafts analytics event.
        if(meetingType==18 || meetingType == 19 || meetingType ==20 || meetingType == 21 || meetingType == 22 || meetingType == 23){
            if(!TextUtils.isEmpty(meeting.getId())){
                meeting.setDraft(meeting.getId());
            }
            submitMeeting(meeting, meeting.getImages(),3);
        }else{
            submitMeeting(meeting, meeting.getImages(),2);
            if(TextUtils.isEmpty((String) mapAnalytics.get("model_name"))){
                mapAnalytics.put("model_name", GroupGridViewHolder.groupNames[1]);
                mapAnalytics.put("model_iid", "1");
            }
            mapAnalytics.put("meeting_theme", meeting.getTitle());
            mapAnalytics.put("model_time", meeting.getTime());
            mapAnalytics.put("meeting_location", meeting.getPlace());
            mapAnalytics.put("uid", UserManager.getInstance().getUser().getUid() );
            Analytics.trackEvent(this,"save_drafts",mapAnalytics);
        }
    }

    /**
     * Validates the form and, if it passes, fills meeting and asks for confirmation; nothing is
     * uploaded here. Checks run in the order title, place, host (skipped for 5), attendees,
     * content, and the first empty one shows a tip and stops. For example, a filled title with a
     * blank place shows only the place tip.
     */
    public void releaseMeeting(){
        if(TextUtils.isEmpty(titleEdit.getText().toString().trim())){
            if(meetingType==5){
                showTipDialog(getString(R.string.main_dlg_party_class_title_null));
            }else{
                showTipDialog(getString(R.string.main_dlg_meeting_title_null));
            }
            return;
        }
        if(TextUtils.isEmpty(placeEdit.getText().toString().trim())){
            if(meetingType==5){
                showTipDialog(getString(R.string.main_dlg_party_class_place_null));
            }else{
                showTipDialog(getString(R.string.main_dlg_meeting_place_null));
            }
            return;
        }

        if(meetingType!=5 && TextUtils.isEmpty(hostEdit.getText().toString().trim())){
            showTipDialog(getString(R.string.main_dlg_meeting_host_null));
            return;
        }
        if(TextUtils.isEmpty(joinEdit.getText().toString().trim())){
            showTipDialog(getString(R.string.main_dlg_meeting_join_null));
            return;
        }
        if(TextUtils.isEmpty(contentEdit.getText().toString().trim())){
            if(meetingType==5){
                showTipDialog(getString(R.string.main_dlg_party_class_content_null));
            }else{
                showTipDialog(getString(R.string.main_dlg_meeting_content_null));
            }
            return;
        }

        //会议类型
        Map<String, Object> mapAnalytics = new HashMap<>();
        // A non-empty meetingTag decides the tag by matching one of four localized names, ahead of
        // the type-based rules below. An unmatched tag leaves the meeting's tag unchanged but
        // still records analytics index 1.
        if(!TextUtils.isEmpty(meetingTag)){
            if(meetingTag.equals(getString(R.string.main_group_party_member_meeting))){
                meeting.setTagID("GM");
                meeting.setTagName(getString(R.string.main_group_party_member_meeting));
            }else if(meetingTag.equals(getString(R.string.main_party_branch_meeting))){
                meeting.setTagID("CM");
                meeting.setTagName(getString(R.string.main_party_branch_meeting));
            }else if(meetingTag.equals(getString(R.string.main_party_small_organize_meeting))){
                meeting.setTagID("TM");
                meeting.setTagName(getString(R.string.main_party_small_organize_meeting));
            }else if(meetingTag.equals(getString(R.string.main_party_class))){
                meeting.setTagID("PL");
                meeting.setTagName(getString(R.string.main_party_class));
            }
            mapAnalytics.put("model_iid", "1");
            mapAnalytics.put("model_name", GroupGridViewHolder.groupNames[1]);
        }else if(meetingType==9){
            meeting.setTagID("LM");
            meeting.setTagName(getString(R.string.main_party_democratic_life_meeting));
            mapAnalytics.put("model_iid", "2");
            mapAnalytics.put("model_name", GroupGridViewHolder.groupNames[2]);
        }else if(meetingType == 16 || meetingType==12 || meetingType==15){
            meeting.setTagID("DA");
            meeting.setTagName(getString(R.string.main_party_day_activities));
            mapAnalytics.put("model_iid", "4");
            mapAnalytics.put("model_name", GroupGridViewHolder.groupNames[4]);
        }
        // The form text is copied before the analytics map is filled, so the event carries the
        // trimmed title, the time and the trimmed place.
        meeting.setTitle(titleEdit.getText().toString().trim());
        meeting.setTime(timeText.getText().toString());
        meeting.setPlace(placeEdit.getText().toString().trim());
        meeting.setContent(contentEdit.getText().toString().trim());
        mapAnalytics.put("meeting_theme", meeting.getTitle());
        mapAnalytics.put("model_time", meeting.getTime());
        mapAnalytics.put("meeting_location", meeting.getPlace());
        mapAnalytics.put("uid", UserManager.getInstance().getUser().getUid() );
        Analytics.trackEvent(this,"release_metting",mapAnalytics);
        ArrayList<Person> attendees = new ArrayList<>();
        ArrayList<Person> absentees = new ArrayList<>();
        ArrayList<Person> host = new ArrayList<>();

        //组织生活会
        if(meetingType==2 || meetingType ==9 || meetingType ==5  || meetingType== 18 || meetingType== 22 || meetingType ==21) {
            for(int i=0;i<classUsers.size();i++){
                if(classUsers.get(i).isHost()){
                    Person person = new Person();
                    person.setUid(classUsers.get(i).getUid());
                    person.setName(classUsers.get(i).getName());
                    person.setAvatar(classUsers.get(i).getImage());
                    host.add(person);
                }
                if(classUsers.get(i).isJoin()){
                    Person person = new Person();
                    person.setUid(classUsers.get(i).getUid());
                    person.setName(classUsers.get(i).getName());
                    person.setAvatar(classUsers.get(i).getImage());
                    attendees.add(person);
                }
                if(classUsers.get(i).isJoinNo()){
                    Person person = new Person();
                    person.setUid(classUsers.get(i).getUid());
                    person.setName(classUsers.get(i).getName());
                    person.setAvatar(classUsers.get(i).getImage());
                    absentees.add(person);
                }
            }
            if(meetingType !=5 && meetingType !=21){
                meeting.setHost(host);
            }else if(!TextUtils.isEmpty(hostEdit.getText().toString().toString())){
                //主持人可能是手动输入的
                if(host.size()>0){
                    meeting.setHost(host);
                }else{
                    Person person = new Person();
                    person.setName(hostEdit.getText().toString().trim());
                    host.add(person);
                    meeting.setHost(host);
                }
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);

            // As in saveDraft, types 2 and 18 attach the votes list or empty the stored related
            // list.
            if(meetingType==2 || meetingType== 18) {
                if (votes != null && votes.size() > 0) {
                    meeting.setRelated(votes);
                }else{
                    if(meeting.getRelated()!=null) {
                        meeting.getRelated().clear();
                    }
                }
            }
        }else if(meetingType == 3 || meetingType == 19){
            // Branch types build the same three lists from branchUsers.
            for(int i=0;i<branchUsers.size();i++){
                if(branchUsers.get(i).isHost()){
                    Person person = new Person();
                    person.setUid(branchUsers.get(i).getUid());
                    person.setName(branchUsers.get(i).getName());
                    person.setAvatar(branchUsers.get(i).getImage());
                    host.add(person);
                }
                if(branchUsers.get(i).isJoin()){
                    Person person = new Person();
                    person.setUid(branchUsers.get(i).getUid());
                    person.setName(branchUsers.get(i).getName());
                    person.setAvatar(branchUsers.get(i).getImage());
                    attendees.add(person);
                }
                if(branchUsers.get(i).isJoinNo()){
                    Person person = new Person();
                    person.setUid(branchUsers.get(i).getUid());
                    person.setName(branchUsers.get(i).getName());
                    person.setAvatar(branchUsers.get(i).getImage());
                    absentees.add(person);
                }
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);
            meeting.setHost(host);
        }else if(meetingType == 4 || meetingType == 20){
            for(int i=0;i<teamUsers.size();i++){
                if(teamUsers.get(i).isHost()){
                    Person person = new Person();
                    person.setUid(teamUsers.get(i).getUid());
                    person.setName(teamUsers.get(i).getName());
                    person.setAvatar(teamUsers.get(i).getImage());
                    host.add(person);
                }
                if(teamUsers.get(i).isJoin()){
                    Person person = new Person();
                    person.setUid(teamUsers.get(i).getUid());
                    person.setName(teamUsers.get(i).getName());
                    person.setAvatar(teamUsers.get(i).getImage());
                    attendees.add(person);
                }
                if(teamUsers.get(i).isJoinNo()){
                    Person person = new Person();
                    person.setUid(teamUsers.get(i).getUid());
                    person.setName(teamUsers.get(i).getName());
                    person.setAvatar(teamUsers.get(i).getImage());
                    absentees.add(person);
                }
            }
            meeting.setAttendees(attendees);
            meeting.setAbsentees(absentees);
            meeting.setHost(host);
            // Team types copy the party group's id and name directly, so partyGroup must be
            // present for 4 and 20.
            meeting.setTeamID(partyGroup.getId());
            meeting.setTeamName(partyGroup.getName());
        }else if(meetingType == 16 || meetingType==15 || meetingType==12 || meetingType == 23){//群荐
            for(int i=0;i<classUsers.size();i++){
                if(classUsers.get(i).isHost()){
                    Person person = new Person();
                    person.setUid(classUsers.get(i).getUid());
                    person.setName(classUsers.get(i).getName());
                    person.setAvatar(classUsers.get(i).getImage());
                    host.add(person);
                }
                if(classUsers.get(i).isJoin()){
                    Person person = new Person();
                    person.setUid(classUsers.get(i).getUid());
                    person.setName(classUsers.get(i).getName());
                    person.setAvatar(classUsers.get(i).getImage());
                    attendees.add(person);
                }
            }
            if(meetingType==5) {
                if (!TextUtils.isEmpty(hostEdit.getText().toString().toString())) {
                    if (host.size() > 0) {
                        meeting.setHost(host);
                    } else {
                        Person person = new Person();
                        person.setName(hostEdit.getText().toString().trim());
                        host.add(person);
                        meeting.setHost(host);
                    }
                }
            }else{
                meeting.setHost(host);
            }

            meeting.setAttendees(attendees);
        }
        // Types 18 to 23 that were opened from a stored meeting pass its id as the draft id.
        if((meetingType== 18 || meetingType== 22 || meetingType== 19 || meetingType== 21 || meetingType== 20 || meetingType == 23)
                && meeting!=null && !TextUtils.isEmpty(meeting.getId())){
            meeting.setDraft(meeting.getId());
        }
        // The upload itself starts only when the user confirms this dialog.
        showPublishDialog(getString(R.string.main_group_vote_publish_tips),meeting);
    }

    /**
     * Shows a single-button message. Any earlier tip under the same tag is dismissed first, so
     * tips do not stack, and both buttons just dismiss.
     */
    private void showTipDialog(String tipStr){
        noContentDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
        if (null != noContentDialog) {
            noContentDialog.dismissAllowingStateLoss();
        }
        noContentDialog = MessageDialogFragment
                .newInstance(getString(R.string.main_dlg_tips), tipStr, "", getString(R.string.main_dlg_confirm), true);
        noContentDialog.setButtonListener(new ConfirmDialogListener() {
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
        noContentDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
    }
    /**
     * Confirmation for delete or cancel-recommend. On confirm, source 0 deletes the meeting,
     * returns result 13011 with the meeting type and goes back; source 1 cancels the
     * recommendation and returns 13020. The dialog closes right after the request starts, and
     * errors appear as toasts. The delete icon appears only in read-only types, and there
     * onBackPressed reaches the default handling, which closes the screen.
     */
    private void showDeleteDialog(String tip) {
        deleteDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (null != deleteDialog) {
            deleteDialog.dismissAllowingStateLoss();
        }
        deleteDialog = EditDialogFragment
                .newInstance(getString(R.string.main_dlg_tips), tip, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        deleteDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                if(sourceType == 0){
                    meetingRequestHelper.deleteMeeting(meeting, currentUser, loadingDialog, groupRemoveRequest, new StringActionListener() {
                        @Override
                        public void onAccept(String result) {
                            CommonUtil.showToast(GroupMeetingDetailActivity.this, result, 1000);
                            Intent intent = new Intent(GroupMeetingDetailActivity.this,GroupMeetingActivity.class);
                            intent.putExtra("tag_group_detail_meeting_type",meetingType);
                            setResult(13011,intent);
                            onBackPressed();
                        }

                        @Override
                        public void onReject(String errMsg) {
                            CommonUtil.showToast(GroupMeetingDetailActivity.this, errMsg, 1000);
                        }
                    });
                }else if(sourceType == 1){
                    deleteRequest = meetingRequestHelper.cancelRecommend(groupActivity, currentUser, loadingDialog, deleteRequest, new StringActionListener() {
                        @Override
                        public void onAccept(String result) {
                            CommonUtil.showToast(GroupMeetingDetailActivity.this, result, 1000);
                            Intent intent = new Intent();
                            setResult(13020,intent);
                            onBackPressed();
                        }
                        @Override
                        public void onReject(String errMsg) {
                            CommonUtil.showToast(GroupMeetingDetailActivity.this, errMsg, 1000);
                        }
                    });
                }
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel(){

            }
        });
        deleteDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    /**
     * Confirmation before publishing. Confirming submits the given meeting as a publish (menu type
     * 1) with imagePaths as it stands at that moment.
     */
    private void showPublishDialog(String tip,final Meeting meeting) {
        publishDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (null != publishDialog) {
            publishDialog.dismissAllowingStateLoss();
        }
        publishDialog = EditDialogFragment
                .newInstance(getString(R.string.main_dlg_tips), tip, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        publishDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                submitMeeting(meeting, imagePaths,1);
                dialog.dismissAllowingStateLoss();
            }
            @Override
            public void onCancel() {

            }
        });
        publishDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    /**
     * Shown by onBackPressed for the editable types. Confirming closes the screen without saving,
     * and cancelling keeps editing.
     */
    private void showGiveUpDialog(String tip) {
        exitDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (null != exitDialog) {
            exitDialog.dismissAllowingStateLoss();
        }
        exitDialog = EditDialogFragment
                .newInstance(getString(R.string.main_dlg_tips), tip, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        exitDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                GroupMeetingDetailActivity.this.finish();

            }
            @Override
            public void onCancel() {

            }
        });
        exitDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Confirming removes all current votes from the meeting through deleteVoteHelper with the
     * logged-in user, and the helper's result hook then updates the screen.
     */
    private void showCancelVoteDialog(String tip) {
        removeVoteDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (null != removeVoteDialog) {
            removeVoteDialog.dismissAllowingStateLoss();
        }
        removeVoteDialog = EditDialogFragment
                .newInstance(getString(R.string.main_dlg_tips), tip, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        removeVoteDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                User user = UserManager.getInstance().getUser();
                deleteVoteHelper.removeVotesFromMeeting(meeting, votes, user);
                dialog.dismissAllowingStateLoss();
            }
            @Override
            public void onCancel(){
            }
        });
        removeVoteDialog.show(getSupportFragmentManager(), "tag_dialog");
    }

    /**
     * Formats the two count rows as attend/all and absent/all through the main_null string. For
     * example, 3, 1 and 10 give 3/10 and 1/10 before formatting.
     */
    public void updateAttendanceCount(int attend, int absent, int all) {
        String attendStr = attend + "/" + all;
        String absentStr = absent + "/" + all;

        attendStr = getString(R.string.main_null,attendStr);
        absentStr = getString(R.string.main_null,absentStr);

        joinPeopleCount.setText(attendStr);
        joinNoPeopleCount.setText(absentStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(meetingType==2 || meetingType==9 || meetingType==18 || meetingType== 22) {
            //选择主持人返回
            if (resultCode == 13012) {
                if (data != null) {
                    classUsers = GroupUserCache.getUsers();
                    String hostNames = "";
                    String joinNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    // The host field shows the last flagged host in list order, attendee names are
                    // joined with 、, and the counts use the class list size as the total.
                    for (int i = 0; i < classUsers.size(); i++) {
                        if (classUsers.get(i).isHost()) {
                            hostNames = classUsers.get(i).getName();
                        }
                        if (classUsers.get(i).isJoin()) {
                            joinNames = joinNames + "、" + classUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        }
                        if (classUsers.get(i).isJoinNo()) {
                             joinNoLength = joinNoLength + 1;
                        }
                    }
                    hostEdit.setText(hostNames);
                    if (!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")) {
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    } else {
                        joinEdit.setText(joinNames);
                    }
                    if(classUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, classUsers.size());
                    }
                }
            } else if (resultCode == 13013) {
                if (data != null) {
                    classUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    String joinNoNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    // Attendee flags are taken as final: every member not attending is flagged
                    // absent, and every attendee loses the absent flag. With 5 members and 3
                    // attending, the rows read 3/5 and 2/5.
                    for (int i = 0; i < classUsers.size(); i++) {
                        if (classUsers.get(i).isJoin()) {
                            classUsers.get(i).setJoinNo(false);
                            joinNames = joinNames + "、" + classUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        } else {
                            classUsers.get(i).setJoinNo(true);
                            joinNoNames = joinNoNames + "、" + classUsers.get(i).getName();
                        }
                        if (classUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                        String hostStrNames = joinNoNames.substring(1);
                        joinNoEdit.setText(hostStrNames);
                    }else{
                        joinNoEdit.setText(joinNoNames);
                    }
                    if(classUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, classUsers.size());
                    }
                }
                //未参会 全选按钮
            } else if (resultCode == 13014) {
                if (data != null) {
                    classUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    String joinNoNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    // Absent flags are taken as final: every member not absent is flagged
                    // attending, so attending and absent together cover the whole list.
                    for (int i = 0; i < classUsers.size(); i++) {
                        if (classUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                            joinNoNames = joinNoNames + "、" + classUsers.get(i).getName();
                        } else {
                            classUsers.get(i).setJoin(true);
                            joinNames = joinNames + "、" + classUsers.get(i).getName();
                        }
                        if (classUsers.get(i).isJoin()) {
                            joinLength = joinLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                        String hostStrNames = joinNoNames.substring(1);
                        joinNoEdit.setText(hostStrNames);
                    }else{
                        joinNoEdit.setText(joinNoNames);
                    }
                    if(classUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, classUsers.size());
                    }
                }
                //编辑会议内容
            }else if(resultCode == 13015) {
                // The content editor's text replaces the content field.
                if(data!=null){
                    contentEdit.setText(data.getStringExtra("tag_edit_meeting_content"));
                }
            }
        }else if(meetingType==3 || meetingType == 19){
            // Branch types repeat the same result cases over branchUsers.
            if (resultCode == 13012) {
                if (data != null) {
                    branchUsers = GroupUserCache.getUsers();
                    String hostNames = "";
                    String joinNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    for (int i = 0; i < branchUsers.size(); i++) {
                        if (branchUsers.get(i).isHost()) {
                            hostNames = branchUsers.get(i).getName();
                        }
                        if (branchUsers.get(i).isJoin()) {
                            joinNames = joinNames + "、" + branchUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        }
                        if (branchUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                        }
                    }
                    if (!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")) {
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    } else {
                        joinEdit.setText(joinNames);
                    }
                    if(branchUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, branchUsers.size());
                    }
                    hostEdit.setText(hostNames);
                }
            } else if (resultCode == 13013) {
                if (data != null) {
                    branchUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    String joinNoNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    for (int i = 0; i < branchUsers.size(); i++) {
                        if (branchUsers.get(i).isJoin()) {
                            branchUsers.get(i).setJoinNo(false);
                            joinNames = joinNames + "、" + branchUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        } else {
                            branchUsers.get(i).setJoinNo(true);
                            joinNoNames = joinNoNames + "、" + branchUsers.get(i).getName();
                        }
                        if (branchUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                        String hostStrNames = joinNoNames.substring(1);
                        joinNoEdit.setText(hostStrNames);
                    }else{
                        joinNoEdit.setText(joinNoNames);
                    }
                    if(branchUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, branchUsers.size());
                    }
                }
            } else if (resultCode == 13014) {
                if (data != null) {
                    branchUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    String joinNoNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    for (int i = 0; i < branchUsers.size(); i++) {
                        if (branchUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                            joinNoNames = joinNoNames + "、" + branchUsers.get(i).getName();
                        } else {
                            branchUsers.get(i).setJoin(true);
                            joinNames = joinNames + "、" + branchUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                        String hostStrNames = joinNoNames.substring(1);
                        joinNoEdit.setText(hostStrNames);
                    }else{
                        joinNoEdit.setText(joinNoNames);
                    }
                    if(branchUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, branchUsers.size());
                    }
                }
            }else if(resultCode == 13015) {
                if(data!=null){
                    contentEdit.setText(data.getStringExtra("tag_edit_meeting_content"));
                }
            }
        }else if(meetingType == 4 || meetingType == 20){
            // Team types repeat them over teamUsers.
            if (resultCode == 13012) {
                if (data != null) {
                    teamUsers = GroupUserCache.getUsers();
                    String hostNames = "";
                    String joinNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    for (int i = 0; i < teamUsers.size(); i++) {
                        if (teamUsers.get(i).isHost()) {
                            hostNames = teamUsers.get(i).getName();
                        }
                        if (teamUsers.get(i).isJoin()) {
                            joinNames = joinNames + "、" + teamUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        }
                        if (teamUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(teamUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, teamUsers.size());
                    }
                    hostEdit.setText(hostNames);
                }
            } else if (resultCode == 13013) {
                if (data != null) {
                    teamUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    String joinNoNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    for (int i = 0; i < teamUsers.size(); i++) {
                        if (teamUsers.get(i).isJoin()) {
                            teamUsers.get(i).setJoinNo(false);
                            joinNames = joinNames + "、" + teamUsers.get(i).getName();
                            joinLength = joinLength + 1;
                        } else {
                            teamUsers.get(i).setJoinNo(true);
                            joinNoNames = joinNoNames + "、" + teamUsers.get(i).getName();
                        }
                        if (teamUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                        String hostStrNames = joinNoNames.substring(1);
                        joinNoEdit.setText(hostStrNames);
                    }else{
                        joinNoEdit.setText(joinNoNames);
                    }
                    if(teamUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, teamUsers.size());
                    }
                }
            } else if (resultCode == 13014) {
                if (data != null) {
                    teamUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    String joinNoNames = "";
                    int joinLength = 0;
                    int joinNoLength = 0;
                    for (int i = 0; i < teamUsers.size(); i++) {
                        if (teamUsers.get(i).isJoinNo()) {
                            joinNoLength = joinNoLength + 1;
                            joinNoNames = joinNoNames + "、" + teamUsers.get(i).getName();
                        } else {
                            teamUsers.get(i).setJoin(true);
                            joinNames = joinNames + "、" + teamUsers.get(i).getName();
                        }
                        if (teamUsers.get(i).isJoin()) {
                            joinLength = joinLength + 1;
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                        String hostStrNames = joinNoNames.substring(1);
                        joinNoEdit.setText(hostStrNames);
                    }else{
                        joinNoEdit.setText(joinNoNames);
                    }
                    if(teamUsers!=null){
                        updateAttendanceCount(joinLength, joinNoLength, teamUsers.size());
                    }
                }
            }else if(resultCode == 13015) {
                if(data!=null){
                    contentEdit.setText(data.getStringExtra("tag_edit_meeting_content"));
                }
            }
        }else if(meetingType == 5 || meetingType == 21){
                // For 5 and 21, the host comes back as text from the party-class people screen,
                // while attendees and counts are rebuilt from the class list.
                if (resultCode == 13016) {
                    if (data != null) {
                        String titleClass = data.getStringExtra("tag_party_class_title");
                        classUsers = GroupUserCache.getUsers();
                        hostEdit.setText(titleClass);
                        String joinNames = "";
                        int joinLength = 0;
                        int joinNoLength = 0;
                        for (int i = 0; i < classUsers.size(); i++) {
                            if (classUsers.get(i).isJoin()) {
                                joinLength = joinLength + 1;
                                joinNames = joinNames + "、" + classUsers.get(i).getName();
                            }
                            if (classUsers.get(i).isJoinNo()) {
                                joinNoLength = joinNoLength + 1;
                            }
                        }
                        if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                            String hostStrNames = joinNames.substring(1);
                            joinEdit.setText(hostStrNames);
                        }else{
                            joinEdit.setText(joinNames);
                        }
                        if(classUsers!=null){
                            updateAttendanceCount(joinLength, joinNoLength, classUsers.size());
                        }
                    }
                } else if (resultCode == 13013) {
                    if (data != null) {
                        classUsers = GroupUserCache.getUsers();
                        String joinNames = "";
                        String joinNoNames = "";
                        int joinLength = 0;
                        int joinNoLength = 0;
                        for (int i = 0; i < classUsers.size(); i++) {
                            if (classUsers.get(i).isJoin()) {
                                classUsers.get(i).setJoinNo(false);
                                joinNames = joinNames + "、" + classUsers.get(i).getName();
                                joinLength = joinLength + 1;
                            } else {
                                classUsers.get(i).setJoinNo(true);
                                joinNoNames = joinNoNames + "、" + classUsers.get(i).getName();
                            }
                            if (classUsers.get(i).isJoinNo()) {
                                joinNoLength = joinNoLength + 1;
                            }
                        }
                        if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                            String hostStrNames = joinNames.substring(1);
                            joinEdit.setText(hostStrNames);
                        }else{
                            joinEdit.setText(joinNames);
                        }
                        if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                            String hostStrNames = joinNoNames.substring(1);
                            joinNoEdit.setText(hostStrNames);
                        }else{
                            joinNoEdit.setText(joinNoNames);
                        }
                        if(classUsers!=null){
                            updateAttendanceCount(joinLength, joinNoLength, classUsers.size());
                        }
                    }
                } else if (resultCode == 13014) {
                    if (data != null) {
                        classUsers = GroupUserCache.getUsers();
                        String joinNames = "";
                        String joinNoNames = "";
                        int joinLength = 0;
                        int joinNoLength = 0;
                        for (int i = 0; i < classUsers.size(); i++) {
                            if (classUsers.get(i).isJoinNo()) {
                                joinNoLength = joinNoLength + 1;
                                joinNoNames = joinNoNames + "、" + classUsers.get(i).getName();
                            } else {
                                classUsers.get(i).setJoin(true);
                                joinNames = joinNames + "、" + classUsers.get(i).getName();
                            }
                            if (classUsers.get(i).isJoin()) {
                                joinLength = joinLength + 1;
                            }
                        }
                        if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                            String hostStrNames = joinNames.substring(1);
                            joinEdit.setText(hostStrNames);
                        }else{
                            joinEdit.setText(joinNames);
                        }
                        if(!TextUtils.isEmpty(joinNoNames) && joinNoNames.startsWith("、")){
                            String hostStrNames = joinNoNames.substring(1);
                            joinNoEdit.setText(hostStrNames);
                        }else{
                            joinNoEdit.setText(joinNoNames);
                        }
                        if(classUsers!=null){
                            updateAttendanceCount(joinLength, joinNoLength, classUsers.size());
                        }
                    }
                }else if(resultCode == 13015) {
                    if(data!=null){
                        contentEdit.setText(data.getStringExtra("tag_edit_meeting_content"));
                    }
                }
        }else if(meetingType== 16 || meetingType==15 || meetingType==12 || meetingType == 23){
            //群荐返回
            if (resultCode == 13012) {
                if (data != null) {
                    classUsers = GroupUserCache.getUsers();
                    String hostNames = "";
                    String joinNames = "";
                    for (int i = 0; i < classUsers.size(); i++) {
                        if (classUsers.get(i).isHost()) {
                            hostNames = classUsers.get(i).getName();
                        }
                        if (classUsers.get(i).isJoin()) {
                            joinNames = joinNames + "、" + classUsers.get(i).getName();
                        }
                    }
                    if(!TextUtils.isEmpty(joinNames) && joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                    hostEdit.setText(hostNames);
                }
            } else if (resultCode == 13013) {
                if (data != null) {
                    classUsers = GroupUserCache.getUsers();
                    String joinNames = "";
                    for (int i = 0; i < classUsers.size(); i++) {
                        if (classUsers.get(i).isJoin()) {
                            joinNames = joinNames + "、" + classUsers.get(i).getName();
                        }
                    }
                    if(joinNames.startsWith("、")){
                        String hostStrNames = joinNames.substring(1);
                        joinEdit.setText(hostStrNames);
                    }else{
                        joinEdit.setText(joinNames);
                    }
                }
            }else if(resultCode == 13015) {
                if(data!=null){
                    contentEdit.setText(data.getStringExtra("tag_edit_meeting_content"));
                }
            }
        }
        //地址编辑回调
        if(resultCode == 13021) {
            if(data!=null){
                placeEdit.setText(data.getStringExtra("tag_extra_location"));
            }
        }
        // Photo picker results keep previously uploaded http URLs, drop the old local paths and
        // append the newly selected ones, because the picker was started with the local paths as
        // its preselection. For example, [http A, local B] with a returned [B, C] becomes [http A,
        // B, C]. This needs imagePaths and photoAdapter to exist.
        if (resultCode == 100 && (requestCode == 233 || requestCode == 666)) {
            ArrayList<String> photos = null;
            ArrayList<String> selectList = new ArrayList<String>();
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if(imagePaths!=null){
                //保留原来已上传的网络图片
                for(int i=0;i<imagePaths.size();i++){
                    if(imagePaths.get(i).startsWith("http")){
                        selectList.add(imagePaths.get(i));
                    }
                }
                imagePaths.clear();
                imagePaths.addAll(selectList);
            }
            if (photos != null) {
                imagePaths.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }
        //添加相关投票回调
        if(resultCode==13017 && data!=null){
            votes = (ArrayList<GroupVote>)data.getSerializableExtra("tag_group_vote_meeting");
            voteAdapter.setGroupVotes(votes);
            voteAdapter.notifyDataSetChanged();
            if(votes!=null && votes.size()>0){
                addVoteLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.VISIBLE);
            }else{
                addVoteLayout.setVisibility(View.VISIBLE);
                voteLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loadingDialog) {
            loadingDialog.dismissLoading();
        }
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
        if(groupRemoveRequest!=null && !groupRemoveRequest.isCanceled()){
            groupRemoveRequest.cancel();
        }
        if(voteDetailRequest!=null && !voteDetailRequest.isCanceled()){
            voteDetailRequest.cancel();
        }
        if(otherVoteRequest!=null && !otherVoteRequest.isCanceled()){
            otherVoteRequest.cancel();
        }
        if(voteUserRequest!=null && !voteUserRequest.isCanceled()){
            voteUserRequest.cancel();
        }
        if(voteUsersRequest!=null && !voteUsersRequest.isCanceled()){
            voteUsersRequest.cancel();
        }
        if(deleteRequest!=null && !deleteRequest.isCanceled()){
            deleteRequest.cancel();
        }
        // The field is declared as Executor, so calling shutdown needs the ExecutorService check.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        if(imagePagerFragment!=null && imagePagerFragment.isVisible()){
            imagePagerFragment.runExitAnimation(new Runnable() {
                public void run() {
                    imagePagerFragment.exitPreview();
                }
            });
        }else {
            if(meetingType ==1 || meetingType ==8 || meetingType ==14 || meetingType ==11 || meetingType ==6) {
                super.onBackPressed();
            }else{
                showGiveUpDialog(getString(R.string.main_give_up_edit_tip));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v,ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }
    //判断不在 EditText范围内
    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Uses the view's window position and size as a box, and a point counts as inside only
        // when strictly between the edges. An EditText at left 100 and top 200 that is 300 wide
        // and 50 high covers 100<x<400 and 200<y<250, so a tap at (50, 220) is outside. A null or
        // non-EditText view returns false, so no keyboard is hidden.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left
                    && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}

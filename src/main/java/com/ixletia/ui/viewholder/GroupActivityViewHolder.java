/*
 * Binds one row of a RecyclerView list of group activities. The activity's tag ID decides which of
 * four card layouts (experience, vote, meeting-style or event) is visible, and that card is filled
 * from the payload returned by getObject. Views are found once, partly in field initializers and
 * partly in the constructor. Because the same holder is rebound to many items, bind sets texts and
 * visibility explicitly, often to empty strings. bind stores the activity, the role and the cast
 * payload in fields that onClick reads later, so taps act on whatever item was bound last. Most
 * taps pass the activity to GroupActivityActionListener; the like button instead changes the local
 * like state at once and then calls MeetingRequest, whose answer confirms or reverses that change.
 */
package com.ixletia.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GVQuestion;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.LearningExperience;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.adapter.StringListAdapter2;
import com.ixletia.ui.listener.GroupActivityActionListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import ui.widget.FrescoImageLoader;
import ui.widget.WrappableGridLayoutManager;
import utils.TimeUtil;

/**
 * Acts as the click listener for its own child views, so one onClick handles every registered tap
 * inside the row and dispatches on the tapped view's ID.
 */
public class GroupActivityViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Set once in the constructor and may be null. onClick checks it before each callback, and it
     * is also given to imageAdapter for the image grid.
     */
    GroupActivityActionListener listener;
    /**
     * These initializers run after the superclass constructor returns, so itemView is already the
     * inflated row when findViewById is called here.
     */
    TextView groupExperience = (TextView) itemView.findViewById(R.id.tv_group_experience);
    TextView timeExperience = (TextView) itemView.findViewById(R.id.tv_time_experience);
    TextView contentTagExperience = (TextView) itemView.findViewById(R.id.tv_content_tag_experience);
    TextView lookExperience = (TextView) itemView.findViewById(R.id.tv_look_experience);
    TextView praise = (TextView) itemView.findViewById(R.id.tv_praise);
    TextView comment = (TextView) itemView.findViewById(R.id.tv_comment);
    /**
     * Hidden in the constructor and made visible only in the event branch of bind, when the role
     * and permission checks there pass.
     */
    TextView eventDelete = (TextView) itemView.findViewById(R.id.tv_event_del);
    ImageView praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);

    /**
     * There is one forward marker per card type, and each branch of bind sets only its own marker
     * from isForwarded.
     */
    ImageView experienceForward = (ImageView) itemView.findViewById(R.id.iv_experience_forward);
    ImageView meetingForward = (ImageView) itemView.findViewById(R.id.iv_meeting_forward);
    ImageView voteForward = (ImageView) itemView.findViewById(R.id.iv_vote_forward);
    ImageView channelTopForward = (ImageView) itemView.findViewById(R.id.iv_channel_top_forward);
    ImageView commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
    /**
     * These are assigned in the constructor rather than in an initializer like the fields above.
     */
    LinearLayout commentLayout;
    LinearLayout praiseLayout;
    LinearLayout contentLayout;

    /**
     * Passed to MeetingRequest.likeActivity with each like request sent by submitPraise.
     */
    Network.Cancelable pendingRequest;
    SimpleDraweeView avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
    TextView authorName = (TextView) itemView.findViewById(R.id.tv_name);
    TextView titleExperience = (TextView) itemView.findViewById(R.id.tv_title_experience);
    TextView contentExperience = (TextView) itemView.findViewById(R.id.tv_content_experience);

    /**
     * Header views of the vote card; the title, time, type, status and content views below fill
     * its body.
     */
    TextView voteGroupName;
    TextView voteTime;
    TextView voteContentTag;
    TextView voteLook;

    TextView voteTitle;
    TextView voteStartTime;
    TextView voteEndTime;
    TextView voteType;
    TextView voteStatus;
    TextView voteContent;
    TextView voteLookTip;

    /**
     * Header of the meeting card. Its body reuses tabTwo, tabThree and tabFour, whose label
     * prefixes depend on the meeting's tag.
     */
    TextView meetingGroupName;
    TextView meetingTime;
    TextView meetingContentTag;
    TextView meetingLook;

    TextView tabTwo;
    TextView tabThree;
    TextView tabFour;
    /**
     * Holds image0 and image1, which are used when a meeting or event has one or two images;
     * imageList takes over when there are more than two.
     */
    LinearLayout imageLayout;
    SimpleDraweeView image0;
    SimpleDraweeView image1;
    RecyclerView imageList;
    /**
     * Adapter for imageList. Its items are replaced only when a bound meeting or event has more
     * than two images.
     */
    StringListAdapter2 imageAdapter;

    /**
     * Views of the event card, used only for items tagged GA.
     */
    TextView chatName;
    TextView chatTime;
    TextView chatContent;
    TextView contentTag;

    /**
     * Forward header of an event card, shown only when the event's isForward is 1.
     */
    RelativeLayout forwardInfoLayout;
    RelativeLayout infoLayout;
    TextView forwardTo;
    TextView forwardFrom;
    TextView forwardTime;

    /**
     * The current item's payload cast to its type. bind sets only the field that matches the tag,
     * and the image cases in onClick reassign meeting or groupEvent from groupActivity before
     * using them. The other fields may still hold an earlier item's payload.
     */
    GroupEvent groupEvent;
    /**
     * The item last passed to bind. onClick acts on it, and updateLocalPraise compares against it
     * before touching views.
     */
    GroupActivity groupActivity;
    GroupVote vote;
    Meeting meeting;
    LearningExperience learningExperience;

    /**
     * The four mutually exclusive card containers; each tag branch in bind shows one and hides the
     * other three.
     */
    RelativeLayout experienceLayout;
    RelativeLayout praiseOrCommentLayout;
    RelativeLayout meetingLayout;
    RelativeLayout voteLayout;
    LinearLayout oldGroupLayout;

    /**
     * Stored by bind and read only in the GA branch, where only the value 2 lets the delete button
     * appear.
     */
    int role;

    /**
     * Inflates the row with attachToRoot false, because RecyclerView attaches item views itself.
     * It then finishes the view lookups, registers this holder as the click listener on the
     * tappable views and sets up the image grid. The listener may be null.
     */
    public GroupActivityViewHolder(ViewGroup viewGroup, GroupActivityActionListener listener) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_activtity, viewGroup, false));
        // Stays hidden until bind finds an event that the current user may delete.
        eventDelete.setVisibility(View.GONE);
        commentLayout= (LinearLayout) itemView.findViewById(R.id.ll_comment);
        praiseLayout= (LinearLayout) itemView.findViewById(R.id.ll_praise);
        contentLayout= (LinearLayout) itemView.findViewById(R.id.ll_contentview);
        // The content text, the look buttons and the card containers all lead to onActivityEdit;
        // the praise and comment rows have their own cases in onClick.
        contentExperience.setOnClickListener(this);
        lookExperience.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        voteGroupName = (TextView) itemView.findViewById(R.id.tv_group_vote);
        voteTime = (TextView) itemView.findViewById(R.id.tv_time_vote);
        voteContentTag = (TextView) itemView.findViewById(R.id.tv_content_tag_vote);
        voteLook = (TextView) itemView.findViewById(R.id.tv_look_vote);

        voteTitle = (TextView) itemView.findViewById(R.id.tv_title_vote);
        voteStartTime = (TextView) itemView.findViewById(R.id.tv_start_time);
        voteEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);
        voteType = (TextView) itemView.findViewById(R.id.tv_type);
        voteStatus = (TextView) itemView.findViewById(R.id.tv_status);
        voteContent = (TextView) itemView.findViewById(R.id.tv_content);
        voteLook.setOnClickListener(this);
        voteLookTip = (TextView) itemView.findViewById(R.id.tv_look_tip);

        meetingGroupName = (TextView) itemView.findViewById(R.id.tv_group_meeting);
        meetingTime = (TextView) itemView.findViewById(R.id.tv_time_meeting);
        meetingContentTag = (TextView) itemView.findViewById(R.id.tv_content_tag_meeting);
        meetingLook = (TextView) itemView.findViewById(R.id.tv_look_meeting);

        tabTwo = (TextView) itemView.findViewById(R.id.tv_tab_two);
        tabThree = (TextView) itemView.findViewById(R.id.tv_tab_three);
        tabFour = (TextView) itemView.findViewById(R.id.tv_tab_four);
        imageLayout = (LinearLayout) itemView.findViewById(R.id.ll_image);
        image0 = (SimpleDraweeView) itemView.findViewById(R.id.info_image0);
        image1 = (SimpleDraweeView) itemView.findViewById(R.id.info_image1);
        imageList = (RecyclerView) itemView.findViewById(R.id.rv_list);
        this.listener = listener;

        // Shows three images per grid row. The grid is used only for lists longer than two, so
        // five images fill one full row and two cells of the next.
        WrappableGridLayoutManager wrappableGridLayoutManager = new WrappableGridLayoutManager(itemView.getContext(), 3);
        imageList.setLayoutManager(wrappableGridLayoutManager);
        imageAdapter = new StringListAdapter2();
        // The adapter receives the same listener as the row.
        imageAdapter.setListener(listener);
        imageList.setAdapter(imageAdapter);

        image0.setOnClickListener(this);
        image1.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        meetingLook.setOnClickListener(this);

        chatName = (TextView) itemView.findViewById(R.id.tv_chat_name);
        chatTime = (TextView) itemView.findViewById(R.id.tv_chat_time);
        chatContent = (TextView) itemView.findViewById(R.id.tv_chat_content);
        praise = (TextView) itemView.findViewById(R.id.tv_praise);
        comment = (TextView) itemView.findViewById(R.id.tv_comment);
        contentTag = (TextView) itemView.findViewById(R.id.tv_content_tag);

        forwardInfoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_forward_info);
        infoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_info);
        forwardTo = (TextView) itemView.findViewById(R.id.tv_forward_to);
        forwardFrom = (TextView) itemView.findViewById(R.id.tv_forward_from);
        forwardTime = (TextView) itemView.findViewById(R.id.tv_forward_time);

        // Tapping the group name on an event card shares the activity instead of opening it.
        chatName.setOnClickListener(this);
        eventDelete.setOnClickListener(this);

        experienceLayout = (RelativeLayout) itemView.findViewById(R.id.rl_group_experience);
        praiseOrCommentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_praise_or_comment);
        meetingLayout = (RelativeLayout) itemView.findViewById(R.id.rl_group_meeting);
        voteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_group_vote);
        oldGroupLayout = (LinearLayout) itemView.findViewById(R.id.ll_group_old);

        // Whole cards are tappable and give the same result as the look buttons inside them.
        experienceLayout.setOnClickListener(this);
        meetingLayout.setOnClickListener(this);
        voteLayout.setOnClickListener(this);
        oldGroupLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's ID; each case reads the fields set by the last bind.
        switch (v.getId()) {
            case R.id.info_image0:
                // Returns without action when no item or payload is bound.
                if (groupActivity == null || groupActivity.getObject() == null) {
                    return;
                }
                // Same tag set as the meeting branch of bind, so getObject holds a Meeting here,
                // while GA holds a GroupEvent. The first image is reported with index 0 together
                // with the full image list.
                if (groupActivity.getTagID().equals("GM")
                        || groupActivity.getTagID().equals("CM")
                        || groupActivity.getTagID().equals("TM")
                        || groupActivity.getTagID().equals("PL")
                        || groupActivity.getTagID().equals("LM")
                        || groupActivity.getTagID().equals("DA")
                        || groupActivity.getTagID().equals("LA")) {
                    meeting = (Meeting) groupActivity.getObject();
                    if (meeting.getImages() != null && listener != null) {
                        listener.onMembersSelected(0, meeting.getImages());
                    }
                } else if (groupActivity.getTagID().equals("GA")) {
                    groupEvent = (GroupEvent) groupActivity.getObject();
                    if (groupEvent.getImage() != null && listener != null) {
                        listener.onMembersSelected(0, groupEvent.getImage());
                    }
                }
                break;
            case R.id.info_image1:
                if (groupActivity == null || groupActivity.getObject() == null) {
                    return;
                }
                if (groupActivity.getTagID().equals("GM")
                        || groupActivity.getTagID().equals("CM")
                        || groupActivity.getTagID().equals("TM")
                        || groupActivity.getTagID().equals("PL")
                        || groupActivity.getTagID().equals("LM")
                        || groupActivity.getTagID().equals("DA")
                        || groupActivity.getTagID().equals("LA")) {
                    meeting = (Meeting) groupActivity.getObject();
                    // Index 1 is passed only when the list holds at least two images, so a
                    // one-image list returns here instead of reporting an index past its end.
                    if (meeting.getImages() == null || meeting.getImages().size() < 2) {
                        return;
                    }
                    if (listener != null) {
                        listener.onMembersSelected(1, meeting.getImages());
                    }
                } else if (groupActivity.getTagID().equals("GA")) {
                    groupEvent = (GroupEvent) groupActivity.getObject();
                    if (groupEvent.getImage() == null || groupEvent.getImage().size() < 2) {
                        return;
                    }
                    if (listener != null) {
                        listener.onMembersSelected(1, groupEvent.getImage());
                    }
                }
                break;
            // Passes the bound activity as it is; it is null if bind received null.
            case R.id.tv_event_del:
                if(listener!=null){
                    listener.onActivityDelete(groupActivity);
                }
                break;
            // Every look button and card container maps to the same edit callback with the bound
            // activity.
            case R.id.tv_look_vote:
            case R.id.tv_look_meeting:
            case R.id.tv_look_experience:
            case R.id.rl_group_vote:
            case R.id.rl_group_experience:
            case R.id.rl_group_meeting:
            case R.id.ll_group_old:
            case R.id.ll_contentview:
                if (listener != null) {
                    listener.onActivityEdit(groupActivity);
                }
                break;
            // Like toggle. The local state flips first so the icon and count change at once, then
            // the new state is sent. For example, a liked item with 5 likes becomes unliked with 4
            // before the request answers. Without interaction data there is nothing to toggle.
            case R.id.ll_praise:
                if(groupActivity==null||groupActivity.getInterAct()==null){
                    return;
                }
                if (groupActivity.getInterAct().isThumbed()) {
                    updateLocalPraise(groupActivity, false);
                    submitPraise(false);
                } else {
                    updateLocalPraise(groupActivity, true);
                    submitPraise(true);
                }
                break;
            // The comment row selects the activity through onActivitySelected.
            case R.id.ll_comment:
                if (listener != null) {
                    listener.onActivitySelected(groupActivity);
                }
                break;
            case R.id.tv_chat_name:
                if (listener != null) {
                    listener.onActivityShare(groupActivity);
                }
                break;
        }
    }

    /**
     * Stores the item and role first so onClick and the praise callbacks see the current item.
     * When groupActivity is null or its tag ID is empty, no card is touched. The counts block at
     * the end still runs when the tag is empty but interaction data exists.
     */
    public void bind(final GroupActivity groupActivity, final int role) {
        this.groupActivity = groupActivity;
        this.role = role;
        if (groupActivity != null && !TextUtils.isEmpty(groupActivity.getTagID())) {
            // The like and comment bar is hidden only for items that are forwarded and not
            // recommended; a forwarded, recommended item still shows it.
            if (groupActivity.isForwarded() && !groupActivity.isRecommended()) {
                praiseOrCommentLayout.setVisibility(View.GONE);
            } else {
                praiseOrCommentLayout.setVisibility(View.VISIBLE);
            }
            // The tag ID picks the card: LE, GV, the seven meeting-style tags, or GA. Any other
            // tag leaves all four containers as the previous bind left them.
            if (groupActivity.getTagID().equals("LE")) {
                experienceForward.setVisibility(groupActivity.isForwarded() ? View.VISIBLE : View.GONE);

                experienceLayout.setVisibility(View.VISIBLE);
                voteLayout.setVisibility(View.GONE);
                meetingLayout.setVisibility(View.GONE);
                oldGroupLayout.setVisibility(View.GONE);

                // Experience cards show no images, so both image holders are hidden in case the
                // row last showed a meeting or an event.
                imageList.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);

                // The LE tag must carry a LearningExperience or this cast throws
                // ClassCastException. A null payload skips every text update below.
                learningExperience = (LearningExperience) groupActivity.getObject();
                if (learningExperience != null) {
                    // Each text is set even when the value is empty, so a recycled row does not
                    // keep an earlier item's value.
                    if (!TextUtils.isEmpty(learningExperience.getGroupName())) {
                        groupExperience.setText(learningExperience.getGroupName());
                    } else {
                        groupExperience.setText("");
                    }
                    // The emptiness test is on the share time, but the text shown is the
                    // activity's preformatted time string.
                    if (!TextUtils.isEmpty(learningExperience.getShareTime())) {
                        timeExperience.setText(groupActivity.getTimeStr());
                    } else {
                        timeExperience.setText("");
                    }

                    if (!TextUtils.isEmpty(learningExperience.getAuthorAvatar())) {
                        FrescoImageLoader.loadImage(learningExperience.getAuthorAvatar(), avatar);
                    } else {
                        FrescoImageLoader.loadImage("", avatar);
                    }
                    if (!TextUtils.isEmpty(learningExperience.getAuthorName())) {
                        authorName.setText(learningExperience.getAuthorName());
                    } else {
                        authorName.setText("");
                    }
                    if (!TextUtils.isEmpty(learningExperience.getTitle ())) {
                        titleExperience.setText(learningExperience.getTitle ());
                    } else {
                        titleExperience.setText("");
                    }
                    if (!TextUtils.isEmpty(learningExperience.getContent())) {
                        contentExperience.setText(learningExperience.getContent());
                    } else {
                        contentExperience.setText("");
                    }
                    // The tag label is a fixed resource string.
                    contentTagExperience.setText(getString(R.string.main_menu_study_experience));
                }

            } else if (groupActivity.getTagID().equals("GV")) {
                // The cast happens before the null check; a null payload leaves the vote body
                // views holding their earlier texts.
                vote = (GroupVote) groupActivity.getObject();
                voteForward.setVisibility(groupActivity.isForwarded() ? View.VISIBLE : View.GONE);

                experienceLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.VISIBLE);
                meetingLayout.setVisibility(View.GONE);
                oldGroupLayout.setVisibility(View.GONE);

                imageList.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                if (vote != null) {
                    if (!TextUtils.isEmpty(vote.getGroupName())) {
                        voteGroupName.setText(vote.getGroupName());
                    } else {
                        voteGroupName.setText("");
                    }
                    // A create time of 0 or less blanks the time. Otherwise the activity's
                    // preformatted time string is shown, not the vote's own timestamp.
                    if (vote.getCreateTime() > 0) {
                        voteTime.setText(groupActivity.getTimeStr());
                    } else {
                        voteTime.setText("");
                    }

                    if (!TextUtils.isEmpty(vote.getTitle())) {
                        // A missing title still formats the resource with an empty argument, so
                        // the label part stays visible.
                        voteTitle.setText(formatString(R.string.main_group_vote_title, new Object[]{vote.getTitle()}));
                    } else {
                        voteTitle.setText(formatString(R.string.main_group_vote_title, new Object[]{""}));
                    }
                    if (!TextUtils.isEmpty(vote.getStartTime())) {
                        voteStartTime.setText(formatString(R.string.main_group_vote_start_time, new Object[]{vote.getStartTime()}));
                    } else {
                        voteStartTime.setText(formatString(R.string.main_group_vote_start_time, new Object[]{""}));
                    }
                    if (!TextUtils.isEmpty(vote.getEndTime())) {
                        voteEndTime.setText(formatString(R.string.main_group_vote_end_time, new Object[]{vote.getEndTime()}));
                    } else {
                        voteEndTime.setText(formatString(R.string.main_group_vote_end_time, new Object[]{""}));
                    }
                    // The secret flag selects which suffix follows the shared vote-type prefix.
                    if (vote.isSecret()) {
                        voteType.setText(getString(R.string.main_group_vote_type) + getString(R.string.main_group_vote_no_registered));
                    } else {
                        voteType.setText(getString(R.string.main_group_vote_type) + getString(R.string.main_group_vote_registered));
                    }
                    // Votes still in progress summarize their first question and compute a status
                    // from the start time. Finished votes show the submit count and a finished
                    // badge.
                    if (vote.isInprocess()) {
                        voteContent.setTextColor(getColor(R.color.black_txt));
                        long nowTime = System.currentTimeMillis();
                        // Start times must have the form "yyyy-MM-dd HH:mm" and are read in the
                        // device's default time zone. Any other form fails to parse and is only
                        // logged, and the status is left blank.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date starDate = null;
                        try {
                            starDate = df.parse(vote.getStartTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If parsing failed, voteStatus is cleared so the previous item's status
                        // does not show through.
                        if (starDate != null) {
                            // Compares the current epoch milliseconds with the parsed start.
                            // Before the start the status reads not started; from that instant on
                            // it reads running. Both branches clear the background that a finished
                            // vote sets.
                            if (nowTime < starDate.getTime()) {
                                voteStatus.setText(getString(R.string.main_group_vote_is_not_starting));
                                voteStatus.setBackground(null);
                                voteStatus.setTextColor(getColor(R.color.red_bg));
                            } else {
                                voteStatus.setBackground(null);
                                voteStatus.setText(getString(R.string.main_group_vote_is_running));
                                voteStatus.setTextColor(getColor(R.color.red_bg));
                            }
                        } else {
                            voteStatus.setText("");
                            voteStatus.setBackground(null);
                        }
                        // Only the first question is summarized; later questions do not appear on
                        // the card.
                        if (vote.getQuestions() != null && vote.getQuestions().size() > 0) {
                            GVQuestion question = vote.getQuestions().get(0);
                            if (question != null) {
                                // The title is the content prefix, then " 1.", then the question
                                // title when one is present.
                                String title = getString(R.string.main_group_vote_content_) + " 1.";
                                if (!TextUtils.isEmpty(question.getTitle())) {
                                    title += question.getTitle();
                                }
                                // With least equal to 1, the text depends on most. Most of 0 or
                                // below gives the at-least form; 1 gives one choice; below the
                                // option count gives an at-most form; equal to the count gives
                                // plain multiple choice; above it gives the bare title. For
                                // example, most 3 with 5 options gives the title, "(" and the
                                // at-most-3 text.
                                if (question.getLeast() == 1) {
                                    if (question.getMost() == 0 || question.getMost() < 0) {
                                        // The literal "(", ")" and "," pieces are joined to the
                                        // resource texts here, so the final punctuation depends on
                                        // both.
                                        voteContent.setText(title + formatString(R.string.main_least_multiple_choice, new Object[]{question.getLeast()}) + ")");
                                    } else if (question.getMost() == 1) {
                                        voteContent.setText(title + getString(R.string.main_one_choice));
                                    } else if (question.getMost() < question.getOptions().size()) {
                                        voteContent.setText(title + "(" + formatString(R.string.main_most_multiple_choice, new Object[]{question.getMost()}));
                                    } else if (question.getMost() == question.getOptions().size()) {
                                        voteContent.setText(title + getString(R.string.main_multiple_choice));
                                    } else {
                                        voteContent.setText(title);
                                    }
                                } else if (question.getLeast() > 1) {
                                    if (question.getMost() == 0 || question.getMost() < 0) {
                                        voteContent.setText(title + formatString(R.string.main_least_multiple_choice, new Object[]{question.getLeast()}) + ")");
                                    } else if (question.getMost() > 0) {
                                        if (question.getLeast() == question.getMost()) {
                                            voteContent.setText(title + formatString(R.string.main_must_multiple_choice, new Object[]{question.getLeast()}));
                                        } else if (question.getMost() < question.getOptions().size()) {
                                            voteContent.setText(title + formatString(R.string.main_least_multiple_choice, new Object[]{question.getLeast()}) + "," + formatString(R.string.main_most_multiple_choice, new Object[]{question.getMost()}));
                                        } else if (question.getMost() == question.getOptions().size()) {
                                            voteContent.setText(title + formatString(R.string.main_least_multiple_choice, new Object[]{question.getLeast()}) + ")");
                                        } else {
                                            voteContent.setText(title);
                                        }
                                    }
                                } else if (question.getLeast() == 0 || question.getLeast() < 0) {
                                    if (question.getMost() == 1) {
                                        voteContent.setText(title + getString(R.string.main_one_choice));
                                    } else if (question.getMost() > 1 && question.getMost() < question.getOptions().size()) {
                                        voteContent.setText(title + "(" + formatString(R.string.main_most_multiple_choice, new Object[]{question.getMost()}));
                                    } else if (question.getMost() == question.getOptions().size()) {
                                        voteContent.setText(title + getString(R.string.main_multiple_choice));
                                    } else {
                                        voteContent.setText(title);
                                    }
                                }
                            }
                        }
                        // The tip under the content shows only for votes still in progress.
                        voteLookTip.setVisibility(View.VISIBLE);
                    } else {
                        voteLookTip.setVisibility(View.GONE);
                        // The span runs from index 6 up to, but not including, the last character.
                        // The formatted result must therefore be at least 7 characters long, or
                        // setSpan throws.
                        String result = formatString(R.string.main_group_vote_result, new Object[]{vote.getSubmitCount()});
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3237")), 6, result.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        voteContent.setText(spannableStringBuilder);
                        voteStatus.setText(getString(R.string.main_group_vote_finished));
                        // Finished votes get a background drawable. The in-progress branches clear
                        // it with setBackground(null), so a recycled row does not keep it.
                        voteStatus.setBackground(itemView.getResources().getDrawable(R.drawable.shape_recommend_read_circle_10_bg));
                        voteStatus.setTextColor(getColor(R.color.txt_gray_light));
                    }

                }
                // Set outside the null check, so the label appears even when the payload is null.
                voteContentTag.setText(getString(R.string.main_party_inner_party_voting));
            } else if (groupActivity.getTagID().equals("GM")
                    || groupActivity.getTagID().equals("CM")
                    || groupActivity.getTagID().equals("TM")
                    || groupActivity.getTagID().equals("PL")
                    || groupActivity.getTagID().equals("LM")
                    || groupActivity.getTagID().equals("DA")
                    || groupActivity.getTagID().equals("LA")) {
                meeting = (Meeting) groupActivity.getObject();
                // LA payloads without their own tag ID take the activity's, so the tag switch
                // below, which reads meeting.getTagID, can reach its LA case. This writes to the
                // payload object itself.
                if (groupActivity.getTagID().equals("LA")
                        && meeting != null && meeting.getTagID() == null) {
                    meeting.setTagID(groupActivity.getTagID());
                }
                meetingForward.setVisibility(groupActivity.isForwarded() ? View.VISIBLE : View.GONE);

                experienceLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
                meetingLayout.setVisibility(View.VISIBLE);
                oldGroupLayout.setVisibility(View.GONE);
                // Image rule shared with events. A null list hides both holders; up to two images
                // use image0 and image1; more than two switch to the three-column grid. For
                // example, one image shows image0 and hides image1, and an empty list shows the
                // holder but hides both views.
                if (meeting != null) {
                    if (meeting.getImages() == null) {
                        imageList.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.GONE);
                    } else if (meeting.getImages().size() <= 2) {
                        imageList.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        if (meeting.getImages() != null && !meeting.getImages().isEmpty()) {
                            FrescoImageLoader.loadImage(meeting.getImages().get(0), image0);
                            image0.setVisibility(View.VISIBLE);
                            if (meeting.getImages().size() >= 2) {
                                FrescoImageLoader.loadImage(meeting.getImages().get(1), image1);
                                image1.setVisibility(View.VISIBLE);
                            } else {
                                image1.setVisibility(View.GONE);
                            }
                        } else {
                            image0.setVisibility(View.GONE);
                            image1.setVisibility(View.GONE);
                        }
                    } else {
                        imageList.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.GONE);
                        imageAdapter.setItems(meeting.getImages());
                        imageAdapter.notifyDataSetChanged();
                    }
                    // Group name and time follow the same blank-when-missing pattern as the other
                    // cards.
                    if (!TextUtils.isEmpty(meeting.getGroupName())) {
                        meetingGroupName.setText(meeting.getGroupName());
                    } else {
                        meetingGroupName.setText("");
                    }
                    // As on the vote card, a positive create time shows the activity's
                    // preformatted time string.
                    if (meeting.getCreateTime() > 0) {
                        meetingTime.setText(groupActivity.getTimeStr());
                    } else {
                        meetingTime.setText("");
                    }
                    // The label and the three tab prefixes follow meeting.getTagID. DA, LM, PL and
                    // LA have their own sets; GM, CM and TM fall to the last branch, which uses
                    // meeting prefixes under the same label as PL. A missing field leaves its bare
                    // prefix.
                    if(meeting.getTagID().equals("DA")){
                        meetingContentTag.setText(getString(R.string.main_party_day_activities));
                        if (!TextUtils.isEmpty(meeting.getTitle())) {
                            tabTwo.setText(getString(R.string.main_activity_title) + meeting.getTitle());
                        } else {
                            tabTwo.setText(getString(R.string.main_activity_title));
                        }
                        if (!TextUtils.isEmpty(meeting.getTime())) {
                            tabThree.setText(getString(R.string.main_activity_time) + meeting.getTime());
                        } else {
                            tabThree.setText(getString(R.string.main_activity_time));
                        }
                        if (!TextUtils.isEmpty(meeting.getContent())) {
                            tabFour.setText(getString(R.string.main_activity_summary) + meeting.getContent());
                        } else {
                            tabFour.setText(getString(R.string.main_activity_summary));
                        }
                    }else if (meeting.getTagID().equals("LM")) {
                        meetingContentTag.setText(getString(R.string.main_party_democratic_life_meeting));
                        if (!TextUtils.isEmpty(meeting.getTitle())) {
                            tabTwo.setText(getString(R.string.main_group_meeting_title) + meeting.getTitle());
                        } else {
                            tabTwo.setText(getString(R.string.main_group_meeting_title));
                        }
                        if (!TextUtils.isEmpty(meeting.getTime())) {
                            tabThree.setText(getString(R.string.main_group_meeting_time) + meeting.getTime());
                        } else {
                            tabThree.setText(getString(R.string.main_group_meeting_time));
                        }
                        if (!TextUtils.isEmpty(meeting.getContent())) {
                            tabFour.setText(getString(R.string.main_group_meeting_content) + meeting.getContent());
                        } else {
                            tabFour.setText(getString(R.string.main_group_meeting_content));
                        }
                    }else if (meeting.getTagID().equals("PL")) {
                        meetingContentTag.setText(getString(R.string.main_three_meeting_one_class));
                        if (!TextUtils.isEmpty(meeting.getTitle())) {
                            tabTwo.setText(getString(R.string.main_party_class_title) + meeting.getTitle());
                        } else {
                            tabTwo.setText(getString(R.string.main_party_class_title));
                        }
                        if (!TextUtils.isEmpty(meeting.getTime())) {
                            tabThree.setText(getString(R.string.main_party_time) + meeting.getTime());
                        } else {
                            tabThree.setText(getString(R.string.main_party_time));
                        }
                        if (!TextUtils.isEmpty(meeting.getContent())) {
                            tabFour.setText(getString(R.string.main_party_content) + meeting.getContent());
                        } else {
                            tabFour.setText(getString(R.string.main_party_content));
                        }
                    }else if (meeting.getTagID().equals("LA")) {
                        // LA uses the activity's tag name as the label. tagType 1, 2 or 3 selects
                        // one of three fixed literal prefix sets for filled fields, and an empty
                        // field shows the tag name plus a fixed suffix. A tagType outside 1 to 3
                        // sets none of the three tab texts.
                        meetingContentTag.setText(groupActivity.getTagName());
                        switch (meeting.getTagType()) {
                            case 1:
                                if (!TextUtils.isEmpty(meeting.getTitle())) {
                                    tabTwo.setText("会议主题：" + meeting.getTitle());
                                } else {
                                    tabTwo.setText(groupActivity.getTagName() + "主题");
                                }
                                if (!TextUtils.isEmpty(meeting.getTime())) {
                                    tabThree.setText("会议时间：" + meeting.getTime());
                                } else {
                                    tabThree.setText(groupActivity.getTagName() + "时间");
                                }
                                if (!TextUtils.isEmpty(meeting.getContent())) {
                                    tabFour.setText("会议内容：" + meeting.getContent());
                                } else {
                                    tabFour.setText(groupActivity.getTagName() + "内容");
                                }
                                break;
                            case 2:
                                if (!TextUtils.isEmpty(meeting.getTitle())) {
                                    tabTwo.setText("党课主题：" + meeting.getTitle());
                                } else {
                                    tabTwo.setText(groupActivity.getTagName() + "主题");
                                }
                                if (!TextUtils.isEmpty(meeting.getTime())) {
                                    tabThree.setText("党课时间：" + meeting.getTime());
                                } else {
                                    tabThree.setText(groupActivity.getTagName() + "时间");
                                }
                                if (!TextUtils.isEmpty(meeting.getContent())) {
                                    tabFour.setText("党课内容：" + meeting.getContent());
                                } else {
                                    tabFour.setText(groupActivity.getTagName() + "内容");
                                }
                                break;
                            case 3:
                                if (!TextUtils.isEmpty(meeting.getTitle())) {
                                    tabTwo.setText("活动主题：" + meeting.getTitle());
                                } else {
                                    tabTwo.setText(groupActivity.getTagName() + "主题");
                                }
                                if (!TextUtils.isEmpty(meeting.getTime())) {
                                    tabThree.setText("活动时间：" + meeting.getTime());
                                } else {
                                    tabThree.setText(groupActivity.getTagName() + "时间");
                                }
                                if (!TextUtils.isEmpty(meeting.getContent())) {
                                    tabFour.setText("活动内容：" + meeting.getContent());
                                } else {
                                    tabFour.setText(groupActivity.getTagName() + "内容");
                                }
                                break;
                        }
                    }else {
                        meetingContentTag.setText(getString(R.string.main_three_meeting_one_class));
                        if (!TextUtils.isEmpty(meeting.getTitle())) {
                            tabTwo.setText(getString(R.string.main_group_meeting_title) + meeting.getTitle());
                        } else {
                            tabTwo.setText(getString(R.string.main_group_meeting_title));
                        }
                        if (!TextUtils.isEmpty(meeting.getTime())) {
                            tabThree.setText(getString(R.string.main_group_meeting_time) + meeting.getTime());
                        } else {
                            tabThree.setText(getString(R.string.main_group_meeting_time));
                        }
                        if (!TextUtils.isEmpty(meeting.getContent())) {
                            tabFour.setText(getString(R.string.main_group_meeting_content) + meeting.getContent());
                        } else {
                            tabFour.setText(getString(R.string.main_group_meeting_content));
                        }
                    }
                }

            } else if (groupActivity.getTagID().equals("GA")) {
                // Event card. The delete button is decided first, then the event's fields fill the
                // card.
                groupEvent = (GroupEvent) groupActivity.getObject();
                channelTopForward.setVisibility(groupActivity.isForwarded() ? View.VISIBLE : View.GONE);

                experienceLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
                meetingLayout.setVisibility(View.GONE);
                oldGroupLayout.setVisibility(View.VISIBLE);

                // Delete is offered only when role is 2, a user is logged in, and the user is
                // chief or the group permission map holds TRUE for "GA". The user's group must
                // also equal the event's group ID. Boolean.TRUE.equals treats a missing or null
                // map entry as no permission.
                if (role == 2) {
                    User user = UserManager.getInstance().getUser();
                    if (((user != null && user.isChief()) || (GroupPowerModel.getInstance().getMap() != null&& Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GA")))) && user != null && groupEvent != null && user.getGroup().equals(groupEvent.getGroupID())) {
                        eventDelete.setVisibility(View.VISIBLE);
                    } else {
                        eventDelete.setVisibility(View.GONE);
                    }
                } else {
                    eventDelete.setVisibility(View.GONE);
                }

                if (groupEvent != null) {
                    // Null strings become empty, so each text view is overwritten on rebind.
                    chatName.setText(groupEvent.getGroup() == null ? "" : groupEvent.getGroup());
                    // addTime is divided by 1,000,000 in integer arithmetic, and the quotient is
                    // used as Date milliseconds before TimeUtil formats it. forwardTime below is
                    // handled the same way.
                    chatTime.setText(TimeUtil.formatChatTime(new Date(groupEvent.getAddTime() / 1000000)));
                    chatContent.setText(groupEvent.getContent() == null ? "" : groupEvent.getContent());
                    contentTag.setText(groupEvent.getTag() == null ? "" : groupEvent.getTag());
                    // These counts come from the event. If the activity also has interaction data,
                    // the block after the tag dispatch overwrites them.
                    praise.setText(groupEvent.getLike() + "");
                    comment.setText(groupEvent.getComment() + "");
                    // submitPraise disables the icon while a request is pending. Binding an event
                    // enables it again and sets its selection from isLike.
                    praiseIcon.setEnabled(true);
                    praiseIcon.setSelected(groupEvent.getIsLike() > 0);

                    // Only isForward equal to 1 shows the forward header. The body then gets a
                    // gray background, and white otherwise, so a recycled row keeps neither by
                    // accident.
                    if (groupEvent.getIsForward() == 1) {
                        forwardTo.setText(groupEvent.getForwardTo() == null ? "" : groupEvent.getForwardTo());
                        forwardFrom.setText(formatString(R.string.main_group_event_forward_from_format, new Object[]{groupEvent.getForwardFrom() == null ? "" : groupEvent.getForwardFrom()}));
                        forwardTime.setText(TimeUtil.formatChatTime(new Date(groupEvent.getForwardTime() / 1000000)));
                        forwardInfoLayout.setVisibility(View.VISIBLE);
                        infoLayout.setBackgroundColor(getColor(R.color.bg_gray));
                    } else {
                        forwardInfoLayout.setVisibility(View.GONE);
                        infoLayout.setBackgroundColor(getColor(R.color.white));
                    }
                    // Same image rule as the meeting card.
                    if (groupEvent.getImage() == null) {
                        imageList.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.GONE);
                    } else if (groupEvent.getImage().size() <= 2) {
                        imageList.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        if (groupEvent.getImage() != null && !groupEvent.getImage().isEmpty()) {
                            FrescoImageLoader.loadImage(groupEvent.getImage().get(0), image0);
                            image0.setVisibility(View.VISIBLE);
                            if (groupEvent.getImage().size() >= 2) {
                                FrescoImageLoader.loadImage(groupEvent.getImage().get(1), image1);
                                image1.setVisibility(View.VISIBLE);
                            } else {
                                image1.setVisibility(View.GONE);
                            }
                        } else {
                            image0.setVisibility(View.GONE);
                            image1.setVisibility(View.GONE);
                        }
                    } else {
                        imageList.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.GONE);
                        imageAdapter.setItems(groupEvent.getImage());
                        imageAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
        // Interaction counts override any payload counts. The paired tests amount to greater than
        // or equal to zero, so negative values show as "0": a thumb count of -1 shows 0, and 7
        // shows 7. The icon selection follows isThumbed.
        if (groupActivity != null && groupActivity.getInterAct() != null) {
            if (groupActivity.getInterAct().getThumb() > 0 || groupActivity.getInterAct().getThumb() == 0) {
                praise.setText(groupActivity.getInterAct().getThumb() + "");
            } else {
                praise.setText("0");
            }
            if (groupActivity.getInterAct().getComment() > 0 || groupActivity.getInterAct().getComment() == 0) {
                comment.setText(groupActivity.getInterAct().getComment() + "");
            } else {
                comment.setText("0");
            }
            if (groupActivity.getInterAct().isThumbed()) {
                praiseIcon.setSelected(true);
            } else {
                praiseIcon.setSelected(false);
            }
        }
    }


    /**
     * Sends the new like state for the bound activity. Replies are applied to target, captured at
     * send time, so a late reply changes that activity's counts even if the row was rebound
     * meanwhile. The confirm path repeats the optimistic change, and the reject path reverses it.
     */
    private void submitPraise(final boolean praise) {
        User user = UserManager.getInstance().getUser();
        final GroupActivity target = groupActivity;
        // pendingRequest is passed along with the activity and the current user, which may be
        // null.
        new MeetingRequest().likeActivity(groupActivity, user, pendingRequest, new StringActionListener() {
            @Override
            public void onAccept(String data) {
                updateLocalPraise(target, praise);
                praiseIcon.setEnabled(true);
            }

            @Override
            public void onReject(String reason) {
                // Rejection applies the opposite state. For example, an optimistic like that took
                // the count from 4 to 5 goes back to 4 and unliked.
                updateLocalPraise(target, !praise);
                praiseIcon.setEnabled(true);
            }
        });
        // Disabled right after the request starts. Either callback enables it again, and so does
        // binding an event.
        praiseIcon.setEnabled(false);
    }

    /**
     * Sets the liked state and adjusts the count by one, but only when like differs from the
     * current flag. Repeating a call with the same value changes nothing, which keeps the confirm
     * path in submitPraise harmless. The row's icon and count change only while it still shows
     * groupActivity, as a request may answer after the row was bound to another activity.
     */
    private void updateLocalPraise(GroupActivity groupActivity, boolean like) {
        // Without an item or interaction data nothing changes, matching the guard in onClick.
        if(groupActivity==null){
            return;
        }
        if(groupActivity.getInterAct()==null){
            return;
        }
        if (groupActivity.getInterAct().isThumbed()) {
            if (!like) {
                // This is a reference comparison: views change only while this exact object is
                // still bound, since the row may now show another item.
                if (groupActivity == this.groupActivity) praiseIcon.setSelected(false);
                // The count never drops below 0. Unliking with a count of 0 keeps 0 but still
                // clears the flag.
                if(groupActivity.getInterAct().getThumb()>0){
                    groupActivity.getInterAct().setThumb(groupActivity.getInterAct().getThumb()-1);
                }
                groupActivity.getInterAct().setThumbed(false);
                if (groupActivity == this.groupActivity) praise.setText(groupActivity.getInterAct().getThumb() + "");
            }
        } else {
            if (like) {
                if (groupActivity == this.groupActivity) praiseIcon.setSelected(true);
                // Liking adds one, for example 4 becomes 5, and sets the flag so a repeated call
                // with like true is ignored.
                groupActivity.getInterAct().setThumb(groupActivity.getInterAct().getThumb()+1);
                groupActivity.getInterAct().setThumbed(true);
                if (groupActivity == this.groupActivity) praise.setText(groupActivity.getInterAct().getThumb() + "");
            }
        }
    }
}

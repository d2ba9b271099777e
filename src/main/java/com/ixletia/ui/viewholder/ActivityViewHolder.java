/*
 * Binds a GroupActivity whose payload is a Meeting to a list card with up to four text tabs, a
 * time stamp and edit, delete, look and recommend controls. The integer type given to the
 * constructor is fixed for the holder's life. The constructor uses it once to set the first tab's
 * text size and colour and whether the fourth tab and delete button show. bind uses it on every
 * call to choose which fields fill which tabs and whether edit and recommend show. onClick reports
 * taps to the BatchListener with the last bound activity, and ImageGridViewHolder and
 * TwoImageViewHolder extend this class and read the meeting field that bind sets.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.listener.BatchListener;

import greendao.robot.User;

import java.util.Date;

import utils.TimeUtil;

public class ActivityViewHolder extends BaseViewHolder implements View.OnClickListener{
    RelativeLayout tabOneLayout;
    TextView tabOneView,tabTwoView,tabThreeView,tabFourView;
    TextView timeView;
    TextView lookView;
    ImageView recommendView;
    TextView editView;
    TextView deleteView;
    BatchListener listener;
    GroupActivity activity;
    /**
     * Payload of the last bound activity. bind sets it and the image subclasses read it, so they
     * rely on super.bind having run first.
     */
    Meeting meeting;
    /**
     * View type chosen by the creator; the values handled here are 1, 6, 7, 10, 13, 17, 22 and 23.
     * Any other value leaves styling at the layout's defaults, and when the meeting is non-null it
     * also leaves the card's text unchanged on bind.
     */
    int type;

    public ActivityViewHolder(int layoutId, ViewGroup parent, int type, BatchListener listener) {
        // Any layout passed in must contain the ten views looked up below, because four of them
        // get click listeners straight away.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        tabOneLayout = (RelativeLayout) itemView.findViewById(R.id.rl_tab_one);
        tabOneView = (TextView) itemView.findViewById(R.id.tv_tab_one);
        tabTwoView = (TextView) itemView.findViewById(R.id.tv_tab_two);
        tabThreeView = (TextView) itemView.findViewById(R.id.tv_tab_three);
        tabFourView = (TextView) itemView.findViewById(R.id.tv_tab_four);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        lookView = (TextView) itemView.findViewById(R.id.tv_look);
        recommendView = (ImageView) itemView.findViewById(R.id.iv_recommend);
        editView = (TextView) itemView.findViewById(R.id.tv_edit);
        deleteView = (TextView) itemView.findViewById(R.id.tv_del);
        // All four controls share this holder as their listener; onClick tells them apart by
        // identity.
        deleteView.setOnClickListener(this);
        editView.setOnClickListener(this);
        lookView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        this.type = type;
        this.listener = listener;

        // Styling depends only on type, so it is done once here rather than on each bind. These
        // three types get the larger y44 text and show the fourth tab, because their bind fills
        // four tabs.
        if(type == 1 || type == 17 || type==13){
            tabOneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemView.getContext().getResources().getDimensionPixelSize(R.dimen.y44));
            tabOneView.setTextColor(itemView.getContext().getResources().getColor(R.color.__picker_pager_bg));
            tabFourView.setVisibility(View.VISIBLE);
            // Within this group, delete shows only for type 17.
            if(type == 1 || type==13){
                deleteView.setVisibility(View.GONE);
            }else if(type == 17){
                deleteView.setVisibility(View.VISIBLE);
            }
        }else if(type == 7 || type == 6 || type == 10 || type==22||type ==23){
            // bind fills only three tabs for these types, so the fourth tab is hidden. Delete
            // shows only for 22 and 23.
            tabOneView.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemView.getContext().getResources().getDimensionPixelSize(R.dimen.y40));
            tabOneView.setTextColor(itemView.getContext().getResources().getColor(R.color.black_txt));
            tabFourView.setVisibility(View.GONE);
            if(type == 7){
                deleteView.setVisibility(View.GONE);
            }else if(type == 6 || type == 10){
                deleteView.setVisibility(View.GONE);
            }else if(type==23 || type == 22){
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each control maps to one listener method: recommend to onDetach, look to onAttach, edit
        // to onMove and delete to onRemoveAt. The activity passed is whatever bind last stored,
        // which is null before the first bind or after binding null. With no listener a tap does
        // nothing.
        if(v == recommendView){
            if(listener != null) {
                listener.onDetach(activity, type);
            }
        }else if(v == lookView){
            if(listener != null) {
                listener.onAttach(activity, type);
            }
        }else if(v == editView){
            if(listener != null) {
                listener.onMove(activity, type);
            }
        }else if(v == deleteView){
            if(listener != null) {
                listener.onRemoveAt(activity, type);
            }
        }
    }

    /**
     * Returns true when the current user is chief, whatever the key. Otherwise the key must be in
     * GroupPowerModel's map with a true value. A null map or an absent key gives false; for
     * example, a non-chief user with a map of {K: false} gets false for K.
     */
    private boolean hasPermission(String key){
        User user = UserManager.getInstance().getUser();
        if (user != null && user.isChief() || GroupPowerModel.getInstance().getMap() != null && GroupPowerModel.getInstance().getMap().containsKey(key) && GroupPowerModel.getInstance().getMap().get(key)){
            return true;
        }
        return false;
    }

    /**
     * meeting is replaced on every bind. Null data clears it, so the card is cleared.
     */
    public void bind(GroupActivity data){
        // The activity is stored even when null, so a later tap reports the same item the card
        // shows.
        activity = data;
        if(activity != null) {
            // The payload is cast unchecked to Meeting, and every branch below reads its fields.
            meeting = (Meeting) activity.getObject();
        }else{
            meeting = null;
        }
        // A non-null meeting whose type matches none of the branches below changes nothing on the
        // card.
        if(meeting != null) {
            // Types 1 and 17 show the tag name in the first tab and the title, time and content in
            // tabs two to four. Only type 1 can show the recommend icon.
            if (type == 1 || type == 17) {
                editView.setVisibility(View.GONE);
                if(type == 1) {
                    // The recommend icon appears only when hasPermission passes for the meeting's
                    // tag ID. Once the activity is recommended the icon shows selected and
                    // disabled, so it cannot be tapped again; otherwise it is unselected and
                    // tappable.
                    if (hasPermission(meeting.getTagID())) {
                        recommendView.setVisibility(View.VISIBLE);
                        if (activity.isRecommended()) {//已推荐
                            recommendView.setSelected(true);
                            recommendView.setEnabled(false);
                        } else {//未推荐
                            recommendView.setSelected(false);
                            recommendView.setEnabled(true);
                        }
                    } else {
                        recommendView.setVisibility(View.GONE);
                    }
                }else{
                    recommendView.setVisibility(View.GONE);
                }
                // An empty field is set to empty text rather than skipped, because a recycled view
                // would otherwise keep the previous item's text. Every field below follows the
                // same rule.
                if (!TextUtils.isEmpty(meeting.getTagName())){
                    tabOneView.setText(meeting.getTagName());
                }else {
                    tabOneView.setText("");
                }
                // Create time is treated as seconds. Multiplying by 1000L keeps the arithmetic in
                // long, so 1500000000 becomes 1500000000000 ms for Date. A zero or negative value
                // shows no time.
                if (meeting.getCreateTime() > 0) {
                    timeView.setText(TimeUtil.formatChatTime(new Date(meeting.getCreateTime() * 1000L)));
                } else {
                    timeView.setText("");
                }
                // A tag ID of "PL" selects the party-class label resources; any other tag uses the
                // group-meeting labels. When its field is empty, a label is shown on its own, so
                // the prefix always stays.
                if (meeting.getTagID().equals("PL")) {//党课
                    if (!TextUtils.isEmpty(meeting.getTitle())){
                        tabTwoView.setText(getString(R.string.main_party_class_title) + meeting.getTitle());
                    }else{
                        tabTwoView.setText(getString(R.string.main_party_class_title));
                    }
                    if (!TextUtils.isEmpty(meeting.getTime())){
                        tabThreeView.setText(getString(R.string.main_party_time) + meeting.getTime());
                    }else{
                        tabThreeView.setText(getString(R.string.main_party_time));
                    }

                    if (!TextUtils.isEmpty(meeting.getContent())){
                        tabFourView.setText(getString(R.string.main_party_content) + meeting.getContent());
                    }else{
                        tabFourView.setText(getString(R.string.main_party_content));
                    }
                } else {//支部会议
                    if (!TextUtils.isEmpty(meeting.getTitle())) {
                        tabTwoView.setText(getString(R.string.main_group_meeting_title) + meeting.getTitle());
                    } else {
                        tabTwoView.setText(getString(R.string.main_group_meeting_title));
                    }
                    if (!TextUtils.isEmpty(meeting.getTime())) {
                        tabThreeView.setText(getString(R.string.main_group_meeting_time) + meeting.getTime());
                    } else {
                        tabThreeView.setText(getString(R.string.main_group_meeting_time));
                    }
                    if (!TextUtils.isEmpty(meeting.getContent())){
                        tabFourView.setText(getString(R.string.main_group_meeting_content) + meeting.getContent());
                    }else{
                        tabFourView.setText(getString(R.string.main_group_meeting_content));
                    }
                }
            } else if (type == 6 || type == 23) {
                // Types 6 and 23 use the activity labels and fill three tabs starting with the
                // title, so the tag name is not shown. Only type 6 can recommend, under the same
                // rule as type 1.
                editView.setVisibility(View.GONE);
                if (type == 6) {
                    if (hasPermission(meeting.getTagID())) {
                        recommendView.setVisibility(View.VISIBLE);
                        if (activity.isRecommended()) {//已推荐
                            recommendView.setSelected(true);
                            recommendView.setEnabled(false);
                        } else {//未推荐
                            recommendView.setSelected(false);
                            recommendView.setEnabled(true);
                        }
                    } else {
                        recommendView.setVisibility(View.GONE);
                    }
                } else {
                    recommendView.setVisibility(View.GONE);
                }
                if (meeting.getCreateTime() > 0) {
                    timeView.setText(TimeUtil.formatChatTime(new Date(meeting.getCreateTime() * 1000L)));
                } else {
                    timeView.setText("");
                }
                if (!TextUtils.isEmpty(meeting.getTitle())){
                    tabOneView.setText(getString(R.string.main_activity_title) + meeting.getTitle());
                }else{
                    tabOneView.setText(getString(R.string.main_activity_title));
                }
                if (!TextUtils.isEmpty(meeting.getTime())){
                    tabTwoView.setText(getString(R.string.main_activity_time) + meeting.getTime());
                }else{
                    tabTwoView.setText(getString(R.string.main_activity_time));
                }
                if (!TextUtils.isEmpty(meeting.getContent())){
                    tabThreeView.setText(getString(R.string.main_activity_summary) + meeting.getContent());
                }else{
                    tabThreeView.setText(getString(R.string.main_activity_summary));
                }
            }else if(type == 7 || type == 10 || type==22){
                // Types 7, 10 and 22 fill three tabs with group-meeting labels and differ only in
                // their buttons. Type 7 may recommend under the type 1 rule, type 10 shows edit,
                // and type 22 shows neither.
                if(type == 7){
                    editView.setVisibility(View.GONE);
                    if (hasPermission(meeting.getTagID())) {
                        recommendView.setVisibility(View.VISIBLE);
                        if (activity.isRecommended()) {//已推荐
                            recommendView.setSelected(true);
                            recommendView.setEnabled(false);
                        } else {//未推荐
                            recommendView.setSelected(false);
                            recommendView.setEnabled(true);
                        }
                    } else {
                        recommendView.setVisibility(View.GONE);
                    }
                }else if(type==10){
                    editView.setVisibility(View.VISIBLE);
                    recommendView.setVisibility(View.GONE);
                }else if(type == 22){
                    editView.setVisibility(View.GONE);
                    recommendView.setVisibility(View.GONE);
                }
                if(meeting.getCreateTime()>0){
                    timeView.setText(TimeUtil.formatChatTime(new Date(meeting.getCreateTime()*1000L)));
                }else{
                    timeView.setText("");
                }
                if(!TextUtils.isEmpty(meeting.getTitle())){
                    tabOneView.setText(getString(R.string.main_group_meeting_title) + meeting.getTitle());
                }else{
                    tabOneView.setText(getString(R.string.main_group_meeting_title));
                }
                if(!TextUtils.isEmpty(meeting.getTime())){
                    tabTwoView.setText(getString(R.string.main_group_meeting_time) + meeting.getTime());
                }else{
                    tabTwoView.setText(getString(R.string.main_group_meeting_time));
                }
                if(!TextUtils.isEmpty(meeting.getContent())){
                    tabThreeView.setText(getString(R.string.main_group_meeting_content) + meeting.getContent());
                }else{
                    tabThreeView.setText(getString(R.string.main_group_meeting_content));
                }
            }else if(type == 13){
                // Type 13 shows edit but never recommend. It fills four tabs like types 1 and 17,
                // but always with the party-class labels, whatever the tag ID.
                editView.setVisibility(View.VISIBLE);
                recommendView.setVisibility(View.GONE);
                if(meeting.getCreateTime()>0){
                    timeView.setText(TimeUtil.formatChatTime(new Date(meeting.getCreateTime()*1000L)));
                }else{
                    timeView.setText("");
                }
                if(!TextUtils.isEmpty(meeting.getTagName())){//标签
                    tabOneView.setText(meeting.getTagName());
                }else{
                    tabOneView.setText("");
                }
                if(!TextUtils.isEmpty(meeting.getTitle())){//标题
                    tabTwoView.setText(getString(R.string.main_party_class_title) + meeting.getTitle());
                }else{
                    tabTwoView.setText(getString(R.string.main_party_class_title));
                }
                if(!TextUtils.isEmpty(meeting.getTime())){//时间
                    tabThreeView.setText(getString(R.string.main_party_time) + meeting.getTime());
                }else{
                    tabThreeView.setText(getString(R.string.main_party_time));
                }

                if(!TextUtils.isEmpty(meeting.getContent())){//内容
                    tabFourView.setText(getString(R.string.main_party_content) + meeting.getContent());
                }else{
                    tabFourView.setText(getString(R.string.main_party_content));
                }
            }
        }else{
            // With no meeting, only the texts are cleared; the edit and recommend visibility stays
            // as the previous bind left it.
            tabOneView.setText("");
            tabTwoView.setText("");
            tabThreeView.setText("");
            tabFourView.setText("");
            timeView.setText("");
        }
    }
}

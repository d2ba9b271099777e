/*
 * Renders one group-vote activity in a list: title, creation time, start and end times, vote type,
 * a summary of its first question or its result count, a status label, and select and recommend
 * icons. bind() must run before any click, because it stores the GroupActivity and mode that
 * onClick() reads. The vote is the activity's payload object cast to GroupVote. Mode 3 shows the
 * selection checkbox. Mode 5 makes a status tap call onDisable. Both modes hide the recommend
 * icon. Each clickable view maps to one FourActionListener callback.
 */
package com.ixletia.ui.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.bean.GVQuestion;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupVote;
import com.ixletia.ui.listener.FourActionListener;

import greendao.robot.User;

import utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupVoteViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Set by bind() and passed to every listener callback. The choice click also flips its
     * selection flag, so it must be bound first.
     */
    GroupActivity activity;
    GroupVote vote;
    TextView titleView;
    TextView timeView;
    TextView startTimeView;
    TextView endTimeView;
    TextView typeView;
    TextView statusView;
    TextView contentView;
    TextView lookView;
    ImageView choiceView;
    ImageView recommendView;
    FourActionListener listener;
    /**
     * Set in bind(), not in the constructor, so it stays 0 until the first bind().
     */
    int mode;

    public GroupVoteViewHolder(ViewGroup parent,FourActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_vote, parent, false));

        titleView = itemView.findViewById(R.id.tv_title);
        timeView = itemView.findViewById(R.id.tv_time);
        startTimeView = itemView.findViewById(R.id.tv_start_time);
        endTimeView = itemView.findViewById(R.id.tv_end_time);
        typeView = itemView.findViewById(R.id.tv_type);
        statusView = itemView.findViewById(R.id.tv_status);
        contentView = itemView.findViewById(R.id.tv_content);
        lookView = itemView.findViewById(R.id.tv_look);
        choiceView = itemView.findViewById(R.id.iv_choice);
        recommendView = itemView.findViewById(R.id.iv_recommend);

        this.listener = listener;

        // Four views share this handler, and onClick() tells them apart by view id.
        lookView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        choiceView.setOnClickListener(this);
        statusView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_status:
                // Only mode 5 reacts to a status tap; in other modes the status label is
                // display-only.
                if(mode==5){
                    if(listener!=null){
                        listener.onDisable(activity);
                    }
                }
                break;
            case R.id.tv_look:
                if(listener!=null){
                    listener.onEnable(activity);
                }
                break;
            case R.id.iv_recommend:
                if(listener!=null){
                    listener.onHide(activity);
                }
                break;
            case R.id.iv_choice:
                if(listener!=null){
                    // The flag is flipped on the activity itself before onShow, so the listener
                    // sees the new state. Without a listener the tap changes nothing.
                    activity.setSelect(!activity.isSelect());
                    listener.onShow(activity);
                }
                break;
        }
    }
    public void bind(GroupActivity activity,int mode){
        this.activity = activity;
        this.mode = mode;
        // Mode 3 shows the checkbox, so the time label gets the x126 dimension as its right margin
        // to leave room for it; other modes use x30. The new params are built from a plain
        // ViewGroup.LayoutParams and copy only width and height, so the ALIGN_PARENT_RIGHT rule
        // has to be added again each time.
        if(mode==3){
            choiceView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(timeView.getLayoutParams());
            params.setMargins(0, itemView.getResources().getDimensionPixelSize(R.dimen.y30),itemView.getResources().getDimensionPixelSize(R.dimen.x126), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            timeView.setLayoutParams(params);

        }else{
            choiceView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(timeView.getLayoutParams());
            params.setMargins(0, itemView.getResources().getDimensionPixelSize(R.dimen.y30),itemView.getResources().getDimensionPixelSize(R.dimen.x30), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            timeView.setLayoutParams(params);
        }
        // A payload of any other type makes this cast throw ClassCastException. With a null
        // activity or payload, none of the view updates below run.
        this.vote = activity != null ? (GroupVote) activity.getObject() : null;
        if(activity!=null){
           if(vote!=null){
               if(!TextUtils.isEmpty(vote.getTitle())){
                   titleView.setText(formatString(R.string.main_group_vote_title,vote.getTitle()));
               }else{
                   titleView.setText(formatString(R.string.main_group_vote_title,""));
               }
               // createTime is in seconds and is multiplied by 1000L as a long to get
               // milliseconds, e.g. 1500000000 becomes 1500000000000. A zero or negative value
               // skips the update.
               if(vote.getCreateTime()>0){
                   timeView.setText(TimeUtil.formatChatTime(new Date(vote.getCreateTime() * 1000L)));
               }
               if(!TextUtils.isEmpty(vote.getStartTime())){
                   startTimeView.setText(formatString(R.string.main_group_vote_start_time,vote.getStartTime()));
               }else{
                   startTimeView.setText(formatString(R.string.main_group_vote_start_time,""));
               }
               if(!TextUtils.isEmpty(vote.getEndTime())){
                   endTimeView.setText(formatString(R.string.main_group_vote_end_time,vote.getEndTime()));
               }else{
                   endTimeView.setText(formatString(R.string.main_group_vote_end_time,""));
               }

               if(vote.isSecret()){
                   typeView.setText(getString(R.string.main_group_vote_type)+getString(R.string.main_group_vote_no_registered));
               }else{
                   typeView.setText(getString(R.string.main_group_vote_type)+getString(R.string.main_group_vote_registered));
               }

               // A vote in process shows its first question and a start-relative status. Any other
               // vote shows its submit count and the finished status instead.
               if(vote.isInprocess()){
                   contentView.setTextColor(getColor(R.color.black_txt));
                   // In mode 5 the status label shows the main_dlg_del string in the accent
                   // colour, matching the onDisable action its tap triggers.
                   if(mode==5){
                       statusView.setText(getString(R.string.main_dlg_del));
                       statusView.setTextColor(getColor(R.color.accent_more));
                   }else{
                       long time = System.currentTimeMillis();
                       // The start time must match "yyyy-MM-dd HH:mm" in the device's default time
                       // zone. A null or unparsable value leaves date null, and the status text is
                       // then cleared.
                       SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                       Date date = null;
                       try {
                           date = simpleDateFormat.parse(vote.getStartTime());
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       if (date != null) {
                           // Compares the current time with the parsed start in milliseconds:
                           // before the start reads as not started, otherwise as running. Both
                           // states use the same red colour.
                           if (time < date.getTime()) {
                               statusView.setText(getString(R.string.main_group_vote_is_not_starting));
                               statusView.setTextColor(getColor(R.color.red_bg));
                           } else {
                               statusView.setText(getString(R.string.main_group_vote_is_running));
                               statusView.setTextColor(getColor(R.color.red_bg));
                           }
                       } else {
                           statusView.setText("");
                       }
                   }
                   // Only the first question is summarised, after the content label and " 1.".
                   // With no questions the content is the label alone.
                   if(vote.getQuestions()!=null&&vote.getQuestions().size()>0){
                       GVQuestion gvQuestion = vote.getQuestions().get(0);
                       if(gvQuestion!=null){
                           String content = getString(R.string.main_group_vote_content_)+" 1.";
                           if(!TextUtils.isEmpty(gvQuestion.getTitle())){
                               content+=gvQuestion.getTitle();
                           }
                           // The suffix depends on getLeast() and getMost(), compared with the
                           // option count. For example, least 1 and most 3 with 5 options takes
                           // the most-below-options branch and appends "(" plus the most-multiple
                           // string. Least 1 and most 1 gives the one-choice string. A most of 0
                           // or below shows only the least string. A most above the option count
                           // matches no branch and appends nothing.
                           if(gvQuestion.getLeast()==1){
                               if(gvQuestion.getMost()==0||gvQuestion.getMost()<0){
                                   content+=(formatString(R.string.main_least_multiple_choice,gvQuestion.getLeast())+")");
                               }else if(gvQuestion.getMost()==1){//最多选一项为单选
                                   content+=getString(R.string.main_one_choice);
                               }else if(gvQuestion.getMost()<gvQuestion.getOptions().size()){
                                   content+="("+formatString(R.string.main_most_multiple_choice,gvQuestion.getMost());
                               }else if(gvQuestion.getMost()==gvQuestion.getOptions().size()){
                                   content+=(getString(R.string.main_multiple_choice));
                               }
                               contentView.setText(content);
                           }else if(gvQuestion.getLeast()>1){
                               if(gvQuestion.getMost()==0||gvQuestion.getMost()<0){
                                   content+=(formatString(R.string.main_least_multiple_choice,gvQuestion.getLeast())+")");
                               }else if(gvQuestion.getLeast()==gvQuestion.getMost()){
                                   content+=formatString(R.string.main_must_multiple_choice,gvQuestion.getLeast());
                               }else if(gvQuestion.getMost()<gvQuestion.getOptions().size()){
                                   content+=(formatString(R.string.main_least_multiple_choice,gvQuestion.getLeast())+","+formatString(R.string.main_most_multiple_choice,gvQuestion.getMost()));
                               }else if(gvQuestion.getMost()==gvQuestion.getOptions().size()){
                                   content+=(formatString(R.string.main_least_multiple_choice,gvQuestion.getLeast())+")");
                               }
                               contentView.setText(content);
                           }else if(gvQuestion.getLeast()==0||gvQuestion.getLeast()<0){
                               if(gvQuestion.getMost()==1){//最多选一项为单选
                                   content+=getString(R.string.main_one_choice);
                               }else if(gvQuestion.getMost()>1&&gvQuestion.getMost()<gvQuestion.getOptions().size()){
                                   content+="("+formatString(R.string.main_most_multiple_choice,gvQuestion.getMost());
                               }else if(gvQuestion.getMost()==gvQuestion.getOptions().size()){
                                   content+=(getString(R.string.main_multiple_choice));
                               }
                              contentView.setText(content);
                           }
                       }
                   }else{
                       contentView.setText(getString(R.string.main_group_vote_content_));
                   }
               }else{
                   // The span colours from index 6 up to, but not including, the last character.
                   // E.g. a 10-character result colours indices 6 to 8. The formatted result needs
                   // at least 7 characters, or setSpan throws because its end would come before
                   // its start.
                   String result = formatString(R.string.main_group_vote_result,vote.getSubmitCount());
                   SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
                   ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff3237"));
                   spannableStringBuilder.setSpan(colorSpan, 6,result.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                   contentView.setText(spannableStringBuilder);

                   statusView.setText(getString(R.string.main_group_vote_finished));
                   statusView.setTextColor(getColor(R.color.__picker_pager_bg));
               }

               // Read back from the activity so the checkbox matches the flag toggled in
               // onClick().
               if(activity.isSelect()){
                   choiceView.setSelected(true);
               }else{
                   choiceView.setSelected(false);
               }
               // The recommend icon is hidden in modes 3 and 5. Otherwise it is shown only with
               // the "GV" permission. An already recommended activity shows selected and disabled,
               // so it cannot be tapped again.
               if(mode==3||mode==5){
                  recommendView.setVisibility(View.GONE);
               }else{
                   if (hasPermission("GV")) {
                       recommendView.setVisibility(View.VISIBLE);
                       if (activity.isRecommended()) {
                           recommendView.setSelected(true);
                           recommendView.setEnabled(false);
                       } else {
                           recommendView.setSelected(false);
                           recommendView.setEnabled(true);
                       }
                   }else{
                       recommendView.setVisibility(View.GONE);
                   }
               }
           }
        }
    }
    /**
     * True when the current user is a chief, or when GroupPowerModel's map has the type mapped to
     * true. Because && binds tighter than ||, a chief passes without the map being consulted.
     */
    private boolean hasPermission(String type) {
        User u = UserManager.getInstance().getUser();
        return u != null && u.isChief()
                || GroupPowerModel.getInstance().getMap() != null && GroupPowerModel.getInstance().getMap().containsKey(type) && GroupPowerModel.getInstance().getMap().get(type);
    }
}

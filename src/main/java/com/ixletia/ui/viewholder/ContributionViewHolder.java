/*
 * Shows one contribution row in a RecyclerView list. The constructor inflates the row layout,
 * finds its views and keeps the listener and the event shared by all rows. bind copies a
 * contribution's fields into the views, and a tap on the row hands the last bound contribution to
 * the listener. The event's period decides whether the row shows a rank badge or a time, and how
 * wide the group name's right margin is.
 */
package com.ixletia.ui.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.ixletia.ui.listener.ContributionListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class ContributionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView groupNameView;
    TextView nameView;
    TextView titleView;
    TextView contentView;
    TextView timeView;
    ImageView rankImageView;
    View lineView;
    ContributionListener listener;

    SimpleDraweeView avatarView;

    Contribution contribution;

    EventExperience event;

    /**
     * The event is kept for every later bind and its period is read whenever bind gets a non-null
     * contribution, so it must not be null by then.
     */
    public ContributionViewHolder(ViewGroup parent,ContributionListener listener,EventExperience event) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contribution_part, parent,false));
        groupNameView= (TextView) itemView.findViewById(R.id.tv_group_name);
        nameView= (TextView) itemView.findViewById(R.id.tv_name);
        timeView= (TextView) itemView.findViewById(R.id.tv_time);
        rankImageView= (ImageView) itemView.findViewById(R.id.iv_rank_one);
        lineView=itemView.findViewById(R.id.line);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_head);

        contentView= (TextView) itemView.findViewById(R.id.tv_content);
        titleView= (TextView) itemView.findViewById(R.id.tv_content_title);
        this.listener=listener;
        this.event=event;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the whole row are handled. The contribution passed on is null if bind has
        // not run yet or was last given null.
        if(v == itemView) {
            if(listener != null)
                listener.onContribution(contribution);
        }
    }

    public void bind(Contribution contribution,boolean isLast){
        this.contribution=contribution;
        // A null contribution blanks the text fields and hides the rank badge, then returns before
        // the event is read.
        if(contribution==null){
            groupNameView.setText("");
            nameView.setText("");
            contentView.setText("");
            timeView.setText("");
            rankImageView.setVisibility(View.GONE);
            return;
        }

        // The divider is hidden under the final row and shown again when a recycled row is bound
        // in any other position.
        if(isLast){
            lineView.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(contribution.getTitle())){
            titleView.setText(contribution.getTitle());
            // 加粗
            titleView.getPaint().setFakeBoldText(true);
        }else{
            titleView.setText("");
        }

        if(!TextUtils.isEmpty(contribution.getGroupName())){
            groupNameView.setText(contribution.getGroupName());
        }else{
            groupNameView.setText("");
        }
        if(!TextUtils.isEmpty(contribution.getUserName())){
            nameView.setText(contribution.getUserName());
        }else{
            nameView.setText("");
        }
        // With no avatar URL the image URI is set to null, so a recycled row does not keep the
        // previous person's picture.
        if(!TextUtils.isEmpty(contribution.getAvatar())) {
            FrescoImageLoader.loadImage(contribution.getAvatar(), avatarView);
        }else{
            avatarView.setImageURI((Uri) null);
        }

        if(!TextUtils.isEmpty(contribution.getText())){
            contentView.setText(contribution.getText());
        }else{
            contentView.setText("");
        }
        // In period 2 the rank badge replaces the time. Ranks count from zero: rank 0 shows
        // number1, 1 shows number2, 2 shows number3, and 3 or more shows numberother.
        if(event.getPeriod()==2) {
            timeView.setVisibility(View.GONE);
            rankImageView.setVisibility(View.VISIBLE);
            if(contribution.getRank()==0){
                rankImageView.setImageResource(R.drawable.number1);
            }else if(contribution.getRank()==1){
                rankImageView.setImageResource(R.drawable.number2);
            }else if(contribution.getRank()==2){
                rankImageView.setImageResource(R.drawable.number3);
            }else{
                rankImageView.setImageResource(R.drawable.numberother);
            }
            // Both branches rewrite the same margin object with top y35 but different right
            // margins, x140 here and x280 below. A recycled row that moves between periods
            // therefore always gets the right spacing.
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) groupNameView.getLayoutParams();
            int top=(int) itemView.getResources().getDimension(R.dimen.y35);
            int right=(int) itemView.getResources().getDimension(R.dimen.x140);
            int bottom=0;

            layoutParams.setMargins(0,top,right,bottom);
            groupNameView.setLayoutParams(layoutParams);
            groupNameView.setSingleLine();

        }else{
            rankImageView.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
            // An empty contribution time clears the view instead of leaving the text from a
            // previously bound row.
            if(!TextUtils.isEmpty(contribution.getContributionTime())) {
                timeView.setText(contribution.getContributionTime());
            }else{
                timeView.setText("");
            }
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) groupNameView.getLayoutParams();
            int top=(int) itemView.getResources().getDimension(R.dimen.y35);
            int right=(int) itemView.getResources().getDimension(R.dimen.x280);
            int bottom=0;

            layoutParams.setMargins(0,top,right,bottom);
            groupNameView.setLayoutParams(layoutParams);
            groupNameView.setSingleLine();

        }
    }
}

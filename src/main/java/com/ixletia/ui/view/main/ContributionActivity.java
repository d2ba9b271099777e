/*
 * Displays one contribution from an event experience, both read from the intent. It fills the
 * title, author, group, avatar and text, and blanks any text field whose value is missing. When
 * the experience's period is 2, the time is hidden and a rank badge is shown, with the group
 * name's right margin taken from x140. Otherwise the time is shown and the margin comes from x280.
 * readIntent must run before initViews.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class ContributionActivity extends BaseActivity implements View.OnClickListener {
    EventExperience experience;
    Contribution contribution;
    TextView tvTitle;
    TextView tvName;
    TextView tvGroupName;
    TextView tvTime;
    TextView tvContent;
    TextView tvContentTitle;
    ImageView ivRankOne;
    ImageView ivLeft;
    SimpleDraweeView ivChatHead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contribution);
        readIntent();
        initViews();
    }

    public void readIntent() {
        // Either extra may be absent; every use below checks for null, so a missing object just
        // leaves its fields blank or at their defaults.
        experience = (EventExperience) getIntent().getSerializableExtra("extra_event_experience");
        contribution = (Contribution) getIntent().getSerializableExtra("extra_contribution");
    }

    public void initViews() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivRankOne = (ImageView) findViewById(R.id.iv_rank_one);
        ivChatHead = (SimpleDraweeView) findViewById(R.id.iv_chat_head);
        tvContentTitle = (TextView) findViewById(R.id.tv_content_title);

        ivLeft.setOnClickListener(this);

        //群名称，姓名，内容等有空显示空
        if(experience!=null&& !TextUtils.isEmpty(experience.getName())){
            // A missing experience or a blank name shows the study-experience string as the title.
            tvTitle.setText(experience.getName());
        }else{
            tvTitle.setText(getString(R.string.main_menu_study_experience));
        }
        if (contribution != null && !TextUtils.isEmpty(contribution.getTitle())) {
            tvContentTitle.setText(contribution.getTitle());
            // The contribution title is drawn with a fake bold paint flag rather than a bold
            // typeface.
            tvContentTitle.getPaint().setFakeBoldText(true);
        } else {
            tvContentTitle.setText("");
        }

        if(contribution != null && !TextUtils.isEmpty(contribution.getGroupName())){
           tvGroupName.setText(contribution.getGroupName());
        }else{
            tvGroupName.setText("");
        }

        if(contribution != null && !TextUtils.isEmpty(contribution.getUserName())){
            tvName.setText(contribution.getUserName());
        }else {
            tvName.setText("");
        }

        // With no avatar the image view keeps whatever the layout gives it.
        if(contribution != null && !TextUtils.isEmpty(contribution.getAvatar())){
            FrescoImageLoader.loadImage(contribution.getAvatar(), ivChatHead);
        }

        if(contribution != null && !TextUtils.isEmpty(contribution.getText())){
            tvContent.setText(contribution.getText());
        }else {
            tvContent.setText("");
        }

        // The badge needs both objects. Rank is zero-based: 0, 1 and 2 pick the first three
        // badges, and any other value, including negatives, picks the generic one. For example,
        // rank 1 shows number2.
        if(experience!=null && contribution!=null && experience.getPeriod()==2){
           tvTime.setVisibility(View.GONE);
           ivRankOne.setVisibility(View.VISIBLE);
           if(contribution.getRank()==0){
               ivRankOne.setImageResource(R.drawable.number1);
           }else if(contribution.getRank()==1){
               ivRankOne.setImageResource(R.drawable.number2);
           }else if(contribution.getRank()==2){
               ivRankOne.setImageResource(R.drawable.number3);
           }else{
               ivRankOne.setImageResource(R.drawable.numberother);
           }
            // The cast requires the group name's parent to be a RelativeLayout. The top margin is
            // y35, and the right margin uses x140, narrower than the x280 of the time branch.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) tvGroupName.getLayoutParams();
            layoutParams.setMargins(0,(int)getResources().getDimension(R.dimen.y35),(int)getResources().getDimension(R.dimen.x140),0);
            tvGroupName.setLayoutParams(layoutParams);
            tvGroupName.setSingleLine();
        }else{
            ivRankOne.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);

            // A blank time leaves the view's existing text in place.
            if (contribution != null && !TextUtils.isEmpty(contribution.getContributionTime())) {
                tvTime.setText(contribution.getContributionTime());
            }
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) tvGroupName.getLayoutParams();
            layoutParams.setMargins(0,(int)getResources().getDimension(R.dimen.y35),(int)getResources().getDimension(R.dimen.x280),0);
            tvGroupName.setLayoutParams(layoutParams);
            // Both branches force the group name onto a single line after setting its margins.
            tvGroupName.setSingleLine();
        }


}

    @Override
    public void onClick(View v) {
        // Only the title-bar back icon is handled; it behaves like the system back button.
        if(v==ivLeft){
            onBackPressed();
        }

    }
}

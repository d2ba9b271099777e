/*
 * Shows the signed-in user's profile header above two tabs, one for the user's posts and one for
 * their replies. onCreate binds the views and fills the name, avatar and position from
 * UserManager's current user when there is one. It then calls initTabs, which builds a pager of an
 * ArticleListFragment and a CommentListFragment and links it to the XTabLayout. start opens the
 * screen from any Context.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.ui.adapter.FragmentTabAdapter;

import greendao.robot.User;

import java.util.ArrayList;

import ui.widget.CustomViewPager;
import ui.widget.FrescoCircleView;

public class GroupFormUserCenterAct extends BaseActivity implements View.OnClickListener {
    XTabLayout tabLayout;
    CustomViewPager viewPager;
    ArticleListFragment postsFragment;
    CommentListFragment repliesFragment;
    FrescoCircleView avatarView;

    private ImageView backButton;
    private TextView titleView;
    private TextView authorView;
    private TextView authorPositionView;

    public static boolean refreshNeeded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_from_user);

        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        backButton = (ImageView) findViewById(R.id.iv_left);
        tabLayout = (XTabLayout) findViewById(R.id.tabs);
        avatarView = (FrescoCircleView) findViewById(R.id.iv_form_user_photo);
        authorView = (TextView) findViewById(R.id.tv_form_author);
        authorPositionView = (TextView) findViewById(R.id.tv_form_author_pos);
        titleView.setText("个人中心");
        // The custom pager's scroll flag is turned off, so pages are changed through the tab
        // strip.
        viewPager.setCanScroll(false);
        backButton.setOnClickListener(this);

        // With no signed-in user the header keeps its layout defaults, but the tabs are still
        // built below.
        if (UserManager.getInstance().getUser()!=null){
            User u = UserManager.getInstance().getUser();
            if (!TextUtils.isEmpty(u.getName()))
                authorView.setText(u.getName());
            // The avatar loads only for a non-empty image other than the default file name, so the
            // layout's own placeholder stays otherwise.
            if (!TextUtils.isEmpty(u.getImage())&&!"default_avatar.png".equals(u.getImage())){
                avatarView.loadImage(u.getImage(),null);
            }
            // If only one of title or group is set, that one is shown alone. Otherwise both are
            // joined as "title / group", and if both are empty the position is left blank.
            if (!TextUtils.isEmpty(u.getTitleInPartyBranchName())&&TextUtils.isEmpty(u.getGroupName()))
                authorPositionView.setText(u.getTitleInPartyBranchName());
            else if (TextUtils.isEmpty(u.getTitleInPartyBranchName())&&!TextUtils.isEmpty(u.getGroupName()))
                authorPositionView.setText(u.getGroupName());
            else if (TextUtils.isEmpty(u.getTitleInPartyBranchName())&&TextUtils.isEmpty(u.getGroupName()))
                authorPositionView.setText("");
            else
                authorPositionView.setText(u.getTitleInPartyBranchName() + " / " + u.getGroupName());
        }
        initTabs();
    }

    // 初始化分类Fragment
    private void initTabs(){
        // Both fields are null on first creation, so the list holds posts then replies, matching
        // the order of the titles added below.
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (postsFragment==null){
            postsFragment = new ArticleListFragment();
            fragments.add(postsFragment);
        }
        if (repliesFragment==null){
            repliesFragment = new CommentListFragment();
            fragments.add(repliesFragment);
        }
        ArrayList<String> titles = new ArrayList<>();
        titles.add("我的帖子");
        titles.add("我的回帖");
        // The adapter pairs titles and fragments by position, so both lists must stay in the same
        // order.
        FragmentTabAdapter mAdapter = new FragmentTabAdapter(getActivity().getSupportFragmentManager(),titles,fragments);
        viewPager.setAdapter(mAdapter);
        // This is called after the adapter is set, so the tabs take their labels from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so other views never reach here.
        if (v==backButton){
            // 返回
            this.finish();
        }
    }

    /**
     * No extras are put on the intent, because the screen reads everything from UserManager.
     */
    public static void start(Context context){
        Intent _it = new Intent(context,GroupFormUserCenterAct.class);
        context.startActivity(_it);
    }
}

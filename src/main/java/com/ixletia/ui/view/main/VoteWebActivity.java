package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.bean.Vote;

import greendao.robot.User;

/**
 * Shows the page of one study-task vote (extra "vote") in the web screen, titled with the vote's
 * title. The url is filled like the questionnaire page: company, then uid, then the vote id;
 * without a user or a vote no url is passed on and the page stays blank.
 */
public class VoteWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Vote vote = (Vote) getIntent().getSerializableExtra("vote");
        User user = UserManager.getInstance().getUser();
        if (vote != null && !TextUtils.isEmpty(vote.getId()) && user != null
                && !TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getCompany())) {
            String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("get_vote_page_url"),
                    "company", user.getCompany());
            url = UrlPlaceHolderBuilder.build(url, "uid", user.getUid());
            getIntent().putExtra("action_url", UrlPlaceHolderBuilder.build(url, "voteID", vote.getId()));
            getIntent().putExtra("action_title", vote.getTitle());
        }
        getIntent().putExtra("action_share", false);
        super.onCreate(savedInstanceState);
    }
}

package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;

import greendao.robot.User;

/**
 * Shows the user's study statistics page in the web screen. The page is built from the current
 * user's company and uid, the way PointWebActivity builds the points page; without them no url is
 * passed on and the page stays blank.
 */
public class StatisticsWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        User user = UserManager.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.getCompany()) && !TextUtils.isEmpty(user.getUid())) {
            String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("get_study_statistics_url"),
                    "company", user.getCompany());
            getIntent().putExtra("action_url", UrlPlaceHolderBuilder.build(url, "uid", user.getUid()));
        }
        getIntent().putExtra("action_title", "学习统计");
        getIntent().putExtra("action_share", false);
        super.onCreate(savedInstanceState);
    }
}

package com.ixletia.ui.view.main;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.remote.UrlDeclaredStringEntity;

import greendao.robot.User;

/**
 * Request entity for one user. uid and company are copied from it at construction and are marked
 * as URL placeholders.
 */
class HomeRecommendFragment2$3 extends UrlDeclaredStringEntity {
    @RestfulUrlPlaceHolder
    String uid, company;
    String platform = "android", version = "4.3.0.20200917";
    final User user;

    @Override
    public String host() {
        return "recommend_content_url";
    }

    @Override
    protected int method() {
        return 0;
    }

    HomeRecommendFragment2$3(final User user) {
        this.user = user;
        this.uid = this.user.getUid();
        this.company = this.user.getCompany();
    }
}

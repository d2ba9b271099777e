package com.ixletia.ui.view.main;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.remote.UrlDeclaredStringEntity;

import greendao.robot.User;

class CompanySignNewsRequest extends UrlDeclaredStringEntity {
    final PushNewsWebActivity activity;
    final User user;

    /**
     * Needs a non-null carousel on the activity and a non-null user when constructed. newsId is
     * the carousel id and companyId the user's company.
     */
    CompanySignNewsRequest(PushNewsWebActivity activity, User user) {
        this.activity = activity;
        this.user = user;
        this.newsId = activity.carousel.getId();
        this.companyId = user.getCompany();
    }

    @RestfulUrlPlaceHolder
    String newsId;
    @RestfulUrlPlaceHolder
    String companyId;

    @Override
    public String host() {
        return "look_company_sign_news_url";
    }

    @Override
    protected int method() {
        return 0;
    }
}

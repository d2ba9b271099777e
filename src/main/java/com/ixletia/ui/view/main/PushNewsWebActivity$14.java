package com.ixletia.ui.view.main;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.remote.UrlDeclaredStringEntity;

import greendao.robot.User;

class NoticeSignStatusRequest extends UrlDeclaredStringEntity {
    final PushNewsWebActivity activity;
    final User user;

    /**
     * Reads activity.carousel at construction, so the carousel and the user must both be non-null.
     * The ids come from the carousel and user.
     */
    NoticeSignStatusRequest(PushNewsWebActivity activity, User user) {
        this.activity = activity;
        this.user = user;
        this.noticeId = activity.carousel.getId();
        this.companyId = user.getCompany();
        this.userId = user.getUid();
    }

    @RestfulUrlPlaceHolder
    String noticeId;
    @RestfulUrlPlaceHolder
    String companyId;
    @RestfulUrlPlaceHolder
    String userId;

    @Override
    public String host() {
        return "get_push_notice_sign_url";
    }

    @Override
    protected int method() {
        return 0;
    }
}

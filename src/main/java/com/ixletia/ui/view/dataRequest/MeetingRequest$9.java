package com.ixletia.ui.view.dataRequest;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.remote.UrlDeclaredStringEntity;

import greendao.robot.User;

/**
 * Entity for room_info_url, keyed by the user's group.
 */
class MeetingRequest$9
extends UrlDeclaredStringEntity {
    final MeetingRequest this$0;
    final User val$currentUser;
    @RestfulUrlPlaceHolder
    String groupid;

    MeetingRequest$9(MeetingRequest meetingRequest, User user) {
        this.this$0 = meetingRequest;
        this.val$currentUser = user;
        // Read once here; a null user throws at construction.
        this.groupid = this.val$currentUser.getGroup();
    }

    @Override
    public String host() {
        return "room_info_url";
    }

    @Override
    protected int method() {
        return 0;
    }
}

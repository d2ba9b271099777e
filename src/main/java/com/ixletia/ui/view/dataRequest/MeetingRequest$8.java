package com.ixletia.ui.view.dataRequest;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.remote.UrlDeclaredJsonEntity;

import greendao.robot.User;

import org.json.JSONObject;

/**
 * Entity for create_activity_meeting_url: the user's group and uid as placeholders, postData as
 * the JSON body.
 */
class MeetingRequest$8
extends UrlDeclaredJsonEntity {
    final MeetingRequest this$0;
    final User val$currentUser;
    final JSONObject val$postData;
    @RestfulUrlPlaceHolder
    String group;
    @RestfulUrlPlaceHolder
    String user;
    JSONObject jsonObject;

    /**
     * The values are read from the user at construction, so later changes to the user do not reach
     * this request.
     */
    MeetingRequest$8(MeetingRequest meetingRequest, User user, JSONObject jSONObject) {
        this.this$0 = meetingRequest;
        this.val$currentUser = user;
        this.val$postData = jSONObject;
        this.group = this.val$currentUser.getGroup();
        this.user = this.val$currentUser.getUid();
        this.jsonObject = this.val$postData;
    }

    @Override
    public String host() {
        return "create_activity_meeting_url";
    }

    @Override
    public boolean isJsonObject() {
        return true;
    }
}

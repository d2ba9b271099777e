package com.ixletia.ui.view.main;

import com.ixletia.remote.UrlDeclaredJsonEntity;

import org.json.JSONObject;

/**
 * signJObject and jsonObject hold the same instance passed in; isJsonObject always returns true.
 */
class NoticeSignRequest extends UrlDeclaredJsonEntity {
    final PushNewsWebActivity activity;
    final JSONObject signJObject;

    NoticeSignRequest(PushNewsWebActivity activity, JSONObject signJObject) {
        this.activity = activity;
        this.signJObject = signJObject;
        jsonObject = signJObject;
    }

    JSONObject jsonObject;

    @Override
    public boolean isJsonObject() {
        return true;
    }

    @Override
    public String host() {
        return "notice_sign_url";
    }
}

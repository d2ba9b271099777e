/*
 * Receives Umeng push notification clicks. App launches keep the SDK's default behaviour. Custom
 * actions run the default handling, then pass the message's custom payload string to
 * PushManager.handleMessage.
 */
package com.ixletia.push;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Handles notification clicks; custom actions are passed on to PushManager.
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
    }


    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        super.dealWithCustomAction(context, msg);
        // msg.custom is the raw custom string of the push; handleMessage parses it as JSON and
        // decides how to navigate.
        PushManager.handleMessage(context,msg.custom);
    }
}

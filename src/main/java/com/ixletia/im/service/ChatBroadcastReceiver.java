/*
 * Starts ChatIMService for any broadcast received, ignoring its action and extras; each start
 * schedules a chat reconnect.
 */
package com.ixletia.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent chatIntent = new Intent(context, ChatIMService.class);
        context.startService(chatIntent);
    }
}

/*
 * Ties the chat connection to the service lifetime. Each start command asks the shared socket to
 * schedule a reconnect, and destroying the service disconnects it.
 */
package com.ixletia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixletia.im.model.ChatRoom;

import utils.LogUtils2;

public class ChatIMService extends Service {

    Binder binder = new Binder() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ChatRoom.ChatManager.getInstance().getSocketListener().scheduleReconnect();

        // START_STICKY has the system recreate the service after killing it, which runs
        // onStartCommand and another reconnect.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatRoom.ChatManager.getInstance().getSocketListener().disconnect();
        LogUtils2.log("chatim", "ChatIMService stop");
    }

    @Override public boolean onUnbind(Intent intent) {
        return true;
    }

}

package com.ixletia.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixletia.service.NetBroadcastReceiver;

/**
 * Base of the app's screens: each one is on ActivityStack while it lives, and getActivity() gives
 * the screen itself, so anonymous listeners inside it can reach it.
 */
public class BaseActivity extends AppCompatActivity {

    /** Handed to each NetBroadcastReceiver when it is created. */
    public static NetBroadcastReceiver.NetTypeListener netListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addToStack(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeFromStack(this);
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }
}

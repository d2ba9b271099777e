/*
 * Handles a tapped push notification. onMessage reads the "body" extra and parses it as JSON, then
 * parses that object's "body" string as a second JSON object. It passes that object's "custom"
 * string to PushManager.handleMessage.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixletia.push.PushManager;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MipushTestActivity extends UmengNotifyClickActivity {
    private static String CLASS_NAME = "com.ixletia.ui.view.main.MipushTestActivity";

    /**
     * Placeholder until onMessage runs; onCreate logs it.
     */
    public String payload = "N-U-L-L";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i("PUSH-TAG", payload+"----------------------");

    }



    // you can override this method to handle your custom action.
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        payload = intent.getStringExtra("body");//这⾥的payload就是下发中的body字段

        Log.i("PUSH-TAG-payload", payload+"----------------------");
        try {
            String body = new JSONObject(payload).getString("body");
            String custom = new JSONObject(body).getString("custom");

            Log.i("PUSH-TAG-custom", custom+"----------------------");

            // Finishing first means this screen is not kept once handleMessage runs; a parse
            // failure skips both calls and only logs.
            finish();

            PushManager.handleMessage(this, custom);

        } catch (JSONException e) {
            Log.e("PUSH-TAG-", e.getMessage());
            e.printStackTrace();
        }


    }



}

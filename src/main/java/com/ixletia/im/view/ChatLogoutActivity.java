/*
 * Shows a logout notice for a close reason passed in the intent. It logs the user out as soon as
 * it is created, and then sends them either to the login screen on OK or, on Back, to the main
 * screen with an exit flag.
 */
package com.ixletia.im.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.ui.view.loginreg.LoginActivity;
import com.ixletia.ui.view.main.MainFrameActivity;

public class ChatLogoutActivity extends BaseActivity implements View.OnClickListener {

    TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_chat_logout);

        TextView title_tv = (TextView) findViewById(R.id.tv_title);
        TextView message_tv = (TextView) findViewById(R.id.tv_message);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
        Intent intent = getIntent();
        String chatLogoutReason = "loginOnOtherDevice";

        // getStringExtra returns null when the extra is absent, which is why the default is
        // applied again below.
        if (intent != null) {
            chatLogoutReason = intent.getStringExtra("msgKey");
        }

        if (TextUtils.isEmpty(chatLogoutReason)) {
            chatLogoutReason = "loginOnOtherDevice";
        }

        // Only the two group-change reasons replace the layout's title and message; any other
        // reason keeps the layout text.
        if (chatLogoutReason.equals("PARTYGROUP_CHANGED")
                || chatLogoutReason.equals("REMOVED_FROM_GROUP")) {
            title_tv.setText("提示");
            message_tv.setText("您所在的党支部有信息发生变化，请重新登录。");
        }

        // Logout runs on creation, before the user taps anything, so the session is already gone
        // whether they leave by OK or Back.
        UserManager.getInstance().performLogout(false);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            ActivityStack.finishAllExceptMain();
            Intent intent = new Intent();
            intent.putExtra("has_logout", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(MainFrameActivity.EXTRA_EXIT, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(getActivity(), MainFrameActivity.class);
            startActivity(intent);
            this.finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

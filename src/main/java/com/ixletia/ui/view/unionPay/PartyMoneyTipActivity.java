/*
 * Shows a dues reminder in a window with no title bar, filled from two intent extras. One button
 * closes it. The other opens PartyMemberPayActivity and then closes, but only when a user is
 * logged in.
 */
package com.ixletia.ui.view.unionPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.UserManager;

public class PartyMoneyTipActivity extends Activity {

    TextView confirmButton;
    TextView messageView;
    TextView titleView;
    TextView lookButton;

    String title;
    String note;

    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_party_money_tip);
        // A touch outside the window also finishes the activity.
        setFinishOnTouchOutside(true);

        confirmButton=(TextView)findViewById(R.id.tv_know);
        messageView=(TextView)findViewById(R.id.tv_message);
        titleView=(TextView)findViewById(R.id.tv_title);
        lookButton=(TextView)findViewById(R.id.tv_look);
        intent=getIntent();
        note=intent.getStringExtra("tag_party_money_note");
        title=intent.getStringExtra("tag_party_money_title");
        // A missing or empty note or title keeps the text the layout already holds.
        if(!TextUtils.isEmpty(note)){
            messageView.setText(note);
        }
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyMoneyTipActivity.this.finish();
            }
        });

        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current user, the button logs the failure and leaves this screen open.
                if (UserManager.getInstance().getUser() == null) {
                   Log.e("PartyMoneyTipActivity", "用户登录失败");
                    return;
                }
                    Intent intent=new Intent(PartyMoneyTipActivity.this, PartyMemberPayActivity.class);
                    startActivity(intent);
                // Finishing after the start means Back from the pay screen does not return to this
                // reminder.
                PartyMoneyTipActivity.this.finish();
            }
        });
    }
}

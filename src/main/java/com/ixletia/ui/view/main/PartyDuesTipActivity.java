/*
 * Shows a title-less, dialog-style screen whose message is the string passed under the
 * "tag_party_fee" extra; tapping the confirm view or touching outside the window closes it.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixletia.R;

public class PartyDuesTipActivity extends Activity {

    Intent intent;
    TextView messageView, confirmButton;
    String partyFee;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after the content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_known);
        setFinishOnTouchOutside(true);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        messageView = (TextView) findViewById(R.id.tv_message);
        intent = getIntent();
        // If the extra is absent this is null, and the message view is left empty.
        partyFee = intent.getStringExtra("tag_party_fee");
        messageView.setText(partyFee);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyDuesTipActivity.this.finish();
            }
        });
    }
}

/*
 * Shows a static party-pay screen: onCreate inflates the layout, then initViews sets the title
 * from a string resource and sends taps on the left arrow to onBackPressed.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;

public class PartyPayActivity extends BaseActivity implements View.OnClickListener {

    ImageView leftImage;
    TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_party_pay);
        initViews();
    }

    private void initViews() {
        leftImage = (ImageView) findViewById(R.id.iv_left);
        titleText=(TextView)findViewById(R.id.tv_title);
        // The activity is the only click listener here, and it is registered on the arrow alone,
        // so onClick needs no view check.
        leftImage.setOnClickListener(this);
        titleText.setText(getString(R.string.main_group_party_pay));
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}

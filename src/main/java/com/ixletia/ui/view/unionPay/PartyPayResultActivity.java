package com.ixletia.ui.view.unionPay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;

/**
 * The outcome of a dues payment: extra "type_pay" 1 is a confirmed payment, anything else a failed
 * one. A confirmed payment is announced once with the broadcast "tag_broadcast_receive_pay", on
 * which the member's dues screen drops the paid bill and reloads the paid records. Back and the
 * finish button close the page.
 */
public class PartyPayResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_result);
        boolean paid = getIntent().getIntExtra("type_pay", 2) == 1;
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.main_party_member_pay_detail));
        TextView resultText = (TextView) findViewById(R.id.tv_pay_result);
        resultText.setText(paid ? "支付成功" : "支付失败");
        resultText.setTextColor(paid ? Color.parseColor("#2E7D32") : Color.parseColor("#D8362B"));
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
        if (paid && savedInstanceState == null) {
            sendBroadcast(new Intent("tag_broadcast_receive_pay"));
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

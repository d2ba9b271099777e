/*
 * Centred dialog that counts down before returning to a task list. A CountDownTimer started in the
 * constructor redraws the seconds text on each tick. When the timer finishes, or when the back
 * view is tapped, the dialog finishes other activities through ActivityStack, stops the timer and
 * sends a local REFRESH_LIST_ACTION broadcast. The timer is also cancelled when the dialog stops.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;

import utils.SpanTextUtils;

public class SendSuccessDialog extends Dialog implements View.OnClickListener {

    TextView contentView;
    TextView backView;


    /**
     * Runs for 6000 ms with a tick every 1000 ms. onTick gets the remaining milliseconds, so for
     * example 4999 ms gives second = 4 after integer division.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(6 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            int second = (int) (millisUntilFinished / 1000);

            if (second >= 0) {
                showCountdown(second);
            }
        }

        @Override
        public void onFinish() {
            returnToTaskList();
        }
    };


    public SendSuccessDialog(Context context, int themeId) {
        super(context, themeId);
        setContentView(R.layout.layout_dialog_send_success);

        contentView = findViewById(R.id.content);
        backView = findViewById(R.id.back);

        // The timer starts when the dialog is constructed, not when it is shown, so the countdown
        // is already running before the dialog appears.
        countDownTimer.start();

        backView.setOnClickListener(this);
    }

    public SendSuccessDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    /**
     * Passes the seconds count and a fixed suffix to SpanTextUtils.setHighlightText, which writes
     * the result into contentView.
     */
    private void showCountdown(int second) {
        SpanTextUtils.setHighlightText(second + "",
                "秒后返回任务列表",
                12, 12,
                R.color.new_40_red_bg, R.color.black_txt,
                contentView,
                getContext(),
                false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.dimAmount = 0.6f;
        win.setAttributes(lp);
    }


    @Override
    protected void onStop() {
        super.onStop();
        countDownTimer.cancel();
    }

    private void returnToTaskList() {
        ActivityStack.finishOtherActivities();

        // Cancelling here matters when the back view triggers the return early. It stops a later
        // onFinish from finishing activities and broadcasting a second time.
        countDownTimer.cancel();

        Intent intent = new Intent();
        intent.setAction("REFRESH_LIST_ACTION");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    @Override
    public void onClick(View v) {

        if (v == backView) {
            returnToTaskList();
        }

    }
}

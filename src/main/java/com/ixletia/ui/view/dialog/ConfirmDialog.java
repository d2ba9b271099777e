/*
 * Centred, dimmed confirmation dialog built from an alert layout. It exposes its cancel and OK
 * buttons so a caller can set their text and click handlers. The message line is hidden when no
 * message is given.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;

public class ConfirmDialog extends Dialog {

    TextView titleView;
    TextView messageView;
    TextView cancelButton;
    TextView okButton;
    LinearLayout bottomLayout;

    public ConfirmDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog);
    }

    public ConfirmDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);

        // The views are looked up right after the layout is set, so the button getters work before
        // the dialog is shown.
        setContentView(R.layout.layout_dialog_alert);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        bottomLayout = findViewById(R.id.ll_bottom);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = win.getAttributes();
        // Dims the content behind the window by 0.6 on the 0–1 scale. This only takes effect when
        // dimming behind is enabled for the window.
        lp.dimAmount = 0.6f;
        win.setAttributes(lp);
    }

    public void setMessageText(String message) {
        // A null or empty message collapses the view with GONE, so it takes no space instead of
        // leaving a blank line.
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getOkButton() {
        return okButton;
    }
}

/*
 * Centred dialog on the same alert layout as ConfirmDialog, plus an input field. It has a title, a
 * message, two exposed buttons and an edit mode. setEditMode switches which of the message view
 * and the input field is visible, and getInputText reads the field. The background is dimmed more
 * strongly, at 0.8.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;

public class MessageDialog extends Dialog {

    TextView titleView;
    TextView messageView;
    TextView cancelButton;
    TextView okButton;
    LinearLayout bottomLayout;
    EditText inputView;

    public MessageDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog);
    }

    public MessageDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);

        setContentView(R.layout.layout_dialog_alert);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        bottomLayout = findViewById(R.id.ll_bottom);

        // Looked up from the same layout. getInputText treats a null here as no input and returns
        // an empty string.
        inputView = findViewById(R.id.et_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.dimAmount = 0.8f;
        win.setAttributes(lp);
    }

    public void setTitleText(String title) {
        // A null or empty title collapses with GONE, so it takes no space.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(String message) {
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

    /**
     * After this call exactly one of the input field and the message view is visible. Calling it
     * after setMessageText overrides the visibility that method chose.
     */
    public void setEditMode(boolean enabled){
        inputView.setVisibility(enabled?View.VISIBLE:View.GONE);
        messageView.setVisibility(!enabled?View.VISIBLE:View.GONE);
    }

    public String getInputText(){
        // Returns the field's current text whether or not edit mode is on.
        if (inputView != null){
            return inputView.getText().toString();
        }
        return "";
    }

}

/*
 * Centred dialog with a title, a message and up to two buttons separated by a divider. Each part
 * is hidden when its text is empty. Callers set the texts and click listeners through the setters,
 * and nothing here dismisses the dialog on a click.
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

public class TipsDialog extends Dialog {

    TextView titleView;
    TextView messageView;
    TextView leftButton;
    TextView rightButton;
    LinearLayout tipLayout;
    View dividerView;

    public TipsDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog);
    }

    public TipsDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);

        // The layout has to be set before the view lookups that the setters below rely on.
        setContentView(R.layout.layout_dialog_tips);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);
        tipLayout = findViewById(R.id.ll_tip);
        dividerView = findViewById(R.id.line);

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

    /**
     * 设置左边按钮点击事件监听器
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    /**
     * 设置右边按钮点击事件监听器
     */
    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左边按钮提示
     */
    public void setLeftText(String left) {
        // Hiding either button also hides the divider, and showing a button never makes the
        // divider visible again. Once hidden, the divider stays hidden for this dialog.
        if (TextUtils.isEmpty(left)) {
            leftButton.setText("");
            leftButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            leftButton.setText(left);
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右边按钮提示
     */
    public void setRightText(String right) {
        // Same rule as setLeftText: an empty right label removes both the button and the divider.
        if (TextUtils.isEmpty(right)) {
            rightButton.setText("");
            rightButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            rightButton.setText(right);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置文本内容
     */
    public void setMessageText(String message, boolean centered) {
        // With no message, the tip container is switched to wrap content. With a message, its
        // height is left unchanged.
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
            // 高度自适应
            tipLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        // true centres the text and false aligns it left. This is applied whether or not a message
        // was given.
        if (centered) {
            messageView.setGravity(Gravity.CENTER);
        } else {
            messageView.setGravity(Gravity.LEFT);
        }
    }


}

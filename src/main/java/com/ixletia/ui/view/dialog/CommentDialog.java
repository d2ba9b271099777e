/*
 * Bottom-anchored, full-width dialog with a text input and a submit button. The constructor
 * inflates the layout and wires the clicks, and show() first fills in any preset text. On a submit
 * click, blank input is rejected with a short toast. Otherwise the raw text goes to the listener,
 * the keyboard is hidden, the field is cleared and the dialog is dismissed.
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
import android.widget.TextView;

import com.ixletia.R;
import utils.CommonUtil;
import utils.KeyboardUtil;

public class CommentDialog extends Dialog implements View.OnClickListener {


    Context context;

    EditText inputView;

    TextView submitView;

    private OnSubmitListener listener;

    private String presetText;

    public CommentDialog(@NonNull Context context) {
        this(context, R.style.speech_bottom_dialog);
    }

    public CommentDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);

        // The content view has to be set before the findViewById calls below, or they would find
        // no views.
        setContentView(R.layout.layout_bottom_speech_dialog);
        this.context = context;

        this.inputView = findViewById(R.id.et_speech_et);
        this.submitView = findViewById(R.id.tv_submit);

        submitView.setOnClickListener(this);
        inputView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        // Bottom gravity plus the full display width turn the window into a strip across the
        // bottom of the screen. The attributes are written back through setAttributes so the
        // window applies them.
        win.getAttributes().gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.dimAmount = 0.6f;
        lp.width = win.getWindowManager().getDefaultDisplay().getWidth();
        win.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        if (v == submitView) {

            // The blank check uses the trimmed text, so input made only of whitespace counts as
            // empty. The listener, however, receives the untrimmed text.
            if (this.inputView.getText() == null ||
                    TextUtils.isEmpty(inputView.getText().toString().trim())) {
                CommonUtil.showToast(v.getContext(),
                        "请输入评论",
                        1000);
                return;
            }

            // Without a listener the text goes nowhere and the keyboard is not hidden, yet the
            // field is still cleared and the dialog dismissed.
            if (listener != null) {
                this.listener.onSubmit(inputView.getText().toString());

                KeyboardUtil.hideKeyboard(inputView);
            }

            inputView.setText("");

            this.dismiss();

        }
    }


    @Override
    public void show() {

        // The preset text is reapplied on every show, replacing whatever the field holds,
        // including the empty text left after a submit. The cursor is then moved to the end.
        if (!TextUtils.isEmpty(presetText) && inputView != null) {
            inputView.setText(presetText);
            inputView.setSelection(inputView.getText().length());
        }

        super.show();
    }

    public void setPresetText(String text) {
        this.presetText = text;
    }

    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public interface OnSubmitListener {
        void onSubmit(String content);
    }
}

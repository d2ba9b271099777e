/*
 * Builds a modal agreement prompt whose message holds two tappable links, each opening WebActivity
 * on a URL looked up by name from UrlConfiguration. The whole text is laid out in the constructor.
 * One fixed string goes into a SpannableStringBuilder, and every span offset is derived from the
 * lengths of the same literal pieces, so the pieces and the full string must be edited together.
 * Agreeing dismisses the dialog and then notifies the DialogDismissListener; the cancel button
 * only calls ActivityStack.finishAllActivities.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.ui.listener.DialogDismissListener;
import com.ixletia.ui.view.main.WebActivity;

public class UserAgreementDialog extends Dialog {

    private DialogDismissListener confirmListener;

    TextView titleView;
    TextView messageView;
    TextView okView;
    TextView cancelView;

    public UserAgreementDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    public UserAgreementDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.layout_dialog_user_agreement);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        okView = (TextView) findViewById(R.id.tv_ok);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // Dismisses before notifying, so the listener sees an already dismissed dialog; with no
        // listener set, agreeing only closes it.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementDialog.this.dismiss();
                if (confirmListener != null) {
                    confirmListener.onDismiss(UserAgreementDialog.this);
                }
            }
        });

        // Cancel neither dismisses the dialog nor tells confirmListener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.finishAllActivities();
            }
        });

        String content = "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读《服务协议》和《隐私政策》了解详细信息。若您同意，请点击“同意”按钮，接受我们的服务。";
        // Offsets below build on the length of the lead-in text before the first bracketed title;
        // call it P. Each bracketed title is 6 UTF-16 chars and the joining character is 1. So the
        // first link spans P to P+6 and the second spans P+7 to P+13, with exclusive ends.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        int black = context.getResources().getColor(R.color.txt_black);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(black);
        // Only the lead-in gets the black colour span. The link ranges keep the ClickableSpan's
        // own link styling, and the text after them has no colour span.
        builder.setSpan(blackSpan, 0, "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(widget.getContext(), WebActivity.class);
                // Both links pass the same extras and differ only in title and UrlConfiguration
                // key. The URL is looked up at tap time, not when the dialog is built.
                intent.putExtra("action_type", 8);
                intent.putExtra("action_title", "服务协议");
                intent.putExtra("action_url", UrlConfiguration.getElementByName("user_agreement_url"));
                intent.putExtra("action_share", false);
                widget.getContext().startActivity(intent);
            }
        };
        builder.setSpan(span, "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length(), "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length()+"《服务协议》".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(widget.getContext(), WebActivity.class);
                intent.putExtra("action_type", 8);
                intent.putExtra("action_title", "隐私政策");
                intent.putExtra("action_url", UrlConfiguration.getElementByName("user_agreement2_url"));
                intent.putExtra("action_share", false);
                widget.getContext().startActivity(intent);
            }
        };
        builder.setSpan(span2, "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length()+"《服务协议》".length()+"和".length(),"请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length()+"《服务协议》".length()+"和".length()+"《隐私政策》".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Three 15dip size spans cover the lead-in, the first link and everything from P+6 to the
        // end, so the whole message is 15dip. The true flag makes the size density-independent.
        builder.setSpan(new AbsoluteSizeSpan(15, true), 0, "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15, true), "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length(), "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length()+"《服务协议》".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15, true), "请您务必审慎阅读，充分理解“服务协议和隐私政策”，包括但不限于：为了向您提供任务互动，内容发布等服务，我们需要收集您的设备信息。您可以阅读".length()+"《服务协议》".length(),content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(builder);
        // Without LinkMovementMethod the ClickableSpans render but ignore taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setConfirmListener(DialogDismissListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gravity set on the attributes object takes effect through the setAttributes call
        // below, together with the 0.3 dim.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);
    }
}

/*
 * Centred progress dialog with a spinning icon and an optional tip line, with the background
 * dimmed lightly at 0.2. The spin animation is loaded once and restarted each time the window
 * gains focus.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;

public class LoadingDialog extends Dialog {

    ImageView iconView;
    TextView tipView;
    Animation spinAnimation;

    public LoadingDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog);
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);

        setContentView(R.layout.layout_custorm_progress);

        iconView = findViewById(R.id.iv_img);
        tipView = findViewById(R.id.tv_tip);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.dimAmount = 0.2f;
        win.setAttributes(lp);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The animation only starts once the window has focus, and every regain of focus restarts
        // it from the beginning. Losing focus does nothing here.
        if (hasFocus) {
            // 开始加载动画
            if (spinAnimation == null) {
                spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
            }
            iconView.startAnimation(spinAnimation);
        }
    }

    public void setTipText(String tip) {
        // An empty tip hides the text line entirely, leaving only the icon.
        if (TextUtils.isEmpty(tip)) {
            tipView.setText("");
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Shows one User's avatar, name, gender, department and position in a centered dialog with a heavy
 * 0.8 dim. The constructor inflates the layout and looks up the views, and bindUser fills them.
 * The confirm button gets no handler here, so the caller wires it through getConfirmButton.
 * Calling bindUser again reuses the same views.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixletia.R;
import com.facebook.drawee.view.SimpleDraweeView;

import greendao.robot.User;
import ui.widget.FrescoImageLoader;

public class UserInfoDialog extends Dialog {

    SimpleDraweeView avatarView;
    TextView genderView;
    TextView departmentView;
    TextView nameView;
    TextView positionView;
    Button confirmButton;

    public UserInfoDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    public UserInfoDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.layout_dialog_user);

        avatarView = (SimpleDraweeView) findViewById(R.id.draweeview_image);
        genderView = (TextView) findViewById(R.id.tv_gender);
        departmentView = (TextView) findViewById(R.id.tv_department);
        nameView = (TextView) findViewById(R.id.tv_name);
        positionView = (TextView) findViewById(R.id.tv_position);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
    }

    /**
     * 获取确定按钮
     */
    public Button getConfirmButton() {
        return confirmButton;
    }

    /**
     * 绑定对象信息
     */
    public void bindUser(User user) {
        if (user != null) {
            // An empty image leaves the avatar view as it was, so rebinding a user without an
            // image keeps the previous picture.
            if (!TextUtils.isEmpty(user.getImage())) {
                FrescoImageLoader.loadImage(user.getImage(), avatarView);
            }
            // The name line is always shown; an empty name still fills the format string, with an
            // empty argument.
            if (!TextUtils.isEmpty(user.getName())) {
                nameView.setText(getContext().getString(R.string.main_dlg_user_name_format, user.getName()));
            } else {
                nameView.setText(getContext().getString(R.string.main_dlg_user_name_format, ""));
            }

            // getGender is checked for null first, so it is a boxed value. Null shows the unknown
            // label, 0 female and 1 male, while any other number, say 2, hides the gender line.
            if (user.getGender() != null) {
                if (user.getGender() == 0) {
                    genderView.setText(R.string.main_dlg_user_sex_female);
                    genderView.setVisibility(View.VISIBLE);
                } else if (user.getGender() == 1) {
                    genderView.setText(R.string.main_dlg_user_sex_male);
                    genderView.setVisibility(View.VISIBLE);
                } else {
                    genderView.setVisibility(View.GONE);
                }
            } else {
                genderView.setText(R.string.main_dlg_user_sex_unknown);
                genderView.setVisibility(View.VISIBLE);
            }

            // Department and position appear only when non-empty and are hidden otherwise, so
            // rebinding leaves no stale text visible.
            if (!TextUtils.isEmpty(user.getDepartment())) {
                departmentView.setText(getContext().getString(R.string.main_dlg_user_department_format, user.getDepartment()));
                departmentView.setVisibility(View.VISIBLE);
            } else {
                departmentView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(user.getTag())) {
                positionView.setText(getContext().getString(R.string.main_dlg_user_position_format, user.getTag()));
                positionView.setVisibility(View.VISIBLE);
            } else {
                positionView.setVisibility(View.GONE);
            }
        } else {
            // A null user shows the name line with an empty name and hides the other lines; the
            // avatar is left untouched.
            nameView.setText(getContext().getString(R.string.main_dlg_user_name_format, ""));
            genderView.setVisibility(View.GONE);
            departmentView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
        }
    }
}

/*
 * Centred, dimmed dialog offering two choices, each made of a row layout and an image button, plus
 * a title. It only inflates and exposes these views and leaves click handling to the caller, such
 * as PhotoPickDialogFragment.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;

public class PhotoPickDialog extends Dialog {

    LinearLayout takePhotoLayout;
    LinearLayout takePictureLayout;
    ImageView takePhotoButton;
    ImageView takePictureButton;
    TextView titleView;

    public PhotoPickDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog);
    }

    public PhotoPickDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);
        // The layout has to be set before the lookups below. The getters simply return these
        // fields.
        setContentView(R.layout.layout_dialog_photo);

        takePhotoLayout = findViewById(R.id.ll_take_photo);
        takePictureLayout = findViewById(R.id.ll_take_picture);
        takePhotoButton = findViewById(R.id.btn_take_photo);
        takePictureButton = findViewById(R.id.btn_take_picture);
        titleView = findViewById(R.id.title);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = win.getAttributes();
        // Dims the background at 0.8, the same amount as MessageDialog.
        lp.dimAmount = 0.8f;
        win.setAttributes(lp);
    }

    /**
     * Both the row layout and the image button of each choice are exposed, so a caller can make
     * the whole row clickable as well as the icon.
     */
    public LinearLayout getTakePhotoLayout() {
        return takePhotoLayout;
    }

    public LinearLayout getTakePictureLayout() {
        return takePictureLayout;
    }

    public ImageView getTakePhotoButton() {
        return takePhotoButton;
    }

    public ImageView getTakePictureButton() {
        return takePictureButton;
    }

    public TextView getTitleView() {
        return titleView;
    }
}

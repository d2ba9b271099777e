/*
 * Fragment that shows a PhotoPickDialog and routes taps to an OnPhotoPickListener. The photo row
 * and button call onTakePhoto, and the picture row and button call onTakePicture. An optional
 * message replaces the dialog's title text. A cancel runs a ValueTask once, and the pick listener
 * is cleared when the view is destroyed.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixletia.R;
import com.ixletia.app.BaseDialogFragment;
import com.ixletia.ui.listener.ValueTask;

public class PhotoPickDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private PhotoPickDialog dialog;

    private ValueTask cancelListener;

    private OnPhotoPickListener pickListener;

    /**
     * Set only by the one-argument constructor and kept in a plain field rather than in the
     * fragment arguments. newInstance leaves it null.
     */
    String message;
    public PhotoPickDialogFragment(String message) {
        this.message = message;
    }

    public PhotoPickDialogFragment() {

    }

    public static PhotoPickDialogFragment newInstance() {
        return new PhotoPickDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        }

        dialog = new PhotoPickDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Every registered view sends its click to onClick below, which dispatches on the view id.
        dialog.getTakePhotoButton().setOnClickListener(this);
        dialog.getTakePhotoLayout().setOnClickListener(this);
        dialog.getTakePictureButton().setOnClickListener(this);
        dialog.getTakePictureLayout().setOnClickListener(this);
        dialog.getTakePhotoButton().setOnClickListener(this);
        dialog.getTakePhotoLayout().setOnClickListener(this);

        // A null message leaves whatever title text the layout provides.
        if (message != null) {
            dialog.getTitleView().setText(message);
        }

        return dialog;
    }

    public void setCancelListener(ValueTask task) {
        this.cancelListener = task;
    }

    public void setPickListener(OnPhotoPickListener listener) {
        this.pickListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.run();
            setCancelListener(null);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the pick listener is cleared here. The cancel task stays set until it runs or is
        // replaced.
        if (pickListener != null) {
            setPickListener(null);
        }
    }

    @Override
    public void onClick(View v) {

        // Each row id shares a case with its button id, so tapping either part of a choice has the
        // same effect. Clicks do not dismiss the dialog, so the listener has to do that if needed.
        switch (v.getId()) {
            case R.id.btn_take_photo:
            case R.id.ll_take_photo:
                if (pickListener != null) {
                    pickListener.onTakePhoto();
                }
                break;
            case R.id.btn_take_picture:
            case R.id.ll_take_picture:
                if (pickListener != null) {
                    pickListener.onTakePicture();
                }
                break;
        }
    }

    /**
     * 选择监听器
     */
    public interface OnPhotoPickListener {
        void onTakePhoto();

        void onTakePicture();
    }
}

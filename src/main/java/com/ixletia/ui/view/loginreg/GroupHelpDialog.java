/*
 * Shows a full-screen help page as a dialog fragment. A tap on the help image goes to an optional
 * listener, and a tap anywhere else on the page closes the dialog.
 */
package com.ixletia.ui.view.loginreg;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletia.R;

public class GroupHelpDialog extends DialogFragment implements View.OnClickListener {

    ImageView helpImage;
    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog style. setStyle has to run here, before the dialog is
        // built, or the style is not used.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_group_help, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helpImage = view.findViewById(R.id.iv_group_help);
        rootView=view;

        helpImage.setOnClickListener(this);
        // The root also listens, so taps outside the image dismiss the dialog. The image has its
        // own click listener, so its taps are handled there and do not reach the root.
        rootView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Compared by identity, the help image is the only view that keeps the dialog open. With
        // no listener set, its tap does nothing.
        if (v == helpImage) {
            if (listener != null) listener.onImageClick();
        } else dismissAllowingStateLoss();
    }


    /**
     * Public and may be null; it can be set through setListener at any time.
     */
    public OnImageClickListener listener;

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick();
    }


}

/*
 * Shows a full-screen guide page with an animated hand image and closes itself on the first tap
 * anywhere on it. onCreate picks the full-screen style before any view exists, onCreateView
 * inflates the page, and onViewCreated finds the hand, starts its scale animation and installs the
 * tap-to-dismiss listener.
 */
package com.ixletia.ui.view.loginreg;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixletia.R;

public class LoginGuideDialog extends DialogFragment{

    ImageView handImage;
    Animation handAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_guide_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        handImage = (ImageView) view.findViewById(R.id.iv_hand);

        handAnimation = AnimationUtils.loadAnimation(handImage.getContext(), R.anim.scale_hand);

        handImage.startAnimation(handAnimation);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets a tap that arrives after the host has saved its state
                // still close the dialog instead of throwing.
                dismissAllowingStateLoss();
            }
        });

    }

}

/*
 * Acknowledgement dialog: an AlertDialog wrapped around a custom layout with a message, an
 * optional title and one confirm button that dismisses the fragment. The message and the title
 * flag are carried in the fragment arguments.
 */
package com.ixletia.ui.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletia.R;

public class KnownDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreateDialog. keyTitle holds a boolean that only
     * switches the title's visibility. The title's text is never set here.
     */
    private static String keyTitle = "key_title";
    private static String keyMessage = "key_message";

    TextView titleView;
    TextView messageView;
    TextView confirmView;

    /**
     * 创建一个提示对话框
     */
    public static KnownDialogFragment newInstance(String message, boolean withTitle) {
        KnownDialogFragment fragment = new KnownDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(keyMessage, message);
        bundle.putBoolean(keyTitle, withTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_known, null);
        titleView = dialogView.findViewById(R.id.tv_title);
        messageView = dialogView.findViewById(R.id.tv_message);
        confirmView = dialogView.findViewById(R.id.tv_confirm);
        // Both branches set the message the same way. Only the title's visibility depends on the
        // flag.
        if (getArguments().getBoolean(keyTitle)) {
            titleView.setVisibility(View.VISIBLE);
            messageView.setText(getArguments().getString(keyMessage));
        } else {
            titleView.setVisibility(View.GONE);
            messageView.setText(getArguments().getString(keyMessage));
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing through the fragment rather than the dialog also removes the fragment
                // from its fragment manager.
                KnownDialogFragment.this.dismiss();
            }
        });

        return new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
    }
}

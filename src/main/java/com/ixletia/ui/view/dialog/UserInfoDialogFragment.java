/*
 * Wraps UserInfoDialog in a fragment. newInstance stores the User as a Serializable argument, and
 * onCreateDialog reads it back, builds the dialog and binds it. The cancel task runs only on a
 * back press or an outside-touch cancel.
 */
package com.ixletia.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixletia.app.BaseDialogFragment;
import com.ixletia.ui.listener.ValueTask;

import greendao.robot.User;

public class UserInfoDialogFragment extends BaseDialogFragment {

    private UserInfoDialog userDialog;
    private ValueTask cancelListener;

    User user;

    public static UserInfoDialogFragment newInstance(User user) {
        UserInfoDialogFragment dialog = new UserInfoDialogFragment();
        Bundle args = new Bundle();
        // putSerializable requires User to be Serializable. A null user is stored as well, and
        // bindUser later shows the empty layout for it.
        args.putSerializable("user", user);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity != null) {
            Bundle args = getArguments();
            // With no arguments, as when the fragment is built without newInstance, the user falls
            // back to null instead of failing.
            if (args != null) {
                user = (User) args.getSerializable("user");
            } else {
                user = null;
            }

            userDialog = new UserInfoDialog(fragmentActivity);
            userDialog.setCancelable(true);
            userDialog.setCanceledOnTouchOutside(true);
            userDialog.bindUser(user);
            userDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm dismisses rather than cancels, so onCancel and the cancel task do
                    // not run. Allowing state loss lets the dialog close even after the activity
                    // state is saved.
                    dismissAllowingStateLoss();
                }
            });

            return userDialog;
        } else {
            return null;
        }
    }

    public void setCancelListener(ValueTask listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (cancelListener != null) {
            // Cleared after running, so it fires at most once per setCancelListener call.
            cancelListener.run();
            setCancelListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

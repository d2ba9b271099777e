/*
 * Lets the user write one comment of up to 200 characters on the group activity received in the
 * intent, and posts it through MeetingRequest. The publish button is enabled only while the
 * trimmed text is non-empty, and this is rechecked after every edit. A successful post sets result
 * 14001, which the comment list uses to reload, then closes the screen and shows the returned
 * message. Backing out with any text, whitespace included, asks for confirmation first.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;

import greendao.robot.User;
import utils.CommonUtil;
import utils.DialogHelper;

public class EventCommentWriteActivity extends BaseActivity implements View.OnClickListener {
    GroupActivity group;
    DialogHelper loadingManager;

    TextView titleView, publishView;
    ImageView leftView;
    EditText commentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_event_comment_write);
        loadGroupFromIntent();
        initViews();
    }

    private void loadGroupFromIntent() {
        group = (GroupActivity) getIntent().getSerializableExtra("tag_event_comment_group");
    }

    private void initViews() {
        loadingManager = new DialogHelper(getSupportFragmentManager());
        titleView = (TextView) findViewById(R.id.tv_title);
        publishView = (TextView) findViewById(R.id.tv_right);
        leftView = (ImageView) findViewById(R.id.iv_left);
        commentInput = (EditText) findViewById(R.id.et_comment);
        // Without a group there is nothing to comment on, so the activity closes; the helper and
        // views found above stay usable by onPause and onDestroy.
        if (group == null) {
            finish();
            return;
        } else {
            // Caps the input at 200 characters, so longer pasted text is cut by the filter.
            commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            titleView.setText(getString(R.string.main_event_comment_write_title));
            publishView.setText(getString(R.string.main_event_comment_write_publish));
            publishView.setVisibility(View.VISIBLE);
            publishView.setOnClickListener(this);
            leftView.setOnClickListener(this);
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updatePublishState();
                }
            });
            // Runs once so that publish starts disabled while the field is empty.
            updatePublishState();
        }
    }


    private void updatePublishState() {
        if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
            publishView.setEnabled(false);
        } else {
            publishView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Checks the trimmed text again, showing a toast instead of sending when it is
                // empty.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    CommonUtil.showToast(getActivity(), R.string.main_tips_comment_null, 1000);
                } else {
                    sendComment();
                }
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    private Network.Cancelable cancelable;
    final String loadingTag = "tag_loading";

    @Override
    public void onPause() {
        super.onPause();
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingManager.dismissLoading();
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
    }

    /**
     * Sends the untrimmed text. On accept, it sets result 14001 before finishing so the caller
     * receives it, then shows the message. On reject, it only shows the message and keeps the text
     * for another try.
     */
    private void sendComment() {
        User currentUser = UserManager.getInstance().getUser();
        MeetingRequest meetingRequest = new MeetingRequest();
        meetingRequest.commentActivity(group, commentInput.getText().toString(), currentUser, loadingManager, cancelable, new StringActionListener() {
            @Override
            public void onAccept(String message) {
                EventCommentWriteActivity.this.setResult(14001);
                EventCommentWriteActivity.this.finish();
                CommonUtil.showToast(EventCommentWriteActivity.this, message, 1000);
            }

            @Override
            public void onReject(String message) {
                CommonUtil.showToast(EventCommentWriteActivity.this, message, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This check is untrimmed, so spaces alone still count as text and bring up the confirm
        // dialog.
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            super.onBackPressed();
        } else {
            confirmLeave();
        }
    }

    EditDialogFragment alertDialog;

    /**
     * Shows a cancel/confirm dialog under the tag AlertDialogFragment after dismissing any
     * existing one. Confirm finishes without setting a result, and cancel keeps the user editing.
     */
    private void confirmLeave() {
        alertDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
        }
        alertDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_dlg_tips_confirm_leave), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        alertDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                EventCommentWriteActivity.this.finish();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        // show can throw, for example after the activity state has been saved; the exception is
        // logged and no dialog appears.
        try {
            alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

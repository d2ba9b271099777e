/*
 * Lets the user write a new titled text entry, or edit an existing one, with content capped at 500
 * characters, and submits it to the server. If the launching Intent carries an Experience, the
 * screen switches to edit mode: it prefills the fields and sends an update instead of an add. The
 * commit button checks that both fields are filled, sends one request at a time through Network,
 * and on a good reply stores the returned record locally, opens ExperienceActivity and finishes. A
 * TextWatcher cuts overlong content and shows a tips dialog, and destroying the screen cancels any
 * request still pending.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.EventExperience;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.Experience;
import greendao.robot.User;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

public class ExperienceEditActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    EditText titleEdit;
    EditText contentEdit;
    LinearLayout commitOkLayout;
    LinearLayout commitCancelLayout;

    DialogHelper requestHelper;
    /**
     * Handle to the in-flight commit; it is cancelled before each new commit and in onDestroy.
     */
    Network.Cancelable pendingRequest;
    final String commitRequestTag = "request_reading_commit";

    final int maxContentLength = 500;
    MessageDialogFragment maxLengthDialog;
    private ExperienceOpenHelper dbHelper;
    /**
     * Null means a new entry is being written; non-null switches both the prefill and the request
     * type to edit mode.
     */
    private Experience editingExperience = null;
    EventExperience extraExperience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_experience_edit);
        // initData must run before initViews, because initViews reads editingExperience to decide
        // whether to prefill the fields.
        initData();
        initViews();
    }

    private void initData() {
        requestHelper = new DialogHelper(getSupportFragmentManager());
        // Both extras are optional; a missing key yields null, which puts the screen in new-entry
        // mode.
        editingExperience = (Experience) getIntent().getSerializableExtra("EXTRA_EXPERIENCE_DATA");
        extraExperience = (EventExperience) getIntent().getSerializableExtra("tag_extra_experience");
    }

    /**
     * Created lazily, so no helper exists until the first successful commit needs one.
     */
    private ExperienceOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new ExperienceOpenHelper();
        }
        return dbHelper;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleEdit = (EditText) findViewById(R.id.et_experience_title);
        contentEdit =  (EditText) findViewById(R.id.et_experience_content);
        contentEdit.addTextChangedListener(contentWatcher);
        commitOkLayout = (LinearLayout) findViewById(R.id.ll_commit_ok);
        commitCancelLayout = (LinearLayout) findViewById(R.id.ll_commit_cancle);

        titleView.setText("学习心得");

        backButton.setOnClickListener(this);
        commitOkLayout.setOnClickListener(this);
        commitCancelLayout.setOnClickListener(this);

        if (editingExperience != null) {
            titleEdit.setText(editingExperience.getTitle());
            contentEdit.setText(editingExperience.getContent());
        } else {
            titleEdit.setText("");
            contentEdit.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                cancelEdit();
                break;
            case R.id.ll_commit_ok:
                // Both title and content must be non-empty; if either is empty, the same
                // no-content toast is shown and nothing is sent.
                if (!TextUtils.isEmpty(titleEdit.getText().toString()) && !TextUtils.isEmpty(contentEdit.getText().toString())) {
                    commitExperience();
                } else if (TextUtils.isEmpty(titleEdit.getText().toString())){
                    CommonUtil.showToast(ExperienceEditActivity.this, getString(R.string.main_submission_tip_no_content), 1000);
                } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    CommonUtil.showToast(ExperienceEditActivity.this, getString(R.string.main_submission_tip_no_content), 1000);
                }
                break;
            case R.id.ll_commit_cancle:
                cancelEdit();
                break;
        }
    }

    private void commitExperience() {
        // Keeps at most one commit in flight: an earlier unfinished request is cancelled before a
        // new one starts.
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        final User currentUser = UserManager.getInstance().getUser();
        // Without a logged-in user that has a uid, the method returns silently with no toast and
        // no request.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return;
        }

        try {
            UrlDeclaredJsonEntity entity;
            // The anonymous entity's field initializers run here, so they capture the title and
            // content as they are at the moment of the tap, not any later edits.
            if (editingExperience == null) {
                entity = new UrlDeclaredJsonEntity() {
                    String user = currentUser.getUid();
                    String title = titleEdit.getText().toString();
                    String content = contentEdit.getText().toString();

                    @Override
                    public String host() {
                        return "add_reading_url";
                    }
                };
            } else {
                entity = new UrlDeclaredJsonEntity() {
                    String user = currentUser.getUid();
                    String title = titleEdit.getText().toString();
                    String content = contentEdit.getText().toString();
                    // The update variant also carries the id of the entry being edited, alongside
                    // the same user, title and content.
                    String reading = editingExperience.getId();

                    @Override
                    public String host() {
                        return "update_reading_url";
                    }
                };
            }

            pendingRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                @Override
                public void onSuccess(JSONObject jobj) {
                    requestHelper.dismissLoading();
                    try {
                        String msg = jobj.optString("message");
                        // A missing code defaults to -1, so a reply without one is handled as a
                        // failure.
                        int code = jobj.optInt("code", -1);
                        if (code == 0) {
                            String dataStr = jobj.optString("data");
                            // The data string is parsed with the shared Gson instance; if parsing
                            // yields null, an operate-exception toast is shown and the screen
                            // stays open.
                            final Experience data = VolleyManager.sGson.fromJson(dataStr, Experience.class);
                            if (data != null) {
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.main_net_success);
                                }
                                CommonUtil.showToast(ExperienceEditActivity.this, msg, 1000);
                                // The server's copy is saved locally before navigating, then this
                                // screen finishes so back does not return to the editor.
                                getDbHelper().insertOrReplace(data);
                                Intent intent = new Intent();
                                intent.setClass(ExperienceEditActivity.this,ExperienceActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                            }
                        } else {
                            // Falls back to the generic failure text when the server sends no
                            // message.
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.main_net_fail);
                            }
                            CommonUtil.showToast(ExperienceEditActivity.this, msg, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }

                }

                @Override
                public void onError(NetworkError netError) {
                    requestHelper.dismissLoading();
                    // Errors map to three toasts: server error, timeout, and every other kind as a
                    // connection error.
                    if (netError instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (netError instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            // The loading dialog is shown after connect returns, so it can be given the request
            // handle.
            requestHelper.showLoading(commitRequestTag, null, pendingRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and cancels an unfinished commit, so it is abandoned when
        // the screen is destroyed.
        requestHelper.dismissLoading();
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
    }

    public void cancelEdit() {
        // Both the back icon and the cancel button report result code 11005 with an empty Intent,
        // then leave through normal back handling.
        setResult(11005, new Intent());
        onBackPressed();
    }

    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable stextText = contentEdit.getText();
            if (stextText.length() > maxContentLength) {
                // The cursor position is read before setText, because replacing the text resets
                // the selection.
                int nEditEnd = Selection.getSelectionEnd(stextText);
                // Example: a paste that brings the text to 520 characters with the cursor at 520
                // keeps the first 500, and the cursor is clamped to 500. The setText call
                // re-enters this watcher, but at 500 characters the check fails, so the recursion
                // stops.
                String content = stextText.toString().substring(0, maxContentLength);
                contentEdit.setText(content);
                Editable newStextText = contentEdit.getText();
                int newLen = newStextText.length();
                if(nEditEnd > newLen) {
                    nEditEnd = newLen;
                }
                Selection.setSelection(newStextText, nEditEnd);
                showMaxLengthDialog();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void showMaxLengthDialog() {
        // Any dialog already shown under this tag is dismissed first, so repeated overflows leave
        // only one dialog on screen.
        maxLengthDialog = (MessageDialogFragment)getSupportFragmentManager().findFragmentByTag("tag_max_length_edit");
        if(maxLengthDialog != null) {
            maxLengthDialog.dismissAllowingStateLoss();
        }

        maxLengthDialog = MessageDialogFragment.newInstance(
                getString(R.string.main_dlg_tips),
                getString(R.string.main_dlg_experience_max_length),
                "",
                getString(R.string.main_dlg_confirm),
                true);

        // Both buttons only dismiss the dialog; onCancel does nothing.
        maxLengthDialog.setButtonListener(new ConfirmDialogListener() {

            @Override
            public void onNegative(DialogFragment dialog) {
                maxLengthDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onPositive(DialogFragment dialog) {
                maxLengthDialog.dismissAllowingStateLoss();
            }

        });

        maxLengthDialog.show(getSupportFragmentManager(), "tag_max_length_edit");
    }
}

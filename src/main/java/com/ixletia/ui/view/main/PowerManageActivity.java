/*
 * Shows the power-management screen and, when its row is tapped, asks the server for the member
 * permissions of the logged-in user's group. The request body is a JSON object holding the user's
 * group and uid. A loading dialog stays up while the request runs. When the reply has code 0, its
 * "data" is parsed into GroupMemberAuth entries and handed to MemberAuthActivity; any other code
 * or failure shows a toast. The single memberAuthCall field is shared by requestMemberAuth and
 * onDestroy, so a new tap or destroying the screen cancels whatever request is still pending.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixletia.bean.GroupMemberAuth;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerManageActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivLeft;
    TextView titleView;
    DialogHelper dialogUtils;

    RelativeLayout powerManageLayout;

    /**
     * Handle of the most recent request, kept so a later tap or onDestroy can cancel it; it stays
     * null until the first request is sent.
     */
    Network.Cancelable memberAuthCall;

    /**
     * Passed to startActivityForResult when MemberAuthActivity is opened.
     */
    final int requestCode = 1111;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_power_manage);

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        powerManageLayout = (RelativeLayout) findViewById(R.id.rl_power_manage);
        ivLeft.setOnClickListener(this);
        powerManageLayout.setOnClickListener(this);
        titleView.setText(getString(R.string.main_menu_power_manage));
        dialogUtils = new DialogHelper(getSupportFragmentManager());

    }

    @Override
    public void onClick(View v) {
        // Compares view references rather than ids, so it only works after onCreate has assigned
        // both fields.
        if(v == ivLeft) {
            this.onBackPressed();
        } else if(v == powerManageLayout) {
            requestMemberAuth();
        }
    }

    public void requestMemberAuth() {
        User mUser = UserManager.getInstance().getUser();

        // With no user, group or uid the method returns silently: no request, no loading dialog,
        // no toast.
        if(mUser == null || TextUtils.isEmpty(mUser.getGroup()) || TextUtils.isEmpty(mUser.getUid())) {
            return;
        }

        // Cancels the earlier request before its handle is overwritten, so at most one request is
        // tracked at a time.
        if(memberAuthCall != null && !memberAuthCall.isCanceled()) {
            memberAuthCall.cancel();
        }

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("group", mUser.getGroup());
            jObject.put("user", mUser.getUid());

            // Anonymous entity that carries jObject in its own field; host() returns the endpoint
            // key and isJsonObject() returns true.
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {

                JSONObject jsonObject = jObject;

                @Override
                public String host() {
                    return "get_member_auth_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };

            memberAuthCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    dialogUtils.dismissLoading();
                    String msg = response.optString("message");
                    // The fallback of -1 sends a reply with no usable "code" to the toast branch
                    // instead of treating it as success.
                    int code = response.optInt("code", -1);
                    if(code == 0) {
                        // "data" is read back as text and parsed by Gson into a list, which Gson
                        // builds as an ArrayList so the cast holds; the list travels in the Intent
                        // as a Serializable extra.
                        ArrayList<GroupMemberAuth> dataList = (ArrayList<GroupMemberAuth>) VolleyManager.sGson.fromJson(response.optString("data"),
                                new TypeToken<List<GroupMemberAuth>>() {
                                }.getType());

                        Intent intent = new Intent();
                        intent.setClass(PowerManageActivity.this, MemberAuthActivity.class);
                        intent.putExtra("tag_member_auth", dataList);
                        startActivityForResult(intent, requestCode);
                    } else {
                        if(TextUtils.isEmpty(msg)) {
                            // The server's "message" is shown when present; otherwise a generic
                            // network-failure string is used.
                            msg = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(PowerManageActivity.this, msg, 1000);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    dialogUtils.dismissLoading();
                    // Server errors and timeouts get their own messages; every other NetworkError
                    // falls through to the connection-error message.
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            // The dialog receives memberAuthCall, so it can only be shown after connect has
            // returned the handle.
            dialogUtils.showLoading("tag_dialog_utils", null, memberAuthCall);

        } catch (JSONException ex) {
            // Only the put calls can throw here, and then nothing is sent and no dialog is shown.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog and cancels any pending request, so the callbacks do not run
        // against a destroyed screen.
        dialogUtils.dismissLoading();
        if(memberAuthCall != null && !memberAuthCall.isCanceled()) {
            memberAuthCall.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}

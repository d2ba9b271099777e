/*
 * Shows a list of group members with an authorization flag for each, lets the user change those
 * flags, and submits all of them in one request. Members arrive as a serializable intent extra in
 * initData and are handed to GroupMemberAuthAdapter in initView. Selections reported by the
 * adapter replace entries in the shared members list. Tapping the right title button runs
 * submitAuth, which builds the JSON from that same list, starts the network call and shows a
 * cancelable loading dialog tied to it. On server code 0 the activity returns result code 11111
 * and finishes; a pending request is cancelled on resubmit and on destroy.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupMemberAuth;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.adapter.GroupMemberAuthAdapter;
import com.ixletia.ui.listener.SelectListener;

import greendao.robot.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

public class MemberAuthActivity extends BaseActivity implements View.OnClickListener{
    ImageView leftView;
    TextView titleView;
    TextView rightView;
    RecyclerView memberList;
    LinearLayoutManager layoutManager;
    GroupMemberAuthAdapter adapter;
    /**
     * Shared by the adapter and buildAuthJson and the only record of edits, so what is submitted
     * is whatever this list holds when the button is tapped.
     */
    ArrayList<GroupMemberAuth> members;
    DialogHelper loadingDialog;
    /**
     * Handle of the latest submission, kept so a new submit or onDestroy can cancel it.
     */
    Network.Cancelable request;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth);
        // initData must run first because initView passes members to the adapter.
        initData();
        initView();
    }

    private void initData(){
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        // Null if the extra is missing, in which case buildAuthJson returns null.
        members = (ArrayList<GroupMemberAuth>) (getIntent().getSerializableExtra("tag_member_auth"));
    }

    private void initView(){
        titleView = (TextView)findViewById(R.id.tv_title);
        rightView = (TextView)findViewById(R.id.tv_right);
        leftView = (ImageView)findViewById(R.id.iv_left);

        memberList = (RecyclerView)findViewById(R.id.rv_list);

        rightView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.main_permission_group_event));
        rightView.setText(getString(R.string.main_dlg_confirm));

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        adapter = new GroupMemberAuthAdapter();
        memberList.setAdapter(adapter);
        adapter.setAuths(members);
        adapter.notifyDataSetChanged();
        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object data) {
                if(data instanceof GroupMemberAuth){
                    GroupMemberAuth selected = (GroupMemberAuth)data;
                    // Replaces the first entry whose user equals the selected one's. For example,
                    // with members [u1, u2] and a selection for u2, index 1 is set and the loop
                    // stops; a selection with no match leaves the list untouched.
                    for(int i=0; i<members.size(); i++){
                        if(selected.getUser().equals(members.get(i).getUser())){
                            members.set(i, selected);
                            adapter.setAuths(members);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == leftView){
            onBackPressed();
        }else if(v == rightView){
            submitAuth();
        }
    }

    private void submitAuth(){
        // Cancels an earlier submission still running, so repeated taps do not leave two requests
        // in flight.
        if(request != null && !request.isCanceled()) request.cancel();
        User user = UserManager.getInstance().getUser();
        // Without a logged-in user that has a uid, the method returns before any dialog or
        // request.
        if(user == null || TextUtils.isEmpty(user.getUid())){
            return;
        }

        final JSONObject memberJSONObject = buildAuthJson(user);
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            @Override
            public String host() {
                return "edit_auth_member_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }

            // Carries the built body inside the entity; it is null when members was null or
            // building failed.
            JSONObject jsonObject = memberJSONObject;
        };
        request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                loadingDialog.dismissLoading();
                try{
                    String message = json.optString("message");
                    // A missing code reads as -1 and takes the failure branch.
                    int code = json.optInt("code", -1);
                    if(code == 0){
                        message = TextUtils.isEmpty(message)?getString(R.string.main_net_success):message;
                        CommonUtil.showToast(getActivity(), message, 2000);

                        Intent intent = new Intent(MemberAuthActivity.this, PowerManageActivity.class);
                        // Result code 11111 tells the launching screen that the change succeeded.
                        setResult(11111, intent);
                        finish();
                    }else {
                        message = TextUtils.isEmpty(message)?getString(R.string.main_net_fail):message;
                        CommonUtil.showToast(getActivity(), message, 2000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 2000);
                }
            }

            @Override
            public void onError(NetworkError err) {
                loadingDialog.dismissLoading();
                // Server and timeout errors get their own text; any other NetworkError falls
                // through to the connection error message.
                if(err instanceof NetworkServerError){
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                }else if(err instanceof NetworkTimeoutError){
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                }else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // Called after connect so the dialog receives the request handle it can cancel.
        loadingDialog.showLoading("http_tag_cancelable_auth", null, request);
    }

    /**编辑成员权限听过需要使用的Json*/
    private JSONObject buildAuthJson(User user){
        // Builds, in list order, for example {"group": g, "user": uid, "authUsers": [{"user":
        // "u1", "memberAuth": true}, {"user": "u2", "memberAuth": false}]}; returns null when
        // members is null or any put throws.
        JSONObject result = null;
        try{
            if(members != null){
                result = new JSONObject();
                result.put("group", user.getGroup());
                result.put("user", user.getUid());

                JSONArray array = new JSONArray();
                JSONObject object = null;
                for(int i=0; i<members.size(); i++){
                    object = new JSONObject();
                    object.put("user", members.get(i).getUser());
                    object.put("memberAuth", members.get(i).isMemberAuth());
                    array.put(object);
                }
                result.put("authUsers", array);

            }
        }catch (Exception e){
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and cancels any submission still pending when the screen is
        // destroyed.
        loadingDialog.dismissLoading();
        if(request != null && !request.isCanceled()) request.cancel();
    }
}

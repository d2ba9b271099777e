/*
 * Shows one server-defined single-choice vote, lets the user pick an option and posts that choice
 * after a confirmation dialog. loadVoteInfo sends a GET carrying the user's company and uid. It
 * turns each returned option into an adapter row and records the vote id and whether the user has
 * already voted. Row taps keep at most one row selected and are ignored once the user has voted. A
 * submit tap checks the selection and the voted flag, asks for confirmation, then submitVote posts
 * the vote id, user id and chosen option id. Both requests share requestCall, so starting one
 * cancels any earlier call still pending.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.GroupVotedInfoJson;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.OnlineTalkQuestionAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.viewholder.QuestionViewHolder;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;

public class GroupVotedDetailAct extends BaseActivity implements View.OnClickListener {
    RecyclerView commonList;
    TextView questionView;
    TextView submitView;
    TextView backView;
    TextView titleView;
    ImageView leftImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_party_voted_detail);
        commonList = (RecyclerView) findViewById(R.id.rv_common);
        questionView = (TextView) findViewById(R.id.tv_common_question);
        submitView = (TextView) findViewById(R.id.tv_bottom_submit);
        backView = (TextView) findViewById(R.id.tv_bottom_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        setupViews();
    }

    OnlineTalkQuestionAdapter optionAdapter;
    List<OnlineTalkCommonQuestionBean.DataBean> options = new ArrayList<>();
    /**
     * Read when the activity object is constructed; both requests take the company and uid from
     * this user.
     */
    User user = UserManager.getInstance().getUser();
    /**
     * Set from the load response; when true, row taps do nothing and submit only shows a toast.
     */
    boolean elected = false;
    /**
     * An empty string means no option is chosen; it is recomputed from the rows in onClick and
     * again in submitVote.
     */
    String selectedOptionId = "";
    /**
     * Filled from the load response and sent back as "id" in the submit body.
     */
    String voteId = "";

    private void setupViews() {
        commonList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        optionAdapter = new OnlineTalkQuestionAdapter(options,
                new QuestionViewHolder.QuestionListener() {
                    @Override
                    public void onExpand() {
                    }

                    @Override
                    public void onItemClick(OnlineTalkCommonQuestionBean.DataBean dataBean, int pos) {
                        // After a vote the list is read-only, so the selection the server reported
                        // stays as it is.
                        if (elected) {
                            return;
                        }
                        // Tapping the selected row deselects it, so it is possible to end with no
                        // row selected.
                        if (dataBean.isVoteItemSelect()) {
                            dataBean.setVoteItemSelect(false);
                        } else {
                            dataBean.setVoteItemSelect(true);
                        }
                        // Clears every other row so at most one is selected; e.g. with row 0
                        // selected, tapping row 2 leaves only row 2 selected.
                        for (int i = 0; i < options.size(); i++) {
                            if (i != pos) {
                                options.get(i).setVoteItemSelect(false);
                            }
                        }
                        // A full refresh is used because rows other than the tapped one may have
                        // changed.
                        optionAdapter.notifyDataSetChanged();
                    }
                });
        optionAdapter.setUseChildLayout(false);
        commonList.setAdapter(optionAdapter);
        leftImage.setOnClickListener(this);
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // Loaded after the adapter is attached, so notifyDataSetChanged in the callback updates
        // the visible list.
        loadVoteInfo();
    }

    Network.Cancelable requestCall;

    private void loadVoteInfo() {
        // Cancels a still-pending call so that only the newest response updates the screen.
        if (requestCall != null && !requestCall.isCanceled()) {
            requestCall.cancel();
        }
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {

            // These annotated fields carry the user's company and uid into the request.
            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();

            @RestfulUrlPlaceHolder
            String userId = user.getUid();

            @Override
            public String host() {
                return "party_voted_get";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        requestCall = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Parses with Gson; a non-zero code, like a network error, leaves the screen
                // unchanged with no message.
                GroupVotedInfoJson grouping = new Gson().fromJson(response.toString(), GroupVotedInfoJson.class);
                if (grouping != null && grouping.getCode() == 0) {
                    if (grouping.getData() != null) {
                        voteId = grouping.getData().getId();
                        questionView.setText(grouping.getData().getOptionTitle());
                        titleView.setText(grouping.getData().getTitle());
                        // Taken from the server, so a user who has already voted sees a locked
                        // list.
                        elected = grouping.getData().isElected();
                        // Each option becomes a row whose name is its score as text (score 5 shows
                        // "5"), with the server's selected flag copied in so that a past choice
                        // shows as selected.
                        for (GroupVotedInfoJson.Option option : grouping.getData().getOptions()) {
                            OnlineTalkCommonQuestionBean.DataBean data = new OnlineTalkCommonQuestionBean.DataBean();
                            data.setName(option.getScore() + "");
                            data.setVoteItemSelect(option.isSelected());
                            data.setId(option.getId());
                            options.add(data);
                        }
                        optionAdapter.notifyDataSetChanged();
                    } else {
                        // A successful reply without data means there is no vote to show, so the
                        // user gets a toast and the screen closes.
                        CommonUtil.showToast(GroupVotedDetailAct.this, "评选已结束，请刷新页面", 1000);
                        finish();
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
            }
        });
    }

    private void submitVote() {
        // Takes the id of the last selected row; because taps keep at most one row selected, that
        // is the single choice.
        for (OnlineTalkCommonQuestionBean.DataBean leavecase : options) {
            if (leavecase.isVoteItemSelect()) {
                selectedOptionId = leavecase.getId();
            }
        }
        // Body shape: {"id": voteId, "user": uid, "options": [{"optID": chosenId}]}; with no
        // choice the array holds one empty object.
        final JSONObject rankJSONObject = new JSONObject();
        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (!TextUtils.isEmpty(selectedOptionId)) {
                param.put("optID", selectedOptionId);
            }
            array.put(param);
            rankJSONObject.put("id", voteId);
            rankJSONObject.put("user", user.getUid());
            rankJSONObject.put("options", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestCall != null && !requestCall.isCanceled()) {
            requestCall.cancel();
        }
        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {


            // The prepared body is held as a field of the anonymous request entity.
            JSONObject jsonObject = rankJSONObject;

            @Override
            public String host() {
                return "party_voted_submit";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }
        };
        requestCall = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString throws when "message" is absent; the catch then runs, so the
                    // screen neither closes nor shows a toast.
                    String mes = response.getString("message");
                    // Code 0 means the vote was accepted: the screen closes and a success toast is
                    // shown.
                    if (response.getInt("code") == 0) {
                        finish();
                        CommonUtil.showToast(GroupVotedDetailAct.this, "提交成功!", 1000);
                        return;
                    }
                    // Any other code shows the server's message to the user.
                    if (mes != null) {
                        CommonUtil.showToast(GroupVotedDetailAct.this, mes, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * Starts the screen with no extras; it fetches all of its data itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GroupVotedDetailAct.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The top-left arrow and the bottom back button both just close the screen.
        if (v == leftImage || v == backView) {
            finish();
        } else if (v == submitView) {
            // Reset before the scan so that an id from an earlier tap that has since been
            // deselected does not count.
            selectedOptionId = "";
            for (OnlineTalkCommonQuestionBean.DataBean dep : options) {
                if (dep.isVoteItemSelect()) {
                    selectedOptionId = dep.getId();
                }
            }
            if (TextUtils.isEmpty(selectedOptionId)) {
                CommonUtil.showToast(this, "请选择一项", 1000);
                return;
            }
            // Checked after the selection, so a user who already voted (whose row comes back
            // preselected) gets the already-voted toast rather than the pick-one toast.
            if (elected) {
                CommonUtil.showToast(this, "您已参与该投票活动，本次提交无效。", 1000);
                return;
            }
            // Confirm submits and Cancel only closes; dismissAllowingStateLoss avoids an exception
            // if the activity state has already been saved.
            EditDialogFragment dialogFragment = EditDialogFragment.newInstance("结果确认提交？", "仅可提交一次，提交后不可修改。", "取消", "确定");
            dialogFragment.setActionListener(new ConfirmDialogListener() {
                @Override
                public void onPositive(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                    submitVote();
                }

                @Override
                public void onNegative(DialogFragment dialog) {
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel() {

                }
            });
            dialogFragment.show(getSupportFragmentManager(), "tag_dialog");
        }
    }
}

/*
 * Runs a chat-style help screen. On start it fetches common questions and rebuilds the
 * conversation from the list saved in MineFragment. Each question sent with the keyboard's send
 * action is appended as a user entry, and a second request answers it. Both request callbacks
 * append to talkItems and call refreshTalkList, which hands the list to the adapter and scrolls to
 * the end. Tapping a common question opens it in WebActivity, expanding the question list appends
 * an unsolved entry, and onDestroy writes talkItems back to MineFragment so the next visit
 * restores the conversation.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.OnLineTalkBean;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.OnLineTalkAdapter;
import com.ixletia.ui.view.loginreg.AboutUsActivity;
import com.ixletia.ui.viewholder.QuestionViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.CommonUtil;

public class OnLineTalkAct extends BaseActivity implements View.OnClickListener {

    ImageView leftButton;
    TextView titleView;
    TextView rightButton;
    RecyclerView talkList;
    EditText inputEdit;
    LinearLayout bottomLayout;
    private OnLineTalkAdapter adapter;
    /**
     * Conversation entries in display order; the request callbacks and the expand callback add to
     * it, and onDestroy saves it.
     */
    private List<OnLineTalkBean> talkItems = new ArrayList<>();

    /**
     * Bound to the main thread, because the activity is constructed there. Message 0 is posted 250
     * ms after a tap on the bottom bar and scrolls to the last entry, e.g. index 4 when talkItems
     * holds 5 entries. The delay lets the scroll run after showSoftInput2 has been called.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    talkList.scrollToPosition(talkItems.size() - 1);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_online_talk);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        inputEdit = (EditText) findViewById(R.id.et_bottom);
        talkList = (RecyclerView) findViewById(R.id.rv_online_talk);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_online_talk_bottom);
        titleView.setText("智能客服系统");
        rightButton.setText("联系我们");
        rightButton.setVisibility(View.VISIBLE);
        adapter = new OnLineTalkAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Item clicks open the question's URL in WebActivity with action type 11, sharing off and
        // the question name as the title. onExpand appends an unsolved-question entry and
        // refreshes the list.
        adapter.setListener(new QuestionViewHolder.QuestionListener() {
            @Override
            public void onItemClick(OnlineTalkCommonQuestionBean.DataBean data, int position) {
                Intent intent = new Intent();
                intent.setClass(OnLineTalkAct.this, WebActivity.class);
                intent.putExtra("action_type", 11);
                intent.putExtra("action_share", false);
                intent.putExtra("action_url", data.getUrl());
                intent.putExtra("action_title", data.getName());
                startActivity(intent);
            }

            @Override
            public void onExpand() {
                OnLineTalkBean itemBean = new OnLineTalkBean(OnLineTalkBean.UN_SOLVE_TALK);
                talkItems.add(itemBean);
                refreshTalkList();
            }
        });

        talkList.setFocusable(true);
        talkList.setLayoutManager(layoutManager);
        talkList.setAdapter(adapter);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Returns true for every action, so the editor consumes it; only the send action posts the
        // current text and then empties the field.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendQuestion(v.getText().toString());
                    inputEdit.setText("");
                }
                return true;
            }
        });

        bottomLayout.setOnClickListener(this);

        // Hides the keyboard on any touch of the list, but returns false so the list still
        // receives the touch and scrolls.
        talkList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(OnLineTalkAct.this, inputEdit);
                return false;
            }
        });

        // Runs after the adapter is attached, so the entries the callbacks add have somewhere to
        // be shown.
        loadCommonQuestions();
    }

    /**
     * Appends the question to the list the adapter currently holds and redraws. It then scrolls to
     * the index equal to the new size, one past the last entry, before asking the server for an
     * answer.
     */
    private void sendQuestion(String question) {
        OnLineTalkBean questionBean = new OnLineTalkBean(OnLineTalkBean.USER_TALK);
        questionBean.setUserAskContent(question);
        adapter.getTalks().add(questionBean);
        adapter.notifyDataSetChanged();
        talkList.smoothScrollToPosition(adapter.getTalks().size());
        queryAnswer(question);
    }

    /**
     * Passes talkItems to the adapter and scrolls to the last entry only when there are at least
     * two. For example, 3 entries scroll to index 2, while a single entry leaves the list where it
     * is.
     */
    private void refreshTalkList() {
        adapter.setTalks(talkItems);
        if (adapter.getTalks().size() > 1) {
            talkList.smoothScrollToPosition(adapter.getTalks().size() - 1);
        }
    }

    /**
     * The request subclass supplies only the host key and GET. The response is read as a code, a
     * message and a data list of common questions.
     */
    private void loadCommonQuestions() {
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            boolean category = true;

            @Override
            public String host() {
                return "online_talk_common_question";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                String msg = response.optString("message");
                int code = response.optInt("code", -1);
                // Code 0 means success; a missing code is read as -1 and takes the failure branch.
                if (code == 0) {
                    OnlineTalkCommonQuestionBean questionBean = new Gson().fromJson(response.toString(), OnlineTalkCommonQuestionBean.class);
                    if (questionBean != null && questionBean.getData() != null) {
                        // A header entry carrying the common questions is added only when the data
                        // list is non-empty.
                        if (questionBean.getData().size() > 0) {
                            OnLineTalkBean itemBean = new OnLineTalkBean(OnLineTalkBean.HEADER);
                            itemBean.setCommonList(questionBean.getData());
                            talkItems.add(itemBean);
                        }
                        // Appends saved entries from index 1 onward, so a saved list of 4 adds 3
                        // entries and a saved list of 1 adds none.
                        if (null != MineFragment.getOnLineTalks() && MineFragment.getOnLineTalks().size() > 1) {
                            List<OnLineTalkBean> talkList = MineFragment.getOnLineTalks().subList(1, MineFragment.getOnLineTalks().size());
                            talkItems.addAll(talkList);
                        }
                        refreshTalkList();
                    }
                } else {
                    // On a failure code, the whole saved list is restored without a header. The
                    // server message is shown for 1000 ms, or the generic network-failure string
                    // when the message is empty.
                    if (null != MineFragment.getOnLineTalks() && MineFragment.getOnLineTalks().size() > 0) {
                        talkItems.addAll(MineFragment.getOnLineTalks());
                    }
                    refreshTalkList();
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(OnLineTalkAct.this, msg, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                // A network error restores the saved conversation silently, with no header and no
                // toast.
                if (null != MineFragment.getOnLineTalks() && MineFragment.getOnLineTalks().size() > 0) {
                    talkItems.addAll(MineFragment.getOnLineTalks());
                }
                refreshTalkList();
            }
        });
    }

    /**
     * Sends the typed question and turns the reply into one entry: an answer entry when data has
     * items, otherwise a no-answer entry.
     */
    private void queryAnswer(String askQuestion) {
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            String query = askQuestion;

            @Override
            public String host() {
                return "online_talk_query_question";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                String msg = response.optString("message");
                int code = response.optInt("code", -1);
                // With code 0, an empty or missing data list still adds a no-answer entry, so each
                // successful reply adds exactly one entry.
                if (code == 0) {
                    OnlineTalkCommonQuestionBean questionBean = new Gson().fromJson(response.toString(), OnlineTalkCommonQuestionBean.class);
                    if (questionBean != null && questionBean.getData() != null && questionBean.getData().size() > 0) {
                        OnLineTalkBean itemBean = new OnLineTalkBean(OnLineTalkBean.ANSWER_TALK);
                        itemBean.setAnswerList(questionBean.getData());
                        talkItems.add(itemBean);
                    } else {
                        OnLineTalkBean itemBean = new OnLineTalkBean(OnLineTalkBean.NO_ANSWER_TALK);
                        talkItems.add(itemBean);
                    }
                    refreshTalkList();
                } else {
                    // A non-zero code adds no entry; only a toast is shown, with the server
                    // message or the network-failure string.
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(OnLineTalkAct.this, msg, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                // A network error appears in the conversation as a no-answer entry rather than as
                // a toast.
                OnLineTalkBean itemBean = new OnLineTalkBean(OnLineTalkBean.NO_ANSWER_TALK);
                talkItems.add(itemBean);
                refreshTalkList();
            }
        });
    }

    //显示输入法
    public void showSoftInput2(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which onClick and the
        // list's touch listener do through hideSoftInput.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    //隐藏输入法
    public void hideSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is cleared on both pause and resume, so the field starts each visible period
        // without focus.
        inputEdit.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            hideSoftInput(this, inputEdit);
            finish();
        } else if (v == rightButton) {
            AboutUsActivity.start(v.getContext());
        } else if (v == bottomLayout) {
            // Focuses the field and opens the keyboard, then posts the delayed scroll so the
            // latest entry stays in view.
            inputEdit.requestFocus();
            showSoftInput2(this, inputEdit);
            scrollHandler.sendEmptyMessageDelayed(0, 250);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //保留在线咨询内容
        MineFragment.setOnLineTalks(talkItems);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OnLineTalkAct.class);
        context.startActivity(intent);
    }
}

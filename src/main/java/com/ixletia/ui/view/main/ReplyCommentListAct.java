/*
 * Shows the replies to one forum article, chosen by the "articleID" extra that start() puts on the
 * launch intent, and lets the user praise replies and post a new one. Pull-to-refresh, which is
 * also fired once at creation, runs loadComments, and that rebuilds the shared dataList from the
 * server: a header item first, then the comments. Praise taps change the local count at once and
 * send a praise or delete-praise request. The bottom input opens a CommentDialog, and a successful
 * post raises static refresh flags on other screens and starts another refresh of this list.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.BaseResponse;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.forum.CommentCondition;
import com.ixletia.bean.forum.Content;
import com.ixletia.bean.forum.ReplyCommentJsonBean;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ReplyCommentAdapter;
import com.ixletia.ui.view.dialog.CommentDialog;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;

public class ReplyCommentListAct extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayout pageLayout;

    private TextView titleView;
    private TextView praiseNumView;
    private TextView commentNumView;
    private CardView commentCard;
    private TextView bottomInputView;
    private SwipeToLoadLayout swipeLayout;


    private ReplyCommentAdapter adapter;
    /**
     * Backs the adapter and is only ever changed in place. After a load, position 0 is the count
     * header and the comments follow it.
     */
    private List<ReplyCommentJsonBean.DataBean> dataList = new ArrayList<>();

    private ImageView backButton;

    private String articleId;
    /**
     * Rebuilt on each tap of the bottom input, so it only refers to the most recently created
     * dialog.
     */
    CommentDialog commentDialog;
    /**
     * Handle for the comment post in flight, kept so that addComment can cancel an earlier post
     * before sending a new one.
     */
    protected Network.Cancelable commentRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_form);
        articleId = getIntent().getStringExtra("articleID");
        pageLayout = (LinearLayout) findViewById(R.id.ll_page);
        commentCard = (CardView) findViewById(R.id.cv_comment);
        pageLayout.setBackgroundColor(getResources().getColor(R.color.white));

        titleView = (TextView) findViewById(R.id.tv_title);
        praiseNumView = (TextView) findViewById(R.id.tv_detail_praise_num);
        commentNumView = (TextView) findViewById(R.id.tv_detail_comment_num);
        // The praise and comment counters in this layout are hidden, and the comment card is shown
        // instead.
        praiseNumView.setVisibility(View.GONE);
        commentNumView.setVisibility(View.GONE);
        commentCard.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.iv_left);
        bottomInputView = (TextView) findViewById(R.id.et_bottom);

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Only pull-to-refresh is enabled, because loadComments fetches the whole list in one
        // request.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        // setRefreshing(true) is how the first load starts: the layout reports the refresh to this
        // activity's onRefresh, which calls loadComments. It is posted so that it runs on a later
        // main-thread turn, after the view hierarchy has been laid out.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new ReplyCommentAdapter();
        recyclerView.setAdapter(adapter);
        // The list is handed over once. Later code never calls setComments again; it mutates
        // dataList and calls notifyDataSetChanged.
        adapter.setComments(dataList);
        adapter.setListener(new ReplyCommentAdapter.ReplyCommentListener() {
            @Override
            public void onReplySubmit(String articleId, boolean isPraise, int praiseNum) {
                // Taps that come too quickly are dropped before any state changes, so one double
                // tap cannot both praise and unpraise.
                if (CommonUtil.isFastRepeatClick()) {
                    return;
                }
                int num = dataList.get(praiseNum).getPraiseCount();
                if (isPraise) {
                    cancelPraise(articleId);
                    num -= 1;
                    dataList.get(praiseNum).setSelfPraising(false);
                } else {
                    praiseComment(articleId);
                    num += 1;
                    dataList.get(praiseNum).setSelfPraising(true);
                }
                // The local count and flag are written right away, without waiting for the
                // request's result.
                dataList.get(praiseNum).setPraiseCount(num);
                adapter.notifyDataSetChanged();
                // The author's id is compared with the logged-in uid, and other screens are
                // flagged to reload only when the praised reply is the user's own. getUser() is
                // dereferenced here, so a logged-in user is required.
                if (dataList.get(praiseNum).getAuthor().getId().equals(UserManager.getInstance().getUser().getUid())) {
                    CommentListFragment.needRefresh = true;
                }

            }


        });
        titleView.setText("查看回帖");
        backButton.setOnClickListener(this);
        bottomInputView.setOnClickListener(this);
    }

    /**
     * Fetches every reply to articleId and replaces the list contents. It is reached through
     * onRefresh.
     */
    private void loadComments() {
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String articleId = ReplyCommentListAct.this.articleId;

            @RestfulUrlPlaceHolder
            String uid = UserManager.getInstance().getUser().getUid();
            @RestfulUrlPlaceHolder
            int page = 0;
            @RestfulUrlPlaceHolder
            int size = 0;

            @Override
            public String host() {
                return "form_article_comment_list";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };


        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // The spinner is stopped before parsing, so it ends on success and on server
                // failure alike.
                swipeLayout.setRefreshing(false);
                Gson gson = new Gson();
                ReplyCommentJsonBean replyCommentJsonBean = gson.fromJson(json.toString(), ReplyCommentJsonBean.class);
                if (replyCommentJsonBean != null && replyCommentJsonBean.isSuccess()) {
                    FormDetailAct.setNeedRefresh(true);
                    // The old contents are cleared only after a successful response. On failure
                    // the previous list stays on screen.
                    dataList.clear();
                    // header item carrying the comment count
                    ReplyCommentJsonBean.DataBean dataBean = new ReplyCommentJsonBean.DataBean();
                    dataBean.setPageType(22);
                    // The header's count is the number of replies returned. For example, 3 replies
                    // give a dataList of 4 items: the header at 0 and the replies at 1 to 3.
                    dataBean.setCommentCountHeader(replyCommentJsonBean.getData().size());
                    // The same count and a refresh flag are left on FormDetailAct statics, so that
                    // screen can pick up the new total.
                    FormDetailAct.lastCommentCount = replyCommentJsonBean.getData().size();
                    dataList.add(dataBean);
                    dataList.addAll(replyCommentJsonBean.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed response shows a toast only when the server sent a non-empty
                    // message; otherwise it is silent.
                    if (replyCommentJsonBean != null
                            && !TextUtils.isEmpty(replyCommentJsonBean.getMessage())) {
                        CommonUtil.showToast(ReplyCommentListAct.this, replyCommentJsonBean.getMessage(), 1000);
                    }
                }


            }

            @Override
            public void onError(NetworkError error) {
                // A network error also stops the spinner and keeps the current list.
                swipeLayout.setRefreshing(false);

                CommonUtil.showToast(ReplyCommentListAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == bottomInputView) {
            // A new dialog and listener are built on each tap, so earlier dialogs and their
            // listeners are no longer referenced here.
            commentDialog = null;
            commentDialog = new CommentDialog(this);
            commentDialog.setListener(new CommentDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String commentContent) {
                    // Builds the post body: the current uid, this page's articleId, and a single
                    // Content entry with the typed text and no images.
                    CommentCondition condition = new CommentCondition();
                    condition.setUid(UserManager.getInstance().getUser().getUid());
                    condition.setArticleId(articleId);
                    ArrayList<Content> contentList = new ArrayList<Content>();
                    Content content = new Content();
                    content.setText(commentContent);
                    content.setImgs(null);
                    contentList.add(content);
                    condition.setContent(contentList);
                    try {
                        addComment(condition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            if (!commentDialog.isShowing()) {
                commentDialog.show();
            } else {
                commentDialog.dismiss();
            }
        }
    }

    /**
     * Entry point for other screens. The extra key must match the one read in onCreate.
     */
    public static void start(Context context, String articleId) {
        Intent intent = new Intent(context, ReplyCommentListAct.class);
        intent.putExtra("articleID", articleId);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {

        loadComments();
    }

    /**
     * The parameter shadows the field articleId, so the request carries the id passed by the
     * adapter callback, not the page's article. Without a logged-in uid it returns before sending
     * anything.
     */
    private void praiseComment(final String articleId) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = articleId;

            @RestfulUrlPlaceHolder
            String targetType = "1";
            @RestfulUrlPlaceHolder
            String uid = user.getUid();

            @Override
            public String host() {
                return "form_article_praise";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };


        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Gson gson = new Gson();
                BaseResponse com = gson.fromJson(json.toString(), BaseResponse.class);
                // Success is silent. A server failure shows its message when one is present, and
                // the optimistic count already shown is left unchanged.
                if (com == null || !com.isSuccess()) {
                    if (com != null && !TextUtils.isEmpty(com.getMessage())) {
                        CommonUtil.showToast(ReplyCommentListAct.this, com.getMessage(), 1000);
                    }
                }
            }


            @Override
            public void onError(NetworkError error) {
                CommonUtil.showToast(ReplyCommentListAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });


    }

    /**
     * Mirror of praiseComment with the same fields and checks. Only the host name differs, so the
     * two must stay in step.
     */
    private void cancelPraise(final String articleId) {
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = articleId;

            @RestfulUrlPlaceHolder
            String targetType = "1";
            @RestfulUrlPlaceHolder
            String uid = user.getUid();

            @Override
            public String host() {
                return "form_article_delete_praise";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };


        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Gson gson = new Gson();
                BaseResponse com = gson.fromJson(json.toString(), BaseResponse.class);
                // As with praising, only a failure with a message is reported to the user.
                if (com == null || !com.isSuccess()) {
                    if (com != null && !TextUtils.isEmpty(com.getMessage())) {
                        CommonUtil.showToast(ReplyCommentListAct.this, com.getMessage(), 1000);
                    }
                }
            }


            @Override
            public void onError(NetworkError error) {
                CommonUtil.showToast(ReplyCommentListAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });


    }

    /**
     * Posts a new reply as a JSON body. Any earlier post that has not finished or been cancelled
     * is cancelled first, so only the latest submit gets a callback.
     */
    private void addComment(CommentCondition condition) throws JSONException {
        if (commentRequest != null && !commentRequest.isCanceled()) {
            commentRequest.cancel();
        }
        Gson gson = new Gson();
        // The condition goes through Gson to a string and then into an org.json JSONObject,
        // because the request entity holds a JSONObject.
        final JSONObject jsonObject = new JSONObject(gson.toJson(condition));


        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {
            JSONObject json = jsonObject;

            @Override
            public String host() {
                return "form_article_comment_add";
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }


            @Override
            public boolean isJsonObject() {
                return true;
            }
        };


        commentRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                String message = json.optString("message");

                try {
                    // The code defaults to -1, so a response without a code counts as a failure.
                    // Empty messages fall back to the generic success or failure strings.
                    if (json.optInt("code", -1) == 0) {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.main_net_success);
                        }
                        CommonUtil.showToast(ReplyCommentListAct.this, message, 1000);
                        // Flags on the group form, user centre and comment list screens mark them
                        // for reload after a new reply.
                        GroupFormAct.needRefresh = true;
                        GroupFormUserCenterAct.refreshNeeded = true;
                        CommentListFragment.needRefresh = true;
                        // Starting the refresh spinner triggers onRefresh, which reloads the list
                        // so the new reply and the updated header count appear.
                        swipeLayout.setRefreshing(true);
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(ReplyCommentListAct.this, message, 1000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError error) {
                // On a network error no flags are set and the list is not reloaded.
                CommonUtil.showToast(ReplyCommentListAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });
    }
}

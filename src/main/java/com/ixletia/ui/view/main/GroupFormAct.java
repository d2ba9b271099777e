/*
 * Shows a paged forum article list for the logged-in user with pull-to-refresh and load-more,
 * fetched from "form_article_list" 10 items at a time. onRefresh resets page to 1 and onLoadMore
 * keeps it, and both go through loadArticles. That method clears the shared articles list only
 * when page is 1 and moves page forward after each non-empty response. Tapping an item flips its
 * praise flag locally, then sends a praise or cancel request whose failure only shows a toast. A
 * reload also starts from onCreate, from a result with both codes 121, and from onRestart when the
 * static needRefresh flag is set.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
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
import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.bean.forum.ArticleListJsonBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ArticleAdapter2;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.CommonUtil;

public class GroupFormAct extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {


    //标题栏
    private TextView titleView;
    private TextView rightView;
    private TextView rightSecondView;
    private ImageView backView;
    //列表
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;


    //adaptet  以及数据列表
    private ArticleAdapter2 adapter;
    /**
     * This instance is passed once to adapter.setArticles. After that it is only changed in place,
     * by clear and addAll, and each change is followed by notifyDataSetChanged.
     */
    private List<ArticleBean> articles = new ArrayList<>();

    /**
     * Next page number to request. While it is 1, the next successful response replaces the list
     * instead of appending to it.
     */
    private int page = 1;
    //is up data
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_form);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (ImageView) findViewById(R.id.iv_left);
        rightView = (TextView) findViewById(R.id.tv_right);
        rightSecondView = (TextView) findViewById(R.id.tv_right_second);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray_book));

        titleView.setText("支部论坛");
        Drawable mine = getResources().getDrawable(R.drawable.icon_from_add);
        mine.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
        Drawable choose = getResources().getDrawable(R.drawable.icon_from_person);
        // Both icons get the add icon's minimum size as bounds, so they are drawn at the same
        // size. setCompoundDrawables needs bounds set, or the icon is not shown.
        choose.setBounds(0, 0, mine.getMinimumWidth(), mine.getMinimumHeight());
        rightView.setCompoundDrawables(choose, null, null, null);
        rightSecondView.setCompoundDrawables(mine, null, null, null);
        rightView.setVisibility(View.VISIBLE);
        rightSecondView.setVisibility(View.VISIBLE);

        adapter = new ArticleAdapter2();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        adapter.setArticles(articles);

        rightView.setOnClickListener(this);
        rightSecondView.setOnClickListener(this);
        backView.setOnClickListener(this);

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Posted so it runs after the layout is attached. loadArticles is not called directly
        // here, so the first page arrives through the refresh listener.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {

                swipeLayout.setRefreshing(true);
            }
        });
        adapter.setListener(new ArticleAdapter2.ArticleListener() {
            @Override
            public void onItemClick(int itemPos) {
                // The flag is flipped before the request and is not restored if the request fails.
                // For example, an item with isSelfPraising true becomes false and cancelPraise is
                // sent for it.
                if (articles.get(itemPos).isSelfPraising()) {
                    articles.get(itemPos).setSelfPraising(false);
                    cancelPraise(itemPos);
                } else {
                    articles.get(itemPos).setSelfPraising(true);
                    praiseArticle(itemPos);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTextClick(String articleId) {
                ReplyCommentListAct.start(GroupFormAct.this, articleId);
            }

            @Override
            public void onTagClick(String articleId) {
                FormDetailAct.launch(GroupFormAct.this, articleId);
            }
        });
    }

    //    单击事件监控
    @Override
    public void onClick(View view) {
        if (view == rightView) {
            GroupFormUserCenterAct.start(view.getContext());
        } else if (view == rightSecondView) {
            GroupFormCreateAct.startEdit(GroupFormAct.this, false, null);
        } else if (view == backView) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh starts only when both the request code and the result code are 121.
        if (121 == requestCode && 121 == resultCode) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // needRefresh is static and is not set in this class. It is cleared after use so that a
        // later restart does not reload again unless it is set anew.
        if (needRefresh) {
            swipeLayout.setRefreshing(true);
            needRefresh = false;
        }
    }

    //    上滑加载文章表
    @Override
    public void onLoadMore() {
        // page is not reset here, so this asks for the page after the last one that returned data.
        loadArticles();
    }

    //    下滑刷新文章列表
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response clear the list before adding the new items.
        page = 1;
        loadArticles();
    }

    private void loadArticles() {
        final User user = UserManager.getInstance().getUser();
        // With no user or an empty uid, both indicators are stopped so the spinner does not stay
        // visible. No request is sent.
        if (null == user || TextUtils.isEmpty(user.getUid())) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
            return;
        }
        // The annotated fields are read as URL placeholders for the "form_article_list" key. page
        // is copied when the request is built, so changing the field later does not alter this
        // request.
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String type = "0";
            @RestfulUrlPlaceHolder
            String uid = user.getUid();
            @RestfulUrlPlaceHolder
            int page = GroupFormAct.this.page;
            @RestfulUrlPlaceHolder
            int size = 10;//每页显示条数

            @Override
            public String host() {
                return "form_article_list";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject rawData) {
                // Both indicators are stopped first, so they close even when the response turns
                // out empty or unsuccessful.
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);

                Gson parser = new Gson();
                ArticleListJsonBean result = parser.fromJson(rawData.toString(), ArticleListJsonBean.class);
                // An empty or failed page returns without touching page, so the next load-more
                // asks for the same page again.
                if (null == result || !result.isSuccess() || result.getData().isEmpty()) {
                    return;
                }
                // Example: page 1 clears the list, adds 10 items and sets page to 2. The next
                // load-more requests page 2, appends its items and sets page to 3. The check reads
                // page when the response arrives, not when the request was made.
                if (page == 1) {
                    articles.clear();
                }
                articles.addAll(result.getData());
                adapter.notifyDataSetChanged();
                if (result.getData().size() > 0) {
                    page += 1;
                }

            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);

                // The third argument, 1000, is passed as the toast's duration. The list keeps
                // whatever it held before the error.
                CommonUtil.showToast(GroupFormAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    private void praiseArticle(int pos) {
        // pos must be a valid index into articles, because the id is read before the user check.
        final String targetIdTmp = articles.get(pos).getId();
        final User user = UserManager.getInstance().getUser();
        if (null == user || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        // Same placeholder scheme as the list request: the target id, target type "0" and uid fill
        // the URL for the "form_article_praise" key.
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = targetIdTmp;
            @RestfulUrlPlaceHolder
            String targetType = "0";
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
            public void onSuccess(JSONObject rawData) {
                Gson parser = new Gson();
                BaseResponse result = parser.fromJson(rawData.toString(), BaseResponse.class);
                // A successful response changes nothing. A failure shows a toast only if the
                // server sent a message, and the flag set in onItemClick stays as it is.
                if (null == result || !result.isSuccess()) {
                    if(null != result && ! TextUtils.isEmpty(result.getMessage())){
                        CommonUtil.showToast(GroupFormAct.this, result.getMessage(), 1000);
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
                CommonUtil.showToast(GroupFormAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Mirrors praiseArticle but uses the "form_article_delete_praise" key. It is called when the
     * tapped item was already praised.
     */
    private void cancelPraise(int pos) {
        final String targetIdTmp = articles.get(pos).getId();
        final User user = UserManager.getInstance().getUser();
        if (null == user || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String targetId = targetIdTmp;
            @RestfulUrlPlaceHolder
            String targetType = "0";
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
            public void onSuccess(JSONObject rawData) {
                Gson parser = new Gson();
                BaseResponse result = parser.fromJson(rawData.toString(), BaseResponse.class);
                // As with praising, the reverted flag is not restored on failure, and the toast
                // appears only for a non-empty server message.
                if (null == result || !result.isSuccess()) {
                    if(null != result && !TextUtils.isEmpty(result.getMessage())){
                        CommonUtil.showToast(GroupFormAct.this, result.getMessage(), 1000);
                    }

                }
            }

            @Override
            public void onError(NetworkError error) {
                CommonUtil.showToast(GroupFormAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });
    }
}

/*
 * Lists the articles of one column, identified by the columnId and titleName extras that start
 * puts into the intent. onCreate sets up the list and posts a refresh, whose onRefresh callback
 * fetches the column's articles. Each successful response replaces the list and gives it to the
 * adapter. Tapping an article opens a web screen with the article's name, static URL and a copy of
 * the article as extras.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.TopicArticleBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ArticleAdapter3;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.RecommendBottomImages;

/**
 * Registered as its own refresh listener, so every pull reloads the whole column.
 */
public class XiArticleListAct extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private TextView titleView;
    private ImageView backButton;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private DialogHelper shareHelper;
    private ArticleAdapter3 adapter;
    /**
     * The same list the adapter receives, so click positions from the adapter index straight into
     * it.
     */
    private List<TopicArticleBean.DataBean> articles = new ArrayList<>();

    /**
     * Overwritten in onCreate by the intent extra, which is null if the activity was started
     * without that extra.
     */
    private String columnId = "";
    private String titleName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_column_list);

        shareHelper = new DialogHelper(getSupportFragmentManager());

        columnId = getIntent().getStringExtra("columnId");
        titleName = getIntent().getStringExtra("titleName");

        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.home_bg_f8));
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        titleView.setText(TextUtils.isEmpty(titleName) ? "" : titleName);

        adapter = new ArticleAdapter3();
        recyclerView.setAdapter(adapter);

        // Only pull-to-refresh loads data; there is no paging.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);

        backButton.setOnClickListener(this);

        adapter.setOnArticleClickListener(new ArticleAdapter3.OnArticleClickListener() {
            @Override
            public void onArticleClick(int position) {
                // Null entries, and entries whose article is null, are skipped without opening
                // anything.
                if (articles.get(position) == null || articles.get(position).getArticle() == null)
                    return;
                Intent intent = new Intent();
                intent.setClass(XiArticleListAct.this, PushNewsWebActivity.class);
                intent.putExtra("action_type", 1);
                // An article without a name falls back to the app's article label as the title.
                intent.putExtra("action_title", TextUtils.isEmpty(articles.get(position).getArticle().getName()) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : articles.get(position).getArticle().getName());
                intent.putExtra("action_url", articles.get(position).getArticle().getStaticUrl());
                ArticleObj article = new ArticleObj(articles.get(position).getArticle());
                // The copy's file is set to the static URL, the same address passed as action_url.
                article.setFile(articles.get(position).getArticle().getStaticUrl());
                intent.putExtra("action_article", article);
                intent.putExtra("action_share", true);
                startActivityForResult(intent, 0);
            }
        });

        // Posted so the indicator is set after the layout is attached; showing it triggers
        // onRefresh and the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        loadArticles(columnId);
    }

    private void loadArticles(String tagId) {
        Log.d("getCommendColumn", String.valueOf(tagId));
        User user = UserManager.getInstance().getUser();
        // Without a logged-in user with an id, the indicator is stopped and no request is sent.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            swipeLayout.setRefreshing(false);
            return;
        }
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String tag = tagId;
            @RestfulUrlPlaceHolder
            String company = "rmcbs";

            @Override
            public String host() {
                return "get_label_article_list_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The indicator stops on every reply before the body is parsed.
                swipeLayout.setRefreshing(false);
                TopicArticleBean responseData = new Gson().fromJson(response.toString(), TopicArticleBean.class);
                if (responseData != null && responseData.isSuccess()) {
                    // A successful refresh replaces the whole list rather than appending to it.
                    articles.clear();
                    articles.addAll(responseData.getData());
                    for (TopicArticleBean.DataBean article : articles) {
                        if (article != null && article.getArticle() != null && TextUtils.isEmpty(article.getArticle().getCoverImage()))
                            article.getArticle().setDefImg(new Random().nextInt(RecommendBottomImages.getRecommendImageIds().length));
                    }
                    adapter.setArticles(articles);
                    // Redraws all rows after the list is replaced.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetworkError error) {
                // Failures only stop the indicator; the list keeps its earlier contents.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Starts the list with the two extras that onCreate reads.
     */
    public static void start(Context context, String columnId, String titleName) {
        Intent intent = new Intent(context, XiArticleListAct.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("titleName", titleName);
        context.startActivity(intent);
    }
}

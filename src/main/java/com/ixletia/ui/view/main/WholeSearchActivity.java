/*
 * Searches across content types for the text typed in a search box and lists the results page by
 * page. Pressing the keyboard search action clears the list, resets the page to 1, advances
 * searchGeneration and calls loadSearchResults; scrolling to the end calls it again for the next
 * page. Each response is checked against the generation it was sent for, so a late answer to an
 * earlier query never lands in the current list. The page counter advances only when a page brings
 * data, and tapping a MaterialObj result opens its detail screen.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.WholeSearchBean;
import com.ixletia.bean.WholeSearchBeanJson;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.WholeSearchAdapter;
import com.ixletia.ui.listener.KeyObjectListener;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

public class WholeSearchActivity extends BaseActivity implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener {


    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private WholeSearchAdapter adapter;
    private TextView emptyView;
    private ImageView backButton;
    private EditText searchInput;
    /**
     * Request tag passed to openBookDetail when a result is opened.
     */
    final String tag = "http_tag_recommend_request_book_info";
    DialogHelper shareHelper;
    /**
     * Shared with the adapter through setItems; each successful response appends to this same
     * list.
     */
    private List<WholeSearchBean> results = new ArrayList<>();
    /**
     * Next page to request, starting at 1; a fresh search resets it.
     */
    private int page = 1;
    /**
     * Advanced on each new search so that responses to an earlier query are ignored.
     */
    private int searchGeneration = 0;
    /**
     * True while a request for the current search is in flight.
     */
    private boolean loading = false;

    public WholeSearchActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_whole_search);
        shareHelper = new DialogHelper(getSupportFragmentManager());

        backButton = (ImageView) findViewById(R.id.iv_left);
        emptyView = (TextView) findViewById(R.id.tv_nothing);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.bg_gray_book));
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        searchInput = (EditText) findViewById(R.id.et_title);
        searchInput.setSingleLine();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(searchInput);
                    // An empty query only shows a toast and does not start a request.
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        CommonUtil.showToast(
                                WholeSearchActivity.this.getActivity(),
                                R.string.material_search_import_null,
                                1000);
                        return true;
                    }
                    if (results !=null){
                        results.clear();
                    }
                    page = 1;
                    // Bumping the generation makes any answer still in flight for the old query
                    // return early in its callbacks.
                    searchGeneration++;
                    loadSearchResults();
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(this);

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is switched off; only load-more at the bottom drives paging.
        swipeLayout.setOnRefreshListener(null);
        swipeLayout.setRefreshEnabled(false);

        adapter = new WholeSearchAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // set adapter for recyclerview
        recyclerView.setAdapter(adapter);
        // Only MaterialObj values open the detail screen; other values passed to the listener are
        // ignored.
        adapter.setKeyObjectListener(new KeyObjectListener() {
            @Override
            public void onKeyValue(String key, Object value) {
                if (value instanceof MaterialObj) {
                    MaterialObj material = (MaterialObj) value;
                    ContentRemote.openBookDetail(WholeSearchActivity.this.getActivity(),
                            tag, shareHelper, material.getId(), 100001);
                }
            }
        });
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onLoadMore() {
        // A load already in flight is not doubled; either way the refresh and load-more indicators
        // are cleared at once.
        if (!loading) {
            loadSearchResults();
        }
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    private void loadSearchResults() {

        User user = UserManager.getInstance().getUser();
        // Without a user, no request is sent and loading is left unchanged.
        if (user == null) {
            return;
        }
        // Captured so the callbacks can tell whether a newer search started after this request was
        // sent.
        final int generation = searchGeneration;
        loading = true;

        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();
            @RestfulUrlPlaceHolder
            String userId = user.getUid();
            // Fields of the request entity; the page and query are copied when the request is
            // built, so later edits to the box do not change it.
            int page = WholeSearchActivity.this.page;
            // Each page asks for up to 10 results.
            int size = 10;
            String query = WholeSearchActivity.this.searchInput.getText().toString();

            @Override
            public String host() {
                return "whole_search";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // For example, a search for A at generation 1 followed by a search for B at
                // generation 2: A's late reply sees 1 != 2 and is dropped, leaving loading true
                // until B's reply clears it.
                if (generation != searchGeneration) {
                    return;
                }
                loading = false;
                int errCode = -1;
                String desc = response.optString("message");
                // Only code 0 counts as success; a missing code reads as -1 and leads to a toast
                // with the server message or the network failure text.
                errCode = response.optInt("code", -1);
                if (errCode == 0) {
                    WholeSearchBeanJson json = new Gson().fromJson(response.toString(), WholeSearchBeanJson.class);
                    if (json != null && json.getData() != null) {
                        for (WholeSearchBeanJson.DataBean dataBean:json.getData()) {

                            WholeSearchBean wholeSearchBean;

                            // Entries of type article and lastsNews, and any unknown type, become
                            // article items; book, video and audio map to their own item types.
                            switch (dataBean.getType()) {
                                case "article":
                                case "lastsNews":
                                    wholeSearchBean = new WholeSearchBean(WholeSearchBean.ARTICLE_TYPE);
                                    // An article without a cover image gets a random default
                                    // position from 0 to 4.
                                    if (TextUtils.isEmpty(dataBean.getContent().getCoverImage()))
                                        dataBean.getContent().setDefPos(new Random().nextInt(5));
                                    break;
                                case "book":
                                    wholeSearchBean = new WholeSearchBean(WholeSearchBean.BOOK_TYPE);
                                    break;
                                case "video":
                                    wholeSearchBean = new WholeSearchBean(WholeSearchBean.VIDEO_TYPE);
                                    break;
                                case "audio":
                                    wholeSearchBean = new WholeSearchBean(WholeSearchBean.AUDIO_TYPE);
                                    break;
                                default:
                                    wholeSearchBean = new WholeSearchBean(WholeSearchBean.ARTICLE_TYPE);
                                    if (TextUtils.isEmpty(dataBean.getContent().getCoverImage()))
                                        dataBean.getContent().setDefPos(new Random().nextInt(5));
                                    break;
                            }
                            wholeSearchBean.setItemBean(dataBean);
                            results.add(wholeSearchBean);
                        }
                    }

                    // The empty view shows only when the first page comes back with nothing; a
                    // later empty page keeps the existing list on screen.
                    emptyView.setVisibility(page == 1 && results.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.setItems(results);
                    // The page advances only when this response carried items, so if page 2
                    // returns empty the next load-more asks for page 2 again.
                    if (json != null && json.getData() != null && json.getData().size() > 0)
                        page++;
                } else {
                    if (TextUtils.isEmpty(desc)) {
                        desc = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(WholeSearchActivity.this, desc, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                // A stale failure is ignored too, so it cannot show a toast for a search the user
                // has replaced.
                if (generation != searchGeneration) {
                    return;
                }
                loading = false;
                CommonUtil.showToast(WholeSearchActivity.this, getString(R.string.main_net_fail), 1000);
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, WholeSearchActivity.class));
    }
}

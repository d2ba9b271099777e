/*
 * Shows a horizontal strip of months and, below it, the topic articles the server returns for the
 * selected month. onViewCreated wires the views and calls initMonthList, which builds the strip,
 * sets selectedDate to the current month and starts a pull-to-refresh. The refresh layout's
 * onRefresh then calls loadArticles, which reads selectedDate and passes a successful response to
 * showArticles. A month tap rewrites selectedDate and starts a new refresh the same way, so
 * selectedDate is the state shared by the tap handler and the request. Tapping an article opens it
 * in a web page, and tapping a book saves it to the shelf and opens it, each logged as an
 * analytics event.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.TopicArticleBean;
import com.ixletia.bean.XiLeftMonthBean;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.MonthAdapter;
import com.ixletia.ui.adapter.TopicArticleAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ui.widget.SpaceItemDecoration;
import utils.CommonUtil;
import utils.FBReaderHelper;

import com.a.analytics.Analytics;

public class XiLeftFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Its refreshing state doubles as the load-in-progress flag: a month tap is ignored while it
     * is refreshing, and every response path clears it.
     */
    public SwipeToLoadLayout refreshLayout;
    private RecyclerView monthList;
    private RecyclerView articleList;
    private LinearLayoutManager layoutManager;
    private MonthAdapter monthAdapter;
    private TopicArticleAdapter articleAdapter;
    private ImageView emptyView;
    private FBReaderHelper readerHelper;

    /**
     * Backs the month strip in display order, the year divider entry included, so positions from
     * the adapter index straight into this list.
     */
    private List<XiLeftMonthBean> months = new ArrayList<>();
    /**
     * Replaced with a new list on each successful load; the article click handler reads this
     * field, so a position refers to the latest list.
     */
    private List<TopicArticleBean.DataBean> articles = new ArrayList<>();

    /**
     * Month sent to the server, as the year, a dash and a two-digit month; empty until
     * initMonthList runs.
     */
    private String selectedDate = "";
    private int pageIndex = 0;
    /**
     * Set when a month is tapped and cleared when that request's response or error arrives.
     */
    boolean monthChanged;
    /**
     * Created lazily by getShelfHelper.
     */
    BookShelfOpenHelper shelfHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_xi_left, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (ImageView) view.findViewById(R.id.bg_null);
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        monthList = (RecyclerView) view.findViewById(R.id.rv_month);
        articleList = (RecyclerView) view.findViewById(R.id.swipe_target);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        
        refreshLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.xi_left_page_bg));
        articleList.addItemDecoration(new SpaceItemDecoration(14, false, false));
        articleList.setLayoutManager(layoutManager);

        monthAdapter = new MonthAdapter();
        monthList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        monthList.setAdapter(monthAdapter);
        // The refresh listener must be set before initMonthList, whose posted setRefreshing(true)
        // leads to the first onRefresh and so the first load.
        refreshLayout.setOnRefreshListener(this);
        // Load-more is turned off, so onLoadMore only has to clear a stray loading state.
        refreshLayout.setLoadMoreEnabled(false);

        initMonthList();

    }
    /**
     * Both helpers are built on first use and then reused for the fragment's lifetime.
     */
    private BookShelfOpenHelper getShelfHelper() {
        if (shelfHelper == null) {
            shelfHelper = new BookShelfOpenHelper();
        }
        return shelfHelper;
    }
    private FBReaderHelper getReaderHelper() {
        if (readerHelper == null) {
            readerHelper = new FBReaderHelper(getFragmentManager());
        }
        return readerHelper;
    }
    /**
     * Builds the month strip from today's date. With current month 3 the list is 3, 2, 1 of this
     * year with 3 selected, then a YEAR_ITEM divider, then 12 down to 4 of the previous year: 3 +
     * 1 + 9 = 13 entries. In December the first loop covers all twelve months and no divider or
     * previous-year entries are added.
     */
    private void initMonthList() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int maxMonth = 12;

        // Pads one-digit months, so March gives year-03 while November gives year-11.
        if (currentMonth < 10) {
            selectedDate = currentYear + "-0" + currentMonth;
        } else {
            selectedDate = currentYear + "-" + currentMonth;
        }
        // Queued with post rather than called directly, so it runs after the setup in
        // onViewCreated has finished; this starts the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Months of the current year, newest first
        for (int i = currentMonth; i > 0; i--) {
            XiLeftMonthBean leftMonthBean = new XiLeftMonthBean(XiLeftMonthBean.MONTH_ITEM);
            leftMonthBean.setItemMonthContent("" + i);
            leftMonthBean.setItemYearContent("" + currentYear);
            boolean isSelected = i == currentMonth;
            leftMonthBean.setSelected(isSelected);
            months.add(leftMonthBean);
        }
        
        // Remaining months of the previous year after a year divider
        if (currentMonth != maxMonth) {
            // The last current-year entry, always month 1 here, is flagged to show the right-hand
            // icon next to the divider.
            months.get(months.size() - 1).setShowRightIcon(true);
            XiLeftMonthBean baseItemEntity = new XiLeftMonthBean(XiLeftMonthBean.YEAR_ITEM);
            // The divider carries the current year as its year text, while the months after it
            // carry the previous year.
            baseItemEntity.setItemYearContent("" + currentYear);
            months.add(baseItemEntity);
            for (int i = maxMonth; i > currentMonth; i--) {
                XiLeftMonthBean leftMonthBean = new XiLeftMonthBean(XiLeftMonthBean.MONTH_ITEM);
                leftMonthBean.setItemMonthContent("" + i);
                leftMonthBean.setItemYearContent("" + (currentYear - 1));
                leftMonthBean.setSelected(false);
                months.add(leftMonthBean);
            }
        }

        monthAdapter.setMonths(months);
        monthAdapter.notifyDataSetChanged();
        // index is a position in months, divider included, so it selects the matching entry
        // directly.
        monthAdapter.setOnMonthClickListener(new MonthAdapter.OnMonthClickListener() {
            @Override
            public void onMonthClick(XiLeftMonthBean month, int index) {
                // While refreshLayout.isRefreshing() holds, a tap only stops the refresh and keeps the
                // previous selection.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                refreshLayout.setRefreshEnabled(true);
                monthChanged = true;
                for (XiLeftMonthBean item : months) {
                    item.setSelected(false);
                }
                months.get(index).setSelected(true);
                monthAdapter.notifyDataSetChanged();
                // Month text is unpadded, so one-digit months get a leading zero: month 7 gives
                // year-07, month 10 gives year-10.
                if (month.getItemMonthContent().length() == 2) {
                    selectedDate = month.getItemYearContent() + "-" + month.getItemMonthContent();
                } else {
                    selectedDate = month.getItemYearContent() + "-0" + month.getItemMonthContent();
                }
                // Starting the refresh is how the new selectedDate gets loaded: onRefresh calls
                // loadArticles, which reads it.
                refreshLayout.setRefreshing(true);
                Log.d("Year", month.getItemYearContent());
                Log.d("Month", month.getItemMonthContent());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Shows one response's items, rebuilding the list and the adapter on every call. Visibility is
     * decided from the server items alone, so an empty response shows emptyView and hides the
     * list. An extra entry with isItem 222 is then appended after the server items, so the adapter
     * always gets one more element than the response held.
     */
    private void showArticles(List<TopicArticleBean.DataBean> topicArticle) {
        articles = new ArrayList<TopicArticleBean.DataBean>();
        articles.addAll(topicArticle);
        emptyView.setVisibility(articles.size() == 0 ? View.VISIBLE : View.GONE);
        articleList.setVisibility(articles.size() == 0 ? View.GONE : View.VISIBLE);
        TopicArticleBean.DataBean dataBean = new TopicArticleBean.DataBean();
        dataBean.isItem = 222;
        articles.add(dataBean);

        // A fresh adapter and listener are made on each call; the listener reads the articles
        // field, which here is this call's list.
        articleAdapter = new TopicArticleAdapter();
        articleList.setAdapter(articleAdapter);
        articleAdapter.setOnArticleClickListener(new TopicArticleAdapter.OnArticleClickListener() {
            @Override
            public void onArticleClick(int position) {
                // An entry with no article is ignored, so the tap opens nothing.
                TopicArticleBean.DataBean.ArticleBean miniArticle = articles.get(position).getArticle();
                if (miniArticle == null) return;
                // Copies the article's fields into a MaterialObj of type 1, which ArticleObj wraps
                // for both the analytics map and the web page.
                MaterialObj material = new MaterialObj();
                material.setType(1);
                material.setRunningTitle(miniArticle.getRunningTitle());
                material.setLastDaysCount(miniArticle.getLastDaysCount());
                material.setPublisher(miniArticle.getPublisher());
                material.setFile(miniArticle.getStaticUrl());
                material.setCoverImage(miniArticle.getCoverImage());
                material.setAuthor(miniArticle.getAuthor());
                material.setId(miniArticle.getId());
                material.setName(miniArticle.getName());
                material.setPublishTime(miniArticle.getPublishTime());
                ArticleObj article = new ArticleObj(material);
                //埋点统计信息
                Map<String, Object> maps = new HashMap<>();
                maps.put("article_name", article.getName());
                maps.put("article_iid", article.getId());
                maps.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(BaseApplication.getInstance(), "article_visit", maps);
                Intent actionIntent = new Intent();
                actionIntent.setClass(getActivity(), PushNewsWebActivity.class);
                actionIntent.putExtra("action_type", 1);
                // The title falls back from the running title to the name and then to a generic
                // string resource, so the web page never gets an empty title.
                final String articleName = TextUtils.isEmpty(article.getRunningTitle()) ? article.getName() : article.getRunningTitle();
                actionIntent.putExtra("action_title", TextUtils.isEmpty(articleName) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : articleName);
                actionIntent.putExtra("action_url", article.getFile());
                actionIntent.putExtra("action_article", article);
                actionIntent.putExtra("action_share", true);
                startActivityForResult(actionIntent, 0);
            }

            @Override
            public void onBookClick(BookObj book) {
                // Repeated fast taps are dropped, and a book without an id is skipped before
                // anything is saved.
                if (CommonUtil.isFastRepeatClick()) return;
                if (book == null || TextUtils.isEmpty(book.getId())) return;
                // The book is stored on the shelf before the reader is asked to open it by id.
                getShelfHelper().insertOrReplace(book);
                getReaderHelper().openBook(getActivity(), book.getId(), 100006);
                //埋点统计信息
                Map<String, Object> maps = new HashMap<>();
                maps.put("book_name", book.getName());
                maps.put("book_iid", book.getId());
                maps.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(BaseApplication.getInstance(), "book_visit", maps);
            }
        });

        articleAdapter.setData(articles);
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Only ends a load-more state; no page is fetched here.
        refreshLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // An empty argument makes loadArticles keep the current selectedDate.
        loadArticles("");
    }

    /**
     * Fetches the topic articles for one month. A non-empty dateSelect overwrites selectedDate
     * first; an empty one, as onRefresh passes, uses the month already selected.
     */
    private void loadArticles(final String dateSelect) {
        Log.d("getCommendColumn", dateSelect);
        if (!TextUtils.isEmpty(dateSelect)) selectedDate = dateSelect;
        final User user = UserManager.getInstance().getUser();
        // Without a logged-in user id no request is made, and the refresh is stopped here so the
        // spinner does not stay on.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // The anonymous entity's fields carry the request values: company and type are annotated
        // as RestfulUrlPlaceHolder, date is the selected month, and host() names the service key.
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder String company = "rmcbs";
            @RestfulUrlPlaceHolder String type = "1";
            String date = TextUtils.isEmpty(dateSelect) ? selectedDate : dateSelect;
            boolean hasContent = true;

            @Override
            public String host() {
                return "get_topic_article_list";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jObject) {
                // The refresh is stopped before parsing, so the spinner ends even when the body
                // reports failure.
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                monthChanged = false;
                TopicArticleBean bean = new Gson().fromJson(jObject.toString(), TopicArticleBean.class);
                // When the body does not report success, the list keeps its previous content.
                if (bean == null || !bean.isSuccess())
                    return;
                showArticles(bean.getData());
            }

            @Override
            public void onError(NetworkError error) {
                // Errors only stop the refresh and leave the shown articles as they were.
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                monthChanged = false;
            }
        });
    }

    /**
     * articleList is null until onViewCreated runs, so a call before that does nothing.
     */
    public void scrollToTop() {
        if (articleList != null)
            articleList.smoothScrollToPosition(0);
    }
}

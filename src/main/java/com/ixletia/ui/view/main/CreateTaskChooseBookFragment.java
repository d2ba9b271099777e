/*
 * Lists recommended books for one bookshelf tab, loading them page by page over the network, and
 * opens ChooseBookChaptersAct when a book is tapped. Pull-to-refresh resets page to 1 and
 * load-more increments it. Both then call loadRecommendBooks, which builds a GET entity from the
 * current user, pageId and page and keeps the returned Cancelable in request. The success handler
 * replaces the adapter's books on page 1 and appends them on later pages, while the error handler
 * rolls page back. onPause and onDestroyView cancel request, and onResume treats a cancelled
 * request as the signal to restart from the first page.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.RecommendReadChooseBookListJson;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.RecommendBookAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import org.json.JSONObject;

import utils.CommonUtil;

public class CreateTaskChooseBookFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    private RecommendBookAdapter adapter;
    /**
     * Handle of the load in flight. It is set to null when an answer or error arrives, but kept
     * after a cancel so that onResume can tell the load never finished.
     */
    private Network.Cancelable request;
    /**
     * Tab identifier taken from the PAGE_ID_KEY argument and sent as the bookshelf value. A value
     * containing the all-tab label is rewritten once to "all" and keeps that value for every later
     * load.
     */
    private String pageId = "";
    /**
     * Page of the current request, starting at 1. The success handler reads it to choose between
     * replacing and appending.
     */
    private Integer page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_create_task_choose_book,container,false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageId = this.getArguments().getString("PAGE_ID_KEY");
        Log.d("pageId = ",pageId);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setPadding(0,26,0,0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new RecommendBookAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Posting defers the call until the view is attached. The refresh it starts is how the
        // first load begins, since no load method is called directly here.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        adapter.setOnBookClickListener(new RecommendBookAdapter.BookClickListener() {
            @Override
            public void onBookClick(RecommendReadChooseBookListJson.DataBean.BooksBean booksBean) {
                if(booksBean!=null){
                    // Opens chapter selection for the tapped book's id with an empty second
                    // argument, and passes on the host activity's isCreate extra, which is false
                    // when absent.
                    ChooseBookChaptersAct.startCreate(getContext(),booksBean.getId(),"", getActivity().getIntent().getBooleanExtra("isCreate",false));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before its answer starts again, as a refresh from the
        // first page.
        if (request != null && request.isCanceled()) {
            request = null;
            swipeLayout.setLoadingMore(false);
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reference is kept after cancel, because onResume relies on seeing it cancelled.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        // Clears the spinner so that an interrupted refresh shows no progress until onResume
        // restarts it.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Resetting before the load makes the entity capture page 1 and makes the success handler
        // replace the list instead of appending to it.
        page = 1;
        loadRecommendBooks();
    }

    @Override
    public void onLoadMore() {
        // Increments before loading, e.g. from 2 to 3. onError undoes this if the request fails.
        page++;
        loadRecommendBooks();
    }

    private void loadRecommendBooks() {
        final User user = UserManager.getInstance().getUser();
        // Without a logged-in user that has a uid, nothing is sent and the refresh or load-more
        // indicator is left running.
        if (null != user&&!TextUtils.isEmpty(user.getUid())) {
            // “全部”页签按 all 书架请求
            if(pageId.contains("全部")){
                pageId = "all";
            }
            UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
                @Override
                protected int method() {
                    return HttpMethod.GET;
                }

                @Override
                public String host() {
                    return "get_recommend_read_book_list";
                }

                String company = user.getCompany();
                String bookshelf = pageId;
                // Copies the fragment's page when the entity is built, so later changes to page do
                // not alter this request.
                int page = CreateTaskChooseBookFragment.this.page;
                int count = 10;
            };
            request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    request = null;
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    // Only the first data entry's book list is used. A false success flag, an
                    // empty data list or null books leaves the adapter unchanged and keeps page at
                    // the value it was advanced to.
                    RecommendReadChooseBookListJson recommendReadBookListJson = new Gson().fromJson(response.toString(), RecommendReadChooseBookListJson.class);
                    if (recommendReadBookListJson!=null && recommendReadBookListJson.isSuccess()) {
                        if(!recommendReadBookListJson.getData().isEmpty()&&
                                recommendReadBookListJson.getData().get(0).getBooks()!=null){
                            // Page 1 comes from a refresh and replaces the list; e.g. page 3
                            // appends the third batch after the first two.
                            if (page == 1) {
                                adapter.setBooks(recommendReadBookListJson.getData().get(0).getBooks());
                            } else {
                                adapter.appendBooks(recommendReadBookListJson.getData().get(0).getBooks());
                            }
                        }
                    }
                }
                @Override
                public void onError(NetworkError err) {
                    request = null;
                    // A failed load-more gives its page back, so the next load asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    CommonUtil.showToast(getContext(), getString(R.string.main_net_connect_err), 1000);
                }
            });
        }
    }

}

/*
 * Shows a paged, pull-to-refresh list of dynamic content for one module, chosen by the pageTypeId
 * extra that launch puts in the intent. onRefresh resets the page to 1 and onLoadMore keeps it;
 * both call loadData, which builds a GET entity from the logged-in user, module id, page number
 * and page size 10, replaces any pending request, and on success rebuilds or extends dataList
 * before advancing pageNo. Tapping a content row or banner opens PushNewsWebActivity for a result,
 * and onActivityResult copies the returned isPermit onto the row with the same id. onPause cancels
 * the request and defers an interrupted refresh to onResume; onDestroy cancels it and unregisters
 * the broadcast receiver.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.NewDynamicContentListJsonBean;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.DynamicContentAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.LoadingTask;

/***
 * 更多动态列表
 * */
public class DynamicListMoreActivity extends BaseActivity implements
        View.OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener {

    LinearLayout noNetworkLayout;
    ImageView refreshButton;
    ImageView backButton;
    TextView titleView;
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    DynamicContentAdapter adapter;
    LinearLayoutManager layoutManager;
    LoadingTask loadingDialog;
    /**
     * The single in-flight call; loadData cancels it before replacing it, and onPause and
     * onDestroy cancel it so a late response is not applied to a paused or destroyed screen.
     */
    private Network.Cancelable request;
    /**
     * Set by onPause only when a refresh spinner was interrupted, and consumed once by onResume.
     */
    private boolean reloadOnResume;

    private String pageTypeId = "";
    private String pageTypeName = "";
    /**
     * Next 1-based page to request; reset to 1 by onRefresh and incremented only after a
     * successful response, so a failed load-more asks for the same page again. Example: a refresh
     * loads page 1 and leaves 2 here, so the next load-more requests page 2.
     */
    private Integer pageNo = 1;
    /**
     * The same list instance is cleared on page 1 and appended to on later pages, then handed to
     * the adapter each time.
     */
    private List<NewDynamicContentListJsonBean.DataBean> dataList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic2_child);
        findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
        // Either extra may be missing; the title falls back to "动态" when the name is empty, and
        // pageTypeId is sent as moduleId exactly as read.
        pageTypeName = getIntent().getStringExtra("pageTypeName");
        pageTypeId = getIntent().getStringExtra("pageTypeId");
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(TextUtils.isEmpty(pageTypeName) ? "动态" : pageTypeName);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_no_network);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh_try);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DynamicContentAdapter(false);
        recyclerView.setAdapter(adapter);
        // The item and banner listeners build the same intent; requestCode 0 is ignored, and only
        // resultCode is checked in onActivityResult.
        adapter.setItemClickListener(new DynamicContentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean detail) {
                if (detail != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_url", detail.getStaticUrl());
                    intent.putExtra("action_title", TextUtils.isEmpty(detail.getTitle()) ? "动态" : detail.getTitle());
                    intent.putExtra("action_image", detail.getCoverImage());
                    intent.putExtra("data_dynamic", detail);
                    intent.putExtra("action_share", true);
                    startActivityForResult(intent, 0);
                }
            }
        });
        adapter.setBannerClickListener(new DynamicContentAdapter.BannerClickListener() {
            @Override
            public void onBannerClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean detail) {
                if (detail != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_url", detail.getStaticUrl());
                    intent.putExtra("action_title", TextUtils.isEmpty(detail.getTitle()) ? "动态" : detail.getTitle());
                    intent.putExtra("action_image", detail.getCoverImage());
                    intent.putExtra("data_dynamic", detail);
                    intent.putExtra("action_share", true);//有无分享
                    startActivityForResult(intent, 0);
                }
            }
        });
        if (UserManager.getInstance().getLoginState() == 1) {
            //正常展示数据
            swipeLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {//无网络
            swipeLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        // Posted so it runs after layout; turning refreshing on makes SwipeToLoadLayout call
        // onRefresh, which is how the first page gets loaded.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });


        //监听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_receiver_news_sign");
        // Unregistered in onDestroy; the receiver must stay registered until then or
        // unregisterReceiver throws.
        getActivity().registerReceiver(newsSignReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the refresh starts, so each interrupted pause leads to one reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here means no response arrives while the screen is paused. The spinner is
        // stopped because the cancelled request will never stop it; onResume refreshes again.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            reloadOnResume = true;
        }
        // A stopped load-more is not flagged for reload; the user has to pull up again.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && !loadingDialog.isCancelled()) {
            loadingDialog.cancel(true);
            loadingDialog = null;
        }
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps onDestroy from crashing.
        try {
            getActivity().unregisterReceiver(newsSignReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the success handler clear dataList and rebuild the banner row.
        pageNo = 1;

        loadData();
    }

    @Override
    public void onLoadMore() {
        // No reset: the request uses the pageNo left by the last successful load.
        loadData();
    }

    /***
     * 从服务端获取数据，采用异步回调方式
     * */
    private void loadData() {
        final User user = UserManager.getInstance().getUser();
        // Without a user, company or uid no request is made and only the refresh indicator is
        // stopped.
        if (user == null || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getUid())) {
            swipeLayout.setRefreshing(false);
            return;
        }
        // The placeholder fields are initialised when this object is constructed, so each request
        // carries the values current at that moment.
        final UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @Override
            public String host() {
                return "get_new_dynamic_content_list";
            }

            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();
            @RestfulUrlPlaceHolder
            String userId = user.getUid();
            @RestfulUrlPlaceHolder
            String moduleId = pageTypeId;

            @RestfulUrlPlaceHolder
            Integer pageNo = DynamicListMoreActivity.this.pageNo;

            @RestfulUrlPlaceHolder
            Integer pageSize = 10;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }


        };
        // Cancelling first keeps an overlapping refresh and load-more from both appending rows.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject successJson) {
                String message = successJson.optString("message");
                // The whole response is parsed into the bean; message is read separately so the
                // failure branch can show it.
                NewDynamicContentListJsonBean bean = new Gson().fromJson(successJson.toString(), NewDynamicContentListJsonBean.class);

                if (bean.isSuccess()) {
                    // An empty page after the first shows a "no more data" toast, yet pageNo still
                    // advances below. Example: page 3 comes back empty, the toast appears and
                    // pageNo becomes 4.
                    if ((bean.getData().getCharacters() == null || bean.getData().getCharacters().size() == 0) && pageNo != 1) {
                        CommonUtil.showToast(DynamicListMoreActivity.this, getString(R.string.main_net_no_more_data), 1000);
                    }
                    // On page 1 the list is emptied and any carousels become a single banner row
                    // at index 0, ahead of all content rows.
                    if (dataList != null && pageNo == 1) {
                        dataList.clear();
                        if (bean.getData().getCarousels() != null) {
                            NewDynamicContentListJsonBean.DataBean listBean = new NewDynamicContentListJsonBean.DataBean();
                            listBean.setItemType(NewDynamicContentListJsonBean.BANNER_ITEM);
                            listBean.setCarousels(bean.getData().getCarousels());
                            dataList.add(listBean);
                        }
                    }
                    // Each character becomes its own content row, appended after the rows already
                    // loaded.
                    if (bean.getData().getCharacters() != null) {
                        for (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean character : bean.getData().getCharacters()) {
                            NewDynamicContentListJsonBean.DataBean listBean = new NewDynamicContentListJsonBean.DataBean();
                            listBean.setItemType(NewDynamicContentListJsonBean.CONTENT_ITEM);
                            listBean.setCharacter(character);
                            dataList.add(listBean);
                        }
                    }
                    // The adapter gets the same list reference on every page, so it always holds
                    // the full accumulated list.
                    adapter.setData(dataList);
                    pageNo++;
                } else {
                    // A server-side failure keeps pageNo unchanged and shows the server message,
                    // or a generic one when it is empty.
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(getActivity(), message, 1000);
                }
                // Both indicators are stopped because this handler serves refresh and load-more
                // alike.
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);
                // The error subclass picks the toast text; pageNo is untouched, so the next
                // attempt repeats the same page.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The retry button acts only when the network is available: it swaps the no-network view
        // for the list and, if the saved user id, name and password are all non-empty, logs in
        // again through UserManager. It does not call loadData itself.
        if (v == refreshButton) {
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                noNetworkLayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);

                String lastUserId = UserPreferences.getLastUserId(getActivity(), null);
                String personalizationUser = UserPreferences.getPersonalizationUser(getActivity(), null);
                String personalizationPwd = UserPreferences.getPersonalizationPwd(getActivity(), null);
                if (!TextUtils.isEmpty(lastUserId) && !TextUtils.isEmpty(personalizationUser) && !TextUtils.isEmpty(personalizationPwd)) {
                    UserManager.getInstance().loginWithCode(personalizationUser, personalizationPwd, 3);
                }
            }
        } else if (v == backButton) {
            finish();
        }

    }

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static void launch(Context context, String pageTypeName, String pageTypeId) {
        Intent intent = new Intent(context, DynamicListMoreActivity.class);
        intent.putExtra("pageTypeId", pageTypeId);
        intent.putExtra("pageTypeName", pageTypeName);
        context.startActivity(intent);
    }

    //监听广播
    BroadcastReceiver newsSignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only intents with the action registered in onCreate are handled.
                if (!TextUtils.isEmpty(action) && action.equals("broadcast_receiver_news_sign")) {
                    NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean newsInfo = (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean) intent.getSerializableExtra("extra_event_refresh_newsinfo");
                    boolean isNewsInfo = intent.getBooleanExtra("extra_event_is_newsinfo", false);
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 13005 with data carries an updated item; its isPermit is copied onto the
        // first loaded row with the same id. Content rows are compared directly and banner rows
        // are searched through their carousels. Example: if the second content row matches, its
        // isPermit is set, the adapter is notified and the loop breaks.
        if (resultCode == 13005 && adapter != null && data != null) {
            NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean newsInfo = (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean) data.getSerializableExtra("extra_event_refresh_newsinfo");
            List<NewDynamicContentListJsonBean.DataBean> datas = adapter.getData();
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getItemType() == NewDynamicContentListJsonBean.CONTENT_ITEM) {
                        // Rows without a character, or with a different id, are skipped before any
                        // change is made.
                        if (datas.get(i) == null || datas.get(i).getCharacter() == null || !datas.get(i).getCharacter().getId().equals(newsInfo.getId())) {
                            continue;
                        }
                        datas.get(i).getCharacter().setIsPermit(newsInfo.getIsPermit());
                        adapter.notifyDataSetChanged();
                        break;
                    } else {
                        if (datas.get(i) == null || datas.get(i).getCarousels() == null || datas.get(i).getCarousels().size() <= 0) {
                            continue;
                        }
                        // Each carousel in the banner row is checked in turn; the first match is
                        // updated and the method returns at once.
                        for (int j = 0; j < datas.get(i).getCarousels().size(); j++) {
                            if (!datas.get(i).getCarousels().get(j).getId().equals(newsInfo.getId())) {
                                continue;
                            }
                            datas.get(i).getCarousels().get(j).setIsPermit(newsInfo.getIsPermit());
                            adapter.notifyDataSetChanged();
                            return;
                        }

                    }
                }
            }

        }
    }
}

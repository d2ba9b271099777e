/*
 * Fetches the content list of the module named by the PAGE_ID_KEY argument for the logged-in user,
 * ten rows a page. Each response becomes a banner row followed by content rows in items, which the
 * adapter shows. Data loads only through onRefresh and onLoadMore, both calling loadData, which
 * picks the page from reloadFromStart and pageNo. request holds the latest call, which a new load,
 * onPause and onDestroyView cancel. Tapping a banner or content row opens it in
 * PushNewsWebActivity and records a visit event, and a result returned from that screen copies the
 * row's permit flag back into the shown data. A broadcast receiver is registered on the activity
 * in onViewCreated and unregistered in onDestroy.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.a.analytics.Analytics;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.LoadingTask;

/**
 * Lists one module's dynamic content with pull-to-refresh and load-more paging. onRefresh() restarts from
 * page 1 and onLoadMore() requests the next page.
 */
public class DynamicChildFragment extends BaseFragment implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener {

    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayout noNetworkLayout;
    ImageView refreshButton;

    DynamicContentAdapter adapter;
    LoadingTask loadTask;
    LinearLayoutManager layoutManager;
    /**
     * Latest page request; cancelled before a new one starts and when the screen pauses or its
     * view is destroyed.
     */
    private Network.Cancelable request;
    private String pageId = "";
    /**
     * Next page to request on load-more; set to requestPage + 1 after every successful response,
     * e.g. 3 once page 2 has arrived.
     */
    private Integer pageNo = 1;
    /**
     * Set by onRefresh so the next request asks for page 1 while pageNo keeps the next page of
     * the rows already shown until that request succeeds.
     */
    private boolean reloadFromStart = false;
    /**
     * Set by onPause when it stopped a refresh in progress, so onResume can start that refresh
     * again.
     */
    private boolean reloadOnResume;
    /**
     * Rows handed to the adapter: at most one banner row first, added when page 1 brought
     * carousels, then content rows appended page by page.
     */
    private List<NewDynamicContentListJsonBean.DataBean> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be present or this throws; an empty module id is only logged, and
        // requests still go out with it.
        pageId = getArguments().getString("PAGE_ID_KEY");
        if (TextUtils.isEmpty(pageId)) {
            Log.d("DynamicFragmentChild", "" + pageId);
        }
        View root = inflater.inflate(R.layout.layout_dynamic2_child, container, false);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ll_title).setVisibility(View.GONE);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_no_network);
        refreshButton = (ImageView) view.findViewById(R.id.iv_refresh_try);
        refreshButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DynamicContentAdapter();
        recyclerView.setAdapter(adapter);
        // Both the item and banner listeners below open the row's static URL in
        // PushNewsWebActivity with request code 0, so the reply arrives in onActivityResult. They
        // then log a notice_dynamic_visit event with the row's title, source, id and the user's
        // uid.
        adapter.setItemClickListener(new DynamicContentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean data) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_url", data.getStaticUrl());
                    // A row without a title falls back to a fixed default title.
                    intent.putExtra("action_title", TextUtils.isEmpty(data.getTitle()) ? "动态" : data.getTitle());
                    intent.putExtra("action_image", data.getCoverImage());
                    intent.putExtra("data_dynamic", data);
                    intent.putExtra("action_share", true);
                    startActivityForResult(intent, 0);
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("notice_name", data.getTitle());
                    properties.put("notice_id", data.getSource());
                    properties.put("notice_iid", data.getId());
                    properties.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(getActivity(), "notice_dynamic_visit", properties);
                }
            }
        });
        adapter.setBannerClickListener(new DynamicContentAdapter.BannerClickListener() {
            @Override
            public void onBannerClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean data) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_url", data.getStaticUrl());
                    intent.putExtra("action_title", TextUtils.isEmpty(data.getTitle()) ? "动态" : data.getTitle());
                    intent.putExtra("action_image", data.getCoverImage());
                    intent.putExtra("data_dynamic", data);
                    intent.putExtra("action_share", true);
                    startActivityForResult(intent, 0);
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("notice_name", data.getTitle());
                    properties.put("notice_id", data.getSource());
                    properties.put("notice_iid", data.getId());
                    properties.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(getActivity(), "notice_dynamic_visit", properties);
                }
            }
        });
        // Login state 1 shows the list and 5 shows the no-network panel with its retry button; any
        // other state leaves both as the layout declares them.
        if (UserManager.getInstance().getLoginState() == 1) {
            swipeLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {
            swipeLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnLoadMoreListener(this);
        // Posted so it runs after layout; this refresh is the first load, since loadData runs only
        // from onRefresh and onLoadMore.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // Registered on the activity rather than the fragment, so onDestroy unregisters it from
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_receiver_news_sign");
        getActivity().registerReceiver(newsSignReceiver,filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh that onPause interrupted; the flag is cleared first so this happens
        // once per interruption.
        if (reloadOnResume) {
            reloadOnResume = false;
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The in-flight request is dropped when the screen pauses, and the refresh indicator is
        // stopped directly; onResume refreshes again.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            reloadOnResume = true;
        }
        // A load-more is stopped as well but not remembered, so it is not repeated on resume.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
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
        try {
            // Wrapped because Android throws when unregistering a receiver that isn't registered,
            // for example when the view was never created.
            getActivity().unregisterReceiver(newsSignReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        reloadFromStart = true;
        loadData();
    }

    private void loadData() {
        final User user = UserManager.getInstance().getUser();
        // Without a user, company or uid no request is made, and both indicators are stopped so
        // the layout doesn't stay spinning.
        if (user == null || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getUid())) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
            return;
        }
        // Example: after pages 1 and 2 pageNo is 3; load-more asks for 3, while refresh asks for 1
        // and leaves pageNo at 3 until page 1 arrives and sets it to 2, so a failed refresh still
        // lets load-more continue after the rows on screen.
        final int requestPage = reloadFromStart ? 1 : pageNo;
        // The fields marked @RestfulUrlPlaceHolder carry the company, user, module, page and a
        // page size of 10 for the GET request named by host().
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();

            @RestfulUrlPlaceHolder
            String userId = user.getUid();

            @RestfulUrlPlaceHolder
            String moduleId = pageId;

            // Shadows the fragment's pageNo; it is fixed to requestPage when the entity is built.
            @RestfulUrlPlaceHolder
            Integer pageNo = requestPage;

            @RestfulUrlPlaceHolder
            Integer pageSize = 10;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_new_dynamic_content_list";
            }
        };
        // Any earlier call is cancelled first, so a refresh started during load-more, or the
        // reverse, drops the older call.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                String errorMessage = result.optString("message");
                // The whole JSON is parsed into the response bean; message is kept aside for the
                // failure toast.
                NewDynamicContentListJsonBean response = new Gson().fromJson(result.toString(), NewDynamicContentListJsonBean.class);
                if (response.isSuccess()) {
                    // An empty or missing characters list shows the no-more-data toast only for
                    // pages after 1; an empty page 1 just shows the banner row, if any.
                    if ((response.getData().getCharacters() == null || response.getData().getCharacters().size() == 0)
                            && isAdded()) {
                        if (requestPage != 1) {
                            CommonUtil.showToast(getContext(), getString(R.string.main_net_no_more_data), 1000);
                        }
                    }
                    // A page-1 response replaces everything: items are cleared and, when carousels
                    // came back, a single banner row goes first.
                    if (items != null && requestPage == 1) {
                        items.clear();
                        if (response.getData().getCarousels() != null) {
                            NewDynamicContentListJsonBean.DataBean dataBean = new NewDynamicContentListJsonBean.DataBean();
                            dataBean.setItemType(NewDynamicContentListJsonBean.BANNER_ITEM);
                            dataBean.setCarousels(response.getData().getCarousels());
                            items.add(dataBean);
                        }
                    }
                    // Each character becomes one content row appended after the rows already held.
                    if (response.getData().getCharacters() != null) {
                        for (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean data : response.getData().getCharacters()) {
                            NewDynamicContentListJsonBean.DataBean dataBean = new NewDynamicContentListJsonBean.DataBean();
                            dataBean.setItemType(NewDynamicContentListJsonBean.CONTENT_ITEM);
                            dataBean.setCharacter(data);
                            items.add(dataBean);
                        }
                    }
                    adapter.setData(items);
                    // Advances from the page actually requested, so a refresh resets paging; e.g.
                    // requestPage 1 gives pageNo 2, requestPage 3 gives 4.
                    pageNo = requestPage + 1;
                } else {
                    // The server's message is shown if present, otherwise the generic failure
                    // string, which needs the fragment attached.
                    errorMessage = TextUtils.isEmpty(errorMessage) && isAdded() ? getString(R.string.main_net_fail) : errorMessage;
                    CommonUtil.showToast(getActivity(), errorMessage, 1000);
                }
                // Both indicators are stopped after success or failure, since either gesture may
                // have started the call.
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void onError(NetworkError error) {
                // Indicators stop first; each toast is guarded by isAdded because getString and
                // getActivity need the fragment attached.
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);
                if (error instanceof NetworkServerError) {
                    if (isAdded()) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    }
                } else if (error instanceof NetworkTimeoutError) {
                    if (isAdded()) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    }
                } else {
                    if (isAdded()) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 13005 with data is handled; the returned row is matched by id against
        // the adapter's rows to copy its permit flag.
        if (resultCode == 13005 && adapter != null && data != null) {
            NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean event =
                    (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean) data.getSerializableExtra("extra_event_refresh_newsinfo");
            List<NewDynamicContentListJsonBean.DataBean> datas = adapter.getData();
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    // Content rows compare their single character; other rows are searched through
                    // their carousels, but only banner rows can match there.
                    if (datas.get(i).getItemType() == NewDynamicContentListJsonBean.CONTENT_ITEM) {
                        if (datas.get(i) == null || datas.get(i).getCharacter() == null) {
                            continue;
                        }
                        if (datas.get(i).getCharacter().getId().equals(event.getId())) {
                            datas.get(i).getCharacter().setIsPermit(event.getIsPermit());
                            adapter.notifyDataSetChanged();
                            // Only the first match is updated; the break here and the return below
                            // both end the search.
                            break;
                        }
                    } else {
                        if (datas.get(i) == null || datas.get(i).getCarousels() == null || datas.get(i).getCarousels().size() <= 0) {
                            continue;
                        }
                        for (int j = 0; j < datas.get(i).getCarousels().size(); j++) {
                            if (datas.get(i).getItemType() == NewDynamicContentListJsonBean.BANNER_ITEM) {
                                if (datas.get(i).getCarousels().get(j).getId().equals(event.getId())) {
                                    datas.get(i).getCarousels().get(j).setIsPermit(event.getIsPermit());
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only when the network is up: it switches back to the list and, if a user id, name
        // and password are stored, logs in again with them; no load is started here.
        if (v == refreshButton) {
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                noNetworkLayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                String userId = UserPreferences.getLastUserId(getActivity(), null);
                String userName = UserPreferences.getPersonalizationUser(getActivity(), null);
                String pwd = UserPreferences.getPersonalizationPwd(getActivity(), null);
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd))  {
                    UserManager.getInstance().loginWithCode(userName, pwd,
                            3); // 重新登录
                }
                return;
            }
        }
    }

    @Override
    public void onLoadMore() {
        reloadFromStart = false;
        loadData();
    }

    /**
     * Null-checked because it may be called before the view has been created.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    BroadcastReceiver newsSignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action=intent.getAction();
                if(!TextUtils.isEmpty(action)&&action.equals("broadcast_receiver_news_sign")){
                    NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean
                            temp = (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean)
                            intent.getSerializableExtra("extra_event_refresh_newsinfo");
                    boolean isRef = intent.getBooleanExtra("extra_event_is_newsinfo", false);
                }
            }
        }
    };
}

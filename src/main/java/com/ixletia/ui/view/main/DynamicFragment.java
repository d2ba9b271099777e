/*
 * Shows the dynamic feed for the logged-in user as one refreshable list with load-more turned off,
 * filled by a GET request whose user and company ids are URL placeholders. Tapping a carousel item
 * opens PushNewsWebActivity for a result and records an analytics event. A returned result with
 * code 13005 copies the new permit flag onto the matching item in the adapter. refreshDynamic
 * separately runs a red-dot update on a lazily created single-thread executor and, when asked,
 * clears the refresh spinner and the main activity's red dot. A broadcast receiver is registered
 * in onViewCreated and unregistered in onDestroy. request, loadTask and reloadOnResume link
 * loading to the pause, resume and destroy callbacks.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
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
import com.ixletia.bean.DynamicInfo;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.DynamicStyle1Adapter;
import com.a.analytics.Analytics;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import ui.widget.SpaceItemDecoration;
import utils.CommonUtil;
import utils.LoadingTask;

/**
 * 动态页面
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener,OnRefreshListener{
    RecyclerView recyclerView;
    SwipeToLoadLayout swipeLayout;
    LinearLayout emptyLayout;
    ImageView retryButton;
    DynamicStyle1Adapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Created on first use by getExecutor, shut down and cleared in onDestroy.
     */
    Executor executor;
    /**
     * The red-dot task currently running, if any. A new refreshDynamic call or onDestroyView
     * cancels it.
     */
    LoadingTask loadTask;
    RedDotOpenHelper redDotHelper;
    /**
     * Feed request in flight. loadDynamicList cancels any earlier one before starting another, so
     * at most one is outstanding.
     */
    private Network.Cancelable request;
    /**
     * Set by onPause only when it interrupted a refresh, so onResume restarts the load just in
     * that case.
     */
    private boolean reloadOnResume;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dynamic,container,false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_network);
        retryButton = (ImageView) view.findViewById(R.id.iv_refresh_try);
        retryButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Inserts spacing of the y40 dimension between items.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.y40),false,false));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new DynamicStyle1Adapter();
        recyclerView.setAdapter(adapter);
        // Opens the tapped item in PushNewsWebActivity with request code 0, so its answer arrives
        // in onActivityResult. The title falls back to a fixed label when empty, and the visit is
        // logged under notice_dynamic_visit with the item's title, source, id and the user's uid.
        adapter.setClickListener(new DynamicStyle1Adapter.OnCarouselSelectListener() {
            @Override
            public void onCarouselSelect(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean dataBean) {
                if(dataBean!=null){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_url",dataBean.getStaticUrl());
                    intent.putExtra("action_title",TextUtils.isEmpty(dataBean.getTitle())?"动态":dataBean.getTitle());
                    intent.putExtra("action_image",dataBean.getCoverImage());
                    intent.putExtra("data_dynamic",dataBean);
                    intent.putExtra("action_share",true);
                    startActivityForResult(intent,0);
                    Map<String, Object> attributeMap = new HashMap<>();
                    attributeMap.put("notice_name", dataBean.getTitle()) ;
                    attributeMap.put("notice_id",  dataBean.getSource()) ;
                    attributeMap.put("notice_iid", dataBean.getId()) ;
                    attributeMap.put("uid", UserManager.getInstance().getUser().getUid()) ;
                    Analytics.trackEvent(getActivity(), "notice_dynamic_visit", attributeMap);
                }
            }
        });
        // Carries out the same steps as the select listener above for a tap on a carousel, with
        // the same extras and analytics attributes.
        adapter.setCarouselListener(new DynamicStyle1Adapter.OnCarouselClickListener() {
            @Override
            public void onCarouselClick(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carouselsBean) {
                if(carouselsBean!=null){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_type", 5);
                    intent.putExtra("action_url",carouselsBean.getStaticUrl());
                    intent.putExtra("action_title",TextUtils.isEmpty(carouselsBean.getTitle())?"动态":carouselsBean.getTitle());
                    intent.putExtra("action_image",carouselsBean.getCoverImage());
                    intent.putExtra("data_dynamic",carouselsBean);
                    intent.putExtra("action_share",true);
                    startActivityForResult(intent,0);
                    Map<String, Object> attributeMap = new HashMap<>();
                    attributeMap.put("notice_name", carouselsBean.getTitle()) ;
                    attributeMap.put("notice_id",  carouselsBean.getSource()) ;
                    attributeMap.put("notice_iid", carouselsBean.getId()) ;
                    attributeMap.put("uid", UserManager.getInstance().getUser().getUid()) ;
                    Analytics.trackEvent(getActivity(), "notice_dynamic_visit", attributeMap);
                }
            }
        });
        // Login state 1 shows the list and state 5 shows the retry layout instead. Any other state
        // leaves both views as the layout defines them.
        if (UserManager.getInstance().getLoginState() == 1) {
            swipeLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {
            swipeLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        // Posted so that it runs after the view is attached. The refresh it starts reaches
        // onRefresh and so performs the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        IntentFilter newsSignFilter = new IntentFilter();
        newsSignFilter.addAction("broadcast_receiver_news_sign");
        // Registered on the host activity, so onDestroy has to unregister it from that same
        // activity.
        getActivity().registerReceiver(newsReceiver,newsSignFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh restarts, so one pause causes at most one reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            reloadOnResume = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the background red-dot work as well as the request, because both would otherwise
        // touch swipeLayout after the view is gone.
        if(loadTask!=null&&!loadTask.isCancelled()){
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
        // Only an ExecutorService can be shut down. Clearing the field makes getExecutor build a
        // fresh executor if refreshDynamic is called again.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        // unregisterReceiver throws if the receiver is not registered with that activity, and the
        // catch logs this instead of letting it escape.
        try {
            getActivity().unregisterReceiver(newsReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onRefresh() {
        loadDynamicList();
    }

    private void loadDynamicList(){
        final User user = UserManager.getInstance().getUser();
        // A missing user, company or uid cancels the refresh straight away, because both ids are
        // required for the URL placeholders.
        if(user==null||TextUtils.isEmpty(user.getCompany())||TextUtils.isEmpty(user.getUid())){
            swipeLayout.setRefreshing(false);
            return;
        }
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_new_dynamic_style2";
            }
            @RestfulUrlPlaceHolder
            String userId = user.getUid();
            @RestfulUrlPlaceHolder
            String companyId = user.getCompany();
        };
        if(null != request && !request.isCanceled()) {
            request.cancel();
        }
        request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                String responseMsg = response.optString("message");
                // A response without a code reads as -1, so it takes the failure branch and not
                // the success branch.
                int code = response.optInt("code",-1);
                if(0==code) {
                    NewDynamicStyle1ListJsonBean dynamicStyle1ListJsonBean = new Gson().fromJson(response.toString(),NewDynamicStyle1ListJsonBean.class);
                    // A successful but empty data list keeps the items already shown and only
                    // reports that there is no more data.
                    if (dynamicStyle1ListJsonBean!=null && dynamicStyle1ListJsonBean.getData().size() != 0) {
                        if(dynamicStyle1ListJsonBean!=null && dynamicStyle1ListJsonBean.getData().size() > 0){
                            adapter.setItems(dynamicStyle1ListJsonBean.getData());
                        }
                    } else {
                        if(DynamicFragment.this.isAdded()) CommonUtil.showToast(getContext(), getString(R.string.main_net_no_more_data), 1000);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The server's message is shown when present; otherwise a generic failure
                    // string is used, but only while the fragment is attached, since getString
                    // needs that.
                    String errMsgStr = responseMsg;
                    if (TextUtils.isEmpty(responseMsg)&&DynamicFragment.this.isAdded()) {
                        errMsgStr = getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(DynamicFragment.this.getActivity(), errMsgStr, 1000);
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                // Picks the toast by error class: server error, then timeout, and a connection
                // error for anything else. Each check requires the fragment to still be attached.
                if (error instanceof NetworkServerError) {
                    if(DynamicFragment.this.isAdded())CommonUtil.showToast(DynamicFragment.this.getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    if(DynamicFragment.this.isAdded())CommonUtil.showToast(DynamicFragment.this.getActivity(), getString(R.string.main_net_timeout), 1000);
                } else if (DynamicFragment.this.isAdded()) {
                    CommonUtil.showToast(DynamicFragment.this.getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
    }

    /**
     * 获取单线程执行器
     */
    private Executor getExecutor() {
        // Created lazily and reused, so successive red-dot updates run one at a time in submission
        // order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
    /**
     * Applies infos to the red-dot store off the main thread. With null infos the background step
     * does nothing and yields null. When abolish is true the result step stops the refresh spinner
     * and tells MainFrameActivity to clear its red dot, provided the activity is still present and
     * not finishing.
     */
    public void refreshDynamic(final ArrayList<DynamicInfo> infos,final boolean abolish) {
        // Only the newest update runs, because any earlier unfinished task is cancelled first.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadingTask() {

            @Override
            protected Object doInBackground(Object... params) {
                return updateInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ArrayList<DynamicInfo>) o);
            }

            protected ArrayList<DynamicInfo> updateInBackground(Object... params) {
                ArrayList<DynamicInfo> dynamicInfos = null;
                if (infos != null) {
                    dynamicInfos = getRedDotHelper().updateDynamicInfo(infos,abolish);
                }
                return dynamicInfos;
            }

            protected void handleResult(ArrayList<DynamicInfo> object) {
                super.onPostExecute(object);
                if(abolish){
                    swipeLayout.setRefreshing(false);
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && activity instanceof MainFrameActivity) {
                        MainFrameActivity frameActivity = (MainFrameActivity) activity;
                        frameActivity.updateRedDot(false);
                    }
                }
            }
        };
        // The empty string is the single task parameter; the background step does not read it.
        loadTask.executeOnExecutor(getExecutor(),"");
    }
    /**
     * Created on first use and kept for the rest of the fragment's life.
     */
    private RedDotOpenHelper getRedDotHelper() {
        if (redDotHelper == null) {
            redDotHelper = new RedDotOpenHelper();
        }
        return redDotHelper;
    }
    BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action = intent.getAction();
                if(!TextUtils.isEmpty(action)&&action.equals("broadcast_receiver_news_sign")) {
                    NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean dataBean = (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean) intent.getSerializableExtra("extra_event_refresh_newsinfo");
                    boolean isPermit = intent.getBooleanExtra("extra_event_is_newsinfo",false);
                }
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 13005 is the only result handled here, and it also needs an adapter and a data
        // intent.
        if (resultCode == 13005) {
            if (resultCode == 13005 && adapter != null && data != null) {
                NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carouselsBean = (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean)data.getSerializableExtra("extra_event_refresh_newsinfo");
                List<NewDynamicStyle1ListJsonBean.DataBean> dataList = adapter.getItems();
                if (dataList != null && dataList.size() > 0) {
                    // Checks each item's characters and then its carousels for the returned id.
                    // The labeled break stops at the first match, so only one entry is updated;
                    // e.g. when item 0 has no match and item 1's carousels hold it, only that
                    // carousel's permit flag changes before the list redraws.
                    first:for(int i = 0 ;i<dataList.size();i++) {
                        if(dataList.get(i)!=null&&dataList.get(i).getDetail().getCharacters()!=null&&dataList.get(i).getDetail().getCharacters().size()>0){
                            for(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean cb:dataList.get(i).getDetail().getCharacters()){
                                if(cb.getId().equals(carouselsBean.getId())){
                                    cb.setIsPermit(carouselsBean.getIsPermit());
                                    adapter.notifyDataSetChanged();
                                    break first;
                                }
                            }
                        }
                        if(dataList.get(i)!=null&&dataList.get(i).getDetail().getCarousels()!=null&&dataList.get(i).getDetail().getCarousels().size()>0){
                            for (int j = 0; j < dataList.get(i).getDetail().getCarousels().size(); j++) {
                                if(dataList.get(i).getDetail().getCarousels().size()>j&&dataList.get(i).getDetail().getCarousels().get(j).getId().equals(carouselsBean.getId())){
                                    dataList.get(i).getDetail().getCarousels().get(j).setIsPermit(carouselsBean.getIsPermit());
                                    adapter.notifyDataSetChanged();
                                    break first;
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
        // Handles only the retry button, and only while the network is available.
        if(v == retryButton) {
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                emptyLayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                String curUserId = UserPreferences.getLastUserId(getActivity(), null);
                String userName = UserPreferences.getPersonalizationUser(getActivity(), null);
                String pwd = UserPreferences.getPersonalizationPwd(getActivity(), null);
                // 点击重试按钮时，若已保存账号信息则自动登录
                if (!TextUtils.isEmpty(curUserId) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                    // Starts a login with the saved name and password; this handler does not start
                    // a reload itself.
                    UserManager.getInstance().loginWithCode(userName, pwd,
                            3);
                }
            }
        }
    }

    public void scrollToTop(){
        // recyclerView stays null until onViewCreated runs, so a call before that does nothing.
        if(recyclerView!=null){
            recyclerView.smoothScrollToPosition(0);
        }
    }
}

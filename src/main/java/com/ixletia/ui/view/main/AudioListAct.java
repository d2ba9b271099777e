/*
 * Lists the audio columns for the current user's company and opens a column's detail page when an
 * item is tapped. onCreate wires the views and posts the start of a pull-to-refresh. The refresh
 * layout then calls onRefresh, which runs loadColumnList to fetch the list, refill columnList in
 * place and notify the adapter, which shares that same list. Only the newest request is kept in
 * requestCall, and it is cancelled again in onDestroy. Analytics events mark the start and the end
 * of the visit with the same column parameters.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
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
import com.ixletia.bean.AudioColumnListBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.AudioColumnAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import ui.widget.SpaceItemDecoration;

public class AudioListAct extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private TextView titleView;
    private ImageView backButton;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    private DialogHelper loadingHelper;
    private AudioColumnAdapter adapter;

    /**
     * Both are read from the intent extras written by start(), so they become null when those
     * extras are absent, despite the empty-string defaults.
     */
    private String columnId = "";
    private String titleName = "";

    /**
     * The adapter holds this same list instance, so the list must be cleared and refilled rather
     * than reassigned for notifyDataSetChanged to show new items.
     */
    private List<AudioColumnListBean.DataBean> columnList = new ArrayList<>();

    private Network.Cancelable requestCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_column_list);

        columnId = getIntent().getStringExtra("columnId");
        titleName = getIntent().getStringExtra("titleName");

        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, false, false));

        // A missing or empty title falls back to the fixed default column heading.
        titleView.setText(TextUtils.isEmpty(titleName) ? "音频栏目" : titleName);

        adapter = new AudioColumnAdapter(columnList);
        recyclerView.setAdapter(adapter);

        loadingHelper = new DialogHelper(getSupportFragmentManager());

        backButton.setOnClickListener(this);

        swipeLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used, because the whole list arrives in one response.
        swipeLayout.setLoadMoreEnabled(false);
        // Posting defers the call until the layout is attached. Starting the refresh leads to
        // onRefresh, and therefore to the first load.
        swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});

        adapter.setListener(new AudioColumnAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {

                //to audio list detail
                String columnId = columnList.get(pos).getId();
                String columnName = columnList.get(pos).getName();
                String columnTime = columnList.get(pos).getCreateTime();
                // Turns a yyyy-MM-dd style time into yyyy.MM.dd before it is passed to the detail
                // page.
                columnTime = columnTime.replace("-", ".");

                // Items without an id are ignored, so the detail page is never opened for an
                // unknown column.
                if (!TextUtils.isEmpty(columnId)) {

                    AudioListDetailAct.start(AudioListAct.this, columnId, columnName, columnTime);
                }
            }
        });

        //音频栏目页面
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("column_name", titleName);
        params.put("column_iid", columnId);
        params.put("column_category", "audioType");
        // When no user is logged in, the uid is sent as an empty string.
        params.put("uid",  (UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid()));
        Analytics.trackEvent(getActivity(), "column_visit_start",params);
    }


    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        }
    }


    //---------------------- 网络请求 ----------------------------------

    private void loadColumnList() {

        User user = UserManager.getInstance().getUser();
        // Without a user, company or group the fetch is skipped and the spinner is stopped, so the
        // refresh does not hang.
        if (user == null || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getGroup())) {
            swipeLayout.setRefreshing(false);
            return;
        }

        // The fields marked RestfulUrlPlaceHolder supply the company and the column id to the
        // request. host() returns the endpoint name passed to Network.
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company = user.getCompany();

            @RestfulUrlPlaceHolder
            String category = columnId;

            @Override
            public String host() {
                return "get_audio_column_list";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        // Cancels a still-running earlier load, so only the latest response updates the list.
        if (requestCall != null && !requestCall.isCanceled()) {
            requestCall.cancel();
        }
        requestCall = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jo) {
                loadingHelper.dismissLoading();

                String message = jo.optString("message");

                // The whole response is parsed with Gson. The list is cleared only when parsing
                // yields a bean that reports success, so a failed response leaves the old items on
                // screen. A success with null data empties the list.
                AudioColumnListBean data = new Gson().fromJson(jo.toString(), AudioColumnListBean.class);

                if (data != null && data.isSuccess()) {

                    if (columnList != null) columnList.clear();

                    if (data.getData() != null) {

                        columnList.addAll(data.getData());
                    }
                    adapter.notifyDataSetChanged();
                }

                // The spinner stops on every success callback, including responses that report
                // failure.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(NetworkError error) {
                swipeLayout.setRefreshing(false);
                loadingHelper.dismissLoading();
                // The toast text depends on the error type: a server error, a timeout, or any
                // other failure shown as a connection error. The value 1000 is passed as the toast
                // duration.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // The dialog is shown after connect, so it receives the live call for this request.
        loadingHelper.showLoading("", null, requestCall);
    }


    /**
     * The extra keys here must match the ones read in onCreate: cid becomes columnId and
     * columnName becomes the title.
     */
    public static void start(Context context, String cid, String columnName) {
        Intent intent = new Intent(context, AudioListAct.class);
        intent.putExtra("columnId", cid);
        intent.putExtra("titleName", columnName);
        context.startActivity(intent);
    }


    @Override
    public void onRefresh() {
        loadColumnList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the network callbacks from touching the views of a destroyed
        // activity.
        if (requestCall != null && !requestCall.isCanceled()) {
            requestCall.cancel();
        }

        //音频栏目页面
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("column_name", titleName);
        params.put("column_iid", columnId);
        params.put("column_category", "audioType");
        params.put("uid" ,(UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid()));
        // Ends the visit with the same parameters as the start event, so the two events can be
        // paired.
        Analytics.trackEvent(getActivity(), "column_visit_end",params);
    }
}

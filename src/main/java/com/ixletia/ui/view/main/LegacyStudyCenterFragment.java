/*
 * Shows the user's columns in a vertical list and acts on a tapped topic. onViewCreated builds the
 * list and calls refresh, which runs loadColumns. loadColumns sends one GET for the user's
 * company, copies each column's id and categoryType onto its topics, and hands the columns to
 * ColumnAdapter. The select listener reads the copied type to either load category contents or
 * open the topic's URL, then records a column-entered statistic. The Cancelable fields hold
 * in-flight requests, so a new request can cancel the previous one and onDestroyView can cancel
 * whatever is still running.
 */
package com.ixletia.ui.view.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.Network.Cancelable;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.Column;
import com.ixletia.bean.Topic;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ColumnAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import analytics.StatisticsHelper;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.TopicTypes;

@Deprecated
public class LegacyStudyCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shows and dismisses the blocking loading indicator. It is built in onCreate from the
     * fragment manager, so it exists before the first load in onViewCreated and is still there
     * when onDestroyView dismisses it.
     */
    DialogHelper loadingHelper;
    RecyclerView recyclerView;
    ColumnAdapter adapter;
    /**
     * Handles to in-flight requests. A repeated request cancels the previous handle, and
     * onDestroyView cancels any that remain; null or already-canceled handles are skipped.
     */
    Cancelable categoryRequest;
    Cancelable columnRequest;
    Cancelable materialRequest;
    /**
     * Set once a successful response carries at least one column; nothing in this class clears it
     * again.
     */
    boolean hasData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        loadingHelper = new DialogHelper(getFragmentManager());
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_study_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ColumnAdapter();
        adapter.setListener(new SelectListener<Topic>() {
            @Override
            public void onSelect(Topic topic) {
                if (topic != null) {
                    // A null type is mapped to the empty string so the switch cannot throw. A type
                    // matching neither case navigates nowhere but is still tracked below. The type
                    // was copied from the parent column's categoryType in loadColumns.
                    switch (topic.type == null ? "" : topic.type) {
                        case "category":
                            // Only one category load runs at a time: tapping another category
                            // cancels the one still pending.
                            if (materialRequest != null && !materialRequest.isCanceled()) {
                                materialRequest.cancel();
                            }
                            materialRequest = ContentRemote.loadCategoryContents(getActivity(), "request_material", loadingHelper, topic);
                            break;
                        case "external_link":
                            if (!TextUtils.isEmpty(topic.url)) {
                                Uri uri = Uri.parse(topic.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // If no installed app handles the URL, the failure is only logged
                                // and the tap has no visible effect.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    // topic.company holds the parent column's id, set in loadColumns. Any failure
                    // while tracking is logged, so it cannot affect the navigation above.
                    try {
                        final StatisticsHelper helper = StatisticsHelper.getInstance();
                        helper.trackColumnEntered(topic.id, topic.company, TopicTypes.getTopicType(topic));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Columns load once per created view; onResume does not reload them.
        refresh();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public way to reload the column list; it only delegates to loadColumns.
     */
    public void refresh() {
        loadColumns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tied to this view so they do not complete against a destroyed view, and
        // removes the loading indicator.
        super.onDestroyView();
        loadingHelper.dismissLoading();
        if (columnRequest != null && !columnRequest.isCanceled()) {
            columnRequest.cancel();
        }
        if (categoryRequest != null && !categoryRequest.isCanceled()) {
            categoryRequest.cancel();
        }
        if (materialRequest != null && !materialRequest.isCanceled()) {
            materialRequest.cancel();
        }
    }

    private void loadColumns() {
        final User user = UserManager.getInstance().getUser();
        // Without a user, company and group, nothing is requested and no loading indicator
        // appears; the list keeps its current contents.
        if (user != null && !TextUtils.isEmpty(user.getCompany()) && !TextUtils.isEmpty(user.getGroup())) {
            UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {

                @Override
                public String host() {
                    return "column_info_url";
                }

                // Of the two fields, only company is marked as a URL placeholder.
                @RestfulUrlPlaceHolder
                String company = user.getCompany();

                String group = user.getGroup();

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            // Cancels an earlier column load so that only the newest response is expected.
            if (columnRequest != null && !columnRequest.isCanceled()) {
                columnRequest.cancel();
            }
            columnRequest = Network.getInstance()
                    .connect(request, new NetworkListener.JsonListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingHelper.dismissLoading();
                            String errorMessage = response.optString("message");
                            // A missing code defaults to -1, so a response without one takes the
                            // error branch like any non-zero code.
                            int code = response.optInt("code", -1);
                            if (code == 0) {
                                // A missing data key yields an empty string, which Gson returns as
                                // null; the TypeToken supplies the generic list type.
                                ArrayList<Column> columns =
                                        VolleyManager.sGson.fromJson(response.optString("data"), new TypeToken<List<Column>>() {
                                        }.getType());
                                // A null or empty list leaves the adapter unchanged and shows no
                                // message.
                                if (columns != null && columns.size() > 0) {
                                    hasData = true;
                                    for (Column column : columns) {
                                        if (column != null && column.categories != null) {
                                            for (Topic topic : column.categories) {
                                                if (topic != null) {
                                                    // Each topic is stamped with its column's id and
                                                    // categoryType, because the select listener and the
                                                    // statistics call read these fields from the topic
                                                    // alone.
                                                    topic.company = column.id;
                                                    topic.type = column.categoryType;
                                                }
                                            }
                                        }
                                    }
                                    adapter.setColumns(columns);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = getString(R.string.main_net_fail);
                                }
                                CommonUtil.showToast(getActivity(), errorMessage, 1000);
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {
                            loadingHelper.dismissLoading();
                            // Server errors and timeouts each get their own message; every other
                            // NetworkError is reported as a connection error.
                            if (error instanceof NetworkServerError) {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                            } else if (error instanceof NetworkTimeoutError) {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                            } else {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                            }
                        }
                    });
            // The indicator is bound to the request handle and shown after connect returns; both
            // callbacks dismiss it.
            loadingHelper.showLoading("request_column", null, columnRequest);
        }
    }

    @Override
    public void onClick(View v) {
    }
}

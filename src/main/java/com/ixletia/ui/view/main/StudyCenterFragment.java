/*
 * Builds a two-section study center page from one server response and routes taps on its entries.
 * A pull-to-refresh layout drives loading: onRefresh calls loadColumns. Its success callback
 * parses the special, other, audio and DBC category lists, merges them into a SpecialCategory
 * section and an OtherCategory section in items, and hands that list to CategoryAdapter. A tap
 * goes to a listener that, depending on the entry, loads category contents, opens a link or web
 * page, or starts the audio list or book scan screen, then sends two analytics events. A
 * login-state value read at view creation decides whether the list or the no-network view is
 * shown; the retry button and onHiddenChanged can switch back to the list.
 */
package com.ixletia.ui.view.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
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
import com.ixletia.bean.DBCCategory;
import com.ixletia.bean.OtherCategory;
import com.ixletia.bean.SpecialCategory;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.bean.Topic;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.CategoryAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.google.gson.reflect.TypeToken;
import com.a.analytics.Analytics;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.StatisticsHelper;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.TopicTypes;

@Deprecated
public class StudyCenterFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    DialogHelper loadingHelper;
    Cancelable columnRequest;
    Cancelable materialRequest;
    LinearLayoutManager layoutManager;

    /**
     * Lists parsed from the last successful response. Each success replaces all of them, and any
     * of them may be null when its key is missing or empty.
     */
    ArrayList<StudyCenterTopic> specialTopics;
    ArrayList<StudyCenterTopic> otherTopics;
    ArrayList<StudyCenterTopic> audioTopics;
    ArrayList<DBCCategory> dbcCategories;
    SwipeToLoadLayout swipeLayout;
    LinearLayout noNetworkView;
    ImageView refreshButton;


    /**
     * Login-state value captured once in onViewCreated. onHiddenChanged compares it with 5, and no
     * other code updates it.
     */
    int connectionState;

    /**
     * columnTag goes to the loading dialog with the column request; materialTag goes to
     * ContentRemote with category loads.
     */
    final String columnTag = "request_column";
    final String materialTag = "request_material";

    /**
     * items holds the page sections given to the adapter, and mergedItems holds the special
     * section's entries. Both instances are reused: each successful response clears and refills
     * them instead of creating new lists.
     */
    ArrayList<Object> items = new ArrayList<>();
    ArrayList<Object> mergedItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before any view exists, so the first load started from the swipe layout can
        // already show the indicator.
        loadingHelper = new DialogHelper(getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_study_center_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        noNetworkView = (LinearLayout) view.findViewById(R.id.ll_no_network);
        refreshButton = (ImageView) view.findViewById(R.id.iv_refresh_try);
        refreshButton.setOnClickListener(this);

        // The adapter passes back either a StudyCenterTopic or a DBCCategory; any other object
        // skips straight to the analytics calls.
        adapter.setClickListener(new SelectListener<Object>() {
            @Override
            public void onSelect(Object object) {

                // custom collects fields for the special_click event and columnCustom for
                // column_click. Both events are sent for every tap, after any navigation has
                // started.
                Map<String, Object> custom = new HashMap<>();
                Map<String, Object> columnCustom = new HashMap<>();

                if (object != null && object instanceof StudyCenterTopic) {
                    StudyCenterTopic studyTopic = (StudyCenterTopic) object;
                    // The entry is wrapped as a Topic so that ContentRemote and StatisticsHelper,
                    // which take a Topic, can be used.
                    Topic topic = new Topic(studyTopic);

                    custom.put("special_name", topic.name);
                    custom.put("special_iid", topic.id);
                    custom.put("column_category", topic.type);

                    // A null type becomes the empty string, so the switch cannot throw. Unknown
                    // types navigate nowhere but are still tracked below.
                    switch (topic.type == null ? "" : topic.type) {
                        case "category":
                            // Cancels a pending category load so that only the latest tap's
                            // contents are loaded.
                            if (materialRequest != null && !materialRequest.isCanceled()) {
                                materialRequest.cancel();
                            }
                            materialRequest = ContentRemote.loadCategoryContents(getActivity(), materialTag, loadingHelper, topic);
                            break;
                        case "external_link":
                            if (!TextUtils.isEmpty(topic.url)) {
                                Uri uri = Uri.parse(topic.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case "basic_link":
                            String url = topic.url;
                            // For one fixed lessons address, the user's id and profile details are
                            // appended as query parameters; every other URL is opened unchanged.
                            // Example: uid 42 with image "a b" and an empty name gives the address
                            // plus ?userId=42&userImg=a%20b.
                            if (topic.url.equals("http://lessons.example/#/wrap/index")) {
                                User user = UserManager.getInstance().getUser();
                                if (user != null) {
                                    url += "?userId=" + user.getUid();
                                    // Uri.encode escapes each value, so spaces or ampersands in
                                    // the image address or name cannot split the query string.
                                    if (!TextUtils.isEmpty(user.getImage()) && !TextUtils.isEmpty(user.getName())) {
                                        url = url + "&userImg=" + Uri.encode(user.getImage()) + "&userName=" + Uri.encode(user.getName());
                                    } else if (!TextUtils.isEmpty(user.getImage())) {
                                        url = url + "&userImg=" + Uri.encode(user.getImage());
                                    } else {
                                        url = url + "&userName=" + Uri.encode(user.getName());
                                    }
                                }
                            } else {
                                url = topic.url;
                            }
                            // Both branches open the final URL inside WebActivity, titled with the
                            // topic name, with sharing turned off.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("action_type", 8);
                            intent.putExtra("action_title", topic.name);
                            intent.putExtra("action_url", url);
                            intent.putExtra("action_share", false);
                            startActivity(intent);
                            break;
                        case "audioType":
                            // Audio entries open their own list screen, keyed by the topic's id
                            // and name.
                            AudioListAct.start(getActivity(), topic.id, topic.name);
                            break;
                    }
                    columnCustom.put("column_name", topic.name);
                    columnCustom.put("column_iid", topic.id);
                    columnCustom.put("column_category", topic.type);

                    // Tracking failures are logged so they cannot interfere with navigation that
                    // has already started.
                    try {
                        final StatisticsHelper helper = StatisticsHelper.getInstance();
                        helper.trackColumnEntered(topic.id, topic.company, TopicTypes.getTopicType(topic));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (object != null && object instanceof DBCCategory) {
                    // A DBC category opens ScanBookActivity for a result. columnCustom stays
                    // empty, so column_click then carries only the uid.
                    DBCCategory category = (DBCCategory) object;
                    custom.put("special_name", category.getName());
                    custom.put("special_iid", category.getId());
                    startActivityForResult(new Intent(getActivity(), ScanBookActivity.class), 0);
                }
                // The uid is added to both maps last, so a tap that matched neither branch still
                // sends both events, carrying only the uid.
                custom.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "special_click", custom);

                columnCustom.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(getActivity(), "column_click", columnCustom);
            }
        });

        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        // Refreshing is switched on from the view's message queue, so it runs once the layout is
        // attached rather than inside onViewCreated.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // A value of 1 shows the list and 5 shows the no-network view. Any other value leaves both
        // views as the layout inflated them.
        connectionState = UserManager.getInstance().getLoginState();
        if (UserManager.getInstance().getLoginState() == 1) {
            swipeLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {
            swipeLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    private void loadColumns() {
        final User user = UserManager.getInstance().getUser();
        // If the user, company or group is missing, nothing is requested, but the refresh
        // indicator is still turned off in the else branch.
        if (user != null && !TextUtils.isEmpty(user.getCompany()) && !TextUtils.isEmpty(user.getGroup())) {
            UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {

                @Override
                public String host() {
                    return "get_study_center_column";
                }

                // company is the field marked as this request's URL placeholder.
                @RestfulUrlPlaceHolder
                String company = user.getCompany();

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            // Cancels an earlier column load so that a repeated pull expects only the newest
            // response.
            if (columnRequest != null && !columnRequest.isCanceled()) {
                columnRequest.cancel();
            }
            columnRequest = Network.getInstance()
                    .connect(request, new NetworkListener.JsonListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingHelper.dismissLoading();
                            String errorMessage = response.optString("message");
                            try {
                                // A missing code reads as -1 and takes the message branch.
                                // getJSONObject throws when data is absent, and the catch below
                                // logs that.
                                if (response.optInt("code", -1) == 0) {
                                    JSONObject data = response.getJSONObject("data");
                                    // The old lists are emptied before the new ones replace them.
                                    // These are the same list objects the previous sections hold,
                                    // so the adapter's old data is emptied as well.
                                    if (specialTopics != null && specialTopics.size() > 0) {
                                        specialTopics.clear();
                                    }
                                    if (otherTopics != null && otherTopics.size() > 0) {
                                        otherTopics.clear();
                                    }
                                    if (audioTopics != null && audioTopics.size() > 0) {
                                        audioTopics.clear();
                                    }
                                    if (dbcCategories != null && dbcCategories.size() > 0) {
                                        dbcCategories.clear();
                                    }
                                    // A missing or empty key yields an empty string, which Gson
                                    // returns as null, so any of these three lists can be null.
                                    specialTopics = VolleyManager.sGson.fromJson(data.optString("specialCategories"), new TypeToken<ArrayList<StudyCenterTopic>>() {
                                    }.getType());
                                    otherTopics = VolleyManager.sGson.fromJson(data.optString("otherCategories"), new TypeToken<ArrayList<StudyCenterTopic>>() {
                                    }.getType());
                                    audioTopics = VolleyManager.sGson.fromJson(data.optString("audioCategories"), new TypeToken<ArrayList<StudyCenterTopic>>() {
                                    }.getType());
                                    // DBC categories are parsed only when the array exists and has
                                    // elements. A non-null dbcCategories therefore has at least
                                    // one entry, which the merge below relies on when it reads
                                    // index 0.
                                    JSONArray dbcCategoriesJsonArray = data.optJSONArray("dbcCategory");
                                    if (dbcCategoriesJsonArray != null && dbcCategoriesJsonArray.length() > 0) {
                                        dbcCategories = VolleyManager.sGson.fromJson(data.optString("dbcCategory"), new TypeToken<ArrayList<DBCCategory>>() {
                                        }.getType());
                                    } else {
                                        dbcCategories = null;
                                    }

                                    if (items != null && items.size() > 0) {
                                        items.clear();
                                    }

                                    if (mergedItems != null && mergedItems.size() > 0) {
                                        mergedItems.clear();
                                    }

                                    // The special section is built when either list exists.
                                    // Example: special topics A, B, C, D with DBC X, Y give A, B,
                                    // X, C, D; special A with DBC X gives A, X; no special topics
                                    // with DBC X gives X. Only the first DBC category is shown. An
                                    // empty special list with no DBC still adds an empty section.
                                    if (specialTopics != null || dbcCategories != null) {
                                        SpecialCategory specialCategory = new SpecialCategory();
                                        // the first DBC category goes third, or last when there are at most two special topics
                                        if (specialTopics != null && specialTopics.size() > 2) {
                                            if (dbcCategories != null) {
                                                mergedItems.add(specialTopics.get(0));
                                                mergedItems.add(specialTopics.get(1));
                                                mergedItems.add(dbcCategories.get(0));
                                                for (int i = 2; i < specialTopics.size(); i++) {
                                                    mergedItems.add(specialTopics.get(i));
                                                }
                                            } else {
                                                for (int i = 0; i < specialTopics.size(); i++) {
                                                    mergedItems.add(specialTopics.get(i));
                                                }
                                            }
                                        } else if (specialTopics != null && specialTopics.size() <= 2) {
                                            if (dbcCategories != null) {
                                                for (int i = 0; i < specialTopics.size(); i++) {
                                                    mergedItems.add(specialTopics.get(i));
                                                }
                                                mergedItems.add(dbcCategories.get(0));
                                            } else {
                                                for (int i = 0; i < specialTopics.size(); i++) {
                                                    mergedItems.add(specialTopics.get(i));
                                                }
                                            }
                                        } else if (specialTopics == null && dbcCategories != null && dbcCategories.size() > 0) {
                                            mergedItems.add(dbcCategories.get(0));
                                        }
                                        // The section holds the reused mergedItems instance, so
                                        // the next successful response clears this same list.
                                        specialCategory.setArrayList(mergedItems);
                                        items.add(specialCategory);
                                    }
                                    // Audio entries appear only inside the other section, so they
                                    // are not shown when otherCategories is missing.
                                    if (otherTopics != null) {
                                        if (audioTopics != null) {
                                            // Tagging each audio entry with audioType is what
                                            // sends its tap to the audio list screen.
                                            for (StudyCenterTopic item : audioTopics) {
                                                if (item != null)
                                                    item.categoryType = "audioType";
                                            }
                                        }

                                        // audio topics are inserted before the first "basic" topic
                                        for (int i = 0; i < otherTopics.size(); i++) {
                                            // Example: other P(category), Q(basic), R(basic) with
                                            // audio M, N becomes P, M, N, Q, R. If no entry is
                                            // basic, the audio entries are not added at all. The
                                            // break keeps the loop from walking over the inserted
                                            // items.
                                            if (otherTopics.get(i).categoryType.equals("basic")) {
                                                if (audioTopics != null)
                                                    otherTopics.addAll(i, audioTopics);
                                                break;
                                            }
                                        }

                                        OtherCategory otherCategory = new OtherCategory();
                                        otherCategory.setArrayList(otherTopics);
                                        items.add(otherCategory);
                                    }
                                    // The adapter receives the same items instance every time, and
                                    // notifyDataSetChanged redraws the whole list.
                                    adapter.setItems(items);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        errorMessage = getString(R.string.main_net_fail);
                                    }
                                    CommonUtil.showToast(getActivity(), errorMessage, 1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(NetworkError error) {
                            // The refresh indicator stops first. Server errors and timeouts each
                            // get their own message; any other NetworkError is reported as a
                            // connection error.
                            swipeLayout.setRefreshing(false);
                            loadingHelper.dismissLoading();
                            if (error instanceof NetworkServerError) {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                            } else if (error instanceof NetworkTimeoutError) {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                            } else {
                                CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                            }
                        }
                    });
            // The blocking indicator is shown for the column request under columnTag, and both
            // callbacks dismiss it.
            loadingHelper.showLoading(columnTag, null, columnRequest);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The retry acts only when the device reports a network. It swaps back to the list and
        // retries the login when a saved user id, name and password are all present. It does not
        // call loadColumns itself.
        if (v == refreshButton && CommonUtil.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);

            String userId = UserPreferences.getLastUserId(getActivity(), null);
            String loginName = UserPreferences.getPersonalizationUser((Context) getActivity(), (String) null);
            String loginPwd = UserPreferences.getPersonalizationPwd(getActivity(), null);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(loginName)
                    && !TextUtils.isEmpty(loginPwd)) {
                UserManager.getInstance().loginWithCode(loginName, loginPwd, 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingHelper.dismissLoading();
        // Cancels outstanding requests and stops the refresh indicator when the fragment is
        // destroyed.
        if (columnRequest != null && !columnRequest.isCanceled()) {
            columnRequest.cancel();
        }
        if (materialRequest != null && !materialRequest.isCanceled()) {
            materialRequest.cancel();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        loadColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when the view was created with state 5, the fragment becomes visible again and
        // a network is available. It then switches to the list and reloads; otherwise nothing
        // happens.
        if (connectionState == 5 && !hidden && CommonUtil.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            onRefresh();
        }
    }
}

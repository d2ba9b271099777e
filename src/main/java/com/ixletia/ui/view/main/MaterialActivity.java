/*
 * Shows one topic's materials as a list of books, articles, videos and images, lets the user
 * search within the topic, and reports visits and clicks to analytics. onCreate runs initViews
 * first, which reads the topic from the intent and starts the asynchronous category request. It
 * then runs setupListeners, which wires the views and a fresh adapter. When the category response
 * arrives, its parser fills studyCenters and calls setupListeners again, so the loaded list gets
 * bound. Search results go into the separate searchResults list, and switchMode decides which list
 * the adapter shows and which title-bar views are visible; the stored mode also drives back-button
 * handling.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.StudyCenter;
import com.ixletia.bean.Topic;
import com.ixletia.bean.VideoContent;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.StudyCenterAdapter;
import com.ixletia.ui.listener.KeyObjectListener;
import com.google.gson.JsonSyntaxException;

import analytics.StatisticsHelper;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.RecommendBottomImages;
import utils.TopicTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialActivity extends BaseActivity implements View.OnClickListener {

    DialogHelper loadingDialog;
    TextView titleView;
    ImageView leftIcon;
    ImageView rightIcon;
    RecyclerView recyclerView;
    RelativeLayout searchTitleLayout;
    EditText searchEditText;
    ImageView searchDelIcon, searchIcon;
    TextView cancelSearchView, titleResultView;

    StudyCenterAdapter adapter;
    private ArrayList<StudyCenter> studyCenters;
    /**
     * initViews replaces this initial object with the intent's "action_topic" extra, which may be
     * null, so several uses below check for null or sit inside a try block.
     */
    private Topic topic = new Topic();

    /**
     * Handle of the latest search request. performSearch cancels it before starting a new one, and
     * onDestroy cancels it, so an older search is not left running next to a newer one.
     */
    private Network.Cancelable searchRequest;
    /**
     * The search tag is passed with the request to the loading dialog. The book-info tag goes with
     * book-detail requests, so onDestroy can cancel any still pending by that tag.
     */
    final String searchRequestTag = "request_search_material";
    final String bookInfoRequestTag = "request_book_info";
    /**
     * DEFAULT shows the title bar with the search icon and the category list. SEARCHING shows the
     * search field. SEARCH_RESULT shows the result title and searchResults. LIST is like DEFAULT
     * but without the search icon.
     */
    final int MODE_DEFAULT = 1, MODE_SEARCHING = 2, MODE_SEARCH_RESULT = 3, MODE_LIST = 4;
    private int mode = MODE_DEFAULT;
    /**
     * Filled only by the search response and shown only in MODE_SEARCH_RESULT; keeping it apart
     * from studyCenters lets the category list survive a search and return in MODE_DEFAULT.
     */
    private ArrayList<StudyCenter> searchResults = new ArrayList<>();

    /**
     * Set in onCreate; onDestroy subtracts it from the current time to report time spent, e.g.
     * 90000 ms for a 90-second visit.
     */
    long startTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_material_activity);
        initViews();
        setupListeners();
        startTime = System.currentTimeMillis();

        // initViews has already replaced topic with the intent extra, so this check is real. Both
        // events carry the topic's type, name and id plus the current user's uid.
        if(topic != null){
        Map<String, Object> map = new HashMap<>();
        map.put("column_category", topic.type);
        map.put("column_name", topic.name);
        map.put("column_iid", topic.id);
        map.put("uid", UserManager.getInstance().getUser().getUid());
        Analytics.trackEvent(this,"column_click", map);

        Map<String, Object> visitStartMap = new HashMap<>();
        visitStartMap.put("column_name", topic.name);
        visitStartMap.put("column_iid", topic.id);
        visitStartMap.put("column_category", topic.type);
        visitStartMap.put("uid", UserManager.getInstance().getUser().getUid());
        Analytics.trackEvent(getActivity(),"column_visit_start", visitStartMap);
        }
    }

    /**
     * Runs before setupListeners. The adapter created here and the list mode set here act on a
     * still-null studyCenters, and setupListeners replaces them with the adapter bound to the
     * RecyclerView. The topic must be read before loadCategoryContents, which makes no request
     * without a topic id and company.
     */
    private void initViews() {
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        rightIcon = (ImageView) findViewById(R.id.tv_right);
        searchTitleLayout = (RelativeLayout) findViewById(R.id.rl_search_title);
        searchEditText = (EditText) findViewById(R.id.et_search_marteral);
        searchDelIcon = (ImageView) findViewById(R.id.iv_search_del);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        cancelSearchView = (TextView) findViewById(R.id.tv_cancel_search);
        titleResultView = (TextView) findViewById(R.id.tv_title_result);
        adapter = new StudyCenterAdapter();
        switchMode(MODE_LIST);
        topic = (Topic) getIntent().getSerializableExtra("action_topic");
        loadCategoryContents();
    }

    /**
     * Called from onCreate and again after each successful category load. Each call looks up the
     * views, creates a new StudyCenterAdapter holding the current studyCenters and reapplies list
     * or default mode, which is also how loaded data reaches the screen.
     */
    private void setupListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        rightIcon = (ImageView) findViewById(R.id.tv_right);
        searchTitleLayout = (RelativeLayout) findViewById(R.id.rl_search_title);
        searchEditText = (EditText) findViewById(R.id.et_search_marteral);
        searchDelIcon = (ImageView) findViewById(R.id.iv_search_del);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        cancelSearchView = (TextView) findViewById(R.id.tv_cancel_search);
        titleResultView = (TextView) findViewById(R.id.tv_title_result);
        titleResultView.setText(R.string.material_search_result);
        leftIcon.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        searchEditText.setSingleLine();
        rightIcon.setOnClickListener(this);
        cancelSearchView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchDelIcon.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new StudyCenterAdapter();
        recyclerView.setAdapter(adapter);

        // Rows report a key naming their kind and the row's object. An empty key, a null value, a
        // value of the wrong class or an unknown key is ignored.
        adapter.setListener(new KeyObjectListener() {
            @Override
            public void onKeyValue(String key, Object value) {
                if(TextUtils.isEmpty(key) || value == null){
                    return;
                }
                switch (key){
                    case "book":
                        if(value instanceof MaterialObj){
                            MaterialObj materialObj = (MaterialObj) value;
                            int lastDays = materialObj.getLastDaysCount();
                            // Zero remaining days means access has run out, so only a toast is
                            // shown and the detail page is not opened.
                            if(lastDays == 0){
                                CommonUtil.showToast(MaterialActivity.this, getResources().getString(R.string.main_tips_overdue), 1000);
                            } else {
                                // The book-info tag travels with this request, which lets
                                // onDestroy cancel it if the screen closes first.
                                ContentRemote.openBookDetailFromTopic(MaterialActivity.this, bookInfoRequestTag, loadingDialog, materialObj.getId(), TopicTypes.getTopicTypeNoNullCheck(topic), topic);
                                if(topic != null){
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("book_name", materialObj.getName());
                                    map.put("book_iid", materialObj.getId());
                                    map.put("special_name", topic.name);
                                    map.put("uid", UserManager.getInstance().getUser().getUid());
                                    Analytics.trackEvent(BaseApplication.getInstance(),"specialBook_click", map);
                                }
                            }
                        }
                        break;
                    case "article":
                        if(value instanceof MaterialObj){
                            MaterialObj materialObj = (MaterialObj) value;
                            if(topic != null){
                                Map<String, Object> map = new HashMap<>();
                                map.put("article_name", materialObj.getName());
                                map.put("article_iid", materialObj.getId());
                                map.put("special_name", topic.name);
                                map.put("uid", UserManager.getInstance().getUser().getUid());
                                Analytics.trackEvent(BaseApplication.getInstance(),"specialArticle_visit", map);

                                Map<String, Object> columnArticleMap = new HashMap<>();
                                columnArticleMap.put("article_name", materialObj.getName());
                                columnArticleMap.put("article_iid", materialObj.getId());
                                columnArticleMap.put("column_name", topic.name);
                                columnArticleMap.put("column_iid", topic.id);
                                columnArticleMap.put("uid", UserManager.getInstance().getUser().getUid());
                                Analytics.trackEvent(BaseApplication.getInstance(),"column_article_visit", columnArticleMap);
                            }
                            // Wrapped in try because topic may be null here, and any exception
                            // from the statistics call must not stop the article from opening.
                            try {
                                StatisticsHelper.getInstance().trackColumnClicked(materialObj.getId(), topic.id, TopicTypes.getTopicType(topic));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            intent.setClass(MaterialActivity.this, PushNewsWebActivity.class);
                            intent.putExtra("action_type", 1);
                            // Title falls back from running title to name to a generic article
                            // label; e.g. an empty running title with name "Unit 3" yields "Unit
                            // 3".
                            String title;
                            if(!TextUtils.isEmpty(materialObj.getRunningTitle())){
                                title = materialObj.getRunningTitle();
                            }else{
                                title = materialObj.getName();
                            }
                            intent.putExtra("action_title", TextUtils.isEmpty(title) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : title);
                            intent.putExtra("action_url",materialObj.getFile());
                            ArticleObj article = new ArticleObj(materialObj);
                            intent.putExtra("action_article", article);
                            intent.putExtra("data_topic", topic);
                            intent.putExtra("action_share",true);
                            startActivityForResult(intent, 0);
                        }
                        break;
                    case "video":
                        if(value instanceof VideoContent){
                            VideoContent videoContent = (VideoContent) value;
                            User user = UserManager.getInstance().getUser();
                            // The video address needs both the user id and the video id, so the
                            // tap is dropped when either is empty.
                            if(TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(videoContent.getId())){
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), PushNewsWebActivity.class);
                            // The configured "column_video_url" template gets its "userid"
                            // placeholder filled first, then the result gets its "video"
                            // placeholder filled.
                            String videoUrl = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("column_video_url"), "userid", user.getUid());
                            videoUrl = UrlPlaceHolderBuilder.build(videoUrl, "video", videoContent.getId());
                            intent.putExtra("action_url", videoUrl);
                            intent.putExtra("action_share", false);
                            intent.putExtra("action_type", 4);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
        if(topic != null && !TextUtils.isEmpty(topic.name)){
            titleView.setText(topic.name);
        } else {
            titleView.setText(R.string.main_material_title);
        }

        // to set list data
        adapter.setStudyCenters(this.studyCenters);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action runs the same search as the search icon; returning
                // true consumes the action, while other actions fall through.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Only topic type 100002 gets MODE_DEFAULT with its search icon; every other type gets
        // MODE_LIST, which hides search.
        if(TopicTypes.getTopicType(topic) != 100002) {
            switchMode(MODE_LIST);
        }else{
            switchMode(MODE_DEFAULT);
        }
    }

    /**
     * Empty text only shows a toast, and non-empty text with a null topic does nothing. Otherwise
     * a still-running earlier search is cancelled before the new request starts, and the new
     * handle is stored.
     */
    public void performSearch(){
        String searchWord = searchEditText.getText().toString();
        if(!TextUtils.isEmpty(searchWord) && topic != null){
            if(searchRequest != null && !searchRequest.isCanceled()){
                searchRequest.cancel();
            }
            searchRequest = requestSearch(MaterialActivity.this, searchRequestTag, loadingDialog, topic, searchWord);
        }else if(TextUtils.isEmpty(searchWord)){
            CommonUtil.showToast(getActivity(), R.string.material_search_import_null, 1000);
        }
    }

    /**
     * Both topic id and company are required. The anonymous entity's fields marked as RESTful
     * placeholders supply them to the GET request on "category_contents_url", so without them no
     * request is made and the list stays empty.
     */
    private void loadCategoryContents(){
        if(topic == null || TextUtils.isEmpty(topic.id)
                || TextUtils.isEmpty(topic.company)){
            return ;
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity(){
            @Override
            public String host() {
                return "category_contents_url";
            }

            @RestfulUrlPlaceHolder
            String company = topic.company;
            @RestfulUrlPlaceHolder
            String category = topic.id ;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                loadingDialog.dismissLoading();
                String message = responseObj.optString("message");
                // A missing code defaults to -1 and counts as failure. The server message is shown
                // if present, otherwise a generic network-failure text, and the current list stays
                // untouched.
                int code = responseObj.optInt("code", -1);
                if (code != 0) {
                    String mess = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                    CommonUtil.showToast(MaterialActivity.this, mess, 1000);
                    return;
                }
                // Reuses the existing list object when there is one, so each successful load
                // replaces the previous contents rather than appending to them.
                if(studyCenters != null){
                    studyCenters.clear();
                }else {
                    studyCenters = new ArrayList<>();
                }
                JSONArray bookArray = responseObj.optJSONArray("data");
                StudyCenter studyCenter = null;
                if (bookArray != null && bookArray.length() > 0) {
                    // Null entries and unrecognised types are skipped. For known types, a parse
                    // failure is only logged and the row is still added with a null payload.
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject obj = bookArray.optJSONObject(i);
                        if(obj == null){
                            continue;
                        }
                        String name = obj.optString("type", "");
                        if(name == null){
                            continue;
                        }
                        // shownImage rows store the raw "object" string as the cover image of an
                        // otherwise empty MaterialObj.
                        if(name.equals("shownImage")) {
                            MaterialObj mo = new MaterialObj();
                            try {
                                mo.setCoverImage(obj.optString("object", ""));
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            studyCenter = new StudyCenter(name, mo);
                            studyCenters.add(studyCenter);
                        } else if(name.equals("book")) {
                            MaterialObj materialObj = null;
                            try {
                                materialObj = VolleyManager.sGson.fromJson(obj.optString("object"), MaterialObj.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            studyCenter = new StudyCenter(name, materialObj);
                            studyCenters.add(studyCenter);
                        } else if(name.equals("article")) {
                            MaterialObj materialObj = null;
                            try {
                                materialObj = VolleyManager.sGson.fromJson(obj.optString("object"), MaterialObj.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            studyCenter = new StudyCenter(name, materialObj);
                            if(materialObj != null && TextUtils.isEmpty(materialObj.getCoverImage())){
                                // Articles without a cover get a random fallback index from 0 to
                                // length - 1; with five image ids that is 0 to 4. The array needs
                                // at least one id, because nextInt rejects a bound of 0.
                                materialObj.setDefImg(new Random().nextInt(RecommendBottomImages.getRecommendImageIds().length));
                            }
                            studyCenters.add(studyCenter);
                        } else if(name.equals("video")) {
                            VideoContent videoContent = null;
                            try {
                                videoContent = VolleyManager.sGson.fromJson(obj.optString("object"), VideoContent.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            studyCenter = new StudyCenter(name, videoContent);
                            studyCenters.add(studyCenter);
                        }
                    }
                }
                // Rebinding through setupListeners creates a new adapter with the filled list and
                // resets the mode, so a reload returns the screen to list or default mode.
                setupListeners();
            }
            @Override
            public void onError(NetworkError error) {
                // Failures map to three toasts: server error, timeout, and any other error as a
                // connection error.
                loadingDialog.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(MaterialActivity.this, getString(R.string.main_net_server_err),  1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(MaterialActivity.this, getString(R.string.main_net_timeout),  1000);
                } else {
                    CommonUtil.showToast(MaterialActivity.this, getString(R.string.main_net_connect_err),   1000);
                }
            }
        });

    }

    @Override
    public void onClick(View view){
        // tv_right is the search entry icon. Cancel returns to the category view, and the delete
        // icon only clears the field without leaving search mode.
        int viewId = view.getId();
        switch (viewId){
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_search:
                performSearch();
                break;
            case R.id.iv_search_del:
                searchEditText.setText("");
                break;
            case R.id.tv_cancel_search:
                switchMode(MODE_DEFAULT);
                break;
            case R.id.tv_right:
                switchMode(MODE_SEARCHING);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search input or search results for the category view; only from
        // default or list mode does it reach the normal back handling.
        if(mode == MODE_SEARCHING){
            switchMode(MODE_DEFAULT);
        }else if(mode == MODE_SEARCH_RESULT){
            switchMode(MODE_DEFAULT);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The uid falls back to an empty string when no user is logged in, so the visit-end event
        // is still sent.
        if(this.topic != null){
        Map<String,Object> map = new HashMap<>();
        map.put("column_name", this.topic.name);
        map.put("column_iid", this.topic.id);
        map.put("column_category", this.topic.type);
        map.put("uid", UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid());
        Analytics.trackEvent(getActivity(),"column_visit_end", map);
        }
        // Dismisses the dialog and cancels outstanding book-detail requests by tag, and the search
        // request through its handle.
        loadingDialog.dismissLoading();
        VolleyManager.getInstance().cancelPendingRequests(bookInfoRequestTag);
        try {
            // In try because topic may be null here. The reported duration is now minus startTime,
            // e.g. a screen opened at 1000 ms and closed at 61000 ms reports 60000.
            StatisticsHelper.getInstance().trackColumnDuration(topic.id, topic.company, TopicTypes.getTopicType(topic), System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(searchRequest != null && !searchRequest.isCanceled()){
            searchRequest.cancel();
        }

    }

    // 课程资料搜索
    public Network.Cancelable requestSearch(final Activity activity, String requestTag, final DialogHelper dialogHelper, final Topic topic, final String keyWord) {
        // Returns null without sending anything when the topic lacks id or company. performSearch
        // stores that null, and its next call treats it as nothing to cancel.
        if(topic == null || TextUtils.isEmpty(topic.id)
                || TextUtils.isEmpty(topic.company)){
            return null;
        }
        // Company, category and the typed keyword fill the placeholders of
        // "category_material_search_url", sent as GET.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity(){
            @Override
            public String host() {
                return "category_material_search_url";
            }

            @RestfulUrlPlaceHolder
            String company = topic.company ;
            @RestfulUrlPlaceHolder
            String category = topic.id ;
            @RestfulUrlPlaceHolder
            String keyword = keyWord;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.Cancelable realRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                dialogHelper.dismissLoading();
                String message = responseObj.optString("message");
                int code = responseObj.optInt("code", -1);
                if (code != 0) {
                    String mess = TextUtils.isEmpty(message) ? activity.getString(R.string.main_net_fail) : message;
                    CommonUtil.showToast(activity, mess, 1000);
                } else {
                    // On success, a non-empty server message is still shown as a toast before the
                    // rows are parsed.
                    if (!message.isEmpty()) {
                        CommonUtil.showToast(activity, message, 1000);
                    }
                    // Cleared before parsing, so a search with no rows leaves searchResults empty
                    // and the screen in its current mode, since the switch below needs at least
                    // one row.
                    searchResults.clear();
                    JSONArray bookArray = responseObj.optJSONArray("data");
                    StudyCenter studyCenter;
                    if (bookArray != null && bookArray.length() > 0) {

                        for (int i = 0; i < bookArray.length(); i++) {
                            JSONObject obj = bookArray.optJSONObject(i);
                            if(obj == null){
                                continue;
                            }
                            String name = obj.optString("type", "");
                            if(name == null){
                                continue;
                            }
                            // Only book, article and video rows are kept here; shownImage rows,
                            // unlike in the category list, are dropped.
                            if(name.equals("book")) {
                                MaterialObj materialObj = null;
                                try {
                                    materialObj = VolleyManager.sGson.fromJson(obj.optString("object"), MaterialObj.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                studyCenter = new StudyCenter(name, materialObj);
                                searchResults.add(studyCenter);
                            } else if(name.equals("article")) {
                                MaterialObj materialObj = new MaterialObj();
                                try {
                                    materialObj = VolleyManager.sGson.fromJson(obj.optString("object"), MaterialObj.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                studyCenter = new StudyCenter(name, materialObj);
                                if(TextUtils.isEmpty(materialObj.getCoverImage())){
                                    // Same fallback cover rule as the category list: the index
                                    // runs from 0 to length - 1 of the image id array.
                                    materialObj.setDefImg(new Random().nextInt(RecommendBottomImages.getRecommendImageIds().length));
                                }
                                searchResults.add(studyCenter);
                            } else if(name.equals("video")) {
                                VideoContent videoContent = null;
                                try {
                                    videoContent = VolleyManager.sGson.fromJson(obj.optString("object"), VideoContent.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                studyCenter = new StudyCenter(name, videoContent);
                                searchResults.add(studyCenter);
                            }
                        }
                    }
                    if(searchResults != null && !searchResults.isEmpty()){
                        switchMode(MODE_SEARCH_RESULT);
                    }
                }

            }
            @Override
            public void onError(NetworkError error) {
                dialogHelper.dismissLoading();
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(activity, activity.getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(activity, activity.getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(activity, activity.getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // Hands the tag and request handle to the loading dialog, which each callback dismisses
        // again.
        dialogHelper.showLoading(requestTag, null, realRequest);
        return realRequest;
    }

    /**
     * Stores the mode first so onBackPressed sees it, then sets each title-bar view's visibility.
     * DEFAULT and LIST rebind studyCenters, SEARCH_RESULT binds searchResults, and SEARCHING
     * leaves the list as it is. Unknown values are stored but change nothing else.
     */
    public void switchMode(int mode){
        this.mode = mode;
        switch (mode){
            case MODE_DEFAULT:
                leftIcon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);
                searchTitleLayout.setVisibility(View.GONE);
                cancelSearchView.setVisibility(View.GONE);
                titleResultView.setVisibility(View.GONE);
                // Clearing the query on return means the next search starts from an empty field.
                searchEditText.setText("");
                adapter.setStudyCenters(studyCenters);
                adapter.notifyDataSetChanged();
                break;
            case MODE_SEARCHING:
                rightIcon.setVisibility(View.GONE);
                leftIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.VISIBLE);
                cancelSearchView.setVisibility(View.VISIBLE);
                titleResultView.setVisibility(View.GONE);
                break;
            case MODE_SEARCH_RESULT:
                // The query is cleared once results show, and the back icon stays visible so back
                // returns to the category view.
                searchEditText.setText("");
                rightIcon.setVisibility(View.GONE);
                leftIcon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.GONE);
                cancelSearchView.setVisibility(View.GONE);
                titleResultView.setVisibility(View.VISIBLE);

                adapter.setStudyCenters(searchResults);
                adapter.notifyDataSetChanged();
                break;
            case MODE_LIST:
                leftIcon.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // Same as DEFAULT except the search icon stays hidden, so no search can start from
                // this mode.
                rightIcon.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.GONE);
                cancelSearchView.setVisibility(View.GONE);
                titleResultView.setVisibility(View.GONE);
                adapter.setStudyCenters(studyCenters);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}

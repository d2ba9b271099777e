/*
 * Shows the home recommendation feed: a cover image header, a tab row driven by a shared
 * BottomInfo object, and a paged list of content cards in a RecyclerView wrapped in a swipe
 * refresh and load-more layout. A refresh resets the page to 1, loads the cover image, and runs
 * the chain loadTopLine → loadPositionInfo → loadRecommendList, so each step fills BottomInfo
 * before the list is rebuilt. populateItems turns server DataBeans into typed rows, puts the
 * header and tab rows first on page 1, then advances the page counter. Row and tab clicks are
 * dispatched by content type to web pages, book detail, scanners or category loaders, and a scroll
 * listener toggles an arrow animation and collapses the cover at the bottom of the list.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.a.analytics.Analytics;
import analytics.StatisticsHelper;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.NewHomeRecommendBean;
import com.ixletia.bean.RecommendInfoListBean;
import com.ixletia.bean.RecommendTabBean;
import com.ixletia.bean.Topic;
import com.ixletia.db.helper.NewRecommendReadOpenHelper;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.RecommendAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import greendao.robot.NewRecommendReadRecord;
import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import ui.widget.FrescoImageLoader;
import utils.CommonUtil;
import utils.DensityUtils;
import utils.DialogHelper;

/**
 * Implements both swipe listeners so the layout calls onRefresh and onLoadMore on this fragment
 * directly; request handles are kept in fields so they can be cancelled when the view is
 * destroyed.
 */
public class HomeRecommendFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    SwipeToLoadLayout swipeLayout;
    /**
     * Handle for the category contents request started from the left bottom slot; a new request
     * cancels the previous one, so at most one is live, and onDestroyView cancels it too.
     */
    Network.Cancelable materialRequest;
    final String materialRequestTag = "http_tag_recommend_request_material";
    /**
     * Created in onCreate, passed to the ContentRemote calls and dismissed in the token request
     * callbacks and in onDestroyView.
     */
    DialogHelper loadingDialog;
    /**
     * Holds the latest list request; loadRecommendList cancels it before starting another, so
     * responses from an older page request cannot land after a newer one starts.
     */
    Network.Cancelable recommendListRequest;
    private SimpleDraweeView coverImage;

    private RecyclerView recyclerView;

    /**
     * Passed as the request tag when a book card opens its detail page.
     */
    final String bookInfoRequestTag = "http_tag_recommend_request_book_info";
    /**
     * Passed as the request type when the left bottom slot loads a category's contents.
     */
    final String materialRequestType = "request_material";

    private RecommendAdapter adapter;
    private View rootView;

    private ImageView gifView;

    /**
     * Three-frame looping arrow built in onViewCreated; it is attached to gifView in populateItems
     * and started or stopped by the scroll listener.
     */
    private AnimationDrawable arrowAnimation;
    //阅读记录库
    private NewRecommendReadOpenHelper readOpenHelper;
    /**
     * Inflates the layout only the first time and keeps it in rootView, so a recreated view reuses
     * the same hierarchy; rootView also serves as the Context source inside several click and
     * network callbacks.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_new_home_recommend, container, false);
        }

        return rootView;
    }

    /**
     * Created lazily on the first click of a non-book card, which is the only place read records
     * are written in this class.
     */
    public NewRecommendReadOpenHelper getReadOpenHelper() {
        if (readOpenHelper == null) {
            readOpenHelper = new NewRecommendReadOpenHelper();
        }
        return readOpenHelper;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needs the fragment manager, so it is built here rather than at field initialisation.
        loadingDialog = new DialogHelper(getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every row each time the fragment starts, so rows redraw after returning from an
        // activity opened by a card click; adapter is null before the first onViewCreated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gifView = view.findViewById(R.id.home_recommend_gif);

        // Frames are 666 ms each and setOneShot(false) makes the animation loop, so one full cycle
        // of the three arrows takes about 1998 ms.
        arrowAnimation = new AnimationDrawable();

        // Add frames to the animation
        arrowAnimation.setOneShot(false);
        arrowAnimation.addFrame(getResources().getDrawable(R.drawable.arrow2), 666);
        arrowAnimation.addFrame(getResources().getDrawable(R.drawable.arrow3), 666);
        arrowAnimation.addFrame(getResources().getDrawable(R.drawable.arrow1), 666);

        coverImage = view.findViewById(R.id.home_page_iv);

        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);

        // The swipe layout identifies its scrolling child by this id, so the list must keep it.
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new RecommendAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setLoadMoreEnabled(true);

        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);


        //进入后异步执行刷新动作，产生查询和加载更多的动画
        swipeLayout.post(new Runnable() {
            @Override public void run() {
                // Posting defers the call until the layout has been attached and measured; this is
                // the only place the first load begins, through the refresh listener calling
                // onRefresh.
                swipeLayout.setRefreshing(true);
            }
        });



        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();

        // Keeps the cover at a 750:980 aspect ratio of the screen width; multiplying before
        // dividing avoids integer truncation of the ratio, e.g. width 1080 gives 1080 × 980 / 750
        // = 1411 px.
        layoutParams.height = DensityUtils.getScreenWidth(view.getContext()) * 980/750;

        // Captured as final so the scroll listener can restore the full cover height after it has
        // been collapsed to zero.
        final int headerHeight = layoutParams.height;


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Estimated distance scrolled from the top, recomputed on every scroll event; see
                // computeScrollY for how it is derived.
                int scrollYDistance = computeScrollY(recyclerView);

                Log.d("scrollYDistance = ", scrollYDistance + "");

                // Within 170 px of the top the arrow is shown and animated, beyond that it is
                // hidden and stopped; the visibility checks make start and stop run only on
                // transitions, not on every scroll event.
                if (scrollYDistance <= 170) {

                    if (gifView.getVisibility() != View.VISIBLE) {

                        gifView.setVisibility(View.VISIBLE);

                        arrowAnimation.start();
                    }

                } else {
                    if (gifView.getVisibility() != View.GONE) {
                        gifView.setVisibility(View.GONE);
                        arrowAnimation.stop();

                    }
                }

                //canScrollVertically 返回false 说明滑动到底部

                if (recyclerView.canScrollVertically(1)) {
                    // Direction 1 means downward, so true here means there is still content below
                    // the viewport.
                    Log.i("recyclerView", "direction 1: true");
                    // The headerExpanded flag limits layout changes to state transitions, avoiding
                    // a relayout on every scroll event while the cover is already at full height.
                    if (!headerExpanded) {
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();

                        layoutParams.height = headerHeight;

                        coverImage.setLayoutParams(layoutParams);
                        headerExpanded = true;
                    }
                } else {
                    Log.i("recyclerView", "direction 1: false 滑动到底部");

                    // Once the list can no longer scroll down, the cover collapses to zero height,
                    // which frees screen space for the last rows.
                    if (headerExpanded) {
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();

                        layoutParams.height = 0;

                        coverImage.setLayoutParams(layoutParams);

                        headerExpanded = false;
                    }
                }
            }
        });


        /**
         * 点击事件
         */

        adapter.setListener(new RecommendAdapter.ItemListener() {
            @Override
            public void onItemClicked(RecommendInfoListBean.DataBean item) {

                // A null item does nothing: no read record, no analytics, no navigation.
                if (item == null) {
                    return;
                }

                // Every non-book card is stored as read under the key uid + content id, e.g. uid
                // "u1" and id "42" give "u142"; insertOrReplace means repeated clicks overwrite
                // one record. This runs before the type switch, so a video card that later returns
                // early is still recorded.
                if (!item.getType().equals("book")) {
                    NewRecommendReadRecord readRecord = new NewRecommendReadRecord();

                    readRecord.setId(UserManager.getInstance().getUser().getUid() + item.getContent().getId());

                    getReadOpenHelper().insertOrReplace(readRecord);

                }
                switch (item.getType()) {

                    case "article":

                        // Article visits are reported with the article name, id and the current
                        // user id before the page opens.
                        Map<String, Object> params = new HashMap<>();
                        params.put("article_name", item.getContent().getName());
                        params.put("article_iid", item.getContent().getId());
                        params.put("uid",UserManager.getInstance().getUser().getUid());
                        Analytics.trackEvent(BaseApplication.getInstance(), "article_visit", params);

                        // Copies the card content into a MaterialObj so the web page receives it
                        // wrapped as an ArticleObj for sharing.
                        MaterialObj materialObj = new MaterialObj();
                        materialObj.setId(item.getContent().getId());
                        materialObj.setName(item.getContent().getName());
                        materialObj.setCoverImage(item.getContent().getCoverImage());
                        materialObj.setAuthor(item.getContent().getAuthor());
                        materialObj.setFile(item.getContent().getFile());

                        materialObj.setPublisher(item.getContent().getPublisher());
                        materialObj.setLastDaysCount(item.getContent().getLastDaysCount());
                        materialObj.setRunningTitle(item.getContent().getRunningTitle());

                        materialObj.setType(Integer.valueOf(item.getContent().getType()));

                        Intent articleIntent = new Intent();

                        articleIntent.setClass(getActivity(), PushNewsWebActivity.class);

                        articleIntent.putExtra("action_type", 1);



                        // Title falls back from running title to name, and then to a fixed app
                        // string when both are empty.
                        String title = TextUtils.isEmpty(item.getContent().getRunningTitle()) ? item.getContent().getName() : item.getContent().getRunningTitle();

                        articleIntent.putExtra("action_title", TextUtils.isEmpty(title) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : title);

                        articleIntent.putExtra("action_url", item.getContent().getFile());

                        articleIntent.putExtra("action_article", new ArticleObj(materialObj));

                        articleIntent.putExtra("action_share", true);

                        // Opened for result with request code 0, like the news and notice pages;
                        // the video page below uses plain startActivity.
                        startActivityForResult(articleIntent, 0);

                        break;
                    case "book":

                        // Books go through ContentRemote with the loading dialog, so the detail
                        // page is opened by that helper instead of a direct intent.
                        ContentRemote.openBookDetail(getActivity(), bookInfoRequestTag, loadingDialog, item.getContent().getId(), 100001);

                        break;

                    case "news":
                        Intent videoIntent = new Intent();

                        videoIntent.setClass(getActivity(), WebActivity.class);

                        // A play start is tracked for news before its page opens; notices below
                        // skip this call.
                        StatisticsHelper.getInstance().trackPlayStart(item.getContent().getId());

                        videoIntent.putExtra("action_type", 2);

                        videoIntent.putExtra("action_url", item.getContent().getFile());

                        videoIntent.putExtra("action_title", TextUtils.isEmpty(item.getContent().getRunningTitle()) ? item.getContent().getName() : item.getContent().getRunningTitle());

                        videoIntent.putExtra("action_image", item.getContent().getCoverImage());

                        startActivityForResult(videoIntent, 0);

                        break;

                    case "video":


                        User user = UserManager.getInstance().getUser();

                        // Both the user id and the content id are required to fill the URL
                        // template; if either is empty the click ends here without opening
                        // anything.
                        if (TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(item.getContent().getId())) {
                            return;
                        }

                        Intent columnIntent = new Intent();

                        columnIntent.setClass(getActivity(), PushNewsWebActivity.class);

                        // The address comes from configuration and its "userid" and "video"
                        // placeholders are replaced one after the other with the uid and the
                        // content id.
                        String url = UrlConfiguration.getElementByName("column_video_url");

                        String transform = UrlPlaceHolderBuilder.build(url,"userid", user.getUid());

                        transform = UrlPlaceHolderBuilder.build(transform, "video", item.getContent().getId());

                        columnIntent.putExtra("action_url", transform);

                        columnIntent.putExtra("action_share", false);

                        columnIntent.putExtra("action_type", 4);

                        startActivity(columnIntent);


                        break;

                    case "notice":

                        // Same intent shape as news but with action type 3 and no play tracking.
                        Intent noticeIntent = new Intent();

                        noticeIntent.setClass(getActivity(), WebActivity.class);

                        noticeIntent.putExtra("action_type", 3);

                        noticeIntent.putExtra("action_url", item.getContent().getFile());

                        noticeIntent.putExtra("action_title", TextUtils.isEmpty(item.getContent().getRunningTitle()) ? item.getContent().getName() : item.getContent().getRunningTitle());

                        noticeIntent.putExtra("action_image", item.getContent().getCoverImage());

                        startActivityForResult(noticeIntent, 0);

                        break;

                }

            }

            // Handles the headline text in the tab row, whose fields are filled by loadTopLine.
            // Sharing and the attached article are enabled only when the headline has an id and
            // notice type 0; the page title falls back to a fixed string when the headline text is
            // empty.
            @Override public void onBottomTextClicked(NewHomeRecommendBean.BottomInfo bottomInfo) {
                if (bottomInfo != null) {
                    //头条
                    Intent partyNewsIntent = new Intent();

                    partyNewsIntent.setClass(rootView.getContext(), PushNewsWebActivity.class);

                    partyNewsIntent.putExtra("action_type", 1);

                    partyNewsIntent.putExtra("action_share", !TextUtils.isEmpty(bottomInfo.getNoticeTopId()) && bottomInfo.getNoticeType() == 0);

                    partyNewsIntent.putExtra("action_url", bottomInfo.getNoticePath());

                    partyNewsIntent.putExtra("action_title", TextUtils.isEmpty(bottomInfo.getNoticeTopContent()) ? "党建头条" : bottomInfo.getNoticeTopContent());

                    if (!TextUtils.isEmpty(bottomInfo.getNoticeTopId()) && bottomInfo.getNoticeType() == 0) {

                        ArticleObj articleObj = new ArticleObj(); ;

                        articleObj.setId(bottomInfo.getNoticeTopId());

                        articleObj.setFile(bottomInfo.getNoticePath());

                        articleObj.setName(bottomInfo.getNoticeTopContent());

                        articleObj.setAuthor(bottomInfo.getAuthor());

                        articleObj.setCoverImage(bottomInfo.getCoverImage());

                        articleObj.setPublisher(bottomInfo.getPublisher());

                        articleObj.setPublishTime(bottomInfo.getPublishTime());

                        partyNewsIntent.putExtra("action_article", articleObj);
                    }

                    partyNewsIntent.putExtra("is_push_source", false);

                    rootView.getContext().startActivity(partyNewsIntent);


                    switch (bottomInfo.getNoticeType()) {

                        case 2:

                            break;
                    }

                }

            }

            // Handles the left slot of the tab row, filled by loadPositionInfo; leftType 0 opens a
            // link or a category and leftType 1 opens a plain web page, while any other value
            // builds an intent and does nothing with it.
            @Override
            public void onBottomLeftClicked(NewHomeRecommendBean.BottomInfo bottomInfo) {
                if (bottomInfo == null) {
                    return;
                }

                Intent intent = new Intent();

                switch (bottomInfo.getLeftType()) {
                    case 0:

                        String link = bottomInfo.getLink();

                        //该链接需要拼接用户参数
                        if (!TextUtils.isEmpty(link) && link.equals("http://survey.example/#/wrap/index")) {

                            // Only this one link gets user parameters, each percent-encoded with
                            // Uri.encode, e.g. uid "a b" becomes "?userId=a%20b". Image and name
                            // are both added when both are present, image alone when only the
                            // image is set, and otherwise the name, even if it is empty. When no
                            // user exists the link opens unchanged.
                            User user = UserManager.getInstance().getUser();
                            if (user != null) {

                                link = link +  "?userId=" + Uri.encode(user.getUid());
                                if (!TextUtils.isEmpty(user.getImage()) && !TextUtils.isEmpty(user.getName())) {
                                    link = link + "&userImg=" + Uri.encode(user.getImage()) + "&userName=" + Uri.encode(user.getName());
                                }else if (!TextUtils.isEmpty(user.getImage())){

                                    link = link + "&userImg=" + Uri.encode(user.getImage());

                                }else {

                                    link = link + "&userName=" + Uri.encode(user.getName());
                                }
                            }

                            Intent linkIntent = new Intent();

                            linkIntent.setClass(getActivity(), WebActivity.class);

                            linkIntent.putExtra("action_type", 8);

                            linkIntent.putExtra("action_title", bottomInfo.getLeftTitle());

                            linkIntent.putExtra("action_url", link);

                            linkIntent.putExtra("action_share", false);

                            startActivity(linkIntent);

                        } else {

                            // A category link takes priority: "basic_link" opens inside
                            // WebActivity, and any other type goes to the system browser, but only
                            // if the link contains "http"; otherwise the click is ignored.
                            if (!TextUtils.isEmpty(bottomInfo.getCategoryLink())) {

                                switch (bottomInfo.getCategoryType()) {
                                    case "basic_link":

                                        Intent linkIntent = new Intent();

                                        linkIntent.setClass(getActivity(), WebActivity.class);

                                        linkIntent.putExtra("action_type", 8);

                                        linkIntent.putExtra("action_title", bottomInfo.getLeftTitle());

                                        linkIntent.putExtra("action_url", bottomInfo.getCategoryLink());

                                        linkIntent.putExtra("action_share", false);

                                        startActivity(linkIntent);

                                        break;
                                    default:

                                        //其他类型用系统浏览器打开
                                        if (bottomInfo.getCategoryLink().contains("http")) {
                                            Uri uri = Uri.parse(bottomInfo.getCategoryLink());
                                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(viewIntent);
                                        }

                                        break;
                                }


                            } else {

                                // Switching on a null String throws NullPointerException, so a
                                // missing category type ends the click here.
                                if (bottomInfo.getCategoryType() == null) {
                                    return;
                                }

                                switch (bottomInfo.getCategoryType()) {
                                    case "dbcCategory":

                                        startActivityForResult(new Intent(getActivity(), ScanBookActivity.class), 0);

                                        break;
                                    case "audioType":

                                        AudioListAct.start(getActivity(), bottomInfo.getCategoryId(), bottomInfo.getLeftTitle());

                                        break;
                                    default:

                                        // Cancels any earlier category load first, so only the
                                        // most recent slot click can open its contents.
                                        if (materialRequest != null && !materialRequest.isCanceled()) {
                                            materialRequest.cancel();
                                        }

                                        // The Topic carries the company, category type, cover, id,
                                        // title and link taken from the position info that
                                        // loadPositionInfo stored.
                                        Topic topic = new Topic(bottomInfo.getCompany(), bottomInfo.getCategoryType(), bottomInfo.getLeftUrl(), bottomInfo.getCategoryId(), bottomInfo.getLeftTitle(), bottomInfo.getLink());

                                        materialRequest = ContentRemote.loadCategoryContents(getActivity(), materialRequestType, loadingDialog, topic);

                                        break;
                                }

                            }

                        }

                        break;

                    case 1:

                        // Plain page for leftType 1: sharing disabled, link opened as is, and a
                        // fixed fallback title when the slot has no title.
                        intent.setClass(rootView.getContext(), PushNewsWebActivity.class);
                        intent.putExtra("action_type", 1);
                        intent.putExtra("action_share", false);
                        intent.putExtra("action_url", bottomInfo.getLink());
                        intent.putExtra("action_title", TextUtils.isEmpty(bottomInfo.getLeftTitle()) ? "推荐位" : bottomInfo.getLeftTitle());
                        intent.putExtra("is_push_source", false);
                        rootView.getContext().startActivity(intent);

                        break;
                }

            }

            @Override
            public void onMoreClicked() {
                // The "more" control always fetches a fresh token first, so the record page opens
                // only after the token request succeeds.
                openPartyRecord();
            }
        });

    }

    /**
     * Estimates the vertical scroll as the first visible position times that row's height minus
     * its top offset, assuming rows above it share its height; e.g. position 2, height 300, top
     * -50 gives 600 + 50 = 650. An empty list finds no view and returns 0.
     */
    public int computeScrollY(RecyclerView view) {
        LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
        int position = lm.findFirstVisibleItemPosition();
        View firstVisibleChildView = lm.findViewByPosition(position);
        int itemHeight = firstVisibleChildView == null ? 0 : firstVisibleChildView.getHeight();
        return position * itemHeight - (firstVisibleChildView == null ? 0 : firstVisibleChildView.getTop());
    }

    /**
     * Posts a JSON body with two credential fields to the token endpoint, then builds the record
     * page address from the configured base URL plus the returned token and the user's uid. Errors
     * and failures only show toasts.
     */
    private void openPartyRecord() {
        //接口准备：先取出Token，拼接地址访问

        final JSONObject objectTmp = new JSONObject();

        try {
            objectTmp.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
            objectTmp.put("systemCode", "SYSTEM_CODE_PLACEHOLDER");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {

            JSONObject object = objectTmp;

            @Override
            public String host() {
                return "http://interface.example:8085/inquiry/partyBuilding/getAuthToken";
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };

        Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // Dismissed first so every success path, including the early returns, leaves no
                // loading state behind.
                loadingDialog.dismissLoading();

                try {

                    String message = response.optString("message");

                    // A missing "success" field counts as failure; the server message is shown, or
                    // a generic network failure string when the message is empty.
                    boolean success = response.optBoolean("success", false);

                    if (success) {

                        User user = UserManager.getInstance().getUser();

                        if (user == null) {
                            return;
                        }

                        // optString returns an empty string when "resultBody" is missing, so the
                        // address is still built, with an empty token.
                        String token = response.optString("resultBody");

                        /**
                         * 获取uid
                         */
                        String uid = user.getUid();

                        String url = UrlConfiguration.getElementByName("get_home_grdjstatic_url") +"?token="+  token + "&uid=" + uid;

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebActivity.class);
                        intent.putExtra("action_type", 8);
                        intent.putExtra("action_title", "个人党建记录");
                        intent.putExtra("action_url", url);
                        intent.putExtra("action_share", false);

                        startActivity(intent);

                    } else {
                        String showingMsg = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                        CommonUtil.showToast(getActivity(), showingMsg, 1000);
                    }

                } catch (Exception e) {
                    // Any exception while handling the response becomes a generic "operation
                    // exception" toast instead of crashing the callback.
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                }

            }

            @Override
            public void onError(NetworkError error) {
                loadingDialog.dismissLoading();
                // Server errors, timeouts and all other failures each map to their own toast text.
                if (error instanceof NetworkServerError){
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                }else if (error instanceof NetworkTimeoutError){
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                }else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }

            }
        });

    }

    /**
     * Complete row list given to the adapter; page 1 rebuilds it from scratch and later pages
     * append, and setItems receives this same list each time.
     */
    private List<NewHomeRecommendBean> items = new ArrayList<>();

    /**
     * Converts one page of server data into rows and advances page. The caller must set page
     * first, since page 1 means a fresh list.
     */
    private void populateItems(List<RecommendInfoListBean.DataBean> data) {

        // A fresh list starts with the header row (type 0) and the tab row (type 1); the tab row
        // holds the shared bottomInfo instance, so values that loaders set later appear when it is
        // rebound.
        if (page == 1) {
            items.clear();

            NewHomeRecommendBean headerBean = new NewHomeRecommendBean(0);

            items.add(headerBean);

            NewHomeRecommendBean tabBean = new NewHomeRecommendBean(1);

            tabBean.setBottomInfo(getBottomInfo());

            items.add(tabBean);
        }

        for (RecommendInfoListBean.DataBean dataBean : data) {

            /**
             * 确定Holder的类型
             */
            switch (dataBean.getType()) {

                // Article, notice, book and news cards share row type 2 and videos use type 3; any
                // other type is dropped without a row.
                case "article":
                case "notice":
                case "book":
                case "news":
                    NewHomeRecommendBean contentBean = new NewHomeRecommendBean(2);

                    // Cards without a cover get a random default position from 0 to 4, chosen
                    // again each time the data is fetched.
                    if (TextUtils.isEmpty(dataBean.getContent().getCoverImage())) {
                        dataBean.getContent().setDefPos(new Random().nextInt(5));
                    }

                    contentBean.setNormalItem(dataBean);
                    items.add(contentBean);
                    break;

                case "video":

                    NewHomeRecommendBean contentVideo = new NewHomeRecommendBean(3);

                    contentVideo.setNormalItem(dataBean);

                    items.add(contentVideo);

                    break;
            }

        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // After this, page names the next page to request: a refresh loads page 1 and leaves page
        // at 2, so the next load-more asks for page 2.
        page ++;

        // The arrow drawable is attached to gifView only here, and only while the arrow is visible
        // and not already running.
        if (gifView.getVisibility() == View.VISIBLE) {
            //让动画使用起来
            if (!arrowAnimation.isRunning()) {
                gifView.setImageDrawable(arrowAnimation);
                arrowAnimation.start();
            }
        }

    }

    /**
     * Shared by loadTopLine, loadPositionInfo and the tab row; it is never reset, so on a later
     * refresh any field whose request fails keeps its previous value.
     */
    private NewHomeRecommendBean.BottomInfo bottomInfo;

    /**
     * Starts true to match the full cover height set in onViewCreated; the scroll listener flips
     * it when the cover collapses or expands.
     */
    private boolean headerExpanded = true;

    /**
     * One-based number of the next page to request; onRefresh resets it to 1 and populateItems
     * increments it.
     */
    private int page = 1;

    /**
     * Loads the cover image separately from the list chain, so its result does not delay the list.
     * Without a user uid nothing is requested, and errors leave the current image in place.
     */
    private void loadBigBanner() {

        //访问接口，根据公司名字获取大头图

        User user = UserManager.getInstance().getUser();

        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String company = user.getCompany();

            @Override
            public String host() {
                return "get_recommend_big_img";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // A response parsed as unsuccessful is ignored, like a network error.
                RecommendTabBean recommendTab = new Gson().fromJson(jsonObject.toString(), RecommendTabBean.class);

                if (recommendTab == null || !recommendTab.isSuccess()) {
                    return;
                }

                /**
                 * 加载图片
                 */
                FrescoImageLoader.loadImage(recommendTab.getData().getPath(), coverImage);

            }

            @Override
            public void onError(NetworkError networkError) {
            }
        });
    }

    /**
     * First step of the refresh chain: fills the headline fields of bottomInfo, then calls
     * loadPositionInfo. A network error still continues the chain, but a response parsed as
     * unsuccessful returns early, so no list is loaded on that refresh.
     */
    private void loadTopLine() {

        User user = UserManager.getInstance().getUser();

        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String company = "acme";

            @Override
            public String host() {
                return "get_recommend_top_line";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                RecommendTabBean recommendTab = new Gson().fromJson(jsonObject.toString(), RecommendTabBean.class);

                if (recommendTab == null || !recommendTab.isSuccess()) {
                    return;
                }

                String title = recommendTab.getData().getName();

                String topId = recommendTab.getData().getArticleId();
                int topType = recommendTab.getData().getType();

                String path = recommendTab.getData().getPath();

                getBottomInfo().setNoticeTopContent(title);
                getBottomInfo().setNoticeTopId(topId);

                getBottomInfo().setNoticePath(path);
                getBottomInfo().setNoticeType(topType);

                getBottomInfo().setAuthor(recommendTab.getData().getAuthor());
                getBottomInfo().setPublisher(recommendTab.getData().getPublisher());
                getBottomInfo().setPublishTime(recommendTab.getData().getPublishTime());
                getBottomInfo().setCoverImage(recommendTab.getData().getCoverImage());

                loadPositionInfo();
            }

            @Override
            public void onError(NetworkError networkError) {
                loadPositionInfo();
            }
        });
    }

    /**
     * Second step of the chain: fills the left slot fields of bottomInfo, then calls
     * loadRecommendList. It follows the same rule as loadTopLine: errors continue, unsuccessful
     * responses stop the chain.
     */
    private void loadPositionInfo() {

        User user = UserManager.getInstance().getUser();

        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String company = user.getCompany();

            @Override
            public String host() {
                return "get_recommend_pos_info";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                RecommendTabBean recommendTab = new Gson().fromJson(jsonObject.toString(), RecommendTabBean.class);

                if (recommendTab == null || !recommendTab.isSuccess()) {
                    return;
                }

                String cover = recommendTab.getData().getCover();

                String title = recommendTab.getData().getName();

                String categoryId = recommendTab.getData().getCategoryId();

                getBottomInfo().setLeftUrl(cover);
                getBottomInfo().setLeftTitle(title);
                getBottomInfo().setCategoryType(recommendTab.getData().getCategoryType());
                getBottomInfo().setLeftType(recommendTab.getData().getType());
                getBottomInfo().setLink(recommendTab.getData().getLink());
                getBottomInfo().setCategoryLink(recommendTab.getData().getCategoryLink());
                getBottomInfo().setCompany(recommendTab.getData().getCompany());
                getBottomInfo().setLeftId(recommendTab.getData().getId());
                getBottomInfo().setCategoryId(recommendTab.getData().getCategoryId());

                loadRecommendList();
            }

            @Override
            public void onError(NetworkError networkError) {
                loadRecommendList();
            }
        });
    }

    /**
     * Requests one page of 15 cards for the current uid and company. It is used both as the last
     * step of the refresh chain and directly by load-more.
     */
    private void loadRecommendList() {

        User userInfo = UserManager.getInstance().getUser();

        if (userInfo == null || TextUtils.isEmpty(userInfo.getUid())) {
            return;
        }

        // Only the newest list request may deliver results; an older one still in flight is
        // cancelled.
        if (recommendListRequest != null && !recommendListRequest.isCanceled()) {

            recommendListRequest.cancel();
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            @RestfulUrlPlaceHolder
            String user = userInfo.getUid();

            @RestfulUrlPlaceHolder
            String company = userInfo.getCompany();

            String size = "15";

            // The page is copied when the request is built, so the request carries the page value
            // as of this call even if page changes before it is sent.
            int page = HomeRecommendFragment.this.page;

            @Override
            public String host() {
                return "get_recommend_list";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        recommendListRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                RecommendInfoListBean recommendListBean = new Gson().fromJson(jsonObject.toString(), RecommendInfoListBean.class);

                // An unsuccessful response is ignored and page stays the same, so the same page is
                // requested again next time.
                if (recommendListBean == null || !recommendListBean.isSuccess()) {
                    return;
                }

                if (recommendListBean.getData() != null) {

                    // An empty or null page shows "no more data" without calling populateItems, so
                    // page is not advanced and rows stay as they are.
                    if (recommendListBean.getData().size() == 0) {
                        CommonUtil.showToast(rootView.getContext(), getString(R.string.main_net_no_more_data), 1000);
                    } else {
                        populateItems(recommendListBean.getData());
                    }

                } else {

                    CommonUtil.showToast(rootView.getContext(), getString(R.string.main_net_no_more_data), 1000);

                }

            }

            @Override
            public void onError(NetworkError networkError) {

                // populateItems increments page even with no data, and the decrement undoes that,
                // e.g. page 3 → 4 → 3. On page 1 this still rebuilds the header and tab rows, so
                // the tab shows whatever bottomInfo holds.
                populateItems(new ArrayList<RecommendInfoListBean.DataBean>());
                page--;

                CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Lazily creates the single shared BottomInfo; loaders and the page 1 tab row both reach it
     * through this getter.
     */
    public NewHomeRecommendBean.BottomInfo getBottomInfo() {

        if (bottomInfo == null) {

            bottomInfo = new NewHomeRecommendBean.BottomInfo();

        }
        return bottomInfo;
    }

    /**
     * Cancels both tracked requests and closes the dialog when the view goes away; rootView is
     * kept, so onCreateView returns the same hierarchy later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (materialRequest != null && !materialRequest.isCanceled()) {
            materialRequest.cancel();
        }

        if (recommendListRequest != null && !recommendListRequest.isCanceled()) {
            recommendListRequest.cancel();
        }

        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    /**
     * Requests the page stored in page; the load-more indicator is cleared at once rather than
     * when the response arrives.
     */
    @Override public void onLoadMore() {
        loadRecommendList();
        swipeLayout.setLoadingMore(false);
        Log.d("onLoadMore", "onLoadMore");

    }

    /**
     * Resets paging, then starts the cover request and the headline → position → list chain. The
     * old rows stay visible until the page 1 response clears and rebuilds them, and the refresh
     * indicator is cleared without waiting.
     */
    @Override public void onRefresh() {

        page = 1;
        /**
         * 顶部的请求
         */

        loadBigBanner();
        loadTopLine();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Does nothing before onViewCreated has assigned recyclerView.
     */
    public void scrollToTop() {
        if(recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

}

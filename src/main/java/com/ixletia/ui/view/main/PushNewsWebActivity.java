/*
 * Shows a web page named by Intent extras in a CustomWebView, with a title bar, a load progress
 * bar, an optional share button and, for carousel items, a sign-in panel with sign counts.
 * initData reads the extras, opens a read record and sends an "article_visit_start" analytics
 * event; initViews then binds views, configures the WebView and loads the URL. Sign-count
 * responses are parsed into a SigninQuantity and handed to handler3, which lays out the sign
 * panel; a successful sign-in reloads those counts. FullscreenChromeClient and onKeyDown share
 * customView and customViewCallback to enter and leave fullscreen video. onDestroy closes the read
 * record, tears down the WebView, cancels outstanding requests and reports the time spent, chosen
 * by actionType.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.bean.SigninQuantity;
import com.ixletia.bean.Topic;
import com.ixletia.bean.UserSigninStatus;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.ReadHistoryStore;
import com.ixletia.ui.view.dataRequest.ArticleRecordUploads;
import com.ixletia.ui.view.loginreg.LoginActivity;
import com.google.gson.reflect.TypeToken;

import analytics.StatisticsHelper;
import com.a.analytics.Analytics;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.TopicTypes;

import greendao.robot.ReadRecordLog;
import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.widget.CustomWebView;

/**
 * 系统跳转的web页面
 */
public class PushNewsWebActivity extends BaseActivity implements View.OnClickListener, CustomWebView.WebProgressListener {

    /**
     * Created in initViews and set to null at the end of onDestroy, after destroy() has been
     * called on it.
     */
    CustomWebView webView;
    ProgressBar progressBar;
    TextView titleText;
    ImageView leftImage;
    private String title;
    private String url;
    private String imageUrl;
    ImageView rightImage;

    private Topic topic;
    private ArticleObj article;
    /**
     * From the "action_type" extra, default 0. onResume handles 1 (plain article), 4 (video title)
     * and 5 (loads sign counts); handler3 shows the sign panel only for 3 or 5; onDestroy reports
     * reading time for 1 and play time for 2 or 5.
     */
    private int actionType = 0;

    /**
     * Fullscreen video state: customView is non-null exactly while a page video is shown
     * fullscreen inside fullViewLayout, and customViewCallback is kept so onHideCustomView can
     * tell the WebView it has left fullscreen.
     */
    private FrameLayout fullViewLayout;
    private View customView;
    FullscreenChromeClient fullscreenChromeClient;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Each request kind keeps its own handle, so starting a new request of that kind cancels the
     * one still running, and onDestroy cancels every handle that is still live.
     */
    Network.Cancelable call;
    Network.Cancelable signCall;
    Network.Cancelable pendingRequest;
    Network.Cancelable companySignCall;
    Network.Cancelable other;

    /**
     * Read from the "data_dynamic" extra. Every sign request needs its id; signIn changes its
     * permit flag, and the back paths return it to the caller.
     */
    NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean carousel;

    RelativeLayout titleLayout;
    RelativeLayout webLayout;

    /**
     * Decides whether initViews shows the share icon in rightImage.
     */
    boolean showShare = true;
    /**
     * From "is_push_source"; when true, the text back button tv_left replaces the image back
     * button iv_left.
     */
    boolean isPushSource = false;
    RelativeLayout signLayout;
    DialogHelper dialogHelper;

    ImageView signImage;
    TextView allSignText;
    TextView companySignText;
    TextView leftText;
    /**
     * Opened in initData for an article or a carousel item; onDestroy stamps its end time. When
     * both extras are present, the carousel record replaces the article one.
     */
    ReadRecordLog readRecordLog;
    /**
     * Created on first use by getReadRecordStore.
     */
    ReadHistoryStore readRecordStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initData runs first because
        // initViews reads title, url, showShare and isPushSource.
        setContentView(R.layout.page_web);
        initData();
        initViews();
    }

    private void initData() {
        // onDestroy subtracts this from the current time. The result in milliseconds goes to
        // StatisticsHelper, and the same value divided by 1000 goes to the seconds upload.
        startTime = System.currentTimeMillis();
        dialogHelper = new DialogHelper(this.getSupportFragmentManager());
        title = getIntent().getStringExtra("action_title");
        url = getIntent().getStringExtra("action_url");
        imageUrl = getIntent().getStringExtra("action_image");
        actionType = getIntent().getIntExtra("action_type", 0);
        topic = (Topic) getIntent().getSerializableExtra("data_topic");
        carousel = (NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean) getIntent().getSerializableExtra("data_dynamic");
        article = (ArticleObj) getIntent().getSerializableExtra("action_article");
        if (article != null) {
            // This start event pairs with "article_visit_end" in onDestroy, which carries the same
            // article name and id.
            readRecordLog = getReadRecordStore().recordMaterialRead(article);
            Map<String, Object> map = new HashMap<>();
            map.put("article_name", article.getName());
            map.put("article_iid", article.getId());
            // An empty uid is sent when no user is logged in.
            map.put("uid", UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid());
            Analytics.trackEvent(BaseApplication.getInstance(), "article_visit_start", map);
        }
        if (carousel != null) {
            // The carousel item is wrapped as an ArticleObj so the same read-history store can
            // record it.
            readRecordLog = getReadRecordStore().recordMaterialRead(new ArticleObj(carousel));
        }
        showShare = getIntent().getBooleanExtra("action_share", false);
        showShare = false;
        isPushSource = getIntent().getBooleanExtra("is_push_source", false);
    }

    /**
     * Lazy getter, so initData and onDestroy write to the same store instance.
     */
    private ReadHistoryStore getReadRecordStore() {
        if (readRecordStore == null) {
            readRecordStore = new ReadHistoryStore();
        }
        return readRecordStore;
    }

    private void initViews() {
        fullViewLayout = (FrameLayout) findViewById(R.id.video_fullView);
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        webView = (CustomWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        signLayout = (RelativeLayout) findViewById(R.id.rl_sign);
        allSignText = (TextView) findViewById(R.id.tv_all_sign);
        companySignText = (TextView) findViewById(R.id.tv_company_sign);
        signImage = (ImageView) findViewById(R.id.iv_sign);
        signImage.setOnClickListener(this);
        companySignText.setOnClickListener(this);
        leftText = (TextView) findViewById(R.id.tv_left);
        leftText.setOnClickListener(this);
        if (showShare) {
            rightImage.setImageResource(R.drawable.ic_title_share);
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
        if (isPushSource) {
            leftText.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.GONE);
        } else {
            leftText.setVisibility(View.GONE);
            leftImage.setVisibility(View.VISIBLE);
        }

        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        // With no title extra the bar starts empty; onReceivedTitle2 then fills it from the page,
        // but only while the title field stays empty.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText("");
        }
        webView.setWebProgressListener(this);
        //启用javascript
        WebSettings ws = webView.getSettings();
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // out to fit the screen.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check; compatibility
            // mode lets a secure page load some insecure resources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ws.setJavaScriptEnabled(true);
        fullscreenChromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(fullscreenChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//ssl证书错误时取消加载
            }
        });
        // When CustomWebView reports a document link, it opens in OnlineReadDocumentAct with its
        // file name; an empty URL is ignored.
        webView.setOpenDocumentListener(new CustomWebView.OpenDocumentListener() {
            @Override
            public void openOnlineView(String url, String filesize, String filename) {
                Log.d("openDocument:", url);
                if (!TextUtils.isEmpty(url)) {
                    OnlineReadDocumentAct.start(PushNewsWebActivity.this, url, filename);
                }
            }
        });
        // With no URL extra nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left://返回
                onBackPressed();
                break;
            case R.id.iv_right://分享
                // Sharing needs login state 1 and a user object. Otherwise LoginActivity opens
                // with request code 0, and onActivityResult shares once the login screen returns
                // result code 100.
                if (UserManager.getInstance().getLoginState() == 1 && UserManager.getInstance().getUser() != null) {
                    shareContent();
                } else {//登陆后再分享
                    startActivityForResult(new Intent(this, LoginActivity.class).putExtra("login_from_other", true), 0);
                }
                break;
            case R.id.iv_sign://签到
                signIn();
                break;
            case R.id.tv_company_sign://同公司签到人员
                openCompanySignList();
                break;
            case R.id.tv_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Sends the sign-in for the current carousel item. It needs a logged-in user with a uid and a
     * carousel with an id; otherwise it does nothing. On success it marks the carousel as
     * permitted, broadcasts the updated item with the "broadcast_receiver_news_sign" action, and
     * calls loadSignCount so handler3 redraws the button and counts. A server message, if present,
     * is preferred over the local toast text.
     */
    public void signIn() {
        User u = UserManager.getInstance().getUser();
        if (u != null && carousel != null && !TextUtils.isEmpty(u.getUid()) && !TextUtils.isEmpty(carousel.getId())) {
            //send
            if (signCall != null && !signCall.isCanceled()) {
                signCall.cancel();
            }
            // Exceptions thrown while building or dispatching the request are only printed, so the
            // user sees no toast.
            try {
                UrlDeclaredJsonEntity signInRequest = new SignInRequest(u);
                signCall = Network.getInstance().connect(signInRequest, new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            final String message = jsonObject.optString("message");
                            // optInt without a default returns 0 when "code" is absent, so such a
                            // response is treated as success here, whereas loadSignCount passes
                            // -1.
                            if (jsonObject.optInt("code") == 0) {//success
                                carousel.setIsPermit(1);
                                Intent intent = new Intent();
                                intent.setAction("broadcast_receiver_news_sign");
                                intent.putExtra("extra_event_refresh_newsinfo", carousel);
                                sendBroadcast(intent);
                                loadSignCount();
                                String msg = TextUtils.isEmpty(message) ? getString(R.string.main_dynamic_sign_success) : message;
                                CommonUtil.showToast(PushNewsWebActivity.this, msg, 1000);
                            } else {
                                String msg = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                                CommonUtil.showToast(PushNewsWebActivity.this, msg, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_operate_exception), 1000);
                        }
                    }

                    @Override
                    public void onError(NetworkError networkError) {
                        // Server errors, timeouts and all other failures each get their own toast.
                        if (networkError instanceof NetworkServerError) {
                            CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_server_err), 1000);
                        } else if (networkError instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_timeout), 1000);
                        } else {
                            CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_connect_err), 1000);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取签到人数
     */
    public void loadSignCount() {
        // Fetches sign counts for the current carousel item. It needs the user's company and uid
        // and the carousel id; if any is missing, the sign panel is hidden instead. The loading
        // dialog opens after the request is issued, and both callbacks dismiss it. A success
        // result is parsed from the "data" field and posted to handler3.
        final User user = UserManager.getInstance().getUser();
        if (user != null && carousel != null && !TextUtils.isEmpty(user.getCompany()) && !TextUtils.isEmpty(carousel.getId()) && !TextUtils.isEmpty(user.getUid())) {
            //send
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            UrlDeclaredStringEntity signCountRequest = new SignCountRequest(user);
            call = Network.getInstance().connect(signCountRequest, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dialogHelper.dismissLoading();
                        final String message = jsonObject.optString("message");
                        // The default of -1 makes a response without "code" count as a failure.
                        if (jsonObject.optInt("code", -1) == 0) {//success
                            SigninQuantity quantity = VolleyManager.sGson.fromJson(jsonObject.optString("data"), SigninQuantity.class);
                            // handler3 was created with the activity on the main thread, so the
                            // SigninQuantity is applied to views inside its handleMessage; message
                            // code 1 marks a sign-count result.
                            Message msg = handler3.obtainMessage();
                            msg.what = 1;
                            msg.obj = quantity;
                            handler3.sendMessage(msg);
                        } else {
                            String msg = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                            CommonUtil.showToast(PushNewsWebActivity.this, msg, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError networkError) {
                    dialogHelper.dismissLoading();
                    if (networkError instanceof NetworkServerError) {
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_server_err), 1000);
                    } else if (networkError instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });
            dialogHelper.showLoading("tag_news_quantity", null, call);
        } else {
            signLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a sign-count result. It stores it in signinQuantity, which the fullscreen client
     * also reads. For actionType 3 or 5 with sign-in enabled, it shows the panel and gives the
     * WebView a bottom margin of dimension y140 so the panel does not cover the page. Otherwise it
     * hides the panel and resets the margin to 0.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                signinQuantity = (SigninQuantity) msg.obj;
                if (actionType == 5) {
                    if (signinQuantity != null && signinQuantity.isSignin()) {
                        signLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.y140));
                        webView.setLayoutParams(layoutParams);
                        // isPermit true means the user has not yet signed this item, so the button
                        // is left unselected and clickable; false shows it selected and disabled.
                        if (signinQuantity.isPermit()) {
                            signImage.setSelected(false);//未签到(当前文章)
                            signImage.setEnabled(true);
                        } else {
                            signImage.setSelected(true);//已签到(当前文章)
                            signImage.setEnabled(false);
                        }
                        // A negative count leaves the previous text in place. For example, an
                        // all-quantity of 12 and an interior quantity of 3 show "12" and the
                        // company string formatted with "3".
                        if (signinQuantity.getAllQuantity() >= 0) {
                            allSignText.setText("" + signinQuantity.getAllQuantity());//总签到人数
                        }
                        if (signinQuantity.getInteriorQuantity() >= 0) {
                            companySignText.setText(getString(R.string.main_dynamic_company_people_number, "" + signinQuantity.getInteriorQuantity()));
                        }
                    } else {
                        signLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        webView.setLayoutParams(layoutParams);
                    }
                } else if (actionType == 3) {
                    if (signinQuantity != null && signinQuantity.isSignin()) {
                        signLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.y140));
                        webView.setLayoutParams(layoutParams);
                        if (signinQuantity.isPermit()) {
                            signImage.setSelected(false);//未签到(当前文章)
                            signImage.setEnabled(true);
                        } else {
                            signImage.setSelected(true);//已签到(当前文章)
                            signImage.setEnabled(false);
                        }
                        if (signinQuantity.getAllQuantity() >= 0) {
                            allSignText.setText("" + signinQuantity.getAllQuantity());//总签到人数
                        }
                        if (signinQuantity.getInteriorQuantity() >= 0) {
                            companySignText.setText(getString(R.string.main_dynamic_company_people_number, "" + signinQuantity.getInteriorQuantity()));
                        }
                    } else {
                        signLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        webView.setLayoutParams(layoutParams);
                    }
                } else {
                    signLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    webView.setLayoutParams(layoutParams);
                }
            }
        }
    };


    /**
     * Loads the sign-in status of people in the user's company for this carousel item and opens
     * CompanySignActivity with the list. It needs the user's company and the carousel id;
     * otherwise the tap does nothing. A missing "code" counts as success, and a parse failure is
     * only printed, with no toast.
     */
    public void openCompanySignList() {
        final User user = UserManager.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.getCompany()) && carousel != null && !TextUtils.isEmpty(carousel.getId())) {
            //send
            if (companySignCall != null && !companySignCall.isCanceled()) {
                companySignCall.cancel();
            }
            UrlDeclaredStringEntity guildCompanySignNoticeRequest = new GuildCompanySignNoticeRequest(user);
            companySignCall = Network.getInstance().connect(guildCompanySignNoticeRequest, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dialogHelper.dismissLoading();
                        final String message = jsonObject.optString("message");
                        if (jsonObject.optInt("code") == 0) {//success
                            // The anonymous TypeToken subclass keeps the generic type
                            // ArrayList<UserSigninStatus>, so Gson builds a list of that element
                            // type.
                            ArrayList<UserSigninStatus> datas = VolleyManager.sGson.fromJson(jsonObject.optString("data"),
                                    new TypeToken<ArrayList<UserSigninStatus>>() {
                                    }.getType());
                            Intent intent = new Intent();
                            intent.setClass(PushNewsWebActivity.this, CompanySignActivity.class);
                            intent.putExtra("extra_list_user_signin", datas);
                            startActivity(intent);
                        } else {
                            String msg = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
                            CommonUtil.showToast(PushNewsWebActivity.this, msg, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(NetworkError networkError) {
                    dialogHelper.dismissLoading();
                    if (networkError instanceof NetworkServerError) {
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_server_err), 1000);
                    } else if (networkError instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(PushNewsWebActivity.this, getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });
            dialogHelper.showLoading("tag_notice_company_user", null, companySignCall);
        }
    }

    /**
     * Shares the article as material when one was passed in; otherwise it shares the page's title,
     * URL and image. It does nothing if dialogHelper is null.
     */
    private void shareContent() {
        if (dialogHelper != null) {
            if (article != null) {
                ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                shareMsg.setMaterial(article);
                dialogHelper.showShareDialog(shareMsg);
            } else {
                ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                shareMsg.setWeb(title, url, imageUrl);
                dialogHelper.showShareDialog(shareMsg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets the carousel, possibly with its permit flag changed by signIn, under
        // result code 13005; the extra is null when no carousel was passed in.
        Intent intent = new Intent();
        intent.putExtra("extra_event_refresh_newsinfo", carousel);
        setResult(13005, intent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pauseTimers in onPause affects all WebViews in the process, so resumeTimers here must
        // match it or page scripts stay frozen.
        webView.onResume();
        webView.resumeTimers();
        // Runs on every resume, so for type 5 the counts refresh each time the user comes back
        // from another screen.
        if (actionType == 1) {
            signLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(layoutParams);
        } else if (actionType == 4) {
            // A fixed video title replaces any title extra; since the title is no longer empty,
            // onReceivedTitle2 stops overwriting it.
            title = "视频详情";
            titleText.setText(title);
            signLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        } else if (actionType == 5) {
            loadSignCount();
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    long startTime = 0;
    /**
     * Uploads reading duration for actionType 1 from onDestroy; the upload result is ignored.
     */
    ArticleRecordUploads.ArticleRecordUploader readDurationRecorder = new ArticleRecordUploads.ArticleRecordUploader() {
        @Override
        protected void onUploadResult(boolean succeed, String result) {
        }
    };

    /**
     * Closes the analytics event and the read record, then tears down the WebView and cancels
     * outstanding requests before reporting elapsed time. Later callbacks reach views after the
     * WebView is gone, which is why the requests are cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, Object> map = new HashMap<>();
        if (article != null) {
            map.put("article_name", article.getName());
            map.put("article_iid", article.getId());
        }
        map.put("uid", UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid());
        Analytics.trackEvent(BaseApplication.getInstance(), "article_visit_end", map);
        if(readRecordLog != null) {
            getReadRecordStore().updateLogEndTime(System.currentTimeMillis(), readRecordLog);
        }

        // Clears any fullscreen video view still attached.
        fullViewLayout.removeAllViews();
        // The chrome client is detached and loading stopped first, and the WebView is removed from
        // its parent before destroy() is called.
        webView.setWebChromeClient(null);
        webView.stopLoading();
        webLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        if (dialogHelper != null) {
            dialogHelper.dismissLoading();
        }
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        if (signCall != null && !signCall.isCanceled()) {
            signCall.cancel();
        }
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        if (companySignCall != null && !companySignCall.isCanceled()) {
            companySignCall.cancel();
        }
        if (call2 != null && !call2.isCanceled()) {
            call2.cancel();
        }
        if (other != null && !other.isCanceled()) {
            other.cancel();
        }
        // For type 1 with an article id, it uploads whole seconds and tracks milliseconds. For
        // example, a startTime of 10000 and a current time of 75500 upload 65 and track 65500. The
        // topic id is used, or "default" when there is none. Types 2 and 5 report carousel play
        // time; other types report nothing.
        switch (actionType) {
            case 1:
                if (article != null && !TextUtils.isEmpty(article.getId())) {
                    //文章时长
                    User user = UserManager.getInstance().getUser();
                    if (user != null) {
                        readDurationRecorder.uploadRecord(user.getUid(), article.getId(), (System.currentTimeMillis() - startTime) / 1000);
                    }
                    if (topic != null) {
                        StatisticsHelper.getInstance().trackColumnDurationDefault(article.getId(), topic.id,
                                TopicTypes.getTopicType(topic), System.currentTimeMillis() - startTime);
                    } else {
                        StatisticsHelper.getInstance().trackColumnDurationDefault(article.getId(), "default",
                                TopicTypes.getTopicType(topic), System.currentTimeMillis() - startTime);
                    }
                }
                break;
            case 2:
            case 5:
                if (carousel != null && !TextUtils.isEmpty(carousel.getId())) {
                    StatisticsHelper.getInstance().trackPlayDuration(carousel.getId(), System.currentTimeMillis() - startTime);
                }
                break;
        }
    }

    @Override
    public void onPageStarted2(WebView view, String url) {
        // The bar is shown when a load starts and hidden in onPageFinished2.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError2(WebView view, String url, String description) {
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged2(WebView view, int newProgress) {
        // Progress values above 100 are clamped, so the bar never overflows.
        if (newProgress > 100) {
            newProgress = 100;
        }
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle2(WebView view, String title) {
        // The page's own title is used only when no title came with the Intent; an empty page
        // title clears the bar.
        if (TextUtils.isEmpty(this.title)) {
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            } else {
                titleText.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 shares after a successful login, whatever the request code; other
        // results go to the base class.
        if (resultCode == 100) {
            shareContent();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video and consumes the event. Otherwise it sets the same
        // 13005 result as onBackPressed and finishes. False is returned for every other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCustomViewShowing()) {
                hideCustomView();
                return true;
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_event_refresh_newsinfo", carousel);
                setResult(13005, intent);
                finish();
            }
        }
        return false;
    }

    public boolean isCustomViewShowing() {

        // Fullscreen is tracked only by whether customView is non-null.
        return customView != null;
    }

    public void hideCustomView() {
        fullscreenChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Handles page requests to show video fullscreen. Show switches to landscape, hides the
     * WebView, moves the video view into fullViewLayout, hides the title bar and sign panel, and
     * sets the window fullscreen flag. Hide undoes each of these steps. A second show request
     * while one is active is rejected at once through its callback.
     */
    class FullscreenChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.INVISIBLE);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            fullViewLayout.addView(view);
            customView = view;
            customViewCallback = callback;
            fullViewLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            // The sign panel is hidden only when the last sign-count result had sign-in enabled,
            // and onHideCustomView restores it under the same test.
            if (signinQuantity != null && signinQuantity.isSignin()) {
                signLayout.setVisibility(View.GONE);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, so repeated hide calls, for example from
            // hideCustomView, do not reach a null callback.
            if (customView == null) {
                return;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            fullViewLayout.removeView(customView);
            customView = null;
            fullViewLayout.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            if (signinQuantity != null && signinQuantity.isSignin()) {
                signLayout.setVisibility(View.VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Cancelled in onDestroy along with the other request handles.
     */
    Network.Cancelable call2;
    /**
     * Last sign-count result from handler3; null until one arrives, which keeps the fullscreen
     * client from touching the sign panel.
     */
    SigninQuantity signinQuantity;


    /**
     * POST carrying the carousel id and the user's uid, captured at construction. The constructor
     * dereferences carousel, so callers check it first, as signIn does.
     */
    class SignInRequest extends UrlDeclaredJsonEntity {
        String id;
        String userId;

        SignInRequest(User u) {
            id = carousel.getId();
            userId = u.getUid();
        }

        @Override
        protected int method() {
            return HttpMethod.POST;
        }

        @Override
        public String host() {
            return "news_dynamic_sign_url";
        }
    }

    /**
     * GET with the carousel id, uid and company id; loadSignCount checks that all three are
     * non-empty before building it.
     */
    class SignCountRequest extends UrlDeclaredStringEntity {
        String id;
        String userId;
        String companyId;

        SignCountRequest(User user) {
            this.id = carousel.getId();
            this.userId = user.getUid();
            this.companyId = user.getCompany();
        }

        @Override
        protected int method() {
            return HttpMethod.GET;
        }

        @Override
        public String host() {
            return "get_push_dynamic_sign_url";
        }
    }

    /**
     * GET for company sign status, using the carousel id as the notice id and the user's company
     * id; both fields carry RestfulUrlPlaceHolder.
     */
    class GuildCompanySignNoticeRequest extends UrlDeclaredStringEntity {
        @RestfulUrlPlaceHolder
        String noticeId;
        @RestfulUrlPlaceHolder
        String companyId;

        GuildCompanySignNoticeRequest(User user) {
            this.noticeId = carousel.getId();
            this.companyId = user.getCompany();
        }

        @Override
        protected int method() {
            return HttpMethod.GET;
        }

        @Override
        public String host() {
            return "look_company_sign_notice_url";
        }
    }

    /**
     * Static request that takes the activity explicitly and reads its carousel id together with
     * the user's company; a null carousel throws in the constructor.
     */
    static class CompanySignNewsRequest extends UrlDeclaredStringEntity {
        final PushNewsWebActivity activity;
        final User user;

        CompanySignNewsRequest(PushNewsWebActivity activity, User user) {
            this.activity = activity;
            this.user = user;
            this.newsId = activity.carousel.getId();
            this.companyId = user.getCompany();
        }

        @RestfulUrlPlaceHolder
        String newsId;
        @RestfulUrlPlaceHolder
        String companyId;

        @Override
        public String host() {
            return "look_company_sign_news_url";
        }

        @Override
        protected int method() {
            return HttpMethod.GET;
        }
    }

    /**
     * Sends the given JSONObject as its body, with isJsonObject returning true; the HTTP method is
     * not overridden, so the base class default applies.
     */
    static class NoticeSignRequest extends UrlDeclaredJsonEntity {
        final PushNewsWebActivity activity;
        final JSONObject signJObject;

        NoticeSignRequest(PushNewsWebActivity activity, JSONObject signJObject) {
            this.activity = activity;
            this.signJObject = signJObject;
            jsonObject = signJObject;
        }

        JSONObject jsonObject;

        @Override
        public boolean isJsonObject() {
            return true;
        }

        @Override
        public String host() {
            return "notice_sign_url";
        }
    }

    /**
     * GET with the carousel id as notice id plus the user's company and uid, all three marked
     * RestfulUrlPlaceHolder; a null carousel throws in the constructor.
     */
    static class NoticeSignStatusRequest extends UrlDeclaredStringEntity {
        final PushNewsWebActivity activity;
        final User user;

        NoticeSignStatusRequest(PushNewsWebActivity activity, User user) {
            this.activity = activity;
            this.user = user;
            this.noticeId = activity.carousel.getId();
            this.companyId = user.getCompany();
            this.userId = user.getUid();
        }

        @RestfulUrlPlaceHolder
        String noticeId;
        @RestfulUrlPlaceHolder
        String companyId;
        @RestfulUrlPlaceHolder
        String userId;

        @Override
        public String host() {
            return "get_push_notice_sign_url";
        }

        @Override
        protected int method() {
            return HttpMethod.GET;
        }
    }
}

/*
 * Loads a URL from the launching intent into a WebView under a title bar and records how long the
 * page stayed open. onCreate calls readIntentData before initViews because the views depend on the
 * title, URL, action type and share flag read there. When an article is passed, a read log is
 * opened at start and closed in onDestroy. onDestroy also uploads the reading time in seconds and,
 * depending on the action type, sends a duration in milliseconds to the statistics helper. The
 * share button asks for login first, and onActivityResult resumes the share.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.StatisticsHelper;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.NewsInfo;
import com.ixletia.bean.Topic;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.store.ReadHistoryStore;
import com.ixletia.ui.view.dataRequest.ArticleRecordUploads;
import com.ixletia.ui.view.loginreg.AboutUsActivity;
import com.ixletia.ui.view.loginreg.LoginActivity;

import greendao.robot.ReadRecordLog;
import greendao.robot.User;

import ui.widget.CustomWebView;

import utils.DialogHelper;
import utils.TopicTypes;

/**
 * WebViewActivity load web pages on WebView
 */
public class WebActivity extends BaseActivity implements View.OnClickListener, CustomWebView.WebProgressListener {
    CustomWebView webView;
    ProgressBar progressBar;
    /**
     * title
     */
    private String pageTitle;
    /**
     * url
     */
    private String pageUrl;
    private String pageImage;

    /**
     * Chosen by the caller: 1 and 2 pick which duration onDestroy tracks, and 11 shows the contact
     * link in the title bar.
     */
    private int actionType = 0;
    TextView titleView;
    ArticleObj article;
    Topic topic;
    ImageView rightButton;
    TextView rightTextView;
    DialogHelper shareHelper;
    boolean shareEnabled = true;
    /**
     * Set in readIntentData; onDestroy subtracts it from the current time for every duration it
     * reports.
     */
    long openTime = 0;
    RelativeLayout webContainer;
    NewsInfo dynamicNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_web);
        readIntentData();
        initViews();
    }

    private void readIntentData(){
        // For example, closing 90,500 ms after this point uploads 90 seconds (integer division)
        // and tracks 90500 ms.
        openTime = System.currentTimeMillis();
        shareHelper = new DialogHelper(getSupportFragmentManager());
        pageTitle = getIntent().getStringExtra("action_title");
        pageUrl = getIntent().getStringExtra("action_url");
        pageImage = getIntent().getStringExtra("action_image");
        actionType = getIntent().getIntExtra("action_type", 0);
        topic = (Topic)getIntent().getSerializableExtra("data_topic");
        dynamicNews = (NewsInfo)getIntent().getSerializableExtra("data_dynamic");
        article = (ArticleObj)getIntent().getSerializableExtra("action_article");
        if (article != null){
            // The returned log is kept so onDestroy can stamp its end time.
            readRecord = getRecordStore().recordMaterialRead(article);
        }
        shareEnabled = getIntent().getBooleanExtra("action_share", true);
        shareEnabled = false;
    }

    ReadHistoryStore recordStore;
    /**
     * Created lazily on first use, so readIntentData and onDestroy share one store.
     */
    private ReadHistoryStore getRecordStore(){
        if (recordStore == null){
            recordStore = new ReadHistoryStore();
        }
        return recordStore;
    }

    ImageView leftButton;
    private void initViews() {
        leftButton = (ImageView)findViewById(R.id.iv_left);
        rightButton = (ImageView)findViewById(R.id.iv_right);
        titleView = (TextView)findViewById(R.id.tv_title);
        rightTextView = (TextView)findViewById(R.id.tv_right);
        webView = (CustomWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webContainer = (RelativeLayout)findViewById(R.id.rl_web);

        if (shareEnabled){
            rightButton.setImageResource(R.drawable.ic_title_share);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        if (actionType == 11){
            rightTextView.setText("联系我们");
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutUsActivity.start(v.getContext());
                }
            });
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // An empty title is left blank here so onReceivedTitle can fill it with the page's own
        // title later.
        if (!TextUtils.isEmpty(pageTitle))
            titleView.setText(pageTitle);
        else
            titleView.setText("");

        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page width to the screen instead of showing it
        // at full layout width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebProgressListener(this);
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_right:
                // Sharing needs login state 1 and a loaded user; otherwise the login screen is
                // opened for a result, and onActivityResult continues the share.
                if (UserManager.getInstance().getLoginState() == 1
                        && UserManager.getInstance().getUser() != null){
                    shareArticle();
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class)
                            .putExtra("login_from_other", true), 0);
                }
                break;
        }
    }

    private void shareArticle(){
        // An article is shared as material; without one, the page's title, URL and image are
        // shared as a web link.
        if (shareHelper !=null) {
            if (article != null) {
                ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                shareMsg.setMaterial(article);
                shareHelper.showShareDialog(shareMsg);
            } else {
                ChatMsg.ShareMsg shareMsg = new ChatMsg.ShareMsg();
                shareMsg.setWeb(pageTitle, pageUrl, pageImage);
                shareHelper.showShareDialog(shareMsg);
            }
        }
    }

    ReadRecordLog readRecord;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readRecord != null){
            // Closes the read log opened in readIntentData with the time the screen is destroyed.
            getRecordStore().updateLogEndTime(System.currentTimeMillis(), readRecord);
        }

        // The view is stopped and detached from its container before destroy, so it is out of the
        // hierarchy when its resources are released.
        webView.stopLoading();
        // remove from its parent
        webContainer.removeView(webView);
        // remove all
        webView.removeAllViews();
        // destroy
        webView.destroy();
        if (article != null && !TextUtils.isEmpty(article.getId())){
            User user = UserManager.getInstance().getUser();
            if (user != null){
                // The reading time is uploaded, in whole seconds, only for a logged-in user and an
                // article that has an id.
                dataRequestListener.uploadRecord(user.getUid(), article.getId(), (System.currentTimeMillis() - openTime) / 1000);
            }
        }
        switch (actionType){
            case 1:
                if (article != null && !TextUtils.isEmpty(article.getId())) {
                    // Without a topic, the column id "default" is sent in its place.
                    if (topic != null){
                        StatisticsHelper.getInstance().trackColumnDurationDefault(article.getId(),
                                topic.id,
                                TopicTypes.getTopicType(topic),
                                System.currentTimeMillis() - openTime);
                    } else {
                        StatisticsHelper.getInstance().trackColumnDurationDefault(article.getId(),
                                "default",
                                TopicTypes.getTopicType(topic),
                                System.currentTimeMillis() - openTime);
                    }
                }
                break;
            case 2: {
                if (dynamicNews != null && !TextUtils.isEmpty(dynamicNews.getId())) {
                    StatisticsHelper.getInstance().trackPlayDuration(dynamicNews.getId(), System.currentTimeMillis() - openTime);
                }
                break;
            }
        }
    }

    @Override
    public void onPageStarted2(WebView view, String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged2(WebView view, int newProgress) {
        // Caps the value at 100 before it reaches the progress bar.
        int progress = newProgress > 100 ? 100 : newProgress;
        progressBar.setProgress(progress);
    }

    @Override
    public void onReceivedError2(WebView view, String description, String failingUrl) {
    }

    @Override
    public void onReceivedTitle2(WebView view, String title) {
        // Fills in the title only when the intent gave none, so a caller's title always wins over
        // the page's.
        if (TextUtils.isEmpty(pageTitle)) {
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);
            else
                titleView.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 100 resumes the share started in onClick; any other code goes to the
        // superclass.
        if (resultCode == 100){
            shareArticle();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the result of the reading-time upload sent from onDestroy; the result is ignored.
     */
    ArticleRecordUploads.ArticleRecordUploader dataRequestListener = new ArticleRecordUploads.ArticleRecordUploader() {
        @Override
        protected void onUploadResult(boolean success, String message) {

        }
    };

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; the activity finishes only when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:Util.logout()");

                }
            });
            finish();
        }
    }
}

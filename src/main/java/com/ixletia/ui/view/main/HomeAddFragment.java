/*
 * Shows a web page whose address comes first from a recommend-tab request made for the logged-in
 * user, and later from local broadcasts sent with the "home_title_notice_action" action.
 * onViewCreated registers the broadcast receiver, binds the views, configures the WebView and then
 * starts the request. The response handler and the receiver share currentUrl, so a broadcast
 * carrying the address already loaded or accepted does not reload it. CustomWebView progress
 * callbacks drive the progress bar, and the receiver is unregistered when the view is destroyed.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.RecommendTabBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import org.json.JSONObject;

import ui.widget.CustomWebView;
import utils.CommonUtil;

public class HomeAddFragment extends BaseFragment implements CustomWebView.WebProgressListener{

    /**
     * Path taken from the last successful recommend-tab response; it is copied into currentUrl at
     * the same moment.
     */
    private String url;
    private ProgressBar progressBar;
    private CustomWebView webView;
    /**
     * Starts as an empty string rather than null so the equals check in the receiver works before
     * any page has loaded.
     */
    private String currentUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_new_home_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter noticeFilter = new IntentFilter("home_title_notice_action");
        // Registered for each created view and paired with the unregister in onDestroyView, so
        // only one registration is live per view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(noticeReceiver, noticeFilter);

        webView = (CustomWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // Must run after webView is assigned, because initWebView dereferences it straight away
        // and ends by starting the network request.
        initWebView();
    }


    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("home_title_notice_action")) {
                    int serialID = intent.getIntExtra("home_title_notice_position", -1);
                    String url = intent.getStringExtra("home_title_notice_url");
                    if (!TextUtils.isEmpty(url)) {
                        // Reloads only when the broadcast address differs from the one last
                        // accepted; a repeated broadcast of the same address does nothing.
                        if (!currentUrl.equals(url)) {
                            if (webView != null) {
                                webView.loadUrl(url);
                                // currentUrl is updated only when a load actually happens, which
                                // requires the WebView to exist.
                                currentUrl = url;
                            }
                        }
                    }
                }
            }
        }
    };

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error stops that load instead of continuing to the page.
                handler.cancel();
            }
        });
        webView.setWebProgressListener(this);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Each load fetches from the network instead of using the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode only exists from API 21 onward, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // Called last, so any page the response loads goes into a WebView that is already fully
        // configured.
        loadRecommendTab();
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
    public void onReceivedError2(WebView view, String url, String description) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (noticeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(noticeReceiver);
        }
    }

    @Override
    public void onReceivedTitle2(WebView view, String title) {

    }

    /**
     * Holds the last progress value reported, so the next callback can tell whether loading is
     * still advancing.
     */
    private int progress=0;

    @Override
    public void onProgressChanged2(WebView view, int newProgress) {
        // the bar is shown only while progress keeps rising
        if (newProgress > 100) {
            progressBar.setVisibility(View.GONE);
            // Clamping keeps the stored progress at 100 or below for the next comparison.
            newProgress=100;
        } else {
            // Example: the last value was 30 and 60 arrives, so the bar shows 60. If 100 is then
            // reported twice, the second call is not greater than the stored 100 and hides the
            // bar.
            if (progress<newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        progress=newProgress;
    }

    /**
     * 加载标签接口
     */
    private void loadRecommendTab() {
        // The request is made only for a user whose uid is non-empty; otherwise the WebView stays
        // blank until a broadcast supplies an address.
        User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        // The request uses the "get_new_recommend_tab" host with GET, and the field marked
        // @RestfulUrlPlaceHolder carries the user's company value.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @Override
            public String host() {
                return "get_new_recommend_tab";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @RestfulUrlPlaceHolder
            String company = user.getCompany();
        };

        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                RecommendTabBean infoBean = VolleyManager.sGson.fromJson(obj.toString(),
                        new TypeToken<RecommendTabBean>() {
                        }.getType());
                if (infoBean == null) {
                    return;
                }
                // A non-zero code or an empty path counts as failure: a short toast is shown and
                // nothing is loaded.
                if (infoBean.getCode() != 0 || TextUtils.isEmpty(infoBean.getData().getPath())) {
                    CommonUtil.showToast(webView.getContext(), "请求失败", 1000);
                    return;
                }
                url = infoBean.getData().getPath();
                // currentUrl is set even when the page is disabled and not loaded, so a later
                // broadcast with this same address is ignored.
                currentUrl = url;
                // The path is loaded only when the response marks it as enabled.
                if (!TextUtils.isEmpty(url) && infoBean.getData().isEnable()) {
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onError(NetworkError error) {
            }
        });
    }

    /**
     * Does nothing before the view has been created, since webView is still null then.
     */
    public void scrollToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }
}

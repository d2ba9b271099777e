/*
 * Loads a web page for the signed-in user in a CustomWebView. initUrl builds the address from the
 * "get_integral_url" pattern, filling in company and uid, and finishes the activity when the user
 * or either value is missing. initWebView configures viewport and zoom and loads the address. The
 * progress callbacks show, advance and hide the progress bar. A load error opens a dialog whose
 * confirm or cancel closes the activity. Back moves through the page history before leaving, and
 * the lifecycle methods pause, resume and tear down the WebView.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.User;

import ui.widget.CustomWebView;

import utils.VersionUtils;

public class PointWebActivity extends BaseActivity implements View.OnClickListener, CustomWebView.WebProgressListener {
    CustomWebView webView;
    RelativeLayout webContainer;
    ProgressBar progressBar;

    /**
     * Set only in initUrl; it stays null when initUrl finishes early.
     */
    String url;

    /**页面加载出错时弹出提示框*/
    MessageDialogFragment tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_web_point);
        initUrl();
        initWebView();
    }

    private void initUrl() {
        User user = UserManager.getInstance().getUser();
        // Both company and uid fill placeholders in the URL, so a missing value for either ends
        // the activity.
        if (user == null || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getUid())) {
            finish();
            return;
        }
        String pattern = UrlConfiguration.getElementByName("get_integral_url");
        // Two passes: the first replaces the company placeholder in the pattern, and the second
        // replaces uid in that result.
        url = UrlPlaceHolderBuilder.build(pattern, "company", user.getCompany());
        url = UrlPlaceHolderBuilder.build(url, "uid", user.getUid());
    }

    private void initWebView() {
        webView = (CustomWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webContainer = (RelativeLayout) findViewById(R.id.rl_web);
        webView.setWebProgressListener(this);

        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen. Zoom support enables pinch zoom.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // On legacy versions the on-screen zoom buttons are hidden while pinch zoom stays on.
        if(VersionUtils.isLegacyVersion()){
            settings.setDisplayZoomControls(false);
        }

        webView.setWebProgressListener(this);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on the WebView timers of the whole process, not only
        // this view, so they are paired with onResume and onPause.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading stops and the view is detached from its container before destroy, because a
        // WebView should be destroyed only once it is out of the view hierarchy.
        webView.stopLoading();
        webContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    private void showErrorDialog() {
        // Any dialog already shown under the same tag is dismissed first, so repeated errors
        // replace it instead of stacking.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("AlertDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(
                getString(R.string.main_dlg_tips),
                getString(R.string.main_dlg_web_err),
                null, getString(R.string.main_dlg_confirm),
                true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment fragment) {
                // Confirm closes both the dialog and the activity. The negative button only closes
                // the dialog, and cancelling closes the activity.
                tipsDialog.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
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
        // Values above 100 are clamped to 100; the bar's maximum is assumed to be 100.
        int progress = newProgress <= 100 ? newProgress : 100;
        progressBar.setProgress(progress);
    }

    @Override
    public void onReceivedTitle2(WebView view, String title) {

    }

    @Override
    public void onReceivedError2(WebView view, String description, String failingUrl) {
        showErrorDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}

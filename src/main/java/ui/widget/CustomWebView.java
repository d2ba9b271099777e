/*
 * Wraps the page callbacks so that one pair of internal clients, installed once in init, receives
 * the WebView's events and passes each first to the client the screen set, then to the
 * WebProgressListener. The overridden setters only store the screen's clients, so the internal
 * pair is not replaced by them. Downloads are turned into openOnlineView calls.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web page view. It reports the page's start, progress, title, end and load errors to
 * its WebProgressListener, also while the screen has set its own WebViewClient or WebChromeClient
 * (those still get the calls they override). A document link the page offers for download goes
 * to the OpenDocumentListener (url, size in bytes, file name) to be read in the app.
 */
public class CustomWebView extends WebView {

    public interface WebProgressListener {
        void onPageStarted2(WebView view, String url);

        void onPageFinished2(WebView view, String url);

        void onProgressChanged2(WebView view, int newProgress);

        void onReceivedError2(WebView view, String description, String failingUrl);

        void onReceivedTitle2(WebView view, String title);
    }

    public interface OpenDocumentListener {
        void openOnlineView(String url, String filesize, String filename);
    }

    private WebProgressListener webProgressListener;
    private OpenDocumentListener openDocumentListener;
    /**
     * The screen's own clients, stored by the setters below and called by the internal clients;
     * null means the internal default behaviour applies.
     */
    private WebViewClient pageClient;
    private WebChromeClient chromeClient;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Goes through super because this class's setters only store the client; calling them here
        // would leave the WebView with no client installed.
        super.setWebViewClient(new ProgressClient());
        super.setWebChromeClient(new ProgressChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (openDocumentListener != null) {
                    // contentLength is passed as a decimal string, and URLUtil guesses the file
                    // name from the URL, the Content-Disposition header and the MIME type; without
                    // an OpenDocumentListener the download is ignored.
                    openDocumentListener.openOnlineView(url, String.valueOf(contentLength),
                            URLUtil.guessFileName(url, contentDisposition, mimetype));
                }
            }
        });
    }

    public void setWebProgressListener(WebProgressListener listener) {
        this.webProgressListener = listener;
    }

    public void setOpenDocumentListener(OpenDocumentListener listener) {
        this.openDocumentListener = listener;
    }

    /**
     * Stores the client instead of installing it, so ProgressClient stays in place and forwards to
     * it; passing null stops the forwarding.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        pageClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
    }

    private class ProgressClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no screen client this returns false, so the WebView loads the URL itself.
            return pageClient != null && pageClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return pageClient != null && pageClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // In each forwarded callback, the screen's client runs before the listener.
            if (pageClient != null) pageClient.onPageStarted(view, url, favicon);
            if (webProgressListener != null) webProgressListener.onPageStarted2(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageClient != null) pageClient.onPageFinished(view, url);
            if (webProgressListener != null) webProgressListener.onPageFinished2(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (pageClient != null) pageClient.onReceivedError(view, errorCode, description, failingUrl);
            // The listener gets the description and the failing URL, but not the error code.
            if (webProgressListener != null) webProgressListener.onReceivedError2(view, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Without a screen client the SSL error is cancelled, so the page load stops; with
            // one, that client decides.
            if (pageClient != null) {
                pageClient.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (chromeClient != null) chromeClient.onProgressChanged(view, newProgress);
            if (webProgressListener != null) webProgressListener.onProgressChanged2(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (chromeClient != null) chromeClient.onReceivedTitle(view, title);
            if (webProgressListener != null) webProgressListener.onReceivedTitle2(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Without a screen chrome client, the full-screen request is refused by reporting the
            // custom view hidden straight away.
            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, callback);
            } else {
                callback.onCustomViewHidden();
            }
        }

        @Override
        public void onHideCustomView() {
            // Only forwarded; the listener has no callback for hiding.
            if (chromeClient != null) chromeClient.onHideCustomView();
        }
    }
}

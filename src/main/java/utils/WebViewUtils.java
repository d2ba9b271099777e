/*
 * Applies one fixed set of WebView settings: JavaScript and DOM storage on, file access allowed,
 * caching off and UTF-8 as the default encoding. A null WebView is ignored.
 */
package utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixletia.app.BaseApplication;

public class WebViewUtils {

    public static void applyWebSettings(WebView webView) {
        if (null == webView) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        // On Lollipop and later, compatibility mode lets secure pages load some insecure content.
        if (VersionUtils.isLollipopOrLater()) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        // The app cache path is set, but the app cache and HTTP caching both stay disabled below.
        webSettings.setAppCachePath(BaseApplication.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setDefaultTextEncodingName("utf-8");
    }
}

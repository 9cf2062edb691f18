/*
 * Reloads a WebView's current page without its uid parameter, clearing the back history first.
 */
package com.example.csmall.business.webview;

import android.webkit.WebView;

/**
 * WebView辅助类.
 */
public class WebViewHelper {

    /**
     * URL中带有uid参数时，去掉该参数后清除历史并重新加载
     */
    public static void checkReloadUrl(WebView webView) {
        String url = webView.getUrl();
        if (url.contains("uid=")) {
            int urlstart = url.indexOf("uid=");
            // The cut runs from "uid=" up to the next "&", which is kept, or to the end of the URL
            // when no "&" follows.
            int urlend = url.indexOf("&", urlstart);

            if (urlend > urlstart) {
                url = url.substring(0, urlstart) + url.substring(urlend);
            } else {
                url = url.substring(0, urlstart);
            }

            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

}

// Replaces com.just.agentweb.IUrlLoader (AgentWeb, not served): loads URLs into the WebView.
package com.just.agentweb;

import android.webkit.WebView;

public class IUrlLoader {

    private final WebView webView;

    IUrlLoader(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}

// Replaces com.just.agentweb.WebLifeCycle (AgentWeb, not served): forwards the host's life cycle
// to the WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * After onDestroy the WebView is stopped, detached from its parent and destroyed once, and every
 * later call does nothing.
 */
public class WebLifeCycle {

    private final WebView webView;
    private boolean destroyed;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onResume() {
        if (!destroyed) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    public void onPause() {
        if (!destroyed) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}

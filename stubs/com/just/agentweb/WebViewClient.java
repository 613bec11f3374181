// Replaces com.just.agentweb.WebViewClient (AgentWeb, not served): the framework WebViewClient that
// also shows the AgentWeb error view when the main frame fails and handles links to other apps.
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Schemes other than http, https, file, about, data and javascript leave the WebView only if some
 * app resolves them: DERECT starts that app, ASK starts it after the dialog, and DISALLOW just
 * blocks the load. An unresolved scheme is blocked only with interceptUnknownUrl. A main-frame
 * failure since the last onPageStarted keeps the error view up through onPageFinished.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb agentWeb;
    private boolean mainFrameFailed;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (agentWeb == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean handled = agentWeb.activity.getPackageManager().resolveActivity(intent, 0) != null;
        if (!handled) {
            // No app takes the scheme: intercepted, or left to the WebView.
            return agentWeb.interceptUnknownUrl;
        }
        switch (agentWeb.openOtherPageWays) {
            case DERECT:
                startActivity(intent);
                break;
            case ASK:
                new AlertDialog.Builder(agentWeb.activity)
                        .setMessage("是否允许打开其他应用？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(intent);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mainFrameFailed = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (agentWeb != null && request.isForMainFrame()) {
            mainFrameFailed = true;
            agentWeb.showErrorView();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (agentWeb != null && !mainFrameFailed) {
            agentWeb.hideErrorView();
        }
    }

    private void startActivity(Intent intent) {
        try {
            agentWeb.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}

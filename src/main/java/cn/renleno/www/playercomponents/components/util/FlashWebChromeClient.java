/*
 * A WebView chrome client whose progress hook only defers to the default WebChromeClient
 * behaviour.
 */
package cn.renleno.www.playercomponents.components.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FlashWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

}

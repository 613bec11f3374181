package cn.renleno.www.player.components.component.base.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of a flash advertisement inside its own view instead of opening a browser.
 */
public class FlashWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

/*
 * Passes page-load progress straight to WebChromeClient with no added handling.
 */
package cn.renleno.www.player.components.component.base.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FlashWebChromeClient extends WebChromeClient{
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

}

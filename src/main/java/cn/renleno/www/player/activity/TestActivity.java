/*
 * Shows a layout, then after a 3000 ms delay builds a WebView inside its contentView, configures
 * scripting, file access and storage, and loads a fixed page. onDestroy cancels the pending load
 * and, if the load already ran, detaches and destroys the WebView.
 */
package cn.renleno.www.player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.LinearLayout;

import cn.renleno.www.player.R;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class TestActivity extends Activity {
    /**
     * Kept so onDestroy can remove the same Runnable from the view's queue.
     */
    private Runnable mLoadTask;
    /**
     * Stays null until the delayed task runs, and is set back to null once destroyed.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_test);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentView);
        // 延迟3秒后再创建并加载WebView
        contentView.postDelayed(mLoadTask = new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(TestActivity.this);
                mWebView = webView;
                // Both -1 values are MATCH_PARENT, so the WebView fills the container.
                contentView.addView(webView, new LinearLayout.LayoutParams(-1, -1));
                //创建WebSetting数据对象
                WebSettings webSetting = webView.getSettings();
                //WebView是否需要支持javascript，WebView支持javascript
                webSetting.setJavaScriptEnabled(true);
                //WebView是否允许访问文件数据
                webSetting.setAllowFileAccess(true);
                //启用数据库存储API
                webSetting.setDatabaseEnabled(true);
                //WebView是否允许访问文件数据
                webSetting.setAllowFileAccess(true); //设置允许访问文件数据
                //启用DOM存储API(localStorage)
                webSetting.setDomStorageEnabled(true);
                //媒体播放需要用户手势触发
                webSetting.setMediaPlaybackRequiresUserGesture(true);

                // Replaces the default user agent with a desktop Chrome string.
                webSetting.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/97.0.4692.71 Safari/537.36");
                //加载网页
                webView.loadUrl("https://nav.example/navmobile/screenLocateHitch/#/?buildId=203255");
                Log.e("gggg", "webView.getX5WebViewExtension(); " + webView.getX5WebViewExtension());
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        // If the activity closes within 3 seconds, this stops the task, so mWebView stays null and
        // the teardown below is skipped.
        findViewById(R.id.contentView).removeCallbacks(mLoadTask);
        if (mWebView != null) {
            ((LinearLayout) findViewById(R.id.contentView)).removeView(mWebView);
            // Called only after the view is detached from its parent.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}

/*
 * Keeps one process-wide X5 web view, created lazily by getInstance and torn down by close; after
 * close, the next getInstance builds a fresh one. Every constructor is private and chains down to
 * the single-argument one, so attributes, style, JavaScript interfaces and the browsing flag are
 * all discarded.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class TencentX5WebView extends WebView {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed view
     * to other threads.
     */
    private volatile static  TencentX5WebView tencentX5WebView = null;

    private TencentX5WebView(Context context) {
        super(context);
    }

    private TencentX5WebView(Context context, AttributeSet attrs) {
       this(context);
    }

    private TencentX5WebView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private TencentX5WebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> jsInterfaces, boolean privateBrowsing) {
        this(context, attrs, defStyle, jsInterfaces);
    }

    private TencentX5WebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> jsInterfaces) {
        this(context, attrs, defStyle);

    }

    /**
     * Only the call that creates the view uses its context; later calls return the existing
     * instance whatever context they pass.
     */
    public static TencentX5WebView getInstance(Context context){
        if(tencentX5WebView == null){
            synchronized (TencentX5WebView.class){
                if(tencentX5WebView == null){
                        tencentX5WebView = new TencentX5WebView(context);
                }
            }
        }
        return tencentX5WebView;
    }

    public static void close(){
        if(tencentX5WebView != null) {
            tencentX5WebView.stopLoading();
            tencentX5WebView.pauseTimers();
            tencentX5WebView.destroyDrawingCache();
            tencentX5WebView.freeMemory();
            tencentX5WebView.destroy();
            // Clearing the field lets getInstance create a new view.
            tencentX5WebView = null;
        }
    }
}

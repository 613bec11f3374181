/*
 * Holds a single shared X5 WebView for the whole process. getInstance creates it lazily with
 * double-checked locking, and close tears it down and clears the reference so the next getInstance
 * builds a new one. Only the first caller's Context is used until close is called.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class TencentX5WebView extends WebView {
    /**
     * Volatile, so the double-checked read in getInstance sees a fully constructed view.
     */
    private static volatile TencentX5WebView tencentX5WebView;

    private TencentX5WebView(Context context) {
        super(context);
    }

    /**
     * Each private constructor chains to the one with fewer arguments, ending at the Context-only
     * one, so the extra arguments do not reach the superclass.
     */
    private TencentX5WebView(Context context, AttributeSet attributeSet) {
        this(context);
    }

    private TencentX5WebView(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet);
    }

    private TencentX5WebView(Context context, AttributeSet attributeSet, int defStyle, Map<String, Object> map, boolean flag) {
        this(context, attributeSet, defStyle, map);
    }

    private TencentX5WebView(Context context, AttributeSet attributeSet, int defStyle, Map<String, Object> map) {
        this(context, attributeSet, defStyle);
    }

    /**
     * The outer null check skips locking once the view exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static TencentX5WebView getInstance(Context context) {
        if (tencentX5WebView == null) {
            synchronized (TencentX5WebView.class) {
                if (tencentX5WebView == null) {
                    tencentX5WebView = new TencentX5WebView(context);
                }
            }
        }
        return tencentX5WebView;
    }

    /**
     * Stops loading and timers and frees memory before destroy. The reference is then set to null
     * so no caller gets a destroyed view.
     */
    public static void close() {
        if (tencentX5WebView != null) {
            tencentX5WebView.stopLoading();
            tencentX5WebView.pauseTimers();
            tencentX5WebView.destroyDrawingCache();
            tencentX5WebView.freeMemory();
            tencentX5WebView.destroy();
            tencentX5WebView = null;
        }
    }
}

/*
 * A WebView that shows plain text as HTML and scrolls it slowly downward, pausing at both ends.
 * setText wraps the text in webViewFomat, loads it and schedules a START message after
 * startWaitTime. The Handler branches only on arg1: START measures content height into sys and
 * stops if the content fits. Later messages step 2 pixels every 200 ms, wait endWaitTime at the
 * bottom, then jump to the top and wait startWaitTime. Each message the loop sends uses
 * HANDLE_WHAT, and the pending one is removed before each send, so only one loop runs.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义的滚动WebView
 */

public class AutoScrollWebview extends WebView{


    private static final int HANDLE_START = 1;
    private static final int HANDLE_WHAT = 0;
    private static final String TAG = "AutoScrollWebview";
    /**
     * Last text shown. An empty or null argument becomes a single space, which equals this
     * starting value, so nothing loads for it at first.
     */
    private String value = " ";
    /**
     * Content height measured by the START message and reused by every later step until the next
     * START.
     */
    private int sys =0;
    private String webViewFomat = "<div style=\"text-align: justify; color:#606060;\">%s<span></span></div>";
    private int startWaitTime = 8000;
    private int endWaitTime = 8000;


    /**
     * 滚动状态
     */
    private static final int TOP = 1;
    private static final int BOTTOM = 2;
    private static final int START  =0;

    public AutoScrollWebview(Context context) {
        super(context);
        // Only this constructor hides the vertical scroll bar.
        setVerticalScrollBarEnabled(false);
    }

    public AutoScrollWebview (Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public void setBackgroundTransparent(){
        setBackgroundColor(0x00000000);
        setBackground(new ColorDrawable(0));
        getBackground().setAlpha(0);
    }

    /**
     * 设置显示的Html文字的格式
     * @param webFormat
     */
    public void setFormat(String webFormat){
        // A format is taken only if it is non-empty and contains "div"; otherwise the previous one
        // stays. The text goes in at its %s.
        if (!TextUtils.isEmpty(webFormat) && webFormat.contains("div")) {
            webViewFomat = webFormat;
        }
    }


    public synchronized void setText(String s)
    {
        if (TextUtils.isEmpty(s))
            s = " ";
        if (!s.equals(value) ) {
            value = s;
            // CRLF is replaced before LF so each line break gives one <br>. Spaces become &nbsp;
            // so HTML does not collapse them.
            s = String.format(webViewFomat, s.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;"));
            loadDataWithBaseURL("", s, "text/html", "utf-8", "");
            // Any running loop is cancelled so the new content starts its own timer.
            handler.removeMessages(HANDLE_WHAT);
            handler.removeMessages(HANDLE_START);
            Message msg = new Message();
            msg.what = HANDLE_START;
            msg.arg1 = START;
            handler.sendMessageDelayed(msg, startWaitTime);
        }
    }

    public void stopScroll()
    {
        // With both message kinds removed, the view stays at its current offset until startScroll
        // or new text.
        handler.removeMessages(HANDLE_WHAT);
        handler.removeMessages(HANDLE_START);
    }

    public void startScroll()
    {
        String s = value;
        // Clearing value makes setText treat the same text as new, so it reloads and restarts from
        // the top after startWaitTime.
        value = null;
        setText(s);
    }

    public void setDefaultFontSize(int size){
        getSettings().setDefaultFontSize(size);
    }

    /**
     * 用于控制滚动的Handler
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
                if(msg.arg1 == START)
                {
                    sys = computeVerticalScrollRange();
                    // Content no taller than the view: return without posting, which ends the
                    // loop.
                    if (getHeight() - sys>=0) {
                        return true;
                    }

                }
                // Example with view height 400 and sys 1000: the offset grows by 2 every 200 ms
                // until 600 + 400 reaches 1000, about a minute later; then the view waits
                // endWaitTime, returns to 0 and waits startWaitTime before stepping again.
                if(msg.arg1 == BOTTOM)
                {
                    setScrollY(0);
                    handler.removeMessages(HANDLE_WHAT);
                    Message msg1 = new Message();
                    msg1.what = HANDLE_WHAT;
                    msg1.arg1 = TOP;
                    handler.sendMessageDelayed(msg1,startWaitTime);
                }
                else if ((((getScrollY()-sys)+ getHeight()) >=0))
                {
                    // Bottom reached, since offset plus view height is at least sys: hold for
                    // endWaitTime, then the BOTTOM branch returns to the top.
                    handler.removeMessages(HANDLE_WHAT);
                    Message msg1 = new Message();
                    msg1.what = HANDLE_WHAT;
                    msg1.arg1 = BOTTOM;
                    handler.sendMessageDelayed(msg1,endWaitTime);
                }
                else {
                    setScrollY(getScrollY() + 2);	//移动高度
                    handler.removeMessages(HANDLE_WHAT);
                    Message msg1 = new Message();
                    msg1.what = HANDLE_WHAT;
                    msg1.arg1 = TOP;
                    handler.sendMessageDelayed(msg1, 200);
                }
            return true;
        }
    });

    public void setStartWaitTime(int startWaitTime) {
        this.startWaitTime = startWaitTime;
    }

    public void setEndWaitTime(int endWaitTime) {
        this.endWaitTime = endWaitTime;
    }
}

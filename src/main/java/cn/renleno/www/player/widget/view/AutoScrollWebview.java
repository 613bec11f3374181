/*
 * Shows text as HTML in a WebView and scrolls it slowly when it is taller than the view. setText
 * wraps the text in a format string, loads it and sends a START message after 8 s. The Handler
 * callback then measures the content, steps 2 px every 200 ms until the bottom is visible, waits
 * 10 s, jumps to the top, waits 8 s and steps again. The callback branches only on arg1, and each
 * send first removes pending messages so only one chain runs.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 字幕
 */
public class AutoScrollWebview extends WebView {

    private final static String TAG = "AutoScrollWebview";
    private static final int HANDLE_WHAT = 0;

    // arg1 标识：开始滚动前先计算内容高度
    private static final int START = 0;

    /**
     * Last text passed to setText; a repeat of it is ignored, and startScroll nulls it to force a
     * reload.
     */
    private String value = " ";

    private static final int HANDLE_START = 1;
    /**
     * Measured only on START messages; later steps reuse it.
     */
    private int sys = 0; // 内容的垂直滚动范围

    private static final int TOP = 1;
    private static final int BOTTOM = 2;
    /**
     * Holds one %s that receives the escaped text in String.format.
     */
    private String webViewFomat = "<div style=\"text-align: justify; color:#606060;\">%s<span></span></div>";

    public AutoScrollWebview(Context context) {
        super(context);
        this.setVerticalScrollBarEnabled(false); // 禁用垂直滚动条显示
    }

    public AutoScrollWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundTransparent() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setBackground(new ColorDrawable(Color.TRANSPARENT));//解决拖动阴影问题
        this.getBackground().setAlpha(0);
    }

    /**
     * 格式化
     *
     * @param webFormat
     */
    public void setFormat(String webFormat) {
        if (TextUtils.isEmpty(webFormat)) return;
        // Only formats containing "div" replace the current one; anything else is ignored.
        if (webFormat.contains("div")) {
            webViewFomat = webFormat;
        }

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == START) {
                sys = computeVerticalScrollRange();
                // Content no taller than the view: no step is scheduled, so scrolling stays idle
                // until the next setText or startScroll.
                if ((getHeight() - sys) >= 0) {
                    return true; // 行数不够不用滚动
                }
            }

            if (msg.arg1 == BOTTOM) {
                setScrollY(0);

                handler.removeMessages(HANDLE_WHAT);
                Message message = new Message();
                message.what = HANDLE_WHAT;
                message.arg1 = TOP;
                handler.sendMessageDelayed(message, 8000);
                return true;
            }

            // True once scrollY + height reaches sys; for example, with height 300 and sys 500 the
            // end comes at scrollY 200, after 100 steps or about 20 s.
            if (((getScrollY() - sys) + getHeight()) >= 0) {

                handler.removeMessages(HANDLE_WHAT);
                Message message = new Message();
                message.what = HANDLE_WHAT;
                message.arg1 = BOTTOM;
                handler.sendMessageDelayed(message, 10000);
                return true;
            }

            setScrollY(getScrollY() + 2);

            handler.removeMessages(HANDLE_WHAT);
            Message message = new Message();
            message.what = HANDLE_WHAT;
            message.arg1 = TOP;
            handler.sendMessageDelayed(message, 200);
            return true;
        }
    });

    public synchronized void setText(String s) {

        if (TextUtils.isEmpty(s)) {
            s = " ";
        }
        if (s.equals(value)) return;
        value = s;
        // Line breaks become <br> and spaces become &nbsp; so the HTML keeps the text's layout.
        s = s.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;");
        s = String.format(webViewFomat, s);
        this.loadDataWithBaseURL("", s, "text/html", "utf-8", "");

        handler.removeMessages(HANDLE_WHAT);
        // Clears both the step chain and any earlier delayed START, so the new text starts fresh.
        handler.removeMessages(HANDLE_START);

        Message message = new Message();
        message.what = HANDLE_START;
        message.arg1 = START;
        handler.sendMessageDelayed(message, 8000);
    }

    public void stopScroll() {
        handler.removeMessages(HANDLE_WHAT);
        handler.removeMessages(HANDLE_START);
    }

    public void startScroll() {
        String s = value;
        // Clearing value makes the equality check in setText fail, so the same text is reloaded
        // and the 8 s start delay begins again.
        value = null;
        setText(s);
    }

    public void setDefaultFontSize(int defaultFontSize) {
        this.getSettings().setDefaultFontSize(defaultFontSize);
    }
}

/*
 * A single-line TextView whose text scrolls as a marquee without stopping. Every constructor runs
 * init(), and isFocused() reports focus, so the marquee runs even when the view never actually
 * holds focus.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的跑马灯文字：始终当作已获得焦点，单行，超长时循环滚动
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
        init();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely instead of stopping after a few passes.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // 跑马灯只在获得焦点时滚动
        return true;
    }
}

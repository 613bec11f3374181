/*
 * A ScrollView holding one TextView that it creates itself; when the text is taller than the view,
 * it scrolls upward on a timer and returns to the top. setText is the entry point: it changes the
 * text, goes back to the top and posts the first scroll message after mWaitScrollTime. Each
 * message moves mSpeed pixels and posts the next after mSpeedTime, until the text no longer
 * overflows or the view is detached.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

//最外层的ScrollView以及显示的TextView
public class AutoScrollViewTextView extends ScrollView {
    private TextView mTextView;
    private Context mContext;

    private final int KEY_START_SCROLL_CODE = 0x11;
    private long mWaitScrollTime = 3000;
    private int mSpeed = 1;
    private int mSpeedTime = 100;

    //自动滚动用的
    private Handler mHandler;

    public AutoScrollViewTextView(Context context) {
        this(context, null);
    }

    public AutoScrollViewTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initHandler();
        initView();
    }

    private void initHandler() {
        mHandler = new Handler(msg ->{
            if (msg.what == KEY_START_SCROLL_CODE) {
                // Heights are read when the message runs, not when the text was set. If the text
                // is not taller than the view, nothing is posted again, so scrolling stays stopped
                // until the next setText.
                int mTextHeight = mTextView.getHeight();
                //如果足够长，则进行滚动
                if (mTextHeight - getHeight() > 0) {
                    int currentY = getScrollY();
                    currentY += mSpeed;
                    // Example with text 500 and view 300 (max offset 200), speed 1: offset 200 is
                    // reached exactly and held for mWaitScrollTime; the next message computes 201,
                    // past the end, so the view jumps to 0 and waits again before scrolling down.
                    if (currentY < mTextHeight - getHeight()) {
                        scrollTo(0, currentY);
                        mHandler.sendEmptyMessageDelayed(KEY_START_SCROLL_CODE, mSpeedTime);
                    } else if (currentY == mTextHeight - getHeight()) {
                        scrollTo(0, currentY);
                        mHandler.sendEmptyMessageDelayed(KEY_START_SCROLL_CODE, mWaitScrollTime);
                    } else {
                        scrollTo(0, 0);
                        mHandler.sendEmptyMessageDelayed(KEY_START_SCROLL_CODE, mWaitScrollTime);
                    }
                }
                return true;
            }
            return false;
        });
    }

    private void initView() {
        // The TextView is the only child, and its height is what the scroll loop compares against
        // the view's own height.
        mTextView = new TextView(mContext);
        LayoutParams paramsItemName = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsItemName.setMargins(0, 0, 0, 0);
        mTextView.setLayoutParams(paramsItemName);
        addView(mTextView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending message; only setText with different text starts scrolling again.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置要显示的文字
     *
     * @param string
     */
    public void setText(String string) {
        // Identical text is ignored, so repeated calls do not restart the scroll from the top.
        if (!mTextView.getText().toString().equals(string)) {
            // Dropping the pending message keeps a single loop running.
            mHandler.removeMessages(KEY_START_SCROLL_CODE);
            mTextView.setText(string);
            scrollTo(0, 0);
            mHandler.sendEmptyMessageDelayed(KEY_START_SCROLL_CODE, mWaitScrollTime);
        }
    }

    /**
     * 设置文字颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * 设置文字大小
     *
     * @param size
     */
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public void setTypeface(Typeface typeface) {
        mTextView.setTypeface(typeface);
    }
}

/*
 * A TextSwitcher whose two children are single-line, marquee-scrolling text views that slide up
 * over two seconds whenever the text changes. Builder turns string settings into numbers, keeping
 * its defaults when a value cannot be parsed, and build passes itself to the private constructor,
 * which copies the values into fields. SwitcherFactory reads those fields to style each child it
 * makes. Each child, a Content view, resets to the configured size and shrinks its text to fit the
 * height whenever its size or text changes; in field mode it also shrinks the text to fit the
 * width.
 */
package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import cn.renleno.www.player.R;

public class MeetingTextView extends TextSwitcher {
    /**
     * Copied from Builder and read by SwitcherFactory.makeView, so they must be set before
     * setFactory runs.
     */
    private int mTextSize;
    private int mTextColor;
    private int mGravity;
    private int mPadding;
    private String mFontWeight;
    private String mFontStyle;
    private String mUnderLine;
    private Context mContext;
    /**
     * When true, Content also shrinks the text until it fits the available width.
     */
    private boolean mIsField;

    /**
     * ViewSwitcher.setFactory creates both children at once, so every field is assigned before
     * that call. The 2000 ms durations replace whatever the animation resources specify.
     */
    private MeetingTextView(Builder b) {
        super(b.context);
        this.mTextSize = b.textSize;
        this.setBackgroundColor(b.backgroundColor);
        this.mTextColor = b.textColor;
        this.mGravity = b.gravity;
        this.mFontWeight = b.fontWeight;
        this.mFontStyle = b.fontStyle;
        this.mUnderLine = b.underLine;
        this.mContext = b.context;
        this.mIsField = b.isField;
        this.mPadding=b.padding;
        this.setFactory(new MeetingTextView.SwitcherFactory());
        Animation in = AnimationUtils.loadAnimation(this.mContext, R.anim.moveup_in);
        in.setDuration(2000L);
        Animation out = AnimationUtils.loadAnimation(this.mContext, R.anim.moveup_out);
        out.setDuration(2000L);
        this.setInAnimation(in);
        this.setOutAnimation(out);
    }

    private class SwitcherFactory implements ViewSwitcher.ViewFactory {
        private SwitcherFactory() {
        }

        public View makeView() {
            MeetingTextView.Content t = new MeetingTextView.Content(MeetingTextView.this.mContext);
            t.setGravity(MeetingTextView.this.mGravity);
            t.setTextSize((float)MeetingTextView.this.mTextSize);
            t.setTextColor(MeetingTextView.this.mTextColor);
            t.setPadding(MeetingTextView.this.mPadding,MeetingTextView.this.mPadding,MeetingTextView.this.mPadding,MeetingTextView.this.mPadding);
            t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Only whether a weight string is present is checked, so any non-null value turns on
            // fake bold.
            if (MeetingTextView.this.mFontWeight != null) {
                t.getPaint().setFakeBoldText(true);
            }

            if (MeetingTextView.this.mFontStyle != null && MeetingTextView.this.mFontStyle.equals("italic")) {
                // A negative skew slants the glyphs to the right to mimic italics.
                t.getPaint().setTextSkewX(-0.5F);
            }

            if (MeetingTextView.this.mUnderLine != null && MeetingTextView.this.mUnderLine.equals("underline")) {
                t.getPaint().setUnderlineText(true);
            }

            return t;
        }
    }

    /**
     * Defaults: size 40, color 0 is a transparent background, -1 is 0xFFFFFFFF opaque white, and
     * 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL.
     */
    public static class Builder {
        private Context context;
        private int textSize = 40;
        private int backgroundColor = 0;
        private int textColor = -1;
        private int gravity = 19;
        private String fontWeight;
        private String fontStyle;
        private String underLine;
        private boolean isField = false;
        private int padding =1;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A value that cannot be parsed keeps the default of 1, applied to all four sides.
         */
        public MeetingTextView.Builder setPadding(String padding) {
            try {
                this.padding = Integer.parseInt(padding);
            } catch (Exception e) {
            }

            return this;
        }
        /**
         * Anything before "px" is parsed: "24px" and "24" both give 24, while null or non-numeric
         * text keeps 40.
         */
        public MeetingTextView.Builder setTextSize(String textSize) {
            try {
                this.textSize = Integer.parseInt(textSize.split("px")[0]);
            } catch (Exception e) {
            }

            return this;
        }

        public MeetingTextView.Builder setBackgroundColor(String backgroundColor) {
            try {
                this.backgroundColor = Color.parseColor(backgroundColor);
            } catch (Exception e) {
            }

            return this;
        }

        public MeetingTextView.Builder setTextColor(String textColor) {
            try {
                this.textColor = Color.parseColor(textColor);
                Log.e("textcolor", "textcolor3=" + textColor);
            } catch (Exception e) {
            }

            return this;
        }

        /**
         * "center" gives 17 (Gravity.CENTER), "right" gives 21 (Gravity.RIGHT |
         * Gravity.CENTER_VERTICAL), and any other non-empty value gives 19; null or empty keeps
         * the current value.
         */
        public MeetingTextView.Builder setGravity(String gravity) {
            if (!TextUtils.isEmpty(gravity)) {
                if (gravity != null && gravity.equals("center")) {
                    this.gravity = 17;
                } else if (gravity != null && gravity.equals("right")) {
                    this.gravity = 21;
                } else {
                    this.gravity = 19;
                }
            }

            return this;
        }

        public MeetingTextView.Builder setFontWeight(String fontWeight) {
            this.fontWeight = fontWeight;
            return this;
        }

        public MeetingTextView.Builder setFontStyle(String fontStyle) {
            this.fontStyle = fontStyle;
            return this;
        }

        public MeetingTextView.Builder setUnderLine(String underLine) {
            this.underLine = underLine;
            return this;
        }

        public MeetingTextView.Builder setField(boolean isField) {
            this.isField = isField;
            return this;
        }

        public MeetingTextView build() {
            return new MeetingTextView(this);
        }
    }

    /**
     * Child view that always reports focus so its marquee scrolls, and that resizes its text to
     * fit its bounds.
     */
    private class Content extends AppCompatTextView {
        private boolean setMarquee = false;

        public Content(Context context) {
            super(context);
            this.setSingleLine(true);
            // A repeat limit of -1 makes the marquee scroll without end.
            this.setMarqueeRepeatLimit(-1);
        }

        /**
         * A marquee only runs on a focused view, so reporting focus keeps every child scrolling
         * without real focus.
         */
        public boolean isFocused() {
            return true;
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.refitText(this.getText().toString(), w, h);
        }

        protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            this.refitText(text.toString(), this.getWidth(), this.getHeight());
        }

        /**
         * Does nothing until both sizes are positive, as they are before the first layout; the
         * marquee ellipsize is set only on the first pass that gets that far.
         */
        private void refitText(String text, int textWidth, int textHeight) {
            if (textWidth > 0 && textHeight > 0) {
                try {
                    if (!this.setMarquee) {
                        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        this.setMarquee = true;
                    }

                    int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
                    int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
                    // Each pass starts again from the configured size, so text can grow back after
                    // a shorter string replaces a longer one.
                    this.setTextSize((float)MeetingTextView.this.mTextSize);
                    float trySize = this.getPaint().getTextSize();
                    Paint.FontMetrics fontMetrics = this.getPaint().getFontMetrics();

                    float realHeight;
                    // Scales the size by available over actual line height until the line fits: a
                    // 70-pixel line in 50 pixels of space turns size 60 into 60 * 50 / 70, about
                    // 42.9, and the metrics are measured again.
                    for(realHeight = fontMetrics.bottom - fontMetrics.top; availableHeight > 0 && realHeight > (float)availableHeight; realHeight = fontMetrics.bottom - fontMetrics.top) {
                        trySize = trySize * (float)availableHeight / realHeight;
                        this.setTextSize(trySize);
                        fontMetrics = this.getPaint().getFontMetrics();
                    }

                    // Field mode lowers trySize by 1 on each pass while the measured text is wider
                    // than the space inside the padding.
                    if (MeetingTextView.this.mIsField) {
                        while (this.getPaint().measureText(text) > (float)availableWidth) {
                            trySize -= 1.0F;
                            this.setTextSize(trySize - 1.0F);
                        }
                    }
                } catch (Exception e) {
                }
            }

        }
    }
}

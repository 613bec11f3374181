/*
 * Displays one table cell as a TextSwitcher whose two child text views come from an inner factory,
 * so every text change slides the new text in over the old with 2000 ms move-up animations. The
 * nested Builder turns CSS-like strings (pixel sizes, colour strings, alignment names) into
 * numbers, falling back to its defaults on bad input, and the constructor copies them for the
 * factory and for later setText calls. Each setText writes to the hidden view, remembers the text
 * and colour in outText and outColor, and switches to it; setEllipsize replays that remembered
 * pair without a marquee. The inner Content view shrinks its font to fit its height, and for
 * header cells also its width.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.renleno.www.playercomponents.R;

public class NewClassTextView extends TextSwitcher {
    private int mTextSize;
    private int mTextColor;
    private int mGravity;
    private String mFontWeight;
    private String mFontStyle;
    private String mUnderLine;
    private Context mContext;
    private boolean mIsField;
    private int mPadding;

    private NewClassTextView(Builder builder) {
        super(builder.context);

        mTextSize = builder.textSize;
        setBackgroundColor(builder.backgroundColor);
        mTextColor = builder.textColor;
        mGravity = builder.gravity;
        mFontWeight = builder.fontWeight;
        mFontStyle = builder.fontStyle;
        mUnderLine = builder.underLine;
        mContext = builder.context;
        mIsField = builder.isField;
        mPadding = builder.padding;
        // The factory must be set before any setText, because setText fetches the next view, which
        // the factory supplies.
        setFactory(new SwitcherFactory());

        Animation enter = AnimationUtils.loadAnimation(mContext, R.anim.moveup_in);
        enter.setDuration(2000);

        Animation exit = AnimationUtils.loadAnimation(mContext, R.anim.moveup_out);
        exit.setDuration(2000);

        setInAnimation(enter);
        setOutAnimation(exit);
    }

    @SuppressLint("NewApi")
    private class SwitcherFactory implements ViewSwitcher.ViewFactory {

        @SuppressLint("NewApi")
        public View makeView() {
            Content t = new Content(mContext);
            t.setGravity(mGravity);
            t.setTextSize(mTextSize);
            t.setTextColor(mTextColor);
            t.setPadding(mPadding, mPadding, mPadding, mPadding);

            t.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            // Any non-null font weight string turns fake bold on, whatever its value.
            if (mFontWeight != null) {
                TextPaint paint = t.getPaint();
                paint.setFakeBoldText(true);
            }

            if (mFontStyle != null && mFontStyle.equals("italic")) {
                // A negative skew slants the glyphs to the right to mimic italics.
                t.getPaint().setTextSkewX(-0.5f);
            }

            if (mUnderLine != null && mUnderLine.equals("underline")) {
                t.getPaint().setUnderlineText(true);
            }

            return t;
        }

    }

    /**
     * Unlike setText(CharSequence), this leaves the next view's bold state as it was and uses the
     * given colour instead of the builder's text colour.
     */
    public void setText(CharSequence text, int color) {
        TextView t = (TextView) getNextView();
        t.setTextColor(color);
        t.setText(text);
        //如果内容太长
        t.setEllipsize(TruncateAt.MARQUEE);
        outText = text;
        outColor = color;
        showNext();
    }

    private CharSequence outText;
    private int outColor;

    /**
     * Shows outText in outColor on the hidden view and switches to it, so the cell animates once
     * more to the same content but without marquee scrolling; before any setText, outText is null.
     */
    public void setEllipsize() {
        TextView t = (TextView) getNextView();
        t.setText(outText);
        t.setTextColor(outColor);
        t.setEllipsize(null);
        showNext();
    }

    /**
     * Changes only the remembered colour, which takes effect at the next setEllipsize, not on the
     * visible text.
     */
    public void setOutColor(int color) {
        outColor = color;
    }

    /**
     * Bold is reset from the font weight on every call because the two views alternate, and the
     * next one may still carry bold set earlier by a row's highlight code.
     */
    public void setText(CharSequence text) {
        TextView t = (TextView) getNextView();
        t.setText(text);

        if (mFontWeight != null) {
            TextPaint paint = t.getPaint();
            paint.setFakeBoldText(true);
        } else {
            TextPaint paint = t.getPaint();
            paint.setFakeBoldText(false);
        }

        t.setTextColor(mTextColor);
        outText = text;
        outColor = mTextColor;
        //如果内容太长
        t.setEllipsize(TruncateAt.MARQUEE);
        showNext();
    }


    /**
     * 自适应文本大小文本控件
     */
    private class Content extends TextView {

        private float outRealHeight = -1F;

        private boolean setMarquee = false;

        public Content(Context  context) {
            super(context);
        }

        /**
         * TextView scrolls a marquee only while it is focused or selected, so always reporting
         * focus lets the marquee set in refitText run without the view holding real focus.
         */
        @Override
        public boolean isFocused() {
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            refitText(this.getText().toString(), w, h);
        }

        @Override
        protected void onTextChanged(final CharSequence text, final int start,
                                     final int before, final int after) {
            super.onTextChanged(text, start, before, after);

            refitText(text.toString(), this.getWidth(), this.getHeight());
        }

        /**
         * Runs on every size and text change and does nothing until the view has a positive size.
         * It restarts from the builder's text size each time; then, while the font's line height
         * exceeds the height left after padding, it scales the size by available height over
         * actual height. For example, a 50-pixel line in 30 pixels of room is scaled by 0.6. Any
         * exception leaves the last size in place.
         */
        private void refitText(String text, int textWidth, int textHeight) {
            try {
                if (textWidth > 0 && textHeight > 0) {

                    if (!setMarquee) {
                        setEllipsize(TruncateAt.MARQUEE);
                        setMarquee = true;
                    }

                    int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
                    int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
                    this.setTextSize(mTextSize);
                    float textSize = this.getPaint().getTextSize();

                    Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
                    float realHeight = fontMetrics.bottom - fontMetrics.top;
                    while (availableHeight > 0 && realHeight > availableHeight) {
                        textSize = (textSize * availableHeight) / realHeight;
                        this.setTextSize(textSize);
                        Paint.FontMetrics fontMetrics2 = getPaint().getFontMetrics();
                        realHeight = fontMetrics2.bottom - fontMetrics2.top;
                        // outRealHeight holds the previous measured height; if scaling yields the
                        // same height twice and it overshoots by less than one pixel, the loop is
                        // forced to end.
                        if (outRealHeight == realHeight) {
                            if (realHeight > availableHeight &&
                                    realHeight < availableHeight + 1) {
                                realHeight = availableHeight;
                                outRealHeight = -1F;
                            }
                        } else {
                            outRealHeight = realHeight;
                        }
                    }

                    // Header cells also shrink one step at a time until the whole text fits the
                    // width left after padding.
                    if (mIsField) {
                        while (getPaint().measureText(text) > availableWidth) {
                            textSize--;
                            this.setTextSize(textSize - 1);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Defaults: text size 40, transparent background, opaque black text, left and vertically
     * centred alignment, 1-pixel padding.
     */
    public static class Builder {

        private Context context;

        private int textSize = 40;

        private int backgroundColor = 0x0000;

        private int textColor = 0xff000000;

        private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        private String fontWeight;

        private String fontStyle;

        private String underLine;

        private boolean isField = false;

        private int padding = 1;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A parse error, including null input, keeps the previous padding.
         */
        public Builder setPadding(String padding) {
            try {
                this.padding = Integer.parseInt(padding);
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Reads the number before "px", so "18px" and "18" both give 18; anything unparseable,
         * including null, keeps the previous size.
         */
        public Builder setTextSize(String textSize) {
            try {
                this.textSize = Integer.parseInt(textSize.split("px")[0]);
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * An unparseable or null colour string keeps the previous colour.
         */
        public Builder setBackgroundColor(String backgroundColor) {
            try {
                this.backgroundColor = Color.parseColor(backgroundColor);
            } catch (Exception e) {
            }
            return this;
        }

        public Builder setTextColor(String textColor) {
            try {
                this.textColor = Color.parseColor(textColor);
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Only "center" and "right" are recognised; any other non-empty value means left, and null
         * or empty keeps the current alignment.
         */
        public Builder setGravity(String gravity) {
            if (!TextUtils.isEmpty(gravity)) {
                if (gravity != null && gravity.equals("center")) {
                    this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                } else if (gravity != null && gravity.equals("right")) {
                    this.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                } else {
                    this.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                }
            }
            return this;
        }

        public Builder setFontWeight(String fontWeight) {
            this.fontWeight = fontWeight;
            return this;
        }

        public Builder setFontStyle(String fontStyle) {
            this.fontStyle = fontStyle;
            return this;
        }

        public Builder setUnderLine(String underLine) {
            this.underLine = underLine;
            return this;
        }

        public Builder setField(boolean isField) {
            this.isField = isField;
            return this;
        }

        public NewClassTextView build() {
            return new NewClassTextView(this);
        }

    }

}

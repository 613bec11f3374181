/*
 * A TextSwitcher cell whose text slides between two single-line TextViews, each built by
 * SwitcherFactory from the style held in the fields. The Builder turns CSS-like strings into
 * sizes, colors and gravity, ignoring values it cannot parse. build passes the Builder to the
 * private constructor, which stores the style, installs the factory and loads the two 2000 ms
 * slide animations. Each inner Content view scrolls overflowing text as a marquee. Whenever its
 * size or text changes, it shrinks its font until one line fits the height, and for field cells
 * also the width.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import cn.renleno.www.playercomponents.R;

public class MeetingTextView extends TextSwitcher{
    private Context mContext;
    /**
     * The starting text size, applied through TextView.setTextSize and so read in scaled pixels;
     * refitText only shrinks from it.
     */
    private int mTextSize;
    private int mTextColor;
    private int mGravity;
    private String mFontWeight;
    private String mFontStyle;
    private String mUnderLine;
    private boolean mIsField;
    private int mPadding;

    private MeetingTextView(Builder builder){
        super(builder.context);
        this.mTextSize = builder.textSize;
        setBackgroundColor(builder.backgroundColor);
        this.mTextColor = builder.textColor;
        this.mGravity = builder.gravity;
        this.mFontWeight = builder.fontWeight;
        this.mFontStyle = builder.fontStyle;
        this.mUnderLine = builder.underLine;
        this.mContext = builder.context;
        this.mIsField = builder.isField;
        this.mPadding = builder.padding;
        // The factory must be set before any text is shown, since TextSwitcher asks it for its
        // child views.
        setFactory(new SwitcherFactory());
        // Each setText slides the old text out and the new text in over 2000 ms, overriding the
        // durations in the animation resources.
        Animation animation_in = AnimationUtils.loadAnimation(mContext, R.anim.moveup_in);
        animation_in.setDuration(2000);
        Animation animation_out = AnimationUtils.loadAnimation(mContext, R.anim.moveup_out);
        animation_out.setDuration(2000);
        setInAnimation(animation_in);
        setOutAnimation(animation_out);
    }

    private class SwitcherFactory implements ViewSwitcher.ViewFactory {
        @Override
        public View makeView() {
            // Each call builds a fresh view with the same style, so both switcher children look
            // alike.
            MeetingTextView.Content content = new Content(mContext);
            content.setGravity(mGravity);
            content.setTextSize(mTextSize);
            content.setTextColor(mTextColor);
            content.setPadding(mPadding, mPadding, mPadding, mPadding);
            content.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Any non-null font-weight turns on fake bold, whatever its value.
            if (mFontWeight != null)
                content.getPaint().setFakeBoldText(true);
            // Skews the glyphs to mimic italic, since the typeface itself is unchanged.
            if (mFontStyle != null && mFontStyle.equals("italic"))
                content.getPaint().setTextSkewX(-0.5f);
            if (mUnderLine != null && mUnderLine.equals("underline"))
                content.getPaint().setUnderlineText(true);
            return content;
        }
    }

    private class Content extends android.widget.TextView {
        private boolean setMarquee = false;
        public Content(Context context) {
            super(context);
            setSingleLine(true);
            // A repeat limit of -1 scrolls the marquee without end.
            setMarqueeRepeatLimit(-1);
        }

        @Override
        public boolean isFocused() {
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Re-fits with the new size, because the font size that fits depends on the cell
            // height.
            refitText(this.getText().toString(), w, h);
        }

        @Override
        protected void onTextChanged(final CharSequence text, final int start,
                                     final int lengthBefore, final int lengthAfter) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            refitText(text.toString(), this.getWidth(), this.getHeight());
        }

        //字体尺寸自适应
        private void refitText(String text, int textWidth, int textHeight) {
            // Width or height is zero before layout has measured the view; fitting then waits for
            // onSizeChanged.
            if (textWidth <= 0 || textHeight <= 0) return;
            try {
                // The marquee ellipsize is set once, on the first fit with a real size.
                if (!setMarquee) {
                    this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    setMarquee = true;
                }
                int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
                if (availableWidth < 0) availableWidth = 0;
                int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
                if (availableHeight < 0) availableHeight = 0;
                // Each fit restarts from the configured size, so a larger cell can show larger
                // text again.
                this.setTextSize(mTextSize);
                float trySize = this.getPaint().getTextSize();
                Paint.FontMetrics fontMetrics = this.getPaint().getFontMetrics();
                float realHeight = fontMetrics.bottom - fontMetrics.top;
                // Scales the size by the ratio of available to needed line height until the line
                // fits. For example, a 50 pixel line in 40 available pixels scales the size by
                // 0.8, and the loop repeats if rounding still leaves it too tall.
                while (realHeight > availableHeight) {
                    trySize = trySize * (float)availableHeight / realHeight;
                    this.setTextSize(trySize);
                    fontMetrics = this.getPaint().getFontMetrics();
                    realHeight = fontMetrics.bottom - fontMetrics.top;
                }

                // Field cells also shrink in steps until the whole text fits the width; other
                // cells keep the height-fitted size and scroll as a marquee instead.
                if (mIsField) {
                    float realWidth = this.getPaint().measureText(text);

                    while (realWidth > availableWidth) {

                        trySize -=1;
                        this.setTextSize(trySize - 1);
                        realWidth = this.getPaint().measureText(text);

                    }
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Defaults are size 40, a transparent background, black text, left and vertically centered
     * alignment, and padding 1.
     */
    public static class Builder{
        private Context context;
        private int textSize = 40;
        private int backgroundColor = Color.TRANSPARENT;
        private int textColor = Color.BLACK;
        private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        private String fontWeight;
        private String fontStyle;
        private String underLine;
        private boolean isField = false;
        private int padding = 1;
        public Builder(Context context){
            this.context = context;
        }
        /**
         * Keeps the previous padding when the string is not an integer.
         */
        public Builder setPadding(String padding){
            try{
                this.padding = Integer.parseInt(padding);
            }catch (Exception e){

            }
            return this;
        }

        /**
         * Takes the number before "px", so "24px" and "24" both give 24; null or other text keeps
         * the previous size.
         */
        public Builder setTextSize(String textSize){
            try{
                this.textSize = Integer.parseInt(textSize.split("px")[0]);
            }catch (Exception e){

            }
            return this;
        }
        /**
         * Accepts strings Color.parseColor understands; on failure the earlier color remains.
         */
        public Builder setBackgroundColor(String backgroundColor){
            try{
                this.backgroundColor = Color.parseColor(backgroundColor);
            }catch (Exception e){
            }
            return this;
        }
        public Builder setTextColor(String textColor){
            try{
                this.textColor = Color.parseColor(textColor);
            }catch (Exception e){
            }
            return this;
        }
        /**
         * "center" centers both ways, "right" aligns right and vertically centered, and any other
         * non-empty value aligns left; null or empty keeps the current gravity.
         */
        public Builder setGravity(String gravity){
            if (!TextUtils.isEmpty(gravity)) {
                if (gravity != null && gravity.equals("center")) {
                    this.gravity = Gravity.CENTER;
                } else if (gravity !=null && gravity.equals("right")) {
                    this.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                } else {
                    this.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                }
            }
            return this;
        }
        public Builder setFontWeight(String fontWeight){
            this.fontWeight = fontWeight;
            return this;
        }
        public Builder setFontStyle(String fontStyle){
            this.fontStyle = fontStyle;
            return this;
        }
        public Builder setUnderLine(String underLine){
            this.underLine = underLine;
            return this;
        }
        /**
         * Field cells also shrink their text to fit the cell width.
         */
        public Builder setField(boolean isField) {
            this.isField = isField;
            return this;
        }
        public MeetingTextView build(){
            MeetingTextView textView = new MeetingTextView(this);
            return textView;
        }
    }

}

/*
 * A single-line, centered text view that scrolls its text as a marquee and swaps between two
 * background drawables when selected. isFocused always returns true, so the marquee keeps running
 * without real focus. setBackColor must be given a colour that Color.parseColor accepts before
 * setSelect is called; otherwise parsing the default empty string throws IllegalArgumentException.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TextViewStyle extends TextView {
    /**
     * Background used when not selected; it starts transparent.
     */
    private GradientDrawable gradientDrawable;
    /**
     * Background used when selected; setSelect adds a 1 px black border.
     */
    private GradientDrawable gradientDrawables;
    private String backColors = "";

    public TextViewStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewStyle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // init runs again through the constructor chain; the null checks keep the same drawable
        // objects rather than allocating new ones.
        init();
    }

    public TextViewStyle(Context context) {
        this(context, null);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat forever.
        setMarqueeRepeatLimit(-1);
        setClickable(true);
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
        }
        gradientDrawable.setColor(Color.TRANSPARENT);
        setBackgroundDrawable(gradientDrawable);
        if (gradientDrawables == null) {
            gradientDrawables = new GradientDrawable();
        }
    }

    /**
     * Both states fill with backColors; only the selected drawable carries the border.
     */
    public void setSelect(boolean isSelect) {
        if (isSelect) {
            gradientDrawables.setStroke(1, Color.BLACK);
            gradientDrawables.setColor(Color.parseColor(backColors));
            setBackgroundDrawable(gradientDrawables);
        } else {
            gradientDrawable.setColor(Color.parseColor(backColors));
            setBackgroundDrawable(gradientDrawable);
        }
    }

    public void setBackColor(String backColor) {
        backColors = backColor;
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}

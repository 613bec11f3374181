/*
 * Builds a single-line, centred button whose text scrolls as a marquee and whose background is one
 * of two GradientDrawables. gradientDrawable starts transparent and serves the unselected state;
 * gradientDrawables serves the selected and pressed states, with a one-pixel black border added on
 * touch. setBackColor sets the fill color string that setSelect and the release handler later
 * parse, so it must be in a form Color.parseColor accepts.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class StyleButton extends Button {
    private GradientDrawable gradientDrawable;
    private GradientDrawable gradientDrawables;
    private String backColors = "#98F5FF";
    private int color = Color.BLACK;

    public StyleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StyleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public StyleButton(Context context) {
        this(context, null);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        if (gradientDrawable == null)
            gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);

        setBackgroundDrawable(gradientDrawable);
        if (gradientDrawables == null)
            gradientDrawables = new GradientDrawable();

        // Every touch event goes through setColor; returning false leaves the normal press and
        // click handling in place.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Exceptions from setColor, such as a backColors string that Color.parseColor
                // rejects, are dropped here.
                try {
                    setColor(event.getAction());
                } catch (Exception e) {
                }
                return false;
            }
        });

    }

    public void setSelect(boolean b) {
        if (b) {
            // Selected shows the second drawable, which keeps any border added by an earlier
            // touch; unselected repaints the first drawable, replacing its transparent start
            // color.
            gradientDrawables.setColor(Color.parseColor(backColors));
            setBackgroundDrawable(gradientDrawables);
        } else {
            gradientDrawable.setColor(Color.parseColor(backColors));
            setBackgroundDrawable(gradientDrawable);
        }
    }

    public void setCheekColor(int color) {
        this.color = color;
    }

    public void setBackColor(String backColor) {
        this.backColors = backColor;
    }

    /**
     * Always reporting focus lets the marquee set in init scroll without the button holding real
     * focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    // 按下(0)和抬起(1)时切换带边框的背景
    private void setColor(int color) {
        // 0 and 1 match MotionEvent.ACTION_DOWN and ACTION_UP; other actions such as move or
        // cancel leave the background as is. Press fills with the fixed light color and release
        // with backColors, both with the border.
        if (color == 0) {
            gradientDrawables.setStroke(1, Color.BLACK);
            gradientDrawables.setColor(Color.parseColor("#98F5FF"));
            setBackgroundDrawable(gradientDrawables);
        }
        if (color == 1) {
            gradientDrawables.setStroke(1, Color.BLACK);
            gradientDrawables.setColor(Color.parseColor(backColors));
            setBackgroundDrawable(gradientDrawables);
        }
    }
}

package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A single-line, centered text view that scrolls its text as a marquee without limit. Its
 * background switches between two shapes: a plain fill, or the same fill with a one-pixel black
 * border when selected. The fill color comes from the string last given to setBackColor.
 */
public class TextViewStyle extends TextView {
    private String backColors = "";
    private GradientDrawable gradientDrawable;
    private GradientDrawable gradientDrawables;

    public TextViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TextViewStyle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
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
        // A limit of -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
        setClickable(true);


        // The null checks keep the same drawables when init runs again through the chained
        // constructors.
        if(gradientDrawable == null){
            gradientDrawable = new GradientDrawable();
        }
        // The background stays transparent until setSelect is called.
        gradientDrawable.setColor(Color.TRANSPARENT);
        this.setBackgroundDrawable(gradientDrawable);

        if(gradientDrawables == null){
            gradientDrawables = new GradientDrawable();
        }

    }

    /**
     * setBackColor must be called first with a string that Color.parseColor accepts, such as
     * "#FF0000"; Color.parseColor throws IllegalArgumentException for anything else.
     */
    public void setSelect(boolean select) {
        if(select){
            gradientDrawables.setStroke(1, Color.BLACK);
            gradientDrawables.setColor(Color.parseColor(backColors));
            this.setBackgroundDrawable(gradientDrawables);
        }else{
            gradientDrawable.setColor(Color.parseColor(backColors));
            this.setBackgroundDrawable(gradientDrawable);
        }
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
            return true;
    }

    public void setBackColor(String backColor) {
        this.backColors = backColor;
    }
}

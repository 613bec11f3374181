package cn.renleno.www.player.components.component.government.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView with centered, single-line marquee text whose background switches between a filled
 * shape and a 2 pixel outlined shape. setBroderColor only stores the color, and setSelect applies
 * it: as the stroke color when selected and as the fill otherwise.
 */
public class StyleText extends TextView {
    /**
     * The default is fully transparent, so an unselected view shows no fill until a color is set.
     */
    private String backColors = "#00000000";
    private GradientDrawable gradientDrawable;
    private GradientDrawable gradientDrawables;


    public StyleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StyleText(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public StyleText(Context context) {
        this(context, null);
    }

    private void init(){
        this.setGravity(Gravity.CENTER);
        this.setSingleLine(true);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);//加上跑马灯效果
        this.setMarqueeRepeatLimit(-1);//-1 代表一直跑；
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
        }
        gradientDrawable.setColor(Color.TRANSPARENT);
        this.setBackgroundDrawable(gradientDrawable);

        if (gradientDrawables == null) {
            gradientDrawables = new GradientDrawable();
        }



    }

    /**
     * When selected, draws a 2 pixel border in the stored color with a transparent inside; if the
     * stored color does not parse, the border is red.
     */
    public void setSelect(boolean b){
        if (b) {
            try {
                gradientDrawables.setStroke(2,Color.parseColor(backColors));
            } catch (Exception e) {
                gradientDrawables.setStroke(2,Color.RED);
            }
            gradientDrawables.setColor(Color.TRANSPARENT);
            this.setBackgroundDrawable(gradientDrawables);
        }else {
            gradientDrawable.setColor(Color.parseColor(backColors));
            this.setBackgroundDrawable(gradientDrawable);
        }

    }

    //设置边框颜色
    public void setBroderColor(String backColor){
        this.backColors = backColor;
    }

    /**
     * Reporting focus at all times keeps the marquee scrolling, because TextView only runs its
     * marquee for a focused or selected view.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}

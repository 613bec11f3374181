/*
 * A LinearLayout whose background is rebuilt from four settings. Each setter stores its value and
 * calls updateBackground, which builds a StateListDrawable of rounded GradientDrawables. Selected
 * and pressed states use backColorSelected when it parses, and all other states use backColor, or
 * transparent. The setters can be called in any order, since each rebuild reads all four fields.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可设圆角和背景色的 LinearLayout；选中或按下时用 backColorSelected
 */
public class CornerLinearLayout extends LinearLayout {

    private boolean fillet;
    private int radius;
    private String backColor;
    private String backColorSelected;

    public CornerLinearLayout(Context context) {
        super(context);
    }

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 是否圆角
     */
    public void setFillet(boolean fillet) {
        this.fillet = fillet;
        updateBackground();
    }

    /**
     * 圆角半径（dp）
     */
    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
        updateBackground();
    }

    public void setBackColorSelected(String backColorSelected) {
        this.backColorSelected = backColorSelected;
        updateBackground();
    }

    private void updateBackground() {
        // Radius is in dp and counts only when fillet is set, e.g. radius 8 at density 2 gives
        // 16px; otherwise corners are square.
        float cornerRadius = fillet ? radius * getResources().getDisplayMetrics().density : 0;
        StateListDrawable drawable = new StateListDrawable();
        Integer selected = parseColor(backColorSelected);
        // The state entries are added before the empty-state fallback because StateListDrawable
        // uses the first entry that matches.
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, shape(selected, cornerRadius));
            drawable.addState(new int[]{android.R.attr.state_pressed}, shape(selected, cornerRadius));
        }
        Integer normal = parseColor(backColor);
        // An empty state set matches every state, so this entry is the fallback.
        drawable.addState(new int[]{}, shape(normal == null ? Color.TRANSPARENT : normal, cornerRadius));
        setBackground(drawable);
    }

    private static GradientDrawable shape(int color, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }

    /**
     * Null, empty or unparsable strings give null, so the caller falls back instead of catching an
     * exception.
     */
    private static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

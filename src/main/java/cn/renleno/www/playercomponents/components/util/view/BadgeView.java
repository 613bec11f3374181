/*
 * A small rounded count badge laid over another view. The constructor sets white bold 11sp text,
 * padding, a red rounded background and right-top FrameLayout params, then sets count 0, which
 * hides it by default. setText decides visibility on every text change, so setBadgeCount and
 * setHideOnNull both take effect through it. setTargetView places the badge in a FrameLayout
 * beside its target; setBadgeGravity and setBadgeMargin cast the params to
 * FrameLayout.LayoutParams.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：盖在目标控件上的小圆角数字。
 * setTargetView 把目标控件放进一个 FrameLayout（目标的父控件本来就是 FrameLayout 时直接加进去），角标叠在上面。
 */
public class BadgeView extends TextView {

    /**
     * When true, null text or the text "0" makes the badge GONE.
     */
    private boolean mHideOnNull = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // When the view has no FrameLayout params, including none at all, it gets right-top
        // wrap-content ones that the gravity and margin setters can cast.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP);
            setLayoutParams(layoutParams);
        }
        setTextColor(Color.WHITE);
        setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        setBackground(9, Color.parseColor("#d3321b"));
        setGravity(Gravity.CENTER);
        // Count 0 with mHideOnNull true leaves the badge GONE until a non-zero count arrives.
        setBadgeCount(0);
    }

    /**
     * 圆角背景，dipRadius 为圆角半径（dp）
     */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dip2Px(dipRadius));
        drawable.setColor(badgeColor);
        setBackground(drawable);
    }

    /**
     * 数字为 0 时是否隐藏
     */
    public void setHideOnNull(boolean hideOnNull) {
        mHideOnNull = hideOnNull;
        // Re-applies the current text so the new hide rule takes effect at once.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only the text "0" hides the badge; "00" or " 0" stays visible.
        if (mHideOnNull && (text == null || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /**
     * 数字为 0（或负数）时隐藏，不看 hideOnNull
     */
    public void setBadgeCountWithZeroGone(int count) {
        setText(String.valueOf(count));
        // setText has already set visibility by the hideOnNull rule; this then hides any count <=
        // 0, e.g. -3 sets the text "-3" but the badge stays GONE.
        if (count <= 0) {
            setVisibility(View.GONE);
        }
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 与目标控件边缘的距离（dp）
     */
    public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = dip2Px(leftDipMargin);
        params.topMargin = dip2Px(topDipMargin);
        params.rightMargin = dip2Px(rightDipMargin);
        params.bottomMargin = dip2Px(bottomDipMargin);
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // Detaches from any previous host first, since a view that has a parent can't be added
        // again; a null target leaves the badge detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        // A FrameLayout parent already stacks its children, so the badge is added as its last
        // child and draws over the target.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup parentContainer = (ViewGroup) parent;
            // The index is read before removal so the wrapper takes the target's old place in the
            // parent's child order.
            int groupIndex = parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            // The wrapper takes over the target's layout params and its slot, and the target is
            // reset to fill the wrapper.
            badgeContainer.setLayoutParams(parentLayoutParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            badgeContainer.addView(target);
            // Added after the target, so the badge draws on top of it.
            badgeContainer.addView(this);
        }
    }

    private int dip2Px(float dip) {
        // Adding 0.5 rounds to nearest: 5dp at density 1.5 is 7.5 + 0.5, which gives 8px.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}

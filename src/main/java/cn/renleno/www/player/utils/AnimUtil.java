/*
 * Shows and hides views with alpha animations, 400 ms for the one-argument forms. Each method
 * first checks the current visibility so a repeated call skips the animation, cancels any
 * animation already on the view, then starts a new AlphaAnimation. The one-argument fadeIn also
 * enables the view and fadeOut disables it.
 */
package cn.renleno.www.player.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtil {

    /**
     * 设置一个view逐渐显示.
     *
     * @param v 要设置的视图.
     * @param startAlpha 开始的alpha值.
     * @param endAlpha 结束的alpha值.
     * @param duration 持续时间(毫秒).
     */
    public static void fadeIn(View v, float startAlpha, float endAlpha, long duration) {
        // An already visible view is left as it is, and no animation is started.
        if(v.getVisibility() == View.VISIBLE){
            return;
        }
        // The view is made visible before the animation starts; the animation only changes how it
        // is drawn, beginning at startAlpha.
        v.setVisibility(View.VISIBLE);
        Animation anim = v.getAnimation();
        // Any running animation, such as an unfinished fade, is cancelled before the new one
        // starts.
        if(anim != null){
            anim.cancel();
        }
        AlphaAnimation alpha = new AlphaAnimation(startAlpha, endAlpha);
        alpha.setDuration(duration);
        v.startAnimation(alpha);
    }

    /**
     * 逐渐把View显示出来
     *
     * @param v 要显示的View
     */
    public static void fadeIn(View v) {
        fadeIn(v, 0, 1, 400);
        // This runs even when the view was already visible and the fade was skipped, so the view
        // always ends up enabled.
        v.setEnabled(true);
    }

    /**
     * 把view逐渐隐藏
     *
     * @param v 要隐藏的View
     */
    public static void fadeOut(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        Animation anim = v.getAnimation();
        if(anim != null){
            anim.cancel();
        }
        // The view is disabled at once so it stops taking input while it fades.
        v.setEnabled(false);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(400);
        v.startAnimation(alpha);
        // Visibility becomes GONE right after the 400 ms fade starts, not when it ends.
        v.setVisibility(View.GONE);
    }

}

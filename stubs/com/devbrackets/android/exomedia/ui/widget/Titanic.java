// Replaces com.devbrackets.android.exomedia.ui.widget.Titanic (ExoMedia 4.x fork, not served): the
// "filling letters" animation of a TitanicTextView, repeated until cancelled.
package com.devbrackets.android.exomedia.ui.widget;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

public class Titanic {

    private static final long DURATION_MS = 2000;

    private ValueAnimator animator;

    public void start(final TitanicTextView textView) {
        cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setLevel((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

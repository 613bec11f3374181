// Replaces com.devbrackets.android.exomedia.ui.widget.TitanicTextView (ExoMedia 4.x fork, not
// served): a TextView whose letters fill up with a wave of darker colour, moved by Titanic.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitanicTextView extends TextView {

    /** Fill level of the letters, 0 (empty) to 1 (full). */
    private float level = 1f;

    public TitanicTextView(Context context) {
        super(context);
    }

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitanicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = getCurrentTextColor();
        int empty = (color & 0x00FFFFFF) | 0x55000000;
        float waterLine = getHeight() * (1f - level);
        getPaint().setShader(new LinearGradient(0, waterLine - 1, 0, waterLine + 1,
                empty, color, Shader.TileMode.CLAMP));
        super.onDraw(canvas);
    }
}

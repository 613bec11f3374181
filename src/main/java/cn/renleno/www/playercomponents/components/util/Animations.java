/*
 * Builds frame-by-frame transitions that replace one bitmap (bmp1) with another (bmp2) on a
 * canvas. getAnimation picks an implementation by case-insensitive name. A null name or "random"
 * picks one of the listed names at random, and an unknown name falls back to an animation that
 * shows bmp2 at once. Callers alternate draw(canvas) and next() until next returns false. Most
 * variants share BaseAnimation.draw, which draws bmp1 and then reveals bmp2 inside a clip region
 * that the subclass grows with currentFrame/frameNum. The fade variant overrides draw to blend the
 * two bitmaps by alpha instead.
 */
package cn.renleno.www.playercomponents.components.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Date;
import java.util.Random;

public class Animations {

    /**
     * Seeded from the current time and used only to pick a name when "random" is requested.
     */
    private static Random random = new Random(new Date().getTime());

    /**
     * These are the names getAnimation recognises. "random" draws uniformly from these 12 entries,
     * and since "random" is not among them the pick always lands on a concrete animation.
     */
    private static String[] animations = {
            "spread",
            "shutterh",
            "shutterv",
            "lt2rb",
            "lb2rt",
            "rb2lt",
            "rt2lb",
            "t2b",
            "b2t",
            "l2r",
            "r2l",
            "fade"
    };

    /**
     * frameNum sets how many steps the transition takes, and every progress ratio divides by it.
     * For example, with 10 frames the ratio runs 0.1, 0.2, … 1.0. width and height are the size
     * both bitmaps are scaled to.
     */
    public static IAnimation getAnimation(
            String name, int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
        IAnimation animation;
        if (name == null) {
            name = "random";
        }
        // The random choice replaces name, so it then flows through the same matching chain below
        // as an explicit name would.
        if (name.equalsIgnoreCase("random")) {
            int index = random.nextInt(animations.length);
            name = animations[index];
        }

        if (name.equalsIgnoreCase("spread")) {
            animation = new SpreadAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("shutterh")) {
            animation = new ShutterHAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("shutterv")) {
            animation = new ShutterVAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("lt2rb")) {
            animation = new LT2RBAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("lb2rt")) {
            animation = new LB2RTAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("rb2lt")) {
            animation = new RB2LTAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("rt2lb")) {
            animation = new RT2LBAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("t2b")) {
            animation = new T2BAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("b2t")) {
            animation = new B2TAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("l2r")) {
            animation = new L2RAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("r2l")) {
            animation = new R2LAnimation(width, height, bmp1, bmp2, frameNum);
        } else if (name.equalsIgnoreCase("fade")) {
            animation = new FadeAnimation(width, height, bmp1, bmp2, frameNum);
        } else {
            // Any name not matched above, including an empty one, ends here and gets an animation
            // with no transition.
            animation = new BlankAnimation(width, height, bmp1, bmp2, frameNum);
        }

        return animation;
    }

    /**
     * Contract: draw paints the current frame, and next advances to the following frame. A caller
     * keeps drawing until next returns false.
     */
    public interface IAnimation {
        void draw(Canvas canvas);

        /**
         * 切换到下一帧
         * @return 已经完成动画，返回false
         */
        boolean next();
    }

    /**
     * Holds the shared frame counter and bitmaps. Its draw fixes the layering order, so a subclass
     * only has to describe the reveal region in clip.
     */
    private abstract static class BaseAnimation implements IAnimation {

        public BaseAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            this.width = width;
            this.height = height;
            this.bmp1 = bmp1;
            this.bmp2 = bmp2;
            this.frameNum = frameNum;
        }

        /**
         * Restricts the canvas to the region where bmp2 should be visible for currentFrame. draw
         * calls it after bmp1 is painted and before the region is cleared and bmp2 is painted.
         */
        protected abstract void clip(Canvas canvas);

        /**
         * Starts at 1, so the first draw already shows one step of progress. With frameNum 4, the
         * frames drawn show 1/4, 2/4, 3/4 and 4/4 of the reveal.
         */
        protected int currentFrame = 1;
        protected int width;
        protected int height;
        protected Bitmap bmp1;
        protected Bitmap bmp2;
        protected int frameNum;

        @Override
        public void draw(Canvas canvas) {
            // Both bitmaps are stretched from their full size into this width×height rectangle,
            // whatever their own dimensions.
            Rect dest = new Rect(0, 0, width, height);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // Wipes the previous frame to transparent so that nothing from it survives outside the
            // areas drawn below.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (bmp1 != null) {
                canvas.drawBitmap(bmp1,new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), dest, paint);
            }
            // From here on, drawing is limited to the region the subclass sets.
            clip(canvas);

            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Erases bmp1 inside the clip region. Without this, any transparent pixels in bmp2
            // would let bmp1 show through the revealed area.
            canvas.drawRect(dest, clearPaint);

            if (bmp2 != null) {
                canvas.drawBitmap(bmp2, new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), dest, paint);
            }
        }

        @Override
        public boolean next() {
            // Trace with frameNum 3: after frame 1 is drawn, next moves to 2 and returns true,
            // then to 3 and returns true, then to 4 and returns false. So exactly frames 1 to 3
            // get drawn.
            currentFrame += 1;
            return frameNum >= currentFrame;
        }
    }

    private static class SpreadAnimation extends BaseAnimation {
        public SpreadAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float dh = height / 12f;
            // cf is the fraction of the transition completed. The reveal rectangle is inset by (1
            // - cf)/2 of each dimension on every side, so it grows outward from the centre.
            float cf = currentFrame / (float)frameNum;
            // Example: with width 800 and cf 0.5, left = 800*0.5/2 = 200 and right = 800 - 200 =
            // 600, giving a centred half-width rectangle.
            RectF rectF = new RectF(width * (1 - cf) / 2, height * (1 - cf) / 2, width - (width * (1 - cf) / 2),
                    height - ((height * (1 - cf) / 2)));
            canvas.clipRect(rectF);
        }
    }

    private static class ShutterHAnimation extends BaseAnimation {
        public ShutterHAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }
        @Override
        protected void clip(Canvas canvas) {
            // The height is split into 12 equal bands, and each band is revealed from its own top
            // edge downward.
            float dh = height / 12f;
            Path path = new Path();
            for (int i = 0; i< 12; i++) {
                float top = i * dh;
                float bottom;
                // Example: with height 600 the band height dh is 50, and at frame 2 of 5 each band
                // shows its top 50*2/5 = 20 pixels.
                bottom = top + dh * currentFrame / (float)frameNum;
                RectF rectF = new RectF(0, top, width, bottom);
                path.addRect(rectF, Path.Direction.CW);
            }
            // All 12 partial bands form one path, so a single clip covers every slat.
            canvas.clipPath(path);
        }
    }

    private static class ShutterVAnimation extends BaseAnimation {
        public ShutterVAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }
        @Override
        protected void clip(Canvas canvas) {
            // Vertical counterpart of the horizontal shutter: 12 equal columns, each revealed from
            // its left edge rightward by the fraction currentFrame/frameNum.
            float dw = width / 12f;
            Path path = new Path();
            for (int i = 0; i< 12; i++) {
                float left = i * dw;
                float right;
                right = left + dw * currentFrame / (float)frameNum;
                RectF rectF = new RectF(left, 0, right, height);
                path.addRect(rectF, Path.Direction.CW);
            }
            canvas.clipPath(path);
        }
    }

    private static class LT2RBAnimation extends BaseAnimation {

        public LT2RBAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // The rectangle is anchored at the top-left corner and both sides grow with cf, so the
            // reveal sweeps diagonally toward the bottom-right.
            RectF rectF = new RectF(0, 0, width * cf, height * cf);
            canvas.clipRect(rectF);
        }
    }

    private static class LB2RTAnimation extends BaseAnimation {

        public LB2RTAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // The rectangle is anchored at the bottom-left corner. Its top rises from height
            // toward 0 while its right edge grows from 0 toward width.
            RectF rectF = new RectF(0, height * (1 - cf), width * cf, height);
            canvas.clipRect(rectF);
        }
    }

    private static class RB2LTAnimation extends BaseAnimation {

        public RB2LTAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // The rectangle is anchored at the bottom-right corner. Its left and top edges both
            // shrink toward 0 as cf approaches 1.
            RectF rectF = new RectF(width * (1 - cf), height * (1 - cf), width, height);
            canvas.clipRect(rectF);
        }
    }

    private static class RT2LBAnimation extends BaseAnimation {

        public RT2LBAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // The rectangle is anchored at the top-right corner. Its left edge moves from width
            // toward 0 and its bottom moves from 0 toward height.
            RectF rectF = new RectF(width * (1 - cf), 0, width, height * cf);
            canvas.clipRect(rectF);
        }
    }

    private static class T2BAnimation extends BaseAnimation {

        public T2BAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // A full-width band grows downward from the top edge.
            RectF rectF = new RectF(0, 0, width, height * cf);
            canvas.clipRect(rectF);
        }
    }

    private static class B2TAnimation extends BaseAnimation {

        public B2TAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // A full-width band grows upward from the bottom edge, because its top moves from
            // height toward 0.
            RectF rectF = new RectF(0, height * (1 - cf), width, height);
            canvas.clipRect(rectF);
        }
    }

    private static class L2RAnimation extends BaseAnimation {

        public L2RAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // A full-height band grows rightward from the left edge.
            RectF rectF = new RectF(0, 0, width * cf, height);
            canvas.clipRect(rectF);
        }
    }

    private static class R2LAnimation extends BaseAnimation {

        public R2LAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
            float cf = currentFrame / (float)frameNum;
            // A full-height band grows leftward from the right edge.
            RectF rectF = new RectF(width * (1 - cf), 0, width, height);
            canvas.clipRect(rectF);
        }
    }

    /**
     * Cross-fades instead of clipping, so clip is left empty and draw is replaced entirely.
     */
    private static class FadeAnimation extends BaseAnimation {

        public FadeAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {
        }

        @Override
        public void draw(Canvas canvas) {
            Rect dest = new Rect(0, 0, width, height);
            // A black base means the partly transparent bitmaps blend against black rather than
            // against whatever the previous frame left behind.
            canvas.drawColor(Color.BLACK);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // The two alphas always sum to 1. Example: at frame 1 of 4, sI = (int)(255*0.75) = 191
            // and dI = (int)(255*0.25) = 63.
            double sA = 1 - currentFrame / (double)frameNum;
            double dA = currentFrame / (double)frameNum;
            int sI = (int)(255 * sA);
            int dI = (int)(255 * dA);
            // On the last frame sI is 0, so bmp1 is skipped and only bmp2 remains.
            if (sI > 0 && bmp1 != null) {
                paint.setAlpha(sI);
                canvas.drawBitmap(bmp1,new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight()), dest, paint);
            }
            if (dI > 0 && bmp2 != null) {
                paint.setAlpha(dI);
                canvas.drawBitmap(bmp2,new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), dest, paint);
            }
        }
    }

    /**
     * The fallback for unrecognised names: it shows bmp2 at once and ends after a single draw.
     */
    private static class BlankAnimation extends BaseAnimation {

        public BlankAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
            super(width, height, bmp1, bmp2, frameNum);
        }

        @Override
        protected void clip(Canvas canvas) {

        }

        @Override
        public void draw(Canvas canvas) {
            Rect dest = new Rect(0, 0, width, height);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // Only bmp2 is drawn, on a cleared canvas. bmp1 never appears.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (bmp2 != null) {
                canvas.drawBitmap(bmp2,new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight()), dest, paint);
            }
        }

        @Override
        public boolean next() {
            // Always false, so callers stop after the first frame, whatever frameNum is.
            return false;
        }
    }
}

/*
 * Builds slide transitions that blend an old bitmap (bmp1) into a new one (bmp2) over a fixed
 * number of frames, chosen by a case-insensitive name through getAnimation. Callers draw a frame,
 * then call next to advance, and stop once next returns false. Most transitions share
 * BaseAnimation.draw. It paints bmp1 over the whole area, lets the subclass clip the canvas to a
 * region whose size follows currentFrame/frameNum, clears that region and paints bmp2 into it.
 * Fade and Blank replace draw with their own painting, and Blank ends after a single frame.
 */
package cn.renleno.www.player.components.component.base.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.renleno.www.player.services.board.LangoV100Board;
import cn.renleno.www.player.services.board.core.BaseBoard;

import java.util.Date;
import java.util.Random;

public class Animations {
	/**
	 * Seeded from the current time, so the random pick differs between runs.
	 */
	private static Random random = new Random(new Date().getTime());
	/**
	 * Every name getAnimation recognises; a random pick draws from this list unless the board
	 * check is true.
	 */
	private static String[] animations = { "spread", "shutterh", "shutterv",
			"lt2rb", "lb2rt", "rb2lt", "rt2lb", "t2b", "b2t", "l2r", "r2l",
			"fade" };
	/**
	 * The same names without shutterh, shutterv and fade; random picks come from here when
	 * BaseBoard reports a board.
	 */
	private static String[] animations2 = { "spread", "lt2rb",
			"lb2rt", "rb2lt", "rt2lb", "t2b", "b2t", "l2r", "r2l" };

	/**
	 * A caller draws the current frame and then calls next to move on; false from next means the
	 * last frame has already been drawn.
	 */
	public interface IAnimation {
		abstract boolean next();

		abstract void draw(Canvas canvas);
	}

	/**
	 * A null name counts as random, and a name that matches no branch falls through to
	 * BlankAnimation, which just shows bmp2. Either bitmap may be null, because every draw method
	 * skips a missing bitmap.
	 */
	public static IAnimation getAnimation(String animation, int width,
			int height, Bitmap bmp1, Bitmap bmp2, int frameNum) {
		if (animation == null)
			animation = "random";
		if (animation.equalsIgnoreCase("random")) {
			// The board check only narrows a random choice; an explicit name is used as given even
			// if it is missing from animations2.
			boolean isBoard = BaseBoard.getInstance(LangoV100Board.class.getName()).isBoard();
			if(isBoard) {
				animation = animations2[random.nextInt(animations2.length)];
			} else {
				animation = animations[random.nextInt(animations.length)];
			}
		}
		if (animation.equalsIgnoreCase("spread")) {
			return new SpreadAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("shutterh")) {
			return new ShutterHAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("shutterv")) {
			return new ShutterVAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("lt2rb")) {
			return new LT2RBAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("lb2rt")) {
			return new LB2RTAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("rb2lt")) {
			return new RB2LTAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("rt2lb")) {
			return new RT2LBAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("t2b")) {
			return new T2BAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("b2t")) {
			return new B2TAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("l2r")) {
			return new L2RAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("r2l")) {
			return new R2LAnimation(width, height, bmp1, bmp2, frameNum);
		}
		if (animation.equalsIgnoreCase("fade")) {
			return new FadeAnimation(width, height, bmp1, bmp2, frameNum);
		}

		return new BlankAnimation(width, height, bmp1, bmp2, frameNum);
	}

	/**
	 * Holds the shared frame state: currentFrame climbs from 1 towards frameNum, and subclasses
	 * read currentFrame/frameNum as the share of the area that already shows bmp2.
	 */
	private abstract static class BaseAnimation implements IAnimation {
		protected int width;
		protected int height;

		protected Bitmap bmp1;
		protected Bitmap bmp2;

		protected int frameNum;
		/**
		 * Starts at 1, so the first draw already shows 1/frameNum of the new image rather than
		 * none of it.
		 */
		protected int currentFrame = 1;

		public BaseAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			this.width = width;
			this.height = height;
			this.bmp1 = bmp1;
			this.bmp2 = bmp2;
			this.frameNum = frameNum;
		}

		/**
		 * Must restrict the canvas to the region where bmp2 should appear at the current frame; an
		 * empty body leaves the whole area open.
		 */
		protected abstract void clip(Canvas canvas);

		@Override
		public void draw(Canvas canvas) {
			// Both bitmaps are stretched from their full size to width by height, whatever their
			// own dimensions.
			Rect rect = new Rect(0, 0, width, height);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);

			// draw background
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			// The canvas was cleared just before, so transparent parts of bmp1 do not keep pixels
			// from the previous frame.
			if (this.bmp1 != null) {
				canvas.drawBitmap(
						this.bmp1,
						new Rect(0, 0, this.bmp1.getWidth(), this.bmp1
								.getHeight()), rect, paint);
			}

			// Clipping comes after bmp1 is drawn, so it only limits the clear and the bmp2 draw
			// that follow.
			clip(canvas);

			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			// CLEAR wipes bmp1 inside the clip, so transparent pixels in bmp2 show nothing rather
			// than the old image.
			paint2.setXfermode(new PorterDuffXfermode(Mode.CLEAR)); // clear rect
			canvas.drawRect(rect, paint2);

			// draw foreground
			if (this.bmp2 != null) {
				canvas.drawBitmap(
						this.bmp2,
						new Rect(0, 0, this.bmp2.getWidth(), this.bmp2
								.getHeight()), rect, paint);
			}
		}

		@Override
		public boolean next() {
			// With frameNum 10, calls return true while currentFrame reaches 2 through 10 and
			// false at 11; a frameNum of 0 or 1 yields false on the first call.
			currentFrame++;
			return this.frameNum >= currentFrame;
		}
	}

	/**
	 * Cross-fades instead of clipping: bmp1 fades out while bmp2 fades in.
	 */
	private static class FadeAnimation extends BaseAnimation {
		public FadeAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
		}

		@Override
		public void draw(Canvas canvas) {
			Rect rect = new Rect(0, 0, width, height);
			// Painted behind both images, so wherever their combined alpha falls short of 255 the
			// frame shows black.
			canvas.drawColor(Color.BLACK);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			// With frameNum 4 at frame 1 the ratio is 0.25, giving alpha1 191 and alpha2 63; at
			// the last frame alpha1 is 0, so bmp1 is skipped.
			double ratio = (double) currentFrame / frameNum;
			int alpha1 = (int) ((1 - ratio) * 255);
			int alpha2 = (int) (ratio * 255);
			if (alpha1 > 0 && bmp1 != null) {
				paint.setAlpha(alpha1);
				canvas.drawBitmap(
						this.bmp1,
						new Rect(0, 0, this.bmp1.getWidth(), this.bmp1
								.getHeight()), rect, paint);
			}
			if (alpha2 > 0 && bmp2 != null) {
				paint.setAlpha(alpha2);
				canvas.drawBitmap(
						this.bmp2,
						new Rect(0, 0, this.bmp2.getWidth(), this.bmp2
								.getHeight()), rect, paint);
			}
		}
	}

	/**
	 * Reveals bmp2 in a full-height band anchored on the right that widens leftwards.
	 */
	private static class R2LAnimation extends BaseAnimation {
		public R2LAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			// Width 800, frameNum 4, frame 1: x is 600, so the right 200 pixels show bmp2; x2
			// always works out to width.
			float x = width * (1 - ratio);
			float y = 0;
			float x2 = x + (width - x);
			float y2 = y + height;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Full-height band from the left edge whose right edge is width times the ratio.
	 */
	private static class L2RAnimation extends BaseAnimation {
		public L2RAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = 0;
			float y = 0;
			float x2 = width * ratio;
			float y2 = y + height;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Full-width band anchored at the bottom; with height 600 at ratio 0.5 it spans y 300 to 600.
	 */
	private static class B2TAnimation extends BaseAnimation {
		public B2TAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = 0;
			float y = height * (1 - ratio);
			float x2 = width;
			float y2 = y + (height - y);
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Full-width band from the top down to height times the ratio.
	 */
	private static class T2BAnimation extends BaseAnimation {
		public T2BAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = 0;
			float y = 0;
			float x2 = width;
			float y2 = height * ratio;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Rectangle anchored at the top-right corner, growing left and down at the same ratio.
	 */
	private static class RT2LBAnimation extends BaseAnimation {
		public RT2LBAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = width * (1 - ratio);
			float y = 0;
			float x2 = x + (width - x);
			float y2 = y + height * ratio;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Rectangle anchored at the bottom-right corner, growing left and up.
	 */
	private static class RB2LTAnimation extends BaseAnimation {
		public RB2LTAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = width * (1 - ratio);
			float y = height * (1 - ratio);
			float x2 = width;
			float y2 = height;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Rectangle anchored at the bottom-left corner, growing right and up.
	 */
	private static class LB2RTAnimation extends BaseAnimation {
		public LB2RTAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = 0;
			float y = height * (1 - ratio);
			float x2 = width * ratio;
			float y2 = height;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Rectangle anchored at the top-left corner; at ratio 0.5 on an 800 by 600 area it covers 0,0
	 * to 400,300.
	 */
	private static class LT2RBAnimation extends BaseAnimation {
		public LT2RBAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float ratio = (float) currentFrame / frameNum;
			float x = 0;
			float y = 0;
			float x2 = width * ratio;
			float y2 = height * ratio;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);

		}
	}

	/**
	 * Splits the width into 12 equal strips and fills each one from its left edge, joining all
	 * strips into one clip path.
	 */
	private static class ShutterVAnimation extends BaseAnimation {
		public ShutterVAnimation(int width, int height, Bitmap bmp1,
				Bitmap bmp2, int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float dw = width / 12.0f;
			Path path = new Path();
			for (int i = 0; i < 12; i++) {
				float x = i * dw;
				// Width 1200, frameNum 4, frame 2: dw is 100, so each strip shows 50 pixels, at x
				// 0 to 50, 100 to 150 and so on.
				float x2 = x + dw * ((float) currentFrame / frameNum);
				RectF rect = new RectF(x, 0, x2, height);
				path.addRect(rect, Path.Direction.CW);
			}
			canvas.clipPath(path);
		}
	}

	/**
	 * The horizontal counterpart: 12 strips down the height, each filled from its top edge.
	 */
	private static class ShutterHAnimation extends BaseAnimation {
		public ShutterHAnimation(int width, int height, Bitmap bmp1,
				Bitmap bmp2, int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float dh = height / 12.0f;
			Path path = new Path();
			for (int i = 0; i < 12; i++) {
				float y = i * dh;
				float y2 = y + dh * ((float) currentFrame / frameNum);
				RectF rect = new RectF(0, y, width, y2);
				path.addRect(rect, Path.Direction.CW);
			}
			canvas.clipPath(path);
		}
	}

	/**
	 * A rectangle centred on the area that grows outwards; each side's margin is half of the width
	 * or height still uncovered.
	 */
	private static class SpreadAnimation extends BaseAnimation {
		public SpreadAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
			float dh = height / 12.0f;
			float ratio = (float) currentFrame / frameNum;
			// Width 800 at ratio 0.5 leaves 400 uncovered, so the clip spans x 200 to 600.
			float x = (width * (1 - ratio)) / 2;
			float y = (height * (1 - ratio)) / 2;
			float x2 = width - (width * (1 - ratio)) / 2;
			float y2 = height - (height * (1 - ratio)) / 2;
			RectF rect = new RectF(x, y, x2, y2);
			canvas.clipRect(rect);
		}
	}

	/**
	 * Used for unrecognised names: no transition at all.
	 */
	private static class BlankAnimation extends BaseAnimation {
		public BlankAnimation(int width, int height, Bitmap bmp1, Bitmap bmp2,
				int frameNum) {
			super(width, height, bmp1, bmp2, frameNum);
		}

		@Override
		protected void clip(Canvas canvas) {
		}

		@Override
		public boolean next() {
			// Returns false at once, so callers stop after the single frame drawn below.
			return false;
		}

		/**
		 * Paints only bmp2 over a cleared canvas; bmp1 is never shown.
		 */
		@Override
		public void draw(Canvas canvas) {
			Rect rect = new Rect(0, 0, width, height);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);

			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

			if (this.bmp2 != null) {
				canvas.drawBitmap(
						this.bmp2,
						new Rect(0, 0, this.bmp2.getWidth(), this.bmp2
								.getHeight()), rect, paint);
			}
		}
	}
}

/*
 * Runs property animations on image views: fades, slides, diagonal moves, zoom, spread,
 * rotate-and-beat and walk effects. Each public method creates ObjectAnimators on view properties
 * and groups them through setStart into an AnimatorSet that plays them together over one duration.
 * Every method except ZoomAnim then starts that set. ZoomAnim returns the set unstarted for the
 * caller to run. animStrings lists the effect names as strings.
 */
package cn.renleno.www.playercomponents.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public class ObjectAnimatorNewsDetailUtil {
	public static String[] animStrings = {"alpha", "r2l", "t2b", "b2t", "rb2lt", "rt2lb","spread","rotationbeat","walk"};

	public static void alphaAnim(ImageView mImageView, float... values) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mImageView, "alpha", values);
		setStart(2000, alpha).start();
	}

	public static void TranslationXAnim(ImageView mImageView, float... values) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, "translationX", values);
		setStart(2000, animator).start();
	}

	public static void TranslationYAnim(ImageView mImageView, boolean isPhotoUrl, float... values) {
		ObjectAnimator translationY = ObjectAnimator.ofFloat(mImageView, "translationY", values);
		// Only photo content gets a 0→360→720 degree spin around the centre alongside the vertical
		// move. Both animations last 2000 ms.
		if (isPhotoUrl) {
			// The pivot comes from the laid-out size. Before layout, getWidth and getHeight return
			// 0, so the pivot falls at the top-left corner.
			mImageView.setPivotX(mImageView.getWidth() / 2);
			mImageView.setPivotY(mImageView.getHeight() / 2);
			ObjectAnimator rotation = RotationAnim(mImageView, 0, 360, 720);
			setStart(2000, translationY, rotation).start();
		} else {
			setStart(2000, translationY).start();
		}
	}
	/** 沿对角线走，走满短边就成45度，没满短边就沿无限长的小对线走 */
	public static void TranslationOppositeAnglesbAnim(final ImageView mImageView, float x, float y, float z) {
		// x and y are the start offsets and both axes end at z. For example, x=-200, y=-100, z=0
		// moves the view from (-200,-100) to the origin in a straight line, because both axes
		// share the duration and timing.
		final ObjectAnimator animatorX = ObjectAnimator.ofFloat(mImageView, "translationX", x, z);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(mImageView, "translationY", y, z);
		setStart(2000, animatorX, animatorY).start();
	}
	/** 放大缩小 */
	public static AnimatorSet ZoomAnim(long onoff, View img, float... values) {
		// measure(0, 0) uses unspecified specs, so the view reports its wanted size even before
		// layout. The pivot is the bottom centre, so the view grows and shrinks upward from its
		// base.
		img.measure(0, 0);
		img.setPivotX(img.getMeasuredWidth() / 2);
		img.setPivotY(img.getMeasuredHeight());
		ObjectAnimator animatopr1 = ObjectAnimator.ofFloat(img, "scaleX", values);
		ObjectAnimator animatopr2 = ObjectAnimator.ofFloat(img, "scaleY", values);
		// onoff is the duration in milliseconds. The set is returned without being started.
		return setStart(onoff, animatopr1, animatopr2);
	}
	/** Spread out / Spread in */
	public static void SpreadAnim(ImageView mImageView, boolean isPhotoUrl, float... values) {
		// Content that is not a photo gets no animation at all.
		if (isPhotoUrl) {
			mImageView.setPivotX(mImageView.getWidth() / 2);
			mImageView.setPivotY(mImageView.getHeight() / 2);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(mImageView, "scaleX", values);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(mImageView, "scaleY", values);
			ObjectAnimator rotation = RotationAnim(mImageView, 0, 360, 720);
			setStart(2000, scaleX, scaleY, rotation).start();
		}
	}
	/** Rotate and beat */
	public static void RotationBeatAnim(ImageView mImageView, boolean isPhotoUrl, float... values) {
		if (isPhotoUrl) {
			// Places the pivot at the top-left corner, so the given rotation values swing the view
			// about that corner.
			mImageView.setPivotX(0);
			mImageView.setPivotY(0);
			ObjectAnimator rotation = RotationAnim(mImageView, values);
			setStart(2000, rotation).start();
		}
	}

	private static ObjectAnimator RotationAnim(ImageView mImageView, float... values) {
		ObjectAnimator rotation = ObjectAnimator.ofFloat(mImageView, "rotation", values);
		return rotation;
	}
	/** Walking */
	public static void WalkAnim(ImageView mImageView, boolean isPhotoUrl) {
		if (isPhotoUrl) {
			mImageView.setPivotX(0);
			// Places the pivot at the bottom-left corner. The view fades in while it slides from
			// one width left to half a width right and back to 0. At the same time it tips to -90
			// degrees and returns upright.
			mImageView.setPivotY(mImageView.getHeight());
			ObjectAnimator alphaA = ObjectAnimator.ofFloat(mImageView, "alpha", 0, 0.3f, 1);
			ObjectAnimator animatorX = ObjectAnimator.ofFloat(mImageView, "translationX", -mImageView.getWidth(), mImageView.getWidth() / 2, 0);
			ObjectAnimator rotation = RotationAnim(mImageView, 0, -90, 0);
			setStart(2000, alphaA, animatorX, rotation).start();
		}
	}

	/**
	 * Every animator shares one duration, because setDuration on the set overrides each child's
	 * own duration.
	 */
	private static AnimatorSet setStart(long onoff, ObjectAnimator... objectAnimator) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimator);
		animatorSet.setDuration(onoff);
		return animatorSet;
	}

	private static void setStartSequentially(ObjectAnimator... objectAnimator) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(objectAnimator);
		animatorSet.setDuration(2000);
		animatorSet.start();
	}

}

/*
 * Builds property animations on views. Each method makes ObjectAnimators for alpha, translation,
 * scale or rotation and hands them to setStart, which puts them in an AnimatorSet that plays them
 * together for one duration. Most methods start the set at once, while ZoomAnim returns it to the
 * caller. Methods with isPhotoUrl do nothing when it is false.
 */
package cn.renleno.www.player.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public class ObjectAnimatorUtil {
	public static String[] animStrings = { "alpha", "r2l", "t2b", "b2t",
			"rb2lt", "rt2lb", "spread", "rotationbeat", "walk" };

	public static void alphaAnim(ImageView mImageView, float... alpha) {
		ObjectAnimator mAlphaAnim = ObjectAnimator.ofFloat(mImageView, "alpha",
				alpha);
		setStart(2000, mAlphaAnim).start();

	}

	public static void TranslationXAnim(ImageView mImageView, float... translationX) {
		ObjectAnimator mTranslationXAnim = ObjectAnimator.ofFloat(mImageView, "translationX",
				translationX);
		setStart(2000, mTranslationXAnim).start();
	}
	public static void TranslationYAnim(ImageView mImageView, boolean isPhotoUrl, float... translationY) {
		ObjectAnimator mTranslationYAnim = ObjectAnimator.ofFloat(mImageView, "translationY",
				translationY);
		if(isPhotoUrl){

			// The pivot uses the laid-out size. Before layout, getWidth returns 0 and the pivot
			// sits at the top-left corner.
			mImageView.setPivotX(mImageView.getWidth() / 2);
			mImageView.setPivotY(mImageView.getHeight() / 2);
			// Rotating through 0, 360 and 720 degrees gives two full turns in the same 2000 ms as
			// the slide.
			ObjectAnimator rotationAnim=RotationAnim(mImageView, 0f, 360f, 720f);
			setStart(2000, mTranslationYAnim,rotationAnim).start();
		}else {

			setStart(2000, mTranslationYAnim).start();
		}
	}

	public static void TranslationOppositeAnglesbAnim(ImageView mImageView,
													  float translationX, float translationY, float value) {
		// X runs from translationX to value while Y runs from translationY to value, so (300, 300,
		// 0) slides the view diagonally from the lower right back to its place.
		ObjectAnimator mTranslationOppositeAnglesbAnim1 = ObjectAnimator
				.ofFloat(mImageView, "translationX", translationX, value);
		ObjectAnimator mTranslationOppositeAnglesbAnim2 = ObjectAnimator
				.ofFloat(mImageView, "translationY", translationY, value);
		setStart(2000, mTranslationOppositeAnglesbAnim1,
				mTranslationOppositeAnglesbAnim2).start();
	}

	public static AnimatorSet ZoomAnim(long Duration, View mView, float... scaleXY) {
		// measure(0, 0) uses unspecified specs, so a size exists even before layout. The
		// bottom-center pivot makes the view grow up from its bottom edge.
		mView.measure(0, 0);
		mView.setPivotX(mView.getMeasuredWidth() / 2);
		mView.setPivotY(mView.getMeasuredHeight());
		ObjectAnimator mScaleXAnim = ObjectAnimator.ofFloat(mView, "scaleX",
				scaleXY);
		ObjectAnimator mScaleYAnim = ObjectAnimator.ofFloat(mView, "scaleY",
				scaleXY);

		return setStart(Duration, mScaleXAnim, mScaleYAnim);
	}

	/**
	 * 未知图片动画
	 */
	public static void SpreadAnim(ImageView mImageView, boolean isPhotoUrl, float... scaleXY) {
		if (!isPhotoUrl)
			return;
		mImageView.setPivotX(mImageView.getWidth() / 2);
		mImageView.setPivotY(mImageView.getHeight() / 2);
		ObjectAnimator mScaleXAnim = ObjectAnimator.ofFloat(mImageView,
				"scaleX", scaleXY);
		ObjectAnimator mScaleYAnim = ObjectAnimator.ofFloat(mImageView,
				"scaleY", scaleXY);
		ObjectAnimator rotationAnim=RotationAnim(mImageView, 0f, 360f, 720f);
		setStart(2000, mScaleXAnim, mScaleYAnim,rotationAnim).start();
	}

	public static void RotationBeatAnim(ImageView mImageView, boolean isPhotoUrl, float... Rotation) {

		if (!isPhotoUrl)
			return;
		mImageView.setPivotX(0);
		mImageView.setPivotY(0);
		setStart(2000, RotationAnim(mImageView,Rotation)).start();

	}

	/**
	 * 旋转动画
	 */
	private static ObjectAnimator RotationAnim(ImageView mImageView,float... rotation){
		return ObjectAnimator.ofFloat(mImageView, "rotation", rotation);
	}

	public static void WalkAnim(ImageView mImageView, boolean isPhotoUrl) {

		if (!isPhotoUrl)
			return;
		mImageView.setPivotX(0);
		// With a bottom-left pivot, the view fades in and slides from one width left, past half a
		// width right, back to 0. Meanwhile it tips 90 degrees counterclockwise and back.
		mImageView.setPivotY(mImageView.getHeight());

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mImageView, "alpha",
				0f, 0.3f, 1f);
		ObjectAnimator TranslationXAnim = ObjectAnimator.ofFloat(mImageView,
				"translationX", new float[] { -mImageView.getWidth(),
						mImageView.getWidth() / 2, 0 });
		ObjectAnimator RotationAnim=RotationAnim(mImageView, 0f, -90f, 0f);
		setStart(2000,
				alphaAnim, TranslationXAnim ,RotationAnim).start();

	}

	/**
	 * The set is not started here. Its duration is applied to every child animator.
	 */
	private static AnimatorSet setStart(long Duration, ObjectAnimator... Anim) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(Anim);
		animatorSet.setDuration(Duration);

		return animatorSet;
	}

	/**
	 * Plays the animators one after another, 2000 ms each, so the total is 2000 ms times their
	 * count.
	 */
	private static void setStartSequentially(ObjectAnimator... Anim) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(Anim);
		animatorSet.setDuration(2000);
		animatorSet.start();
	}
}

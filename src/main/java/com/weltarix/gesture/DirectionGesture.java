/*
 * Turns a run of hand frames into one of four swipe directions. startTrack copies the first frame,
 * and track records the heading of each step that moves at least mMinL from the last accepted
 * point. completeTrack tests the recorded headings against four sectors and sets the matching
 * event bit on the rect it receives. Every path through completeTrack ends in reset, so each
 * gesture starts with empty lists.
 */
package com.weltarix.gesture;

import com.weltarix.data.ImageStruct;

import java.util.ArrayList;

public class DirectionGesture extends GestureTracker {
	// =======  方向手势类型  =================
	public static final int NULL = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int UP = 4;
	public static final int DOWN = 8;

	ImageStruct.ImageResult.HandRect mPreRect;
	/**
	 * Minimum step length, set by startTrack; with 0, every frame is accepted, even one with no
	 * movement.
	 */
	float mMinL = 0;
	ArrayList<ImageStruct.ImageResult.HandRect> mHandList = new ArrayList<ImageStruct.ImageResult.HandRect>();
	ArrayList<Double> mAngleList = new ArrayList<Double>();

	public DirectionGesture() {
		this.isStartTrack = false;
	}

	public boolean checkAvailable(float disX, float disY) {
		// Compares squared lengths, so no square root is needed.
		return (disX * disX + disY * disY) >= (mMinL * mMinL);
	}

	public void reset() {
		mHandList.clear();
		mAngleList.clear();
		this.isStartTrack = false;
	}

	@Override
	public void startTrack(ImageStruct.ImageResult.HandRect handRect, float minDistance) {
		ImageStruct.ImageResult.HandRect tempRect = new ImageStruct.ImageResult.HandRect(handRect);
		mHandList.clear();
		mHandList.add(tempRect);
		mAngleList.clear();
		this.mPreRect = tempRect;
		this.mMinL = minDistance;
		this.isStartTrack = true;
	}

	//记录Handrect移动角度信息
	@Override
	public void track(ImageStruct.ImageResult.HandRect handRect) {
		// Depends on mPreRect, which only startTrack or an earlier track call sets.
		ImageStruct.ImageResult.HandRect tempRect = new ImageStruct.ImageResult.HandRect(handRect);

		float disX = tempRect.mCX - mPreRect.mCX;
		float disY = tempRect.mCY - mPreRect.mCY;

		if (checkAvailable(disX, disY)) {
			mPreRect = tempRect;
			mHandList.add(tempRect);

			// Headings fall in [0, 360) degrees; a step with disX 0 and disY −1 gives atan2(1, 0)
			// = 90°, which isUp accepts.
			double angle = Math.atan2(-disY, -disX);
			angle = Math.toDegrees(angle);
			if (angle < 0 && angle != -0)
				angle += 360;

			mAngleList.add(angle);
		}
	}

	@Override
	public void completeTrack(ImageStruct.ImageResult.HandRect rect) {
		// 已有上(0x4000)、下(0x8000)、左(0x1000)、右(0x2000)事件时不再判定
		if ((rect.mMouseEvent & 0x4000) > 0
				|| (rect.mMouseEvent & 0x8000) > 0
				|| (rect.mMouseEvent & 0x1000) > 0
				|| (rect.mMouseEvent & 0x2000) > 0) {
			reset();
			return;
		}

		// Order matters where sectors share an edge: a list holding only 45° headings passes isUp
		// before isRight is tried.
		if (isUp(mAngleList)) {
			rect.mMouseEvent |= 0x4000;
			reset();
			return;
		}
		if (isDown(mAngleList)) {
			rect.mMouseEvent |= 0x8000;
			reset();
			return;
		}
		if (isRight(mAngleList)) {
			rect.mMouseEvent |= 0x2000;
			reset();
			return;
		}
		if (isLeft(mAngleList)) {
			rect.mMouseEvent |= 0x1000;
			reset();
			return;
		}
		reset();
	}

	//判断方向
	public boolean isLeft(ArrayList<Double> angleList) {
		boolean result = true;
		if (angleList.size() == 0) {
			result = false;
		} else {
			for (int i = 0; i < angleList.size(); i++) {
				double angle = angleList.get(i);
				if (angle < 135 || angle > 225) {
					if (!isIgnorable(angleList, i)) {
						result = false;
					}
					break;
				}
			}
		}
		return result;
	}

	public boolean isRight(ArrayList<Double> angleList) {
		boolean result = true;
		if (angleList.size() == 0) {
			result = false;
		} else {
			for (int i = 0; i < angleList.size(); i++) {
				double angle = angleList.get(i);
				if (angle > 45 && angle < 315) {
					if (!isIgnorable(angleList, i)) {
						result = false;
					}
					break;
				}
			}
		}
		return result;
	}

	public boolean isUp(ArrayList<Double> angleList) {
		boolean result = true;
		if (angleList.size() == 0) {
			result = false;
		} else {
			for (int i = 0; i < angleList.size(); i++) {
				double angle = angleList.get(i);
				if (angle > 135 || angle < 45) {
					if (!isIgnorable(angleList, i)) {
						result = false;
					}
					break;
				}
			}
		}
		return result;
	}

	public boolean isDown(ArrayList<Double> angleList) {
		boolean result = true;
		if (angleList.size() == 0) {
			result = false;
		} else {
			for (int i = 0; i < angleList.size(); i++) {
				double angle = angleList.get(i);
				if (angle < 225 || angle > 315) {
					if (!isIgnorable(angleList, i)) {
						result = false;
					}
					break;
				}
			}
		}
		return result;
	}

	private boolean isIgnorable(ArrayList<Double> angleList, int i) {
		if (angleList.size() >= 3 && i == (angleList.size() - 1)) {
		}
		return false;
	}
}

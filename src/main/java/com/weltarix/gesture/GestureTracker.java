/*
 * Base class for gesture trackers. Callers call startTrack, then track once per frame, then
 * completeTrack, and read isStartTracking to learn whether a gesture is in progress.
 */
package com.weltarix.gesture;

import com.weltarix.data.ImageStruct;

/**
 * 手势追踪基类 提供追踪手势的基本规范，起始追踪，追踪，以及完成追踪
 */
public abstract class GestureTracker {

	protected float minDistance = 0;
	protected boolean isReverseX = false;
	protected boolean isReverseY = false;

	protected boolean isStartTrack = false;

	public boolean isStartTracking() {
		return this.isStartTrack;
	}

	public void setReverseX(boolean reverse) {
		this.isReverseX = reverse;
	}

	public void setReverseY(boolean reverse) {
		this.isReverseY = reverse;
	}

	/**
	 * 进行手势追踪操作
	 * 
	 * @param minDistance
	 *            最小手势长度阈值
	 */
	public abstract void startTrack(ImageStruct.ImageResult.HandRect handRect, float minDistance);

	public abstract void track(ImageStruct.ImageResult.HandRect handRect);

	public abstract void completeTrack(ImageStruct.ImageResult.HandRect rect);

	/**
	 * 判断是否是可接受的方向包络框
	 */
	protected boolean isAcceptable(float dx, float dy) {
		// Squared-length comparison against minDistance, so no square root is taken.
		return (dx * dx + dy * dy) >= (this.minDistance * this.minDistance);
	}

}

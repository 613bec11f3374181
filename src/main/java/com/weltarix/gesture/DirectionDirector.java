/*
 * Drives the two direction trackers from hand frames. While frames carry the 0x100000 drag bit,
 * both trackers start and then follow the motion. A later frame with bit 4 ends both and writes
 * any direction into that frame's mMouseEvent.
 */
package com.weltarix.gesture;

import android.util.Log;

import com.weltarix.data.ImageStruct;

public class DirectionDirector extends GestureDirector {

	/**
	 * Frame time summed since tracking began, checked against maxTrackingTime when the button is
	 * released.
	 */
	private float timeInteveal = 0.0f;

	DirectionGesture directionGesture = new DirectionGesture();
	MouseDirectionGesture mouseDirectionGesture = new MouseDirectionGesture();

	/**
	 * 两类方向手势。普通方向手势，始于任意坐标点，手势点基于自然坐标系统； 鼠标方向手势，始于鼠标左键按下事件，手势点基于鼠标绝对位置坐标系。
	 * 结果记录到mMouseEvent中。
	 */
	@Override
	public void gestureHandler(ImageStruct.ImageResult.HandRect handRect, float time_interval) {
		if (handRect == null) {
			reset();
			return;
		}

		if ((handRect.mMouseEvent & 0x100000) > 0) {
			// 鼠标左键按下(滑动开始)时，启动手势追踪
			if (!this.mouseDirectionGesture.isStartTracking()) {
				this.timeInteveal += time_interval;
				// 启动鼠标手势，最小手势长度为0.04
				this.mouseDirectionGesture.startTrack(handRect, 0.04f);
				// 启动普通方向手势，最小方向手势长度为手部半径的1/6
				this.directionGesture.startTrack(handRect, handRect.mRadius / 6f);

			} else {
				// 手势在进行中，只进行手势追踪
				this.timeInteveal += time_interval;
				this.mouseDirectionGesture.track(handRect);
				this.directionGesture.track(handRect);
			}

		} else if ((handRect.mMouseEvent & 4) > 0
				&& this.mouseDirectionGesture.isStartTracking()) {
			if (this.timeInteveal < this.maxTrackingTime) {
				// 没有超过最大时间间隔，结束手势追踪，并进行判定
				this.mouseDirectionGesture.completeTrack(handRect);
				this.directionGesture.completeTrack(handRect);
				reset();
			} else {
				// 超过最大时间间隔，取消追踪，重置
				Log.e("DirectionDiretor", "Time is too long");
				reset();
			}
		}
	}

	public void reset() {
		this.directionGesture.reset();
		this.mouseDirectionGesture.reset();
		timeInteveal = 0.0f;
	}
}

/*
 * Rewrites mouse event bits on each hand frame. A press (bit 8) followed by moves while held marks
 * those moves with the 0x100000 drag bit. A quick release near the position before the press adds
 * bit 1 and snaps the position back. Hand-wave events (bit 0x800) are counted, and only the wave
 * that reaches on_waving_count passes; the others are cleared within the timing windows.
 */
package com.weltarix.gesture;

import com.weltarix.data.ImageStruct;
import com.weltarix.processor.InfoHolder;
import com.weltarix.processor.NativeGestureProcessor;

/**
 * 对鼠标事件进行过滤
 * 快速双击鼠标左键
 * 快速挥手
 */
public class MouseFilterDirector extends GestureDirector{
	
	// 滤波定时器
	public float time_interval = 0;
	//左键是否处于按下状态
	public boolean mButtonDown = false;
	// 左击前的位置坐标
	private float preMouseX = 0;
	private float preMouseY = 0;
	
	private float timeAfterFirstHandWaving = 0;
	private float timeAfterSecondHandWaving = 0;
	private final static float INVALID_TIME = -1;
	private int hand_count = 0;
	private int on_waving_count = 2;
	private InfoHolder.RecoParams mRecoParams;
	
	public MouseFilterDirector(InfoHolder.RecoParams recoParams){
		mRecoParams = recoParams;
	}
	
	public void reset(){
		this.timeAfterFirstHandWaving = INVALID_TIME;
		this.timeAfterSecondHandWaving = INVALID_TIME;
		this.time_interval = 0;
		this.mButtonDown = false;
		this.hand_count = 0;
	}
	
	@Override
	public void gestureHandler(ImageStruct.ImageResult.HandRect handRect, float time_interval) {
		if (handRect == null) 
			return;
		
		if ((handRect.mMouseEvent & 8) > 0) { 
			// 按下鼠标左键，启动计时
			this.time_interval = 0;
			mButtonDown = true;
		}
		
		// 移动鼠标时进行计时，若按下左键，则标识是拖拽事件
		if ((handRect.mMouseEvent & 0x400) > 0) {
			if (mButtonDown){
				handRect.mMouseEvent |= 0x100000;
				this.time_interval += time_interval;
			}else{
				this.preMouseX = handRect.mMouseAbsX;
				this.preMouseY = handRect.mMouseAbsY;
				// Subtracting the masked value clears the drag bit whether or not it was set; the
				// same idiom clears bit 0x800 further down.
				handRect.mMouseEvent -= handRect.mMouseEvent&0x100000;
			}
		}
		
		// 松开鼠标左键时，结束计时，检查是否是快速双击事件
		if ((handRect.mMouseEvent & 4) > 0) {
			this.time_interval += time_interval;
			mButtonDown = false;
			handRect.mMouseEvent -= handRect.mMouseEvent&0x100000;
			
			//检查是否是快速双击事件
			if ( this.time_interval < mRecoParams.mouse_click_time_interval &&
					((handRect.mMouseEvent & 1) == 0) ){
				
				// 当前鼠标位置与左键按下前的位置进行比较
				float detaX = handRect.mMouseAbsX - preMouseX;
				float detaY = handRect.mMouseAbsY - preMouseY;
				
				// Each axis offset must be under 0.06, since 0.06² is 0.0036; a release 0.05 right
				// and 0.01 down from the saved point counts as a click.
				if (detaX*detaX < 0.0036f && detaY*detaY < 0.0036f) {
					handRect.mMouseEvent |= 1;
					handRect.mMouseAbsX = this.preMouseX;
					handRect.mMouseAbsY = this.preMouseY;
					NativeGestureProcessor.GestureInitPosition(handRect.mMouseAbsX, handRect.mMouseAbsY);   
				}
			}
			this.time_interval = 0;
		}
		
		// A frame with no events clears the button state, the wave count and both waving timers.
		if (handRect.mMouseEvent == 0)
			reset();
		
		if (mRecoParams.bFilterFHandWaving){
			this.on_waving_count = 2;
		}else{
			this.on_waving_count = 1;
		}
		
		// 快速挥手处理逻辑
		if (this.timeAfterFirstHandWaving != INVALID_TIME ){			
			this.timeAfterFirstHandWaving += Math.abs(time_interval);
			if (this.timeAfterFirstHandWaving >= 1.5f){
				this.timeAfterFirstHandWaving = INVALID_TIME;
				this.hand_count = 0;
			}
		}
		
		if (this.timeAfterSecondHandWaving != INVALID_TIME){
			this.timeAfterSecondHandWaving += Math.abs(time_interval);
			if (this.timeAfterSecondHandWaving >= mRecoParams.filterHandWavingTime){
				this.timeAfterSecondHandWaving = INVALID_TIME;
				this.hand_count = 0;
			}
		}
		
		// With filtering on (count 2), the first wave is cleared and opens the 1.5 window. A
		// second wave within that window passes and starts the second timer, and later waves are
		// cleared until that timer reaches filterHandWavingTime. With filtering off, the first
		// wave passes and later ones are cleared in the same way.
		if ((handRect.mMouseEvent & 0x800) > 0){
			this.hand_count++;
			if (this.hand_count < this.on_waving_count){
				handRect.mMouseEvent -= handRect.mMouseEvent&0x800;
				if (this.timeAfterFirstHandWaving == INVALID_TIME)
					this.timeAfterFirstHandWaving = 0;
			}else if (this.hand_count == this.on_waving_count){
				this.timeAfterFirstHandWaving = INVALID_TIME;
				this.timeAfterSecondHandWaving = 0;
			}else
				handRect.mMouseEvent -= handRect.mMouseEvent&0x800;
		}	
	}	
	
}

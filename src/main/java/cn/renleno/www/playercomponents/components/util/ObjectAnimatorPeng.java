/*
 * Moves a view's translationX or translationY from a start to an end position on a worker thread,
 * one step per frame. ofFloat sets the target and must be called before start(). run then changes
 * the shared position m and posts message 2, and the Handler applies m to the view on the thread
 * that created this object, which therefore needs a Looper. Passes repeat as set by
 * setRepeatCount, and stopThread and pauseThread control the loop from another thread.
 */
package cn.renleno.www.playercomponents.components.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.playercomponents.util.ComponentLogWriter;

/**
 * Description:仿安卓属性动画
 */
class ObjectAnimatorPeng extends Thread {

	private View view;
	private String propertyName;
	private long frameDelay = 1; // 每帧位移
	private long frameCount = 150; // 帧间隔(毫秒)
	private float start_p,end_p;
	private long m = 0;
	private int repeatCount = -1;
	private boolean stopThread = false;
	private boolean pauseThread = false;
	/**
	 * Created with the constructing thread's Looper, so view changes run on that thread and not on
	 * the worker thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==2){
				if("translationY".equalsIgnoreCase(propertyName)){
					view.setTranslationY(m);
				}
				if("translationX".equalsIgnoreCase(propertyName)){
					view.setTranslationX(m);
				}
			}
			return false;
		}
	});
	private TextChangeCallBack callBack;

	public interface TextChangeCallBack{
		void change();
	}
	
	public void setTextChangeCallBack(TextChangeCallBack callBack){
		this.callBack = callBack;
	}

	/**
	 * 暂停线程
	 */
	public void pauseThread(boolean ispause) {
		pauseThread = ispause;
	}

	/**
	 * 停止线程
	 */
	public void stopThread() {
		stopThread = true;
		try {
			this.interrupt();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	public void run() {
		long range = Math.abs((int)start_p)+Math.abs((int)end_p);
		m = (long) start_p;

		boolean isrun = false;
		while (!stopThread) {
			try {
				if (!pauseThread) {
					if(isrun){
						// repeatCount counts the passes left after this one; the default -1 gives
						// a single pass.
						if(repeatCount>0){
							//回到起点重新运动
							m = (long) start_p;
							repeatCount-=1;
						}else{
							//结束运动
							if(callBack!=null){
								m = (long) start_p;
								callBack.change();
							}
							break;
						}
					}
					// A pass ends on the step that reaches end_p, and that is the last position sent.
					// For example, from 0 to 10 with step 4, the positions sent are 4, 8, 10.
					if(start_p<end_p){
						m+=frameDelay;
						if(m>=end_p){
							m = (long) end_p;
							isrun = true;
						}else{
							isrun = false;
						}
					}else{
						m-=frameDelay;
						if(m<=end_p){
							m = (long) end_p;
							isrun = true;
						}else{
							isrun = false;
						}
					}
				}
				// Also sent while paused, so the view is held at its current position.
				handler.sendEmptyMessage(2);
				// stopThread interrupts this sleep; the exception is logged, and the while check
				// then ends the loop.
				sleep(frameCount);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

	}
	
	/**
	 * 设置动画参数并移到起始位置
	 * @param view 动画主体
	 * @param propertyName 动画属性名
	 * @param start_p 开始位置
	 * @param end_p 结束位置
	 */
	public void ofFloat(View view,String propertyName,float start_p,float end_p){
		this.view = view;
		this.propertyName = propertyName;
		this.start_p = start_p;
		this.end_p = end_p;
		this.m = (long)this.start_p;
		handler.sendEmptyMessage(2);
	}
	
	public ObjectAnimatorPeng(){};
	
	public void setFrameDelay(long delaytime){
		// Stored doubled, so setFrameDelay(3) moves 6 pixels per frame.
		this.frameDelay = 2*delaytime;
	}
	public long getFrameDelay(){
		return this.frameDelay;
	}
	
	public void setRepeatCount(int repeatCount){
		// Stores one less than the total pass count: setRepeatCount(3) runs three passes, and 0 or
		// 1 both run one.
		this.repeatCount = repeatCount-1;
	}
}

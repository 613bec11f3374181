/*
 * Moves a view's translationX or translationY over time. ofFloat sets the target, property and
 * range. run then steps currentValue by a fixed amount every 41 ms on this worker thread, and each
 * tick posts a message whose handler writes the value to the view. The Handler takes the looper of
 * the thread that builds this object, so that thread decides where view updates run. A repeat
 * count restarts the range; when repeats run out, the callback runs and the thread returns.
 */
package cn.renleno.www.player.components.component.base.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.renleno.www.player.global.PlayerLogWriter;

/**
 * 动画效果
 *
 */
class ObjectAnimator extends Thread{

    /**
     * Step added to or taken from the value each frame, not a time; setFrameDelay stores it
     * rounded up to a whole number.
     */
    private long frameDelay = 1;        // 每帧的位移量
    private float frameCount = 250;
    private long currentValue = 0;

    /**
     * Restarts left. setRepeatCount(3) stores 2, so the range plays three times; the default -1
     * gives a single pass.
     */
    private int repeatCount = -1;

    private View view ;
    private String propertyName;
    private float start_p ;
    private float end_p ;

    /**
     * Read by the run loop on every frame; stopThread sets it and interrupts the sleep.
     */
    private boolean stopThread = false;

    private boolean pauseThread = false;

    private TextChangeCallBack callBack;

    public ObjectAnimator(){

    }

    public void setTextChangeCallBack(TextChangeCallBack callBack){
        this.callBack = callBack;
    }

    public void pauseThread(boolean ispause){
        this.pauseThread = ispause;
    }

    public void stopThread(){
        this.stopThread = true;
        try{
            this.interrupt();
        }catch (Exception e){
            PlayerLogWriter.getLogWriter().log(e);
        }
    }

    @Override
    public void run(){
        // Set once the value reaches end_p; the next unpaused frame then restarts or finishes.
        boolean isrun = false;
        long range = Math.abs((int)this.start_p) + Math.abs((int)this.end_p);
        currentValue = (long)this.start_p;
        // While paused, the loop keeps posting the same value and sleeping.
        while (!stopThread ){
            try {
                if(!pauseThread) {
                    if (isrun == true) {
                        if(repeatCount > 0){
                            currentValue = (long)this.start_p;
                            repeatCount -= 1;
                        }else{
                            // The callback runs on this worker thread, after currentValue is set
                            // back to start_p.
                            if(this.callBack!=null) {
                                currentValue = (long)this.start_p;
                                callBack.change();
                            }
                            return;
                        }
                    }
                    if (this.start_p < this.end_p) {
                        // The step comes before the end test, and the last step stops on end_p.
                        // With start 0, end 10 and step 4, the value goes 4, 8, 10.
                        currentValue += frameDelay;
                        isrun = currentValue >= this.end_p;
                    }else{
                        currentValue -= frameDelay;
                        isrun = currentValue <= this.end_p;
                    }
                    if (isrun) {
                        currentValue = (long)this.end_p;
                    }
                }
                handler.sendEmptyMessage(2);
                long frametime = 41;
                Thread.sleep(frametime);
            }catch (Exception e){
                PlayerLogWriter.getLogWriter().log(e);
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Property names match ignoring case, and any other name leaves the view unchanged.
            if(msg.what ==2){
                if("translationY".equalsIgnoreCase(propertyName)) {
                    view.setTranslationY(currentValue);
                }
                if("translationX".equalsIgnoreCase(propertyName)){
                    view.setTranslationX(currentValue);
                }
            }
            return false;
        }
    });

    /**
     * 设置动画的目标View、属性及起止值
     * @param view
     * @param propertyName
     * @param start_p
     * @param end_p
     */
    public void ofFloat(View view , String propertyName ,float start_p ,float end_p){
        this.view = view;
        this.propertyName = propertyName;
        this.start_p = start_p;
        this.end_p = end_p;
        // Posts one message so the view jumps to the start value before the thread starts
        // stepping.
        this.currentValue = (long)this.start_p;
        handler.sendEmptyMessage(2);
    }

    /**
     * 设置每帧的位移量
     * @param count
     */
    public void setFrameDelay(float count){
        // Rounds up, e.g. 2.3 becomes a step of 3.
        this.frameDelay = Math.round(Math.ceil(count));
    }

    /**
     * 获取每帧的位移量
     * @return
     */
    public long getFrameDelay(){
        return this.frameDelay;
    }

    /**
     * 设置循环
     * @param count
     */
    public void setRepeatCount(int count){
        this.repeatCount = count - 1;
    }

    /**
     * 文字改变监听器
     */
    public interface TextChangeCallBack{
        public void change();
    }
}

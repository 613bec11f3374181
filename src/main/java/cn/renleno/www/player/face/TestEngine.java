package cn.renleno.www.player.face;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

/**
 * 测试用引擎，定时返回模拟的检测结果
 */
public class TestEngine implements IFaceEngine {
    String tag=getClass().getSimpleName();
    private onResponeLisenter responeLisenter;
    private boolean  isStart=false;
    private  ResponeRunnable runnable;
    private HandlerThread handlerThread=null;
    /**
     * Created with the constructing thread's looper, so simulated results are delivered on that
     * thread.
     */
    private Handler handler=new Handler();
    class  ResponeRunnable implements Runnable{

        @Override
        public void run() {
            // The cycle continues only while a listener is set.
            if(responeLisenter!=null){
                ArrayList<Bundle> datas=new ArrayList<>();
                Bundle bundle=new Bundle();
                bundle.putString(FaceConstans.GENDER,"男");
                bundle.putString(FaceConstans.AGEGROUP,"1232");
                bundle.putInt(FaceConstans.AGE,23);
                datas.add(bundle);
                responeLisenter.onRespone(datas);
                handler.postDelayed(runnable,10*1000);
            }
        }
    }
    /**
     * 初始化人脸识别引擎
     *
     * @param context 上下文
     * @return 如果返回false，则表示引擎初始化失败
     */
    @Override
    public boolean initEngine(Context context ,CameraHelper cameraHelper) {
        // Always reports init failure, while isInitSuccessed always returns true.
        return false;
    }

    /**
     * 人脸识别检测方法
     *
     * @param src    摄像头的原始byte数据（一帧的大小）
     */
    @Override
    public void detect(byte[] src, Camera camera) {
        // The first detect call starts a 10-second cycle; later calls do nothing.
        if(!isStart){
            runnable=new ResponeRunnable();
            handler.postDelayed(runnable,10*1000);
            isStart=true;
        }
    }

    /**
     * 设置人脸识别检测结果的回调方法
     */
    @Override
    public void setOnResponeLisenter(onResponeLisenter responeLisenter) {
        this.responeLisenter=responeLisenter;
    }

    /**
     * 检测引擎是否初始化成功
     */
    @Override
    public boolean isInitSuccessed() {
        return true;
    }

    /**
     * 当引擎不再需要时调用，移除待执行的回调
     */
    @Override
    public void onDestory() {
        if(handler!=null){
            // Removing the pending runnable stops the cycle.
            handler.removeCallbacksAndMessages(null);
        }

        if(handlerThread!=null){
            handlerThread.quit();
        }
    }
}

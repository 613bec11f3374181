/*
 * Queues runnables on a static Handler tied to the main looper, so work posted from any thread
 * runs on the UI thread; a null runnable is ignored.
 */
package cn.renleno.www.playercomponents.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程辅助类
 */

public class HandleUtils {


    /**主thread*/
    private  final static Handler mHandler =new Handler(Looper.getMainLooper());


    /**
     *
     * 运行在主线程
     */
    public static void runOnUiThread(Runnable runnable){

        if (runnable!=null){
            mHandler.post(runnable);
        }

    }

}

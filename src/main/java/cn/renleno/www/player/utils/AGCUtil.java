/*
 * Wraps one process-wide AutomaticGainControl tied to an audio session. initAGC creates and
 * enables it, setAGCEnabled toggles it and release frees it. The static control field is the
 * shared state, so another session can be attached only after release has cleared it.
 */
package cn.renleno.www.player.utils;

import android.media.audiofx.AutomaticGainControl;

/**
 * 自动增益工具类
 */
public class AGCUtil {

    private static AutomaticGainControl control;

    /**
     * 初始化增益器
     * @param audioSession
     * @return
     */
    public static boolean initAGC(int audioSession){
        // Returns false while an effect already exists, so a second session cannot replace it
        // until release is called.
        if (control != null)
            return false;

        control = AutomaticGainControl.create(audioSession);
        // create may give null; then nothing is kept and the caller gets false.
        if (control == null)
            return false;
        control.setEnabled(true);
        // Reports the state the effect actually took rather than assuming that enabling worked.
        return control.getEnabled();
    }

    /**
     * 是否支持增益
     * @return
     */
    public static boolean isDeviceSupport(){
        return AutomaticGainControl.isAvailable();
    }

    /**
     * 设置增益是否可用
     * @param enabled
     * @return
     */
    public static boolean setAGCEnabled(boolean enabled){
        if (control == null)
            return false;

        control.setEnabled(enabled);
        return control.getEnabled();
    }

    /**
     * 释放增益资源
     * @return
     */
    public static boolean release(){
        if (control == null){
            return false;
        }

        control.setEnabled(false);
        control.release();
        // Clearing the field lets initAGC run again.
        control = null;

        return true;
    }
}

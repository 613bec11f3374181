package cn.renleno.www.playercomponents.util;

import android.media.audiofx.NoiseSuppressor;

/**
 * Description: Noised inhibit
 **/
public class NSUtil {

    /**
     * Only one shared instance exists. A second initNS call returns false and leaves the earlier
     * session attached until release() clears it.
     */
    private static NoiseSuppressor suppressor;

    public static boolean initNS(int session) {
        boolean enable = false;
        if (suppressor == null) {
            //1.创建实例
            suppressor = NoiseSuppressor.create(session);
            // create() returns null when the effect cannot be created
            if (suppressor != null) {
                //2. 启用降噪效果 /禁用降噪效果
                suppressor.setEnabled(true);
                //3.returns whether the behavior enabled/disabled
                enable = suppressor.getEnabled();
            }
        }

        return enable;
    }

    /**
     * return whether the noise suppressor is available on the device to determine
     * if the effect is supported or not
     * @return  true  supported   false   unsupported
     */
    public static boolean isDeviceSupport(){
        return NoiseSuppressor.isAvailable();
    }

    /**
     * Returns false when no suppressor exists, even if enabler is false.
     */
    public static boolean setNSEnabled(boolean enabler) {
         if (suppressor != null) {
            suppressor.setEnabled(enabler);
            return suppressor.getEnabled();
        }
        return false;
    }

    public static boolean release() {
        if (suppressor != null) {
            // The suppressor is disabled before it is released. Clearing the field lets initNS
            // create a new instance.
            suppressor.setEnabled(false);
            suppressor.release();
            suppressor = null;
            return true;
        }
        return false;
    }
}

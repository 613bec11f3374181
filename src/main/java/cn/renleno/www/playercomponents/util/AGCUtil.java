/*
 * Keeps one process-wide automatic gain control effect. initAGC creates and enables it for an
 * audio session, setAGCEnabled toggles it, and release disables and frees it so that a later
 * initAGC can attach to a new session.
 */
package cn.renleno.www.playercomponents.util;

import android.media.audiofx.AutomaticGainControl;

public class AGCUtil
{
    private static AutomaticGainControl control;

    public static boolean initAGC(int audioSession)
    {
        // A second initAGC call is refused while an effect is held, even for a different session;
        // call release first.
        if(control != null) {
            return false;
        }
        control = AutomaticGainControl.create(audioSession);
        if(control == null) {
            return false;
        }
        control.setEnabled(true);
        // Reports the state the effect actually took, so this can be false even when create
        // succeeded.
        return control.getEnabled();
    }

    public static boolean isDeviceSupport()
    {
        return AutomaticGainControl.isAvailable();
    }

    public static boolean setAGCEnabled(boolean isEnabled)
    {
        if(control == null) {
            return false;
        }
        control.setEnabled(isEnabled);
        return control.getEnabled();
    }

    public static boolean release()
    {
        if(control != null) {
            control.setEnabled(false);
            control.release();
            control = null;
            return true;
        }
        return false;
    }
}

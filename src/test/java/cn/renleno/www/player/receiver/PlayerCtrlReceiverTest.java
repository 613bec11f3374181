/*
 * Checks that pause, play and stop broadcasts, as other apps would send them, reach the player
 * window in the order sent.
 */
package cn.renleno.www.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.renleno.www.player.PlayerWindowRecorder;

/**
 * Play control from other apps on the device: the application registers PlayerCtrlReceiver at
 * start; its broadcasts drive the player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCtrlReceiverTest {

    @Test
    public void playPauseStopBroadcastsDriveTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Records each call the receiver makes on the player window.
        PlayerWindowRecorder window = PlayerWindowRecorder.install();

        app.sendBroadcast(new Intent("cn.renleno.action.pause"));
        app.sendBroadcast(new Intent("cn.renleno.action.play"));
        app.sendBroadcast(new Intent("cn.renleno.action.stop"));
        // Broadcasts are delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The window gets exactly these three calls in the same order as the broadcasts.
        assertEquals(Arrays.asList("pause", "play", "stop"), window.calls);
    }
}

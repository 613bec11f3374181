/*
 * Plays a callsettings element with isSysTts set to true through a ProgramPlayer. It then checks
 * that QueueCallUtilFactory reports no TTS file type, which means calls are spoken by the system
 * engine and not from the server's speech files. The factory is reached through getInstance rather
 * than through the player, so the test reads what the element left behind once playing.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

/** The call settings element picks the speech engine every call queue speaks with. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    @Test
    public void callSettingsWithSystemSpeechSpeakWithTheSystemEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // The size does not matter here; only the isSysTts flag is read back.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"callsettings\",\"id\":\"s1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"10\",\"height\":\"10\","
                + "\"isSysTts\":\"true\"}]}");
        player.play();
        // Drains the main looper, so the setting applied during play is in place before the
        // factory is asked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("system speech, not the server's speech files", QueueCallUtilFactory.getInstance().isTtsFileType());
        player.stop();
    }
}

package cn.renleno.www.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.renleno.www.player.activity.PlayerActivity;

/**
 * Broadcasts the system sends, as the system sends them: an update of the player itself reaches
 * RestartReceiver, which the application registers at start; the boot reaches the manifest's
 * PlayerPowerOnReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastsTest {

    @Test
    public void anUpdateOfThePlayerAsksTheReceiverAppToResetIt() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (intent.getComponent() != null)
                sent.add(intent.getAction() + " " + intent.getComponent().flattenToShortString());
        assertEquals(List.of("renleno.intent.action.RESETPLAYER cn.renleno.receiver/.SWReveiver"), sent);
    }

    /** Its own process runs while the receiver runs: the player opens as no activity of it runs. */
    @Test
    public void bootOpensThePlayerWhereAnotherAppIsHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, launcher);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = null;
        // The receiver waits 15 s for the system to settle.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(new ComponentName(app, PlayerActivity.class), started == null ? null : started.getComponent());
    }
}

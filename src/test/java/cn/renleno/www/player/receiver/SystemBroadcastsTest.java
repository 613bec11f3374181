package cn.renleno.www.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts the system sends, as the system sends them: an update of the player itself reaches
 * RestartReceiver, which the application registers at start.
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
}

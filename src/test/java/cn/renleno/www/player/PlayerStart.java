package cn.renleno.www.player;

import android.app.Activity;
import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (README, "Start"), not part of the test run:
 * {@code mvn -B test -Dtest=PlayerStart -Dplayer.seconds=60}. Starts the program in Robolectric
 * and prints what is on screen as the screens change.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

    @Test
    public void start() throws InterruptedException {
        PlayerHost host = new PlayerHost(new PlayerHost.Listener() {
            @Override
            public void onScreen(Activity activity, String text) {
                System.out.println("[screen] " + activity.getClass().getName() + ": " + text);
            }

            @Override
            public void onService(Service service) {
                System.out.println("[service] " + service.getClass().getName() + " started");
            }
        });
        host.start();
        host.run(Duration.ofSeconds(Long.getLong("player.seconds", 60)));
    }
}

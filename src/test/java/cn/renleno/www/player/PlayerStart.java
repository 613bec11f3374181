package cn.renleno.www.player;

import android.app.Activity;
import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import cn.renleno.server.ManagementServer;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

/**
 * The start command (README, "Start"), not part of the test run:
 * {@code mvn -B test -Dtest=PlayerStart -Dplayer.seconds=60}. Starts the program in Robolectric
 * and prints what is on screen as the screens change. The management server's stand-in answers on
 * 127.0.0.1 at the player's web port and publishes the programs of the folder -Dplayer.programs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

    @Test
    public void start() throws Exception {
        int port = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWebPort();
        ManagementServer server = new ManagementServer(port,
                new File(System.getProperty("player.programs", "stubs/cn/renleno/server/programs")));
        server.start();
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
        server.stop();
    }
}

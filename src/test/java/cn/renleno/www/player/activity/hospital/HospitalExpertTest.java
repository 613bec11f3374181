/*
 * Checks that HospitalActivity opened with arg expert copes with a server error that arrives after
 * the activity is destroyed. A JDK HttpServer on the loopback holds each request on the left latch
 * until the test has run the activity through pause, stop and destroy, then answers 500 with no
 * body and counts down answered. The test then idles the main looper for about a second so the
 * late reply is delivered, and passes as long as nothing throws.
 */
package cn.renleno.www.player.activity.hospital;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;

/**
 * 科室专家 (HospitalActivity, arg "expert"): the patient leaves the screen before the schedule
 * request answers with an error; the late answer finds no screen and is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalExpertTest {

    @Test
    public void aLateErrorAfterLeavingTheExpertsIsDropped() throws Exception {
        // Opened only after destroy, so the server cannot reply while the screen still exists.
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The 5 s bound keeps a request from hanging if the latch is never opened; the
                // return value is ignored, so the error goes out either way.
                left.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            // Counted down only after close, so the test waits until the reply has actually been
            // written.
            answered.countDown();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
            config.setServerIp("127.0.0.1");
            ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).setWebPort(server.getAddress().getPort());
            Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
            config.setPlayerDeviceId(app, SystemService.getDeviceId(app));

            Intent intent = new Intent(app, HospitalActivity.class).putExtra("arg", "expert");
            ActivityController<HospitalActivity> screen = Robolectric.buildActivity(HospitalActivity.class, intent).setup();
            // The screen is gone before the server is allowed to answer.
            screen.pause().stop().destroy();
            left.countDown();
            assertTrue("the server answered", answered.await(5, TimeUnit.SECONDS));
            // The answer reaches the main looper a moment later.
            for (int i = 0; i < 20; i++) {
                // 20 rounds of 50 ms give the reply about one second to reach the main looper.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Runs in finally with no grace period, so the port is freed even when an assertion
            // fails.
            server.stop(0);
        }
    }
}

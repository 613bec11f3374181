/*
 * Drives the real start-up in Robolectric against a small HTTP server on the loopback address.
 * Before each test, startServer opens that server on a free port and registers two handlers, and
 * answer gives each of them a JSON envelope with code 0 and records the path and query it was
 * asked. Each test points the configuration's web port at the server, starts a PlayerHost with
 * listeners that do nothing, and runs it until the second screen is finishing. It then checks the
 * screens, the result code and the settings the start-up stored. After each test, stop shuts down
 * the host and the server.
 */
package cn.renleno.www.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.activity.base.WelcomeActivity;
import cn.renleno.www.player.applicaton.LauncherApplication;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.service.PlayerService;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.preferences.hospital.TvPlayerPreferences;

/**
 * The start-up job: the application starts, the launcher PlayerActivity opens WelcomeActivity,
 * which finds the work folder, asks the server (a stand-in on 127.0.0.1) whether the device is
 * registered and for the websocket address, starts PlayerService and hands back with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static final String REGISTERED = "/app-api/media/device/is-register-device";
    private static final String SOCKET = "/app-api/media/common/get-socket-address";

    private final List<String> asked = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private PlayerHost host;
    private String wsUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Built from the port that was actually bound, so the first test can compare the stored
        // websocket address with this exact string.
        wsUrl = "ws://127.0.0.1:" + server.getAddress().getPort() + "/infra/ws";
        server.createContext(REGISTERED, exchange -> answer(exchange, "true"));
        server.createContext(SOCKET, exchange -> answer(exchange, "\"" + wsUrl + "\""));
        server.start();
    }

    private void answer(HttpExchange exchange, String data) throws IOException {
        // A request without a query would be recorded ending in "?null", because URI.getQuery
        // returns null and string concatenation prints it.
        asked.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
        byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is the byte count of the UTF-8 body, not its character count.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stop() {
        // host stays null when a test fails before creating it.
        if (host != null)
            host.stop();
        server.stop(0);
    }

    @Test
    public void welcomeRegistersStartsThePlayerServiceAndHandsBack() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LauncherApplication);
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // Must be set before host.start, so the requests WelcomeActivity makes reach this server
        // and not the configured one.
        config.setWebPort(server.getAddress().getPort());

        host = new PlayerHost(new PlayerHost.Listener() {
            @Override
            public void onScreen(Activity activity, String text) {
            }

            @Override
            public void onService(Service service) {
            }
        });
        host.start();
        // Runs until there are at least two screens, the second is finishing and a service has
        // started, or until 20 seconds pass; done is false on a timeout.
        boolean done = host.runUntil(() -> host.screens.size() >= 2 && host.screens.get(1).isFinishing()
                && !host.services.isEmpty(), Duration.ofSeconds(20));
        assertTrue("welcome closed and the service started, screens " + host.screens + ", services "
                + host.services, done);

        assertTrue(host.screens.get(0) instanceof PlayerActivity);
        Activity welcome = host.screens.get(1);
        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertTrue(host.services.get(0) instanceof PlayerService);

        String code = "?code=" + SystemService.getDeviceId(app);
        // Both calls carry the device id as code and must come in this order, registration first,
        // and each only once.
        assertEquals(List.of(REGISTERED + code, SOCKET + code), asked);
        assertTrue(config.isRegistered(app));
        assertEquals(wsUrl, config.getWsUrl(app));
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), config.getWorkDirectory());
    }

    @Test
    public void welcomeHandsBackUnderForcedPlayWhenABootItemLengthIsNoWholeNumber() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setWebPort(server.getAddress().getPort());
        // What BootVideo stores for a boot video of 7.5 s that must play to the end.
        TvPlayerPreferences.saveStringConfig(app, "bootVideo", "video!--!7.5@##@/boot.mp4");
        // Forced play makes the welcome screen wait for the boot item, so the test checks that a
        // 7.5 s length still lets it hand back.
        TvPlayerPreferences.saveBooleanConfig(app, "bootVideoIsForcePlay", true);

        host = new PlayerHost(new PlayerHost.Listener() {
            @Override
            public void onScreen(Activity activity, String text) {
            }

            @Override
            public void onService(Service service) {
            }
        });
        host.start();
        // Unlike the first test, this one does not wait for a service; only the welcome screen's
        // closing matters here.
        boolean done = host.runUntil(() -> host.screens.size() >= 2 && host.screens.get(1).isFinishing(),
                Duration.ofSeconds(20));
        assertTrue("welcome closed, screens " + host.screens, done);
        assertEquals(Activity.RESULT_OK, shadowOf(host.screens.get(1)).getResultCode());
    }
}

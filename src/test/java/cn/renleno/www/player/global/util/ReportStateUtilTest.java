/*
 * Checks that two state reports queued back to back both reach the server. A local HTTP server
 * records each decoded request body and answers "true". The configuration and server managers are
 * pointed at that server. The report thread's looper is paused while both uploads are queued, then
 * resumed, and the test waits until two bodies have arrived or five seconds have passed.
 */
package cn.renleno.www.player.global.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;

/** Each attribute handed to the reporter reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportStateUtilTest {

    /**
     * Kept in a field so tearDown can stop it even when the test fails.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void twoAttributesInQuickSuccessionAreBothSent() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is then read back for the server manager.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body arrives URL-encoded, so it is decoded before the name and value are
            // searched for.
            sent.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] body = "true".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setServerIp("127.0.0.1");
        ServerManager serverManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        serverManager.setWebPort(server.getAddress().getPort());
        // Marks the web server ready; the reporter relies on this state before it sends.
        serverManager.setWebReadyState(true);

        ReportStateUtil reporter = new ReportStateUtil();
        // Both calls land before the report thread takes the first.
        Looper thread = null;
        // The report thread is found by its name; if none matches, thread stays null and shadowOf
        // fails.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().getName().equals("StatuReportThread")) thread = looper;
        // Pausing makes both calls queue up before either is handled, which is the case under
        // test.
        shadowOf(thread).pause();
        reporter.uploadState("volume", "30");
        reporter.uploadState("mute", "true");
        shadowOf(thread).unPause();

        // Requests arrive on the server's own threads, so the test polls for up to five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (sent.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        // Quit before asserting so the thread stops even when the count is wrong.
        reporter.quitStateReportThread();
        assertEquals(2, sent.size());
        // Each attribute must appear in exactly one body, so neither is lost and neither is sent
        // twice.
        assertEquals(1, sent.stream().filter(body -> body.contains("\"volume\"") && body.contains("\"30\"")).count());
        assertEquals(1, sent.stream().filter(body -> body.contains("\"mute\"") && body.contains("\"true\"")).count());
    }
}

/*
 * Starts WebCoreService under Robolectric before each test, stops it after, and talks to it over
 * real sockets. send() makes an HTTP request to the chosen address on 9090 and gathers the status,
 * cookie and body into a Reply. The tests check the login, start page, error JSON and settings
 * routes, plus how AndServer reports a port clash. Startup and shutdown are awaited by polling:
 * accepts() probes the console and log ports while the main looper is idled, because the service's
 * callbacks arrive through it. When either port is already in use, the tests are skipped instead
 * of failed.
 */
package cn.renleno.www.player.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.web.util.NetUtils;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The web console as the app runs it: WebCoreService started by a start command serves the
 * PlayerController routes on port 9090, and the requests here go over real HTTP. The service binds
 * the address NetUtils picks (this machine's first IPv4 interface that is not the loopback, or every
 * address when there is none), so the requests go to that address of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCoreServiceTest {

    /**
     * Fixed console port, also used by the second server in the port-clash test, so two runs on
     * one machine would clash.
     */
    private static final int PORT = 9090;
    /**
     * Log websocket port, probed on the loopback address.
     */
    private static final int LOG_PORT = 9091;
    /**
     * Upper bound on waiting for startup, shutdown and the port-clash failure.
     */
    private static final long WAIT_MS = 5000;

    /**
     * Falls back to the loopback when NetUtils returns null, which still reaches a server bound to
     * every address; every request goes to this address.
     */
    private InetAddress address;
    private ServiceController<WebCoreService> service;

    @Before
    public void startService() throws Exception {
        InetAddress bound = NetUtils.getLocalIPAddress();
        address = bound != null ? bound : InetAddress.getLoopbackAddress();
        // getByInetAddress returns null for an address that no local interface holds, so this
        // stops the setup before any request could go to another machine.
        assertNotNull("the address must be one of this machine's", NetworkInterface.getByInetAddress(address));
        // portFree(null, ...) checks the wildcard address for 9091; assumeTrue marks the test
        // skipped, not failed, when either port is busy.
        assumeTrue("port 9090 or 9091 is taken", portFree(address, PORT) && portFree(null, LOG_PORT));

        // create() then startCommand(0, 1) runs the service as if started, with flags 0 and start
        // id 1.
        service = Robolectric.buildService(WebCoreService.class).create().startCommand(0, 1);
        // The server starts on a worker; its onStarted comes through the main looper and opens
        // the log websocket.
        long end = System.currentTimeMillis() + WAIT_MS;
        // Both must accept: the console on the chosen address and the log socket on the loopback.
        // Each round idles the main looper so onStarted can run, and the setup fails once 5 s have
        // passed.
        while (!accepts(address, PORT) || !accepts(InetAddress.getLoopbackAddress(), LOG_PORT)) {
            assertTrue("the web console did not start within 5 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void stopService() throws Exception {
        // Null when the assumption skipped the test before the service was built.
        if (service == null) return;
        service.destroy();
        // onStopped, which closes the log websocket, comes through the main looper once the
        // server is down.
        long end = System.currentTimeMillis() + WAIT_MS;
        // Waits until neither port accepts, and gives up after 5 s without failing the test.
        while ((accepts(address, PORT) || accepts(InetAddress.getLoopbackAddress(), LOG_PORT))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginAcceptsOnlyTheAdminAccount() throws Exception {
        // A good login answers first=true, no fourthObject and a session cookie; a wrong password
        // still answers 200, but with first=false and the refusal text in fourthObject.
        Reply ok = send("POST", "/login", "{\"userName\":\"admin\",\"password\":\"<ADMIN_PASSWORD>\"}");
        assertEquals(200, ok.status);
        assertTrue(ok.json().getBoolean("first"));
        assertFalse(ok.json().has("fourthObject"));
        assertNotNull("a login opens a session", ok.cookie);

        Reply refused = send("POST", "/login", "{\"userName\":\"admin\",\"password\":\"wrong\"}");
        assertEquals(200, refused.status);
        assertFalse(refused.json().getBoolean("first"));
        assertEquals("账号或密码错误", refused.json().getString("fourthObject"));
    }

    @Test
    public void theStartPageIsTheConsolePageOfTheAssets() throws Exception {
        Reply root = send("GET", "/", null);
        assertEquals(200, root.status);
        assertTrue(root.body, root.body.contains("<title>播放器控制台</title>"));
        assertEquals(root.body, send("GET", "/index.html", null).body);
    }

    @Test
    public void routingErrorsComeBackAsTheFailureJson() throws Exception {
        // A body route refuses GET, which carries no body.
        Reply get = send("GET", "/login", null);
        // The failure JSON starts fourthObject with the status as code=405 followed by a space;
        // the 400 and 404 cases below follow the same form.
        assertEquals(405, get.status);
        assertTrue(get.body, get.json().getString("fourthObject").startsWith("code=405 "));

        // An empty string sends the JSON content type with zero body bytes, whereas null sends no
        // body at all; the route answers 400.
        Reply noBody = send("POST", "/login", "");
        assertEquals(400, noBody.status);
        assertTrue(noBody.body, noBody.json().getString("fourthObject").startsWith("code=400 "));

        // The controller's methods that have no handler are not routed.
        Reply unknown = send("POST", "/execCmd", "reboot");
        assertEquals(404, unknown.status);
        assertTrue(unknown.body, unknown.json().getString("fourthObject").startsWith("code=404 "));
    }

    @Test
    public void setServerByQueryRefusesAWrongPasswordAndKeepsTheServer() throws Exception {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // Kept so the check can show that the refused request left the server address unchanged.
        String serverIp = config.getServerIp();

        // Settings passed as query parameters; the plain-text reply fail, not JSON, marks the
        // refusal.
        Reply reply = send("GET", "/setServer?serverIp=127.0.0.1&port=8080&userName=admin&password=wrong", null);

        assertEquals(200, reply.status);
        assertEquals("fail", reply.body);
        assertEquals(serverIp, config.getServerIp());
    }

    @Test
    public void setServerInfoStoresTheSecondServer() throws Exception {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);

        // Sends the current server IP and web port back unchanged so that only the second server's
        // fields differ; the stored values are then read from the same configuration manager.
        Reply reply = send("POST", "/setServerInfo", "{\"playerName\":\"lobby\",\"serverIp\":\"" + config.getServerIp()
                + "\",\"port\":" + config.getWebPort() + ",\"secondServerIp\":\"10.0.0.2\",\"secondPort\":6200}");

        assertEquals(200, reply.status);
        assertTrue(reply.body, reply.json().getBoolean("first"));
        assertEquals("10.0.0.2", config.getSecondServerIp());
        assertEquals(6200, config.getSecondServerPort());
    }

    @Test
    public void aServerWhosePortIsTakenReportsItselfNotRunning() throws Exception {
        // The console holds port 9090, so a second server on the same address fails to start.
        final Exception[] failure = new Exception[1];
        // A second AndServer on the console's address and port. The listener only records the
        // exception, since onException is where the test expects the startup failure to arrive.
        Server second = AndServer.serverBuilder()
                .inetAddress(NetUtils.getLocalIPAddress())
                .port(PORT)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onStopped() {
                    }

                    @Override
                    public void onException(Exception e) {
                        failure[0] = e;
                    }
                })
                .build();
        // Startup is asynchronous; the loop below idles the main looper until the failure is
        // recorded, and fails after 5 s.
        second.startup();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (failure[0] == null) {
            assertTrue("the second server did not fail within 5 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(second.isRunning());
    }

    /**
     * Tries to bind the port itself, with a null host meaning the wildcard address. SO_REUSEADDR
     * is set before bind so a port left in TIME_WAIT by an earlier run still counts as free, and
     * closing the socket frees the port again.
     */
    private static boolean portFree(InetAddress host, int port) {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(host, port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A connect within 500 ms means something is listening; a refused or timed-out connect gives
     * false. Used both to await startup and to await shutdown.
     */
    private static boolean accepts(InetAddress host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null json sends no body; any other string, even an empty one, is written as UTF-8 with a
     * JSON content type.
     */
    private Reply send(String method, String path, String json) throws IOException {
        URL url = new URL("http", address.getHostAddress(), PORT, path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Bounded timeouts keep a hung server from stalling a test for more than a few seconds.
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod(method);
        // Without keep-alive the server's worker ends with the reply, so the shutdown is quick.
        connection.setRequestProperty("Connection", "close");
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply reply = new Reply();
        reply.status = connection.getResponseCode();
        // Holds the first Set-Cookie header, or null when the reply sets none.
        reply.cookie = connection.getHeaderField("Set-Cookie");
        // HttpURLConnection throws from getInputStream for status 400 and above, so those bodies
        // come from the error stream, which may be null.
        InputStream in = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = stream.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 so the Chinese texts in replies compare equal to the expected strings.
        reply.body = body.toString("UTF-8");
        connection.disconnect();
        return reply;
    }

    /**
     * Holder filled by send. json() parses the body on every call and throws when the body is not
     * a JSON object, such as the plain fail text.
     */
    private static final class Reply {
        int status;
        String cookie;
        String body;

        JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }
}

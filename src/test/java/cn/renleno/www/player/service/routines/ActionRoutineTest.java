/*
 * Drives ActionRoutine end to end against a com.sun HttpServer bound to an ephemeral loopback
 * port. Each test first sets the JSON body the server will answer, then fires one ActionManager
 * handler. It then reads the request the server recorded and checks what the action left behind in
 * ConfigurationManager, PowerTimeManager, broadcasts, toasts or a recorded player window. setUp
 * points the configuration at the server, empties ActionManager and starts a fresh routine;
 * tearDown stops the routine and then the server. The requests queue and the answer field are
 * shared between the test thread and the server's threads.
 */
package cn.renleno.www.player.service.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.renleno.www.player.PlayerWindowRecorder;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.PowerTimeManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;
import cn.renleno.www.player.service.routines.actions.IActionPool;

/**
 * The action framework: a handler queues its action, the running ActionRoutine picks it up and
 * the action calls the management server, played here by an HTTP server on 127.0.0.1 that the
 * server setting (player/server_ip, web_port) points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionRoutineTest {
    /**
     * One entry per request, as "METHOD path body"; a blocking queue lets tests wait for a request
     * with a timeout instead of sleeping.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it; every
     * test must set it before firing a handler, or the handler fails on a null answer.
     */
    private volatile String answer;
    private HttpServer server;
    private ActionRoutine routine;
    private ConfigurationManager config;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" catches every path, so one handler records all requests.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the whole request body in 4 KB chunks; the loop ends when read returns -1.
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            // getPath drops any query string, so checks below match the path alone.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + body.toString("UTF-8"));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The response is sent with its exact length and the stream is closed, which ends the
            // exchange.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // The terminal's id as start-up stores it from the system app (requests sign with it).
        config.setPlayerDeviceId(app, "T-0001");
        config.setServerIp("127.0.0.1");
        // The port actually bound, since 0 was asked for.
        config.setWebPort(server.getAddress().getPort());
        // Only the action under test runs: nothing left queued by other code.
        ActionManager.instance().release();
        routine = new ActionRoutine();
        routine.start();
    }

    @After
    public void tearDown() {
        routine.stop();
        server.stop(0);
    }

    /**
     * Pool 0 is the queue the handlers in these tests feed. The wait gives up after 5 s without
     * failing, so the asserts that follow report the failure.
     */
    private void waitUntilPoolEmpty() throws InterruptedException {
        IActionPool pool = ActionManager.instance().getActionPools().get(0);
        long end = System.currentTimeMillis() + 5000;
        while (pool.get() != null && System.currentTimeMillis() < end)
            Thread.sleep(50);
    }

    @Test
    public void queuedNameUpdateRunsOnTheRoutineAndKeepsTheNameTheServerTook() throws Exception {
        answer = "{\"code\":0,\"data\":true,\"msg\":\"\"}";
        // The name is stored with spaces around it; the request and the kept remote name are
        // expected trimmed.
        config.setPlayerLocalName(" Ward 3 TV ", app);

        // handle only queues the action; the routine's own thread runs it, which is why the
        // request is awaited on the queue.
        ActionManager.instance().getHandler(ActionManager.UPDATE_PLAYER_NAME).handle(true, null);

        String request = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("the action called the server", request);
        assertTrue(request, request.startsWith("PUT /app-api/media/device/update-name "));
        assertTrue(request, request.contains("\"name\":\"Ward 3 TV\""));
        // The pool empties only after the action has finished, so the remote name is read after
        // the action's save.
        waitUntilPoolEmpty();
        assertEquals("Ward 3 TV", config.getPlayerRemoteName());
    }

    @Test
    public void aNewDeviceTypeIsSavedToldAndRebootsTheDevice() throws Exception {
        // The server reports 6-108 while 6-100 is stored below, which is the change that leads to
        // the toast and reboot.
        answer = "{\"code\":0,\"msg\":\"\",\"data\":{\"name\":\"Ward 5 TV\",\"deviceType\":\"6-108\"}}";
        config.setCode("6-100");

        ActionManager.instance().getHandler(ActionManager.GET_PLAYER_INFO).handle(true, null);

        String request = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("the action called the server", request);
        assertTrue(request, request.startsWith("GET /app-api/media/device/get-info-by-code "));
        // The reboot comes 5 s after the toast.
        long end = System.currentTimeMillis() + 10000;
        // The main looper is idled every 100 ms for up to 10 s so the toast and the delayed reboot
        // posted to it get to run.
        while (!sent("renleno.intent.action.REBOOT") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("6-108", config.getCode());
        assertEquals("设备类型发生变动，设备即将重启", ShadowToast.getTextOfLatestToast());
        assertTrue("the device reboots", sent("renleno.intent.action.REBOOT"));
    }

    @Test
    public void thePowerScheduleFromTheServerStaysTheOneTheSettingsRead() throws Exception {
        answer = "{\"code\":0,\"msg\":\"\",\"data\":{\"name\":\"Ward 6 TV\",\"deviceType\":\"6-100\","
                + "\"machineWeeklyCycleItems\":[{\"startTime\":\"08:00\",\"endTime\":\"18:00\",\"monday\":true,\"enable\":true}]}}";
        // Same type as the server reports, so this case looks only at the power schedule.
        config.setCode("6-100");

        ActionManager.instance().getHandler(ActionManager.GET_PLAYER_INFO).handle(true, null);

        assertNotNull(requests.poll(5, TimeUnit.SECONDS));
        waitUntilPoolEmpty();
        PowerTimeManager power = (PowerTimeManager) ManagerProvider.getManager(ManagerProvider.POWERTIMEMANAGER);
        // The one weekly item in the answer, in the string form loadDutyTime gives back.
        assertEquals(Arrays.asList("08:00-18:00|1|true"), power.loadDutyTime().getStringList());
    }

    /**
     * Scans every broadcast the application has sent so far, matching on action alone.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void aSecondRequestWhileOneIsQueuedIsDropped() throws Exception {
        answer = "{\"code\":0,\"data\":true,\"msg\":\"\"}";
        config.setPlayerLocalName("Ward 4 TV", app);

        ActionManager.instance().getHandler(ActionManager.UPDATE_PLAYER_NAME).handle(true, null);
        // Sent right after the first, while it is still queued, so only one request should reach
        // the server.
        ActionManager.instance().getHandler(ActionManager.UPDATE_PLAYER_NAME).handle(true, null);

        assertNotNull(requests.poll(5, TimeUnit.SECONDS));
        // The routine polls once a second: a second queued action would have run by now.
        assertNull(requests.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aRefusedNameUpdateIsDroppedWithoutKeepingTheName() throws Exception {
        // A non-zero code is how the server refuses here.
        answer = "{\"code\":500,\"msg\":\"refused\"}";
        config.setPlayerLocalName("Refused Name", app);

        ActionManager.instance().getHandler(ActionManager.UPDATE_PLAYER_NAME).handle(true, null);

        assertNotNull(requests.poll(5, TimeUnit.SECONDS));
        waitUntilPoolEmpty();
        assertNull("the failed action is discarded", ActionManager.instance().getActionPools().get(0).get());
        // The refused name must not have been kept as the remote name.
        assertNotEquals("Refused Name", config.getPlayerRemoteName());
    }

    @Test
    public void theAccessCardSyncCodeAsksTheDataPageAndHandsTheCardsToTheWindow() throws Exception {
        // The body is a JSON string literal; the window is expected to receive the text inside the
        // quotes.
        answer = "\"<cards><card>0001</card></cards>\"";
        PlayerWindowRecorder window = PlayerWindowRecorder.install();
        ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // ServerManager keeps its own web port, separate from the one ConfigurationManager holds.
        sm.setWebPort(server.getAddress().getPort());
        RemoteDataRoutine remote = new RemoteDataRoutine();
        remote.start();
        ((RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER)).setRemoteDataRoutine(remote);
        // Reset in finally so later tests do not start with the web marked ready.
        sm.setWebReadyState(true);
        try {
            ActionManager.instance().getHandler(ActionManager.SYNC_ACCESSCARD).handle(true, null);

            String request = requests.poll(5, TimeUnit.SECONDS);
            assertNotNull("the action called the server", request);
            // This action goes to /sw.aspx by POST, naming AccessCardService in its body.
            assertTrue(request, request.startsWith("POST /sw.aspx ") && request.contains("AccessCardService"));
            waitUntilPoolEmpty();
            assertEquals("<cards><card>0001</card></cards>", window.callsOf("changeData").get(0)[0]);
        } finally {
            sm.setWebReadyState(false);
            remote.stop();
        }
    }
}

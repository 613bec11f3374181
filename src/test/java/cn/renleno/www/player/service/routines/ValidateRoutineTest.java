/*
 * Runs ValidateRoutine one pass at a time against a local HttpServer that answers every request
 * with a refusal envelope. Each test then checks the trial count in the "register" preferences,
 * the stored signature and the calls made on the player window. setUp points ConfigurationManager
 * at the server, installs a PlayerWindowRecorder, clears the preferences and drops the
 * SoftValidate singleton. onePass starts the routine, waits until the count moves or the window is
 * called, and stops it. tearDown removes any licence file a test wrote, so later tests start
 * without one.
 */
package cn.renleno.www.player.service.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.PlayerWindowRecorder;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.validate.SoftValidate;

/**
 * The licence routine of PlayerService: with no signature that verifies, each pass asks the
 * management server (a stand-in on 127.0.0.1 that, as a licence server, always refuses) for a
 * registration code and counts the trial; past the trial the player is stopped with the
 * "unregistered" notice. Each test runs one pass: start, wait for its outcome, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateRoutineTest {
    /**
     * This is the path of the registration-code request that each pass is expected to send as a
     * GET.
     */
    private static final String CODE_PATH = "/app-api/media/device-register/get-registration-code";
    /**
     * The trial limit is 14400 × 90 = 1,296,000; since each pass adds 30, a count of LIMIT - 30 is
     * one pass short of it.
     */
    private static final int LIMIT = 14400 * 90;

    /**
     * Each entry is the method, a space and the full request URI including its query.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private ValidateRoutine routine;
    private PlayerWindowRecorder window;
    private SharedPreferences register;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Code 1 with null data is the refusal returned for every path.
            byte[] out = "{\"code\":1,\"msg\":\"device not licensed\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The system app's provider gives the device id.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ((ApplicationStateManager) ManagerProvider.getManager(1)).setContext(app);
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(2);
        // initialize is called with an empty second argument and must return true for the test to
        // go on.
        assertTrue(config.initialize(app, ""));
        // The terminal's id as start-up stores it from the system app (requests sign with it).
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));
        config.setServerIp("127.0.0.1");
        config.setWebPort(server.getAddress().getPort());
        // The recorder keeps each player window call by name and arguments; the tests read it
        // through calls and callsOf.
        window = PlayerWindowRecorder.install();
        register = app.getSharedPreferences("register", Context.MODE_PRIVATE);
        // commit writes synchronously, so the routine started later reads an empty register.
        register.edit().clear().commit();
        // A new process: the licence state is read afresh from the preferences.
        Field instance = SoftValidate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // A test that failed inside onePass may leave the routine running; otherwise onePass has
        // already set it to null.
        if (routine != null)
            routine.stop();
        server.stop(0);
        // Deletes the licence file the third test writes, which is named after the device id, so
        // later tests start without it.
        new File(((ConfigurationManager) ManagerProvider.getManager(2)).getWorkDirectory(), "register/"
                + fileName() + ".i").delete();
    }

    private String fileName() {
        // Colons in the device id become "%3a" in the file name, so "a:b" gives "a%3ab"; the same
        // name is used when writing and when deleting the licence file.
        return SystemService.getDeviceId(app).replaceAll(":", "%3a");
    }

    /** Runs the routine until its first pass has counted the trial (or 5 s passed). */
    private void onePass(int countBefore) throws InterruptedException {
        // Each pass gets a new routine, because the old one is stopped and dropped at the end.
        routine = new ValidateRoutine();
        routine.start();
        long end = System.currentTimeMillis() + 5000;
        // The loop ends on whichever comes first: 5 s passing, the stored count leaving
        // countBefore, or any window call. The window call matters past the trial, where the count
        // is not stored.
        while (System.currentTimeMillis() < end && register.getInt("expired", 0) == countBefore
                && window.calls.isEmpty())
            Thread.sleep(20);
        // The routine is stopped right after the outcome, so only one pass is observed.
        routine.stop();
        routine = null;
    }

    @Test
    public void inTheTrialTheServerIsAskedForACodeAndThePlayerKeepsPlaying() throws Exception {
        // The count starts at 0 because setUp cleared the preferences.
        onePass(0);

        // The request is already queued by the end of the pass; the 1 s wait only covers the
        // handler thread.
        String request = requests.poll(1, TimeUnit.SECONDS);
        assertNotNull("the server was asked for a registration code", request);
        assertTrue(request, request.startsWith("GET " + CODE_PATH + "?"));
        assertTrue(request, request.contains("code=" + SystemService.getDeviceId(app)));
        // One pass adds 30 to the stored "expired" count.
        assertEquals("one trial step counted", 30, register.getInt("expired", 0));
        assertEquals("the refusal stores no signature", "", register.getString("signature", ""));
        assertTrue("the player is left alone: " + window.calls, window.calls.isEmpty());
    }

    @Test
    public void pastTheTrialThePlayerIsStoppedWithTheUnregisteredNotice() throws Exception {
        // The count is seeded one step below LIMIT so that this pass reaches it.
        register.edit().putInt("expired", LIMIT - 30).commit();

        // onePass returns here on the window call, since the count does not change.
        onePass(LIMIT - 30);

        assertNotNull("the server is still asked", requests.poll(1, TimeUnit.SECONDS));
        assertEquals(1, window.callsOf("showMessage").size());
        // The notice's first argument is the resource id R.string.unregister.
        assertEquals(R.string.unregister, window.callsOf("showMessage").get(0)[0]);
        // calls lists method names in order, so this also fixes the sequence: notice, stop, reset.
        assertEquals("the notice, then the player stopped and reset",
                "[showMessage, stop, reset]", window.calls.toString());
        // The count stays at the seeded value, because reaching the limit stops the player without
        // writing LIMIT.
        assertEquals("the count at the limit is not stored", LIMIT - 30, register.getInt("expired", 0));
    }

    @Test
    public void aLicenceFileThatDoesNotVerifyLeavesTheDeviceInTheTrial() throws Exception {
        File dir = new File(((ConfigurationManager) ManagerProvider.getManager(2)).getWorkDirectory(), "register");
        // An existing folder is accepted; otherwise it must be created.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try (OutputStream out = new FileOutputStream(new File(dir, fileName() + ".i"))) {
            // The routine takes the file body as the signature text, and this body is expected not
            // to verify.
            out.write("c2lnbmF0dXJl".getBytes(StandardCharsets.UTF_8));
        }

        onePass(0);

        // The file's content is copied into the signature preference unchanged.
        assertEquals("the file's signature was taken", "c2lnbmF0dXJl", register.getString("signature", ""));
        // Even with a signature stored, the failed check still counts one trial step.
        assertEquals(30, register.getInt("expired", 0));
        assertTrue(window.calls.isEmpty());
        // Not registered: no "registered" report (action 4); the server is asked for a code instead.
        String request = requests.poll(2, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request, request.startsWith("GET " + CODE_PATH + "?"));
        // Another 300 ms with no request shows that only the code request was sent.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
    }
}

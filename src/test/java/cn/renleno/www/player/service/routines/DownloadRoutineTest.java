/*
 * Drives DownloadRoutine together with RemoteDataRoutine against a com.sun HttpServer on an
 * ephemeral loopback port. The server answers four kinds of path: the resource lookup returns a
 * 5-byte file on the same server, status updates are recorded into statuses, /files/ records the
 * Range header and sends "hello" with fileStatus, and every other path gets an empty success.
 * setUp points the configuration at the server and at a fresh work folder and registers both
 * routines with RoutineManager; tearDown stops and unregisters them and clears the mount. Each
 * test queues one program with addPrograms and waits for two status reports.
 */
package cn.renleno.www.player.service.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.base.db.ProgramSendModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.services.command.SystemService;

/**
 * The download routine of PlayerService: a published program is queued, each file it names is
 * looked up on the management server (a stand-in on 127.0.0.1), fetched as a range into the work
 * folder's resource directory, and the publication's status is reported (3 downloading, 4 done,
 * 5 failed).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRoutineTest {
    /**
     * One image item whose src /img/a.png becomes resource/img/a.png under the work folder.
     */
    private static final String PROGRAM = "{\"type\":\"image\",\"id\":\"pic\",\"item\":[{\"src\":\"/img/a.png\",\"duration\":\"5\"}]}";

    /**
     * Copy-on-write lists because server threads add to them while the test thread reads.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * 206 answers the range request as partial content; the failure test sets 200 for a whole-file
     * answer.
     */
    private volatile int fileStatus = 206;
    private HttpServer server;
    private DownloadRoutine routine;
    private RemoteDataRoutine remoteData;
    private File work;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Built after create so the bound port is known; the resource lookup hands this base back
        // as the file's location.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/app-api/media/program-resource/get-resource", exchange -> answer(exchange, 200,
                "{\"code\":0,\"msg\":\"\",\"data\":{\"path\":\"" + base + "/files/img/a.png\",\"size\":5,\"originalName\":\"a.png\"}}"));
        server.createContext("/app-api/media/program-publish/update-status", exchange -> {
            statuses.add(read(exchange));
            answer(exchange, 200, "{\"code\":0,\"msg\":\"\",\"data\":null}");
        });
        server.createContext("/files/", exchange -> {
            ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            answer(exchange, fileStatus, "hello");
        });
        // The server picks the longest matching context, so this one only gets paths the three
        // above do not cover.
        server.createContext("/", exchange -> answer(exchange, 200, "{\"code\":0,\"msg\":\"\",\"data\":null}"));
        server.start();

        // Registered before the device id is read from the system app on the lines below.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));
        config.setServerIp("127.0.0.1");
        config.setWebPort(server.getAddress().getPort());
        // nanoTime gives each test its own folder, so files left by an earlier test cannot make an
        // assert pass.
        work = new File(app.getExternalFilesDir(null), "dl-" + System.nanoTime());
        // mkdirs returns false if the folder already exists or cannot be made.
        assertTrue(work.mkdirs());
        config.setMount(work.getPath());

        // The service's routines as PlayerService joins them: the download routine asks the
        // remote data routine for the new programs' advertisements.
        RoutineManager routines = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
        remoteData = new RemoteDataRoutine();
        routines.setRemoteDataRoutine(remoteData);
        remoteData.start();
        // Registered in RoutineManager the same way as the remote data routine, then started.
        routine = new DownloadRoutine();
        routines.setDownloadRoutine(routine);
        routine.start();
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            body.write(buf, 0, n);
        return body.toString("UTF-8");
    }

    /**
     * Sends the status with the exact body length, then closes the stream, which ends the
     * exchange.
     */
    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @After
    public void tearDown() {
        routine.stop();
        remoteData.stop();
        RoutineManager routines = (RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
        // Cleared so the shared RoutineManager does not keep routines this test has stopped.
        routines.setDownloadRoutine(null);
        routines.setRemoteDataRoutine(null);
        server.stop(0);
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    /**
     * Gives up after 8 s without failing, so each test asserts the count itself.
     */
    private void waitForStatuses(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (statuses.size() < count && System.currentTimeMillis() < end)
            Thread.sleep(50);
    }

    @Test
    public void aPublishedProgramsFileLandsInTheWorkFolderAndTheTaskIsReportedDone() throws Exception {
        // The id "7" is expected back in the done report as "id":7.
        routine.addPrograms(new ProgramSendModel[]{ProgramSendModel.toProgramSendModelByUsb("7", "lobby", PROGRAM)});

        waitForStatuses(2);
        assertEquals(2, statuses.size());
        // First report 3 for downloading, then 4 for done.
        assertTrue(statuses.get(0), statuses.get(0).contains("\"status\":3"));
        assertTrue(statuses.get(1), statuses.get(1).contains("\"status\":4"));
        assertTrue(statuses.get(1), statuses.get(1).contains("\"id\":7"));
        File file = new File(work, "resource/img/a.png");
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // No .tmp file left beside the finished file.
        assertFalse(new File(work, "resource/img/a.png.tmp").exists());
        // Exactly one file request, asking for the range from the first byte.
        assertEquals("a range from the start is asked for", List.of("bytes=0-"), ranges);
        assertTrue("the program is stored for the player", new File(work, "list").exists());
    }

    @Test
    public void aWholeFileAnswerInsteadOfARangeFailsTheTask() throws Exception {
        // A 200 whole-file answer where a range was asked for.
        fileStatus = 200;

        routine.addPrograms(new ProgramSendModel[]{ProgramSendModel.toProgramSendModelByUsb("8", "ward", PROGRAM)});

        waitForStatuses(2);
        assertEquals(2, statuses.size());
        // The second report is 5, failed.
        assertTrue(statuses.get(1), statuses.get(1).contains("\"status\":5"));
        assertEquals("the file was asked for", 1, ranges.size());
        // Nothing is written to the target path when the answer is refused.
        assertFalse(new File(work, "resource/img/a.png").exists());
    }
}

/*
 * Checks that RemoteDataRoutine holds back its fetches until ServerManager reports the web side
 * ready, then requests each registered city's weather and each still-wanted ad list from a local
 * HttpServer. setUp points ConfigurationManager at that server's port and at a fresh mount folder,
 * clears ServerManager's cached webUrl and its readiness, and then starts the routine. Each test
 * registers interest, flips the ready state, and reads the request paths the server pushed into a
 * shared queue. tearDown resets the same manager state so it does not carry into the next test.
 */
package cn.renleno.www.player.service.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.base.advertisement.AdvertisementListModel;
import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IDataProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;

/**
 * The remote data routine of PlayerService: once the server is reachable (the websocket open sets
 * the web-ready event), each data kind a screen asked for is fetched from the management server
 * (a stand-in on 127.0.0.1) and kept in the work folder.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataRoutineTest {
    /**
     * The city code appears both in the requests the routine builds and in the weather record the
     * server returns, so the two can be matched.
     */
    private static final String CITY = "101010100";

    /**
     * The server's handler thread fills this queue and the test thread drains it; a blocking poll
     * with a timeout lets a test either wait for a request or show that none came.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private RemoteDataRoutine routine;
    private ServerManager sm;
    private File work;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below for the web port
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each entry is the path, a question mark and the raw query, so a request with no
            // query is recorded as "/?null".
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            if (path.equals("/")) { // the ad list service (a form post): no list here
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Every other path gets an envelope with code 0; any path not named below carries a
            // null data field.
            String data = "null";
            // The record's id of 5 decides the stored file name checked at the end, weather/5.cw;
            // both timestamps are set to the current time.
            if (path.equals("/app-api/media/weather/get-current"))
                data = "{\"id\":5,\"cityCode\":\"" + CITY + "\",\"displayName\":\"北京\",\"temperature\":\"8\","
                        + "\"issueTime\":" + System.currentTimeMillis() + ",\"collectTime\":" + System.currentTimeMillis() + "}";
            else if (path.equals("/app-api/media/weather/get-day"))
                data = "[]";
            byte[] out = ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();

        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(app);
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));
        config.setServerIp("127.0.0.1");
        config.setWebPort(server.getAddress().getPort());
        // System.nanoTime() makes the folder name unique, so files left by one run cannot satisfy
        // the next run's isFile check.
        work = new File(app.getExternalFilesDir(null), "remote-" + System.nanoTime());
        assertTrue(work.mkdirs());
        // The mount set here is the work folder under which the routine keeps what it fetches.
        config.setMount(work.getPath());
        sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        // A new process: the server address is taken afresh from the settings.
        forgetAddress();
        // Readiness is held false so the first test can show that nothing is requested before the
        // server is ready.
        sm.setWebReadyState(false);

        // The routine is started last, once every setting it reads is in place.
        routine = new RemoteDataRoutine();
        routine.start();
    }

    /**
     * Writes an empty string into ServerManager's private webUrl field by reflection.
     */
    private void forgetAddress() throws Exception {
        Field webUrl = ServerManager.class.getDeclaredField("webUrl");
        webUrl.setAccessible(true);
        webUrl.set(sm, "");
    }

    @After
    public void tearDown() throws Exception {
        // The routine is stopped first; then the shared manager state, the server and the mount
        // are reset.
        routine.stop();
        sm.setWebReadyState(false);
        forgetAddress();
        server.stop(0);
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    @Test
    public void weatherAScreenAskedForIsFetchedOnceTheServerIsReadyAndKept() throws Exception {
        // getWeather registers the city; the 500 ms poll that follows shows that no request left
        // while the server was not ready.
        assertNull("nothing held yet", routine.getCurrentWeather(CITY));
        routine.getWeather(CITY);
        assertNull("nothing is asked before the server is ready", requests.poll(500, TimeUnit.MILLISECONDS));

        // Flipping readiness is what releases the waiting fetches.
        sm.setWebReadyState(true);

        // The current weather is expected first, with exactly two query parameters: the city and
        // the device id.
        String current = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("/app-api/media/weather/get-current?cityCode=" + CITY + "&code=" + SystemService.getDeviceId(
                RuntimeEnvironment.getApplication()), current);
        String day = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(day);
        // Only the prefix of the daily request is checked, so more parameters after the city are
        // allowed.
        assertTrue(day, day.startsWith("/app-api/media/weather/get-day?cityCode=" + CITY));
        // Parsing and storing finish after the responses arrive, so the held weather is polled
        // every 20 ms for up to 2 s.
        long end = System.currentTimeMillis() + 2000;
        while (routine.getCurrentWeather(CITY) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        CurrentWeatherModel kept = routine.getCurrentWeather(CITY);
        assertNotNull(kept);
        assertEquals("8", kept.getTemperature());
        // The file name comes from the returned id 5, not from the city code.
        assertTrue("kept in the work folder", new File(work, "weather/5.cw").isFile());
    }

    @Test
    public void anAdScreenClosedBeforeItsListCameDoesNotStopTheReloadOfTheOthers() throws Exception {
        // The same listener object is passed to removeAdlistener so that the removal matches the
        // registration.
        IDataProvider.onFinishListener<AdvertisementListModel> closed = list -> { };
        routine.requestAdvertisementList("ad-1", closed);
        routine.removeAdlistener("ad-1", closed);
        // ad-2 keeps its listener, so one list is still wanted when the server turns ready.
        routine.requestAdvertisementList("ad-2", list -> { });
        // Anything recorded before readiness is dropped, so the next poll sees only the reload.
        requests.clear();

        sm.setWebReadyState(true);

        // "/?null" is a request to the root path with no query string, which is the ad list
        // service that answers 404 here; the test checks only that the request was made.
        assertEquals("the list still shown is asked for again", "/?null", requests.poll(5, TimeUnit.SECONDS));
    }
}

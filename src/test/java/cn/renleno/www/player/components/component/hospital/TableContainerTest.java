/*
 * Runs one table element end to end. A local HTTP server answers any path with a queue list of two
 * patients. A program whose table element points at that server through its actionDataStr is then
 * loaded and played in a ProgramPlayer. The test waits until the table's grid has an adapter, then
 * checks the two fetched rows. It also checks that, with one row per page, the grid keeps its
 * first page through two seconds of looper time.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.hwg.Patient;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.widget.view.CustomGridView;

/** A natural-queue table fetches its rows from its url and shows them in its grid, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class TableContainerTest {

    /**
     * Kept in a field so tearDown can stop it even when an assertion fails partway through the
     * test.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aNatureQueueTableShowsTheRowsItFetched() throws Exception {
        // Port 0 lets the system pick a free port; the url below reads the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = ("{\"code\":0,\"msg\":\"\",\"data\":{\"naturalQueueList\":["
                    + "{\"queueNo\":\"A001\",\"patientName\":\"Li\"},{\"queueNo\":\"A002\",\"patientName\":\"Wang\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            // Giving the exact length makes the body fixed-length, and closing the stream at the
            // end of the try block ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/queue?deptId=1";

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // Registers SWProvider under this authority, so calls made to that authority during play
        // reach it.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // actionDataStr is itself a JSON string nested inside the program, which is why it is
        // escaped twice. With rows 1 and cols 1 there is one row per page, so the two fetched
        // patients make two pages.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"tablecontainer\",\"id\":\"t1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"rows\":\"1\",\"cols\":\"1\",\"actionDataStr\":\"{\\\"url\\\":\\\"" + url + "\\\",\\\"urlType\\\":\\\"naturequeue\\\"}\","
                + "\"element\":[{\"type\":\"patientcontainer\",\"id\":\"p1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"540\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        TableContainer table = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof TableContainer) table = (TableContainer) player.getChildAt(i);
        CustomGridView grid = table.getCustomGridView();
        // The fetch runs off the main thread. Each turn sleeps 20 ms of real time to let it
        // finish, then moves the main looper 100 ms so anything posted back is run. The wait is
        // capped at 8 s of real time.
        long end = System.currentTimeMillis() + 8000;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertNotNull(grid.getAdapter());
        assertEquals(2, grid.getDatas().size());
        // The rows keep the server's order, and A001 came first in the list.
        assertEquals("A001", ((Patient) grid.getAdapter().getItem(0)).getQueueNo());
        // One row a page: with no interval given, the first page stays for the default page time.
        for (int i = 0; i < 80; i++) {
            // Worked number: 80 steps of 25 ms cover 2000 ms of looper time, and the page index
            // must stay 0 at every step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            assertEquals(0, grid.getCurPage());
        }
        player.stop();
    }
}

/*
 * Plays one program element at a time through ProgramPlayer in a Robolectric activity and checks
 * how its item views are sized, filled or switched. Tests that fetch data first call serve, which
 * answers from a table of JSON bodies on a loopback socket and counts requests; base gives
 * elements that server's address. play builds a fresh player around one element and idles once,
 * after which waitFor polls, mixing real sleeps for the network threads with simulated main-looper
 * time. setUp registers the device and the content providers before any element plays, and
 * tearDown stops the player and closes the socket, which ends the serving loop.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.utils.preferences.hospital.TiJianAndroidCallPreferences;

/** Program elements whose item layouts the code sizes, walks or groups, played as a program. */
@RunWith(RobolectricTestRunner.class)
public class ElementLayoutsTest {

    private Activity activity;
    private ProgramPlayer player;
    private ServerSocket server;
    /**
     * Written by the server thread and read by the test thread, hence atomic; it counts request
     * lines read, whether or not a body matched.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // A registered device: every request signs with its id.
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setPlayerDeviceId(activity, SystemService.getDeviceId(activity));
        // Installs SWProvider under its authority and Picasso's own provider before any element
        // plays, since elements may query the one and load images through the other.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        // Both guards cover tests that never reached play or serve. Closing the socket makes the
        // blocked accept throw, and the loop then sees isClosed and ends.
        if (player != null) player.stop();
        if (server != null) server.close();
    }

    @Test
    public void aStyleBTvModuleLaysOutItsModules() throws Exception {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setSingleVersion(true);
        // Mounts external storage so the module can read its menu file from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The module's menu comes from this file: the two values become the two menu items checked
        // below, in order.
        File xml = new File(Environment.getExternalStorageDirectory(), "TVSingleVersion/TVSingle.xml");
        xml.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(xml)) {
            out.write("<TVSingle><TVModule><value>点播</value><value>直播</value></TVModule></TVSingle>");
        }

        play("{\"type\":\"tvmodule\",\"id\":\"m1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"800\"}");
        // 1.5 s of looper time for the module to read the file and lay out its RecyclerView.
        idle(1500);

        TVModular module = (TVModular) child(TVModular.class);
        // Assumes the menu RecyclerView is the module's first child.
        RecyclerView menu = (RecyclerView) module.getChildAt(0);
        assertEquals(2, menu.getChildCount());
        View item = menu.getChildAt(0);
        View image = item.findViewById(R.id.rl_image2);
        TextView name = item.findViewById(R.id.tv_main_navigation_gv);
        assertEquals("点播", name.getText().toString());
        // The image area is half of whatever layout height the player gave the module, and the
        // name sits below it rather than over it.
        assertEquals(module.getLayoutParams().height / 2, image.getHeight());
        assertTrue(name.getTop() >= image.getBottom());
    }

    @Test
    public void theCallingDeviceListTabsSwitchTheList() throws Exception {
        // Bodies keyed by the method names the caller puts in its request lines: departments,
        // rooms, the login reply and a queue of two entries, A001 with stateID 1 and A002 with
        // stateID 6.
        serve("{\"TiJiangetDeptByDoctorID\":{\"success\":true,\"tList\":[{\"departmentID\":\"d1\",\"departmentName\":\"内科\",\"doctorName\":\"王\"}]},"
                + "\"TiJianGetRoomByDeptID\":{\"success\":true,\"tList\":[{\"roomID\":\"r1\",\"roomName\":\"一诊室\",\"departmentID\":\"d1\"}]},"
                + "\"TiJianandroidCallLogin\":{\"success\":true,\"msg\":\"ok\"},"
                + "\"TiJianUpdateQueueInfo\":{\"success\":true,\"tList\":["
                + "{\"printQueueNO\":\"A001\",\"patiInfoName\":\"张\",\"stateID\":1},"
                + "{\"printQueueNO\":\"A002\",\"patiInfoName\":\"李\",\"stateID\":6}]}}");
        // These stored preferences are what the login tap below submits; nothing is typed into the
        // dialog.
        TiJianAndroidCallPreferences.saveTijianAndroidCall(activity, "tijian_is_remember", "true");
        TiJianAndroidCallPreferences.saveTijianAndroidCall(activity, "tijian_jobnum", "1001");
        TiJianAndroidCallPreferences.saveTijianAndroidCall(activity, "tijian_jobpw", "pw");

        play("{\"type\":\"tijianandroidcaller\",\"id\":\"c1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"url\":\"" + base() + "\"}");
        // Playing the caller opens a login dialog at once; its room field fills only after the
        // department and room replies arrive.
        Dialog login = ShadowDialog.getLatestDialog();
        TextView room = login.findViewById(R.id.pops_job_room);
        waitFor(() -> "一诊室".contentEquals(room.getText()));
        login.findViewById(R.id.button_job_login).performClick();
        TextView waiting = player.findViewById(R.id.rb_list_wait);
        // The waiting tab's label carries the count of waiting entries, so (1) shows the queue
        // reply was applied and only A001 counted.
        waitFor(() -> "正在排队(1)".contentEquals(waiting.getText()));
        RecyclerView list = player.findViewById(R.id.calling_list);
        assertEquals("A001", firstNumber(list));

        // Switching to the other tab unchecks the waiting tab, retitles the date column and shows
        // A002 first in the same RecyclerView.
        player.findViewById(R.id.rb_list_ok).performClick();
        idle(100);

        assertFalse(((RadioButton) waiting).isChecked());
        assertEquals("就诊时间", ((TextView) player.findViewById(R.id.tv_title_reg_date)).getText().toString());
        assertEquals("A002", firstNumber(list));
    }

    @Test
    public void theWardInpatientInfoFillsItsCellsFromData() throws Exception {
        // One ward patient; the asserts expect bedRoomNo and bedNo joined as 3房12床 and admissDate
        // cut to its date part.
        serve("{\"\":{\"checkCode\":\"StyleAWardPatiInfoModelA\",\"list\":[{\"patientName\":\"张三\",\"inpatientNo\":\"ZY001\","
                + "\"admissDate\":\"2024-01-02 08:00\",\"bedRoomNo\":\"3\",\"bedNo\":\"12\",\"tendStatus\":\"一级\",\"diagnosis\":\"肺炎\"}]}}");

        // Two columns by one row, with diagnosis turned on so its field is filled; the url already
        // carries a query string.
        play("{\"type\":\"wardinpatientinfo\",\"id\":\"w1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"cols\":\"2\",\"rows\":\"1\",\"diagnosis\":\"true\",\"url\":\"" + base() + "ward?a=1\"}");
        GridView grid = player.findViewById(R.id.cgv_docts);
        waitFor(() -> grid.getChildCount() > 0);
        View cell = grid.getChildAt(0);

        assertEquals("3房12床", ((TextView) cell.findViewWithTag("bedRoomNo")).getText().toString());
        assertEquals("ZY001", ((TextView) cell.findViewWithTag("inpatientNo")).getText().toString());
        assertEquals("2024-01-02", ((TextView) cell.findViewWithTag("admissDate")).getText().toString());
        assertEquals("肺炎", ((TextView) cell.findViewWithTag("diagnosis")).getText().toString());
        assertEquals("住院号", ((TextView) cell.findViewWithTag("inpatientNo_tit")).getText().toString());
        // The data has no isPoor field, and that view is expected hidden.
        assertFalse(cell.findViewWithTag("isPoor").isShown());
    }

    @Test
    public void aReporterRowTurnedOffStaysHidden() throws Exception {
        // Each key matches the action name in a request's query string, so the queue lookup and
        // the report each get their own body.
        serve("{\"GetQueueInfo\":{\"isSuccess\":true,\"rows\":[{\"queueNo\":2,\"queue\":{\"departmentName\":\"内科\",\"roomName\":\"一诊室\"}}]},"
                + "\"SelfSend\":{\"isSuccess\":true,\"msg\":\"报到成功\",\"rows\":[{\"queueNo\":2,\"queue\":{\"departmentName\":\"内科\",\"roomName\":\"一诊室\"}}]}}");

        // Consultation room off and front count on; each flag is checked against its matching view
        // below.
        play("{\"type\":\"autonomousreporteritem\",\"id\":\"r1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"isShowconsultationRoom\":\"false\",\"isShowReporterFront\":\"true\","
                + "\"reportUrl\":\"" + base() + "q?action=GetQueueInfo\",\"reportResultsUrl\":\"" + base() + "q?action=SelfSend\"}");
        // Passes the id 110 to the player's logon path; the reporter state view is shown only once
        // the element has processed it.
        player.logonPersonalInfo("110");
        TextView state = player.findViewById(R.id.reporter_state);
        waitFor(() -> state.isShown());

        assertEquals("内科", ((TextView) player.findViewById(R.id.reporter_department)).getText().toString());
        assertTrue(player.findViewById(R.id.reporter_front_count).isShown());
        assertFalse(player.findViewById(R.id.reporter_consultation_room).isShown());
    }

    @Test
    public void aWardInfoKeepsRefreshingAfterAReplyWithoutItsCheckCode() throws Exception {
        // The ward reply carries no checkCode; the test passes only if the element asks again,
        // reaching two requests.
        serve("{\"ward\":{\"wardInfos\":[]}}");

        play("{\"type\":\"wardinfo\",\"id\":\"w1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"stoptime\":\"1\",\"url\":\"" + base() + "ward?a=1\"}");

        waitFor(() -> requests.get() >= 2);
    }

    /**
     * Builds a new player on every call and stores it, so tearDown stops the last one; the element
     * is wrapped in a 1920x1080 container while the player is laid out at 960x540.
     */
    private void play(String element) {
        player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":[" + element + "]}");
        player.play();
        // Runs only work already due; later timed work needs idle or waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers each request with the envelope around the body keyed by the first key found in its
     * request line. A plain socket, as the reporter sends its queue as raw JSON in the query.
     */
    private void serve(String bodies) throws Exception {
        JSONObject byKey = new JSONObject(bodies);
        // Port 0 takes any free port, bound to loopback with a backlog of 50; base reads the
        // chosen port back.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Only the request line is matched against keys; headers are read up to the
                    // blank line and dropped, and no request body is read.
                    String request = in.readLine();
                    requests.incrementAndGet();
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    // With no matching key the envelope's data is JSON null.
                    String data = "null";
                    // The first key found in the request line wins, and the loop stops there.
                    for (Iterator<String> keys = byKey.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (request != null && request.contains(key)) {
                            data = byKey.getJSONObject(key).toString();
                            break;
                        }
                    }
                    // Wraps the chosen body in an envelope with code 0, an empty msg and the body
                    // as data.
                    byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length is the UTF-8 byte count, not the character count, which
                    // differs for the Chinese text in the bodies; Connection: close matches
                    // closing the socket after one reply.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // closed by tearDown, or a client gone
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM running after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Usable only after serve has bound the socket; the trailing slash lets callers append a path
     * and query.
     */
    private String base() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /**
     * Checks only the player's direct children and fails the test when none has the type.
     */
    private View child(Class<?> type) {
        for (int i = 0; i < player.getChildCount(); i++)
            if (type.isInstance(player.getChildAt(i))) return player.getChildAt(i);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads the number of the first laid-out row; throws when the list has no children yet.
     */
    private static String firstNumber(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_num_item)).getText().toString();
    }

    /**
     * Advances the simulated main-looper clock, running every task due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each round sleeps 20 ms of real time so the server and network threads can progress, then
     * runs 100 ms of looper time; after about eight real seconds the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }
}

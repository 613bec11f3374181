package cn.renleno.www.player.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.tvplayer.vod.Film;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.hospital.fragment.SourceBrowserDialogFragment;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.widget.adapter.LiveVideoViewAdapter;

/**
 * The ward TV's screens: an information article with a video opens in the media browser and
 * goes full screen; the video player's bars and the live menus hide and show as one layer; the
 * live screen plays again when the user comes back, and its video stays stopped once stopped; a
 * doctor list or a film category list answered empty shows its empty state, and focus on a doctor
 * list's last loaded cells asks for the next page once.
 */
@RunWith(RobolectricTestRunner.class)
public class TvScreensTest {
    /**
     * Used only as a URL string: in the article HTML, the script answer, the film's paths, the
     * channel answer and the adapter; no server is started on port 1.
     */
    private static final String VIDEO = "http://127.0.0.1:1/wash-hands.mp4";
    /**
     * Set by serve or openArticle; each overwrites it, so a test uses at most one of them.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /** An article page that finishes loading and whose script finds one video, 300 px down, and no image. */
    @Implements(WebView.class)
    public static class PageWithOneVideo extends ShadowWebView {
        /**
         * Fires the page-load success callbacks before recording the load through super, so the
         * activity's page-finished handling runs at once and can evaluate its scripts.
         */
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Returns a JSON-quoted string holding VIDEO and two more fields joined by &qaq for
            // the video query and an empty string for the image query; any other script gets no
            // callback.
            if (script.contains("getVideoInfos"))
                callback.onReceiveValue("\"" + VIDEO + "&qaq2300&qaq2100\"");
            else if (script.contains("getImgInfos"))
                callback.onReceiveValue("\"\"");
        }
    }

    /**
     * The shadow is needed so the page reports one video; without it no video would be found and
     * nothing would open.
     */
    @Test
    @Config(shadows = PageWithOneVideo.class)
    public void anArticlesVideoOpensInTheMediaBrowser() throws Exception {
        Activity screen = openArticle();
        View content = screen.findViewById(R.id.rlayout_content);
        // Gives the content frame focus so the DPAD_CENTER key below goes to it.
        content.requestFocus();

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();

        // The browser is looked up by a tag equal to its class name in the framework fragment
        // manager.
        Fragment browser = screen.getFragmentManager().findFragmentByTag(SourceBrowserDialogFragment.class.getName());
        assertNotNull("the media browser opens", browser);
        View player = browser.getView().findViewById(R.id.live_video_view_main);
        // The message prints the view found, so a wrong widget type shows in the failure; the
        // exomedia VideoView is distinct from android.widget.VideoView.
        assertTrue(String.valueOf(player), player instanceof com.devbrackets.android.exomedia.ui.widget.VideoView);
        assertTrue(player.isShown());
    }

    @Test
    @Config(shadows = PageWithOneVideo.class)
    public void aScreenRebuiltWithTheMediaBrowserOpenComesBackWithoutIt() throws Exception {
        Activity screen = openArticle();
        screen.findViewById(R.id.rlayout_content).requestFocus();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();

        // The system keeps the screen's state and rebuilds it, as after the process was ended.
        Bundle state = new Bundle();
        // Fills the bundle the way the system does before it ends the process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        // setup(state) hands the bundle to onCreate and onRestoreInstanceState, and the intent is
        // reused so the same category and article are loaded.
        Activity rebuilt = Robolectric.buildActivity(InformationActivity.class, screen.getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means the dialog fragment was not restored from the saved state.
        assertNull(rebuilt.getFragmentManager().findFragmentByTag(SourceBrowserDialogFragment.class.getName()));
    }

    @Test
    public void keyTwoScalesTheArticleToTheWholeScreen() throws Exception {
        Activity screen = openArticle();
        View content = screen.findViewById(R.id.rlayout_content);
        View article = screen.findViewById(R.id.webview);
        // Precondition: the WebView starts nested inside the content frame, so the scaling below
        // concerns the frame.
        assertTrue("the article is in the content frame", isInside(article, content));

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        // Moves the looper clock on 2 s so delayed work and animations started by the key
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = screen.findViewById(R.id.rootView);
        // Compares the scaled size, height times scaleY and width times scaleX, with the root
        // view's size; both must at least reach it.
        assertTrue("scaled " + content.getScaleX() + " x " + content.getScaleY(),
                content.getHeight() * content.getScaleY() >= root.getHeight()
                        && content.getWidth() * content.getScaleX() >= root.getWidth());
    }

    @Test
    public void theVideoPlayersBarsHideAndComeBackAsAWhole() {
        // A film with a name only and no resource paths.
        Film film = new Film();
        film.setFilmName("洗手");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity2.class).putExtra("film", film);
        Activity screen = Robolectric.buildActivity(VideoPlayerActivity2.class, intent).setup().get();
        int[] bars = {R.id.shut_down, R.id.tv_title, R.id.stop_image, R.id.current_time, R.id.controls_video_seek, R.id.end_time};

        // 4 s is past the 3 s after which, as the message says, the bars hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int id : bars)
            assertFalse(screen.getResources().getResourceEntryName(id) + " hides after 3 s", screen.findViewById(id).isShown());

        tapTheMiddle(screen);
        for (int id : bars)
            assertTrue(screen.getResources().getResourceEntryName(id) + " shows on a tap", screen.findViewById(id).isShown());
    }

    @Test
    public void theFilmIsLoadedAgainWhenTheUserComesBackToThePlayer() {
        Film film = new Film();
        film.setFilmName("洗手");
        // One path, so the player has a source it can load again.
        film.setResourcePaths(List.of(VIDEO));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity2.class).putExtra("film", film);
        ActivityController<VideoPlayerActivity2> player = Robolectric.buildActivity(VideoPlayerActivity2.class, intent).setup();

        // The home key, then back to the player.
        player.pause().stop().restart().start().resume();
        // Runs the work posted by the lifecycle calls before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();

        com.devbrackets.android.exomedia.ui.widget.VideoView video = player.get().findViewById(R.id.live_video_view_main);
        // A true result from restart is taken as proof that the view still holds the film's source
        // after the return.
        assertTrue("the film is loaded again", video.restart());
    }

    @Test
    public void backHidesTheLiveChannelMenu() {
        // No server is configured here; the channel type menu must be visible right after setup.
        Activity screen = Robolectric.buildActivity(LiveActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.gv_tv_recycler_type).isShown());

        // Both halves of the key press are sent, since back handling may act on either.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("Back closes the menu, not the screen", screen.isFinishing());
        assertFalse(screen.findViewById(R.id.gv_tv_recycler_type).isShown());
        assertFalse(screen.findViewById(R.id.tv_live_type).isShown());
    }

    @Test
    public void aTapOnTheLiveScreenHidesItsMenu() {
        Activity screen = Robolectric.buildActivity(LiveActivity2.class).setup().get();
        int[] menu = {R.id.recyclerChannel, R.id.tv_live_type, R.id.iv_turn_left, R.id.iv_turn_right, R.id.shut_down};
        for (int id : menu)
            assertTrue(screen.getResources().getResourceEntryName(id) + " shows at first", screen.findViewById(id).isShown());
        // Two taps within 400 ms count as a double tap (show): the first tap comes later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tapTheMiddle(screen);
        for (int id : menu)
            assertFalse(screen.getResources().getResourceEntryName(id) + " hides on a tap", screen.findViewById(id).isShown());
    }

    @Test
    public void theLiveScreenPlaysAgainWhenTheUserComesBack() throws Exception {
        // The channel list gives one channel CH1; every other query, including GetChannelUrl, gets
        // CH1 with VIDEO as its address.
        List<String> asked = serve(query -> query.contains("action=GetChannelList")
                ? "{\"code\":0,\"msg\":\"\",\"data\":{\"channelList\":[{\"channelId\":\"CH1\",\"channelName\":\"新闻\",\"cateName\":\"央视\",\"channelOrder\":1}]}}"
                : "{\"code\":0,\"msg\":\"\",\"data\":{\"channel\":{\"channelId\":\"CH1\",\"channelName\":\"新闻\",\"channelUrl\":\"" + VIDEO + "\"}}}");
        ActivityController<LiveActivity2> live = Robolectric.buildActivity(LiveActivity2.class).setup();
        // Exactly one URL request after setup; a second would already break the count used below.
        assertTrue("the channel plays", waitFor(() -> count(asked, "action=GetChannelUrl") == 1));

        // Pause and stop as for the home key, then the full return path.
        live.pause().stop();
        live.restart().start().resume();

        // Exactly two: a third request on return would also fail.
        assertTrue("coming back asks for the channel again", waitFor(() -> count(asked, "action=GetChannelUrl") == 2));
    }

    @Test
    public void aStoppedLiveVideoStaysStopped() {
        // Built directly on the application context, with no activity around it.
        com.devbrackets.android.exomedia.ui.widget.VideoView video = new com.devbrackets.android.exomedia.ui.widget.VideoView(RuntimeEnvironment.getApplication());
        LiveVideoViewAdapter adapter = new LiveVideoViewAdapter(video, null);
        adapter.init();
        adapter.setVideoPath(VIDEO);
        adapter.start();

        adapter.stop();

        // Reads the recorded state from the shadow of the view's first child, taken to be a
        // platform VideoView; it must still be STOP after stop.
        assertEquals("stop is not undone by a restart", ShadowVideoView.STOP, shadowOf((VideoView) video.getChildAt(0)).getCurrentVideoState());
    }

    @Test
    public void aDoctorListAnsweredWithAnEmptyBodyShowsNoDoctors() throws Exception {
        // Everything but the department list, including GetDoctorList, gets an empty body, which
        // serve sends with no content at all.
        List<String> asked = serve(query -> query.contains("action=GetDeptList")
                ? "{\"code\":0,\"msg\":\"\",\"data\":{\"deptList\":[{\"deptCode\":\"D1\",\"deptName\":\"内科\"}]}}"
                : "");
        Activity screen = Robolectric.buildActivity(DoctorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorListActivity.class).putExtra("title", "医生介绍")).setup().get();
        assertTrue("the first department's doctors are asked for", waitFor(() -> count(asked, "action=GetDoctorList") == 1));
        assertTrue("the doctor list's empty state shows", waitFor(() -> screen.findViewById(R.id.tv_no_data_doctor).isShown()));
        // The empty answer must not close the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFilmCategoryListAnsweredWithAnEmptyBodyShowsNoCategories() throws Exception {
        // Every query, the category list included, gets an empty body.
        List<String> asked = serve(query -> "");
        Activity screen = Robolectric.buildActivity(VodListActivity.class).setup().get();
        assertTrue("the categories are asked for", waitFor(() -> count(asked, "action=GetVodCateList") == 1));
        assertTrue("the category list's empty state shows", waitFor(() -> screen.findViewById(R.id.tv_no_data_category).isShown()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void focusAcrossTheLastRowLoadsOnlyTheNextPage() throws Exception {
        StringBuilder doctors = new StringBuilder();
        // Builds 40 entries C0 to C39, with a comma before each entry except the first.
        for (int i = 0; i < 40; i++)
            doctors.append(i == 0 ? "" : ",").append("{\"doctorCode\":\"C").append(i).append("\",\"doctorName\":\"医生").append(i).append("\"}");
        // A total of 200 at 40 per page means pages 0 to 4, so more pages remain after page 1.
        String page = "{\"code\":0,\"msg\":\"\",\"data\":{\"total\":200,\"doctorInfoList\":[" + doctors + "]}}";
        List<String> asked = serve(query -> {
            if (query.contains("action=GetDeptList"))
                return "{\"code\":0,\"msg\":\"\",\"data\":{\"deptList\":[{\"deptCode\":\"D1\",\"deptName\":\"内科\"}]}}";
            // Any page other than 0 is held 1.5 s, so the focus moves below happen while page 1 is
            // still pending; the department list returns earlier and is never delayed.
            if (!query.contains("curPage=0"))
                try { Thread.sleep(1500); } catch (InterruptedException e) { }
            return page;
        });
        Activity screen = Robolectric.buildActivity(DoctorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorListActivity.class).putExtra("title", "医生介绍")).setup().get();
        android.support.v7.widget.RecyclerView grid = screen.findViewById(R.id.recycler_doctor);
        // All 40 cells of page 0 are loaded.
        assertTrue("the first page shows", waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 40));

        // The user moves through the last loaded cells before the next page has come.
        for (int position : new int[]{38, 39}) {
            // Scrolls first because findViewByPosition returns null for a cell that is not laid
            // out.
            grid.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            grid.getLayoutManager().findViewByPosition(position).requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Two focus events on the last cells must produce one page-1 request, not two.
        assertTrue("page 1 is asked for", waitFor(() -> count(asked, "curPage=1") == 1));
        // 80 is page 0's 40 plus page 1's 40 appended.
        assertTrue("the page 1 answer is appended", waitFor(() -> grid.getAdapter().getItemCount() == 80));
        // Checked after page 1 has been appended, so no page-2 request was made while page 1 was
        // pending.
        assertFalse("page 2 is not asked for before page 1 came", asked.stream().anyMatch(query -> query.contains("curPage=2")));
    }

    /** Starts a server on this machine answering each query with the given body, and points the player at it; gives the queries asked. */
    private List<String> serve(Function<String, String> bodyFor) throws Exception {
        // The handler adds queries on the server's thread while the test reads them, hence the
        // copy-on-write list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // valueOf turns a missing query into the text null, so the contains checks never meet
            // a null.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            asked.add(query);
            byte[] body = bodyFor.apply(query).getBytes(StandardCharsets.UTF_8);
            // For this server, length 0 would mean a chunked body of unknown size, so an empty
            // body is sent as -1, meaning no body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).setWebPort(server.getAddress().getPort());
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));
        return asked;
    }

    /**
     * Counts the recorded queries that contain the given fragment, such as an action name or
     * curPage=1.
     */
    private static long count(List<String> asked, String part) {
        return asked.stream().filter(query -> query.contains(part)).count();
    }

    /** The information screen, its server on this machine giving one category whose article has a video. */
    private Activity openArticle() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The category list request gets one category C1; any other request gets one item
            // whose HTML carries a video tag pointing at VIDEO.
            String data = query.contains("action=GetHospitalInfoCateList")
                    ? "{\"infoCateList\":[{\"cateId\":\"C1\",\"name\":\"健康教育\"}]}"
                    : "{\"infoItemList\":[{\"InfoItemId\":\"I1\",\"htmlContent\":\"<p>洗手的方法</p><video src='" + VIDEO + "'></video>\"}]}";
            byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).setWebPort(server.getAddress().getPort());
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));

        Intent intent = new Intent(app, InformationActivity.class).putExtra("title", "健康资讯");
        Activity screen = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        // Waits until the WebView has recorded a loadDataWithBaseURL call, which works with the
        // plain shadow and with PageWithOneVideo.
        assertTrue("the article loads", waitFor(() -> {
            WebView page = screen.findViewById(R.id.webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
        }));
        // One more idle runs whatever the load posted before the screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void tapTheMiddle(Activity screen) {
        View window = screen.getWindow().getDecorView();
        // Horizontal center, three quarters down: in a 1280 by 720 window the tap lands at (640,
        // 540).
        float x = window.getWidth() / 2f, y = window.getHeight() * 3 / 4f;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same point, 50 ms apart: one short tap rather than a drag or long press.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks up while the parent is a ViewGroup; the top of the hierarchy is not one, which ends
     * the loop.
     */
    private static boolean isInside(View view, View container) {
        for (ViewParent parent = view.getParent(); parent instanceof ViewGroup; parent = parent.getParent())
            if (parent == container)
                return true;
        return false;
    }

    /**
     * Like the questionnaire test's helper but with an 8 s limit: at most about 160 rounds of 50
     * ms, idling the main looper in each, with one final check at the deadline.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}

/*
 * Plays the yhdjys element in a ProgramPlayer tied to the activity's fragment manager and drives
 * its tab bar, broadcast tab, bed dialog and monitor tab through taps and main-looper idling.
 * playHost builds the activity and player, shown finds a visible fragment of a type, and tap
 * clicks a view on the host or on a fragment and then idles. The broadcast tests replace the
 * PlayerInfoDbHelper source with a proxy that knows one bed terminal. releaseHost, run after every
 * test, restores that source, clears call and UDP state and resets the player. The monitor test
 * holds back an HTTP reply to see what arrives after its tab is left.
 */
package cn.renleno.www.player.components.component.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.bradarex.apprtc.CallState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.avc.bed.BedMac;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.PlayerHost;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.hospital.util.fragment.AddressListFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.BedFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.BroadCastFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.EventFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.RoomFragment;
import cn.renleno.www.player.components.component.hospital.util.fragment.SettingFragment;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerInfo;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.rtc.UdpChannelClient;
import cn.renleno.www.player.widget.dialog.BedQueryDialog;

/**
 * The medical host (element yhdjys) as PlayerActivity plays it: its tab bar opens the first tab,
 * each shown tab opens its fragment, the 广播管理 tab opens and swaps its start and stop buttons,
 * and a bed's dialog hides what the bed lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalHostTest {

    /**
     * Captured when the test instance is built, before any test swaps in a proxy, so releaseHost
     * can put the real source back.
     */
    private final IPlayerInfo terminals = PlayerInfoDbHelper.iPlayerInfo;
    /**
     * Kept so a test can drive lifecycle steps such as pause, save and stop.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private ProgramPlayer player;

    /**
     * extraData is appended raw to the element's JSON, so it must start with a comma, e.g.
     * ,"isShow_monitor":"true"; an empty string plays the element as it comes. The fragment
     * manager is set before init and play.
     */
    private void playHost(String extraData) {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.setFragmentManager(activity.getFragmentManager());
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"yhdjys\",\"id\":\"h1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\""
                + extraData + "}]}");
        player.play();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs an attached view that isShown, so a fragment that is added but hidden, or has no view,
     * is skipped; returns the first match in the manager's list, or null.
     */
    private Fragment shown(Class<? extends Fragment> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown())
                return f;
        }
        return null;
    }

    /** Taps a view of the host (f null) or of one of its tab fragments. */
    private void tap(Fragment f, int id) {
        (f == null ? player : f.getView()).findViewById(id).performClick();
        // Idling after each tap lets fragment transactions and posted work finish before the
        // caller checks what is shown.
        idle();
    }

    /**
     * The terminals the host knows: a bed terminal on this machine, where nothing answers the
     * broadcast's call, and itself, looked up by its own id.
     */
    private static IPlayerInfo knownTerminals(PlayerInfo bed) {
        // Answers by method name alone: selectAllDevices gives a new list holding the one bed,
        // selectByDeviceId gives a terminal coded 6-101 for any non-null id, and other methods
        // fall through to defaults by return type.
        return (IPlayerInfo) Proxy.newProxyInstance(IPlayerInfo.class.getClassLoader(),
                new Class<?>[]{IPlayerInfo.class}, (proxy, method, args) -> {
                    if (method.getName().equals("selectAllDevices"))
                        return new ArrayList<>(Arrays.asList(bed));
                    if (method.getName().equals("selectByDeviceId") && args[0] != null) {
                        PlayerInfo self = new PlayerInfo();
                        self.setDeviceId((String) args[0]);
                        self.setCode("6-101");
                        return self;
                    }
                    // A null id to selectByDeviceId also lands here and gets null.
                    Class<?> type = method.getReturnType();
                    // Primitive return types get false, 0 or 0L, since a proxy returning null for
                    // a primitive throws when the value is unboxed; object types get null.
                    if (type == boolean.class)
                        return false;
                    if (type == int.class)
                        return 0;
                    return type == long.class ? (Object) 0L : null;
                });
    }

    @After
    public void releaseHost() {
        // Speech state, the UDP client and the terminal source are all static, so they are reset
        // here or the next test would start with them.
        CallState.setCurrentSpeechState(0);
        UdpChannelClient.getInstance().stopAllSendRtcMsg();
        PlayerInfoDbHelper.getInstance().setPlayerInfo(terminals);
        // The tab fragments are shared single instances: removing them lets the next test build
        // its own.
        if (player != null) {
            // Resetting the player removes the host, and idling lets that removal run.
            player.reset();
            idle();
        }
    }

    @Test
    public void theFirstTabOpensAndEachShownTabOpensItsFragment() {
        playHost("");
        // The first tab's fragment is shown without any tap.
        assertTrue("床位管理 shown first", shown(BedFragment.class) != null);
        assertEquals("the hidden tabs left the bar", 5,
                ((ViewGroup) player.findViewById(R.id.ll_bt_layout)).getChildCount());

        int[] tabs = {R.id.bt_room, R.id.bt_event, R.id.bt_address_list, R.id.btn_setting};
        Class<?>[] fragments = {RoomFragment.class, EventFragment.class, AddressListFragment.class, SettingFragment.class};
        // The two arrays pair by index: each tab tapped in turn must leave its own fragment shown.
        for (int i = 0; i < tabs.length; i++) {
            tap(null, tabs[i]);
            assertTrue(fragments[i].getSimpleName() + " shown", shown(fragments[i].asSubclass(Fragment.class)) != null);
        }
        // Once other tabs have opened, the first tab's fragment is no longer visible.
        assertTrue("床位管理 hidden", shown(BedFragment.class) == null);
    }

    @Test
    public void theMonitorTabShowsWhenTheElementEnablesIt() {
        // The flag is the JSON string "true", appended to the element's fields.
        playHost(",\"isShow_monitor\":\"true\"");
        View monitor = player.findViewById(R.id.bt_monitor);
        assertTrue("监控 in the bar", monitor != null && monitor.isShown());
    }

    @Test
    public void startingABroadcastSwapsItsStartButtonsForItsStopButtons() {
        BroadCastFragment broadcast = startSpeakingToOneBed();
        View root = broadcast.getView();
        // While speaking, both start buttons hide and the close button shows.
        assertFalse("对讲 hidden while broadcasting", root.findViewById(R.id.id_start_speak_broadcast).isShown());
        assertFalse(root.findViewById(R.id.id_start_text_broadcast).isShown());
        assertTrue(root.findViewById(R.id.id_close_speak_broadcast).isShown());

        tap(broadcast, R.id.id_close_speak_broadcast);
        // Nine seconds of looper time lets any delayed stop work run before the buttons are
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue("对讲 back once stopped", root.findViewById(R.id.id_start_speak_broadcast).isShown());
        assertFalse(root.findViewById(R.id.id_close_speak_broadcast).isShown());
    }

    @Test
    public void aTabSwitchAfterTheActivitySavedItsStateStillOpensTheTab() {
        playHost("");
        // A broadcast timer may switch tabs while the activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The tap comes after onSaveInstanceState and onStop, when FragmentManager refuses a plain
        // commit with an IllegalStateException; the host must still open the tab.
        tap(null, R.id.bt_room);
        // Checked through isAdded and isHidden rather than shown, which also needs the view to be
        // on screen.
        boolean open = false;
        for (Fragment f : activity.getFragmentManager().getFragments())
            open |= f instanceof RoomFragment && f.isAdded() && !f.isHidden();
        assertTrue("房间 opened", open);
    }

    @Test
    public void aBedWithOneDeviceAndNoPatientShowsNoSecondCallNorDetails() {
        playHost("");
        BedFragment beds = (BedFragment) shown(BedFragment.class);
        // One device id and no patient fields set; the dialog is built by calling CreateBedDialog
        // straight on the shown BedFragment.
        BedMac bed = new BedMac();
        bed.setBed("3");
        bed.setDeviceIds(Arrays.asList("d1"));
        beds.CreateBedDialog(bed);
        idle();

        BedQueryDialog dialog = (BedQueryDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_call).isShown());
        // One device leaves only the first call button, and no patient name hides the patient
        // fields.
        assertFalse("second call button hidden", dialog.findViewById(R.id.btn_call_2).isShown());
        assertFalse("patient fields hidden", dialog.findViewById(R.id.tv_patientName).isShown());
        dialog.dismiss();
    }

    /** Opens 广播管理 with one bed terminal known, selects it and starts speaking to it. */
    private BroadCastFragment startSpeakingToOneBed() {
        // The proxy goes in before playHost, so the host finds this bed terminal from the start.
        PlayerInfo bed = new PlayerInfo();
        bed.setDeviceId("bed-1");
        bed.setCode("6-108");
        bed.setBed("1");
        bed.setIp("127.0.0.1");
        PlayerInfoDbHelper.getInstance().setPlayerInfo(knownTerminals(bed));
        // The provider this terminal's own id is read from.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        playHost(",\"isShow_broadcast\":\"true\"");
        // The broadcast tab exists only because playHost enabled isShow_broadcast.
        tap(null, R.id.bt_broadcast);
        BroadCastFragment broadcast = (BroadCastFragment) shown(BroadCastFragment.class);
        assertTrue("广播管理 shown", broadcast != null);
        // Selects all beds, here the single known one, before starting to speak.
        tap(broadcast, R.id.id_all_bed);
        tap(broadcast, R.id.id_start_speak_broadcast);
        return broadcast;
    }

    @Test
    public void removingTheHostWhileABroadcastStartsLeavesTheTerminalIdle() {
        startSpeakingToOneBed();
        // Starting puts CallState into a speech state before any terminal answers.
        assertTrue("broadcast starting", CallState.isSpeechState());

        // Removing the host mid-start must bring the speech state back to SPEECH_STATE_IDLE.
        player.reset();
        idle();
        assertEquals("speech state idle once the host is gone", CallState.SPEECH_STATE_IDLE, CallState.getCurrentSpeechState());
    }

    @Test
    public void aMonitorListArrivingAfterTheMonitorTabIsLeftPlaysNothing() throws Exception {
        // Released once the monitor tab has been left, so the monitor reply is held back until
        // then.
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        // Loopback address, any free port, default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any query other than WardMediaMonitor gets an empty 404 at once; String.valueOf
            // turns a missing query into the text null instead of throwing.
            if (!String.valueOf(exchange.getRequestURI().getQuery()).contains("WardMediaMonitor")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            try {
                // Blocks this server thread until the test has switched away from the monitor tab.
                left.await();
            } catch (InterruptedException ignored) {
            }
            byte[] body = "{\"code\":0,\"msg\":\"\",\"data\":{\"monitors\":[{\"monitorName\":\"1床\",\"address\":\"rtsp://127.0.0.1/1\"}]}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted after the exchange is closed, so answered reaching 2 means two monitor
            // replies have gone out.
            answered.incrementAndGet();
        });
        server.start();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // Points the server address and web port at this server and sets a device id before
        // PlayerHost.provideMediaInfo is called.
        config.setServerIp("127.0.0.1");
        config.setPlayerDeviceId(RuntimeEnvironment.getApplication(), "monitor-test");
        ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).setWebPort(server.getAddress().getPort());
        PlayerHost.provideMediaInfo();
        try {
            playHost(",\"isShow_monitor\":\"true\"");
            // Opens the monitor tab, then leaves for the room tab while the reply is still held.
            tap(null, R.id.bt_monitor);
            tap(null, R.id.bt_room);
            AtomicInteger players = new AtomicInteger();
            // Set after both taps, so only MediaPlayer instances created once the tab is left are
            // counted.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
            left.countDown();
            // Waits up to about five real seconds for two replies, then half a second more before
            // idling so their results reach the main looper.
            for (int i = 0; i < 100 && answered.get() < 2; i++)
                Thread.sleep(50);
            Thread.sleep(500);
            idle();
            assertEquals("no stream started while hidden", 0, players.get());
        } finally {
            // Runs even when an assertion fails, stopping the server without delay.
            server.stop(0);
        }
    }
}

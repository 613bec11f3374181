package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

/**
 * The call screen (CallActivity, CallFragment and the layout it picks per terminal and call):
 * what a container hides or shows goes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private Application app;
    private String deviceId;
    private ServerSocket room;
    private volatile Socket roomClient;
    private ActivityController<CallActivity> opened;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        deviceId = SystemService.getDeviceId(app);
        config.setPlayerDeviceId(app, deviceId);
        PlayerInfoDbHelper.getInstance().setPlayerInfo(PlayerInfoTable.getInstance(app));
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO",
                "android.permission.INTERNET");
    }

    @After
    public void tearDown() throws IOException {
        // Closing the screen ends its call (the call state is static).
        if (opened != null)
            opened.pause().stop().destroy();
        if (roomClient != null)
            roomClient.close();
        if (room != null)
            room.close();
    }

    /** A nurse station's screen for a bed's video call starts full screen: no 返回, until 退出全屏. */
    @Test
    public void fullScreenVideoCallHidesTheBackButtonWithItsBar() {
        CallActivity screen = open("6-101", call("S1", "BED-1", "6-108", 0, 2));

        assertFalse("full screen: the back bar and its 返回 are hidden", screen.findViewById(R.id.btn_back).isShown());
        screen.findViewById(R.id.tv_exit_fullscreen).performClick();
        assertTrue(screen.findViewById(R.id.btn_back).isShown());
        screen.findViewById(R.id.tv_enter_fullscreen).performClick();
        assertFalse(screen.findViewById(R.id.btn_back).isShown());
    }

    /** The nurse's watch gets a backup call: only 知道了 is offered, and the call is named once. */
    @Test
    public void watchOffersNoAnswerForABackupCall() {
        CallActivity screen = open("6-111", call("S1", "BED-1", "6-108", 2, 0));

        assertTrue(screen.findViewById(R.id.call_slider_known).isShown());
        assertFalse("a backup call can't be answered", screen.findViewById(R.id.answer_call_slider_view).isShown());
        assertTrue(screen.findViewById(R.id.call_prompt).isShown());
        assertFalse("the in-call panel waits for an answer", screen.findViewById(R.id.call_info).isShown());
    }

    /**
     * A bed terminal in a call taps a waiting call in the queue: the details dialog shows the
     * call's picture in place of the info rows.
     */
    @Test
    public void bedTerminalsCallDetailsShowAPictureInsteadOfTheInfoRows() throws IOException {
        room = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try {
                roomClient = room.accept();
            } catch (IOException closed) {
                // at the end
            }
        });
        serving.setDaemon(true);
        serving.start();
        RtcCallModel first = call("S1", "HOST-1", "6-101", 0, 0);
        first.getPlayer().setIp("127.0.0.1");
        first.setPort(room.getLocalPort());
        CallActivity screen = open("6-108", first);
        // The host's call is answered at once; a second host calls meanwhile and waits in the queue.
        screen.addNewCallData(call("S2", "HOST-2", "6-102", 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView queue = screen.findViewById(R.id.recycleview_callqueue);
        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_callname).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertTrue(details.findViewById(R.id.image).isShown());
        View ipRow = details.findViewById(R.id.id_patientName);
        assertFalse("the info rows go with ll_info", ipRow.isShown());
        assertFalse(details.findViewById(R.id.id_value_name).isShown());
    }

    /** A nurse station gets the same bed call twice (a repeated packet): it is queued, and rung, once. */
    @Test
    public void aRepeatedCallIsQueuedOnce() {
        CallActivity screen = open("6-101", call("S1", "BED-1", "6-108", 2, 0));
        screen.addNewCallData(call("S1", "BED-1", "6-108", 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView queue = screen.findViewById(R.id.recycleview_callqueue);
        assertEquals(1, queue.getAdapter().getItemCount());
    }

    /** A room terminal shows a bed's backup call; the patient's details arrive and fill its layout. */
    @Test
    public void roomTerminalTakesPatientDetailsForABedsBackupCall() {
        CallActivity screen = open("6-107", call("S1", "BED-1", "6-108", 2, 0));
        CallFragment fragment = (CallFragment) screen.getFragmentManager().findFragmentById(R.id.call_fragment_container);

        fragment.upInpatientInfo();
        assertTrue(screen.findViewById(R.id.tv_callname).isShown());
    }

    private RtcCallModel call(String session, String fromDevice, String fromCode, int type, int voiceVideo) {
        PlayerInfo caller = new PlayerInfo();
        caller.setDeviceId(fromDevice);
        caller.setCode(fromCode);
        RtcCallModel call = new RtcCallModel(session, caller);
        call.setCallType(type);
        call.setCallVoiceVideo(voiceVideo);
        return call;
    }

    /** This terminal (its code) opens the call screen for an incoming call, as DataProvider does. */
    private CallActivity open(String terminalCode, RtcCallModel call) {
        PlayerInfo self = new PlayerInfo();
        self.setDeviceId(deviceId);
        self.setCode(terminalCode);
        PlayerInfoDbHelper.getInstance().insertOrUpdatePlayerInfo(self);
        Intent intent = new Intent(app, CallActivity.class)
                .putExtra("org.bradarex.apprtc.CALL_RTC_CALL_MODEL", call).putExtra("code", terminalCode);
        opened = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity screen = opened.get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}

/*
 * Runs one intercom call end to end through CallActivity under Robolectric, with a fake room
 * server on loopback that records each line the terminal sends. The test sets up config, the
 * player table and permissions, then opens the screen. It steps the main looper until the screen
 * reaches "startCall:end". It then checks the register message and feeds in the joined and offer
 * messages. Last, it waits for an answer addressed to HOST-1.
 */
package org.bradarex.apprtc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

/**
 * An intercom call from the nurse station (host) to this bed terminal: the call screen answers at
 * once and joins the host's room (a stand-in TCP room on 127.0.0.1, one JSON message a line);
 * the room answers at once with the clients in it and the host's offer, and the terminal answers
 * the host.
 */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * Filled by the server thread and read by the test thread; the blocking queue makes that
     * hand-off thread-safe.
     */
    private final BlockingQueue<String> fromTerminal = new LinkedBlockingQueue<>();
    private ServerSocket room;
    /**
     * Written on the server thread when the connection is accepted, so volatile lets the test
     * thread see it.
     */
    private volatile Socket terminal;

    @After
    public void tearDown() throws IOException {
        if (terminal != null)
            terminal.close();
        // Closing the listener ends a pending accept or read on the server thread with an
        // IOException.
        room.close();
    }

    @Test
    public void aRoomThatAnswersAtOnceGetsTheTerminalsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // The terminal's server address points at loopback, where the fake room runs.
        config.setServerIp("127.0.0.1");
        // The app's provider is registered by hand before the device id is read, because
        // Robolectric doesn't start it on its own.
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        String deviceId = SystemService.getDeviceId(app);
        config.setPlayerDeviceId(app, deviceId);
        // What WelcomeActivity prepares: the player table, holding this terminal.
        PlayerInfoDbHelper.getInstance().setPlayerInfo(PlayerInfoTable.getInstance(app));
        PlayerInfo self = new PlayerInfo();
        self.setDeviceId(deviceId);
        self.setCode("6-108");
        PlayerInfoDbHelper.getInstance().insertOrUpdatePlayerInfo(self);
        // The permissions the manifest asks for, granted at install.
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO",
                "android.permission.INTERNET");
        // Port 0 picks a free port; binding to loopback keeps the room off the network.
        room = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try {
                // Only one connection is accepted, the terminal's.
                terminal = room.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(terminal.getInputStream(), StandardCharsets.UTF_8));
                // Each line is queued until the socket closes.
                for (String line; (line = in.readLine()) != null; )
                    fromTerminal.add(line);
            } catch (IOException closed) {
                // at the end
            }
        });
        // A daemon thread can't keep the test JVM alive if it is still blocked.
        serving.setDaemon(true);
        serving.start();

        PlayerInfo host = new PlayerInfo();
        host.setDeviceId("HOST-1");
        host.setCode("6-101");
        RtcCallModel call = new RtcCallModel("S1", host);
        host.setIp("127.0.0.1");
        call.setPort(room.getLocalPort());
        call.setCallType(0);
        Intent intent = new Intent(app, CallActivity.class)
                .putExtra("org.bradarex.apprtc.CALL_RTC_CALL_MODEL", call).putExtra("code", "6-108");
        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(CallActivity.class, intent).setup();
        // The main thread runs until the screen has asked to join the room, then waits: the room
        // answers before it runs again.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs queued main-thread tasks one at a time, for at most 500 rounds. It stops once the
        // screen logs "startCall:end", and sleeps 10 ms when the queue is idle so background
        // threads can post work.
        for (int i = 0; i < 500 && !traced("startCall:end"); i++) {
            if (main.isIdle())
                Thread.sleep(10);
            else
                main.runOneTask();
        }
        // The first line from the terminal is its register request; the test waits up to 5 s for
        // it.
        String register = fromTerminal.poll(5, TimeUnit.SECONDS);
        assertTrue(register, register != null && register.contains("\"cmd\":\"SW_REGISTER\",\"roomId\":\"S1\""));
        // Auto-flush sends each println at once.
        PrintWriter out = new PrintWriter(terminal.getOutputStream(), true);
        // roomClients is a JSON string that holds an array, hence the escaped quotes; it lists
        // this terminal and HOST-1.
        out.println("{\"cmd\":\"SW_SELF_JOINED\",\"roomId\":\"S1\",\"roomClients\":\"[{\\\"clientId\\\":\\\"" + deviceId
                + "\\\"},{\\\"clientId\\\":\\\"HOST-1\\\"}]\"}");
        out.println("{\"cmd\":\"SW_MESSAGE\",\"roomId\":\"S1\",\"from\":\"HOST-1\",\"to\":\"" + deviceId
                + "\",\"type\":\"offer\",\"sdp\":\"v=0\"}");
        // Gives the terminal's reader thread time to take in both lines before the main looper
        // runs again.
        Thread.sleep(500);

        String answer = null;
        // Up to 100 rounds of 50 ms (about 5 s) drain the main looper and rescan every queued
        // line. The queue is iterated, not drained, so earlier lines stay in it.
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : fromTerminal)
                if (line.contains("\"type\":\"answer\"") && line.contains("\"to\":\"HOST-1\""))
                    answer = line;
        }
        assertNotNull("the terminal answers the host's offer", answer);
    }

    /**
     * Matches by prefix on messages logged under the "rtctrace" tag.
     */
    private static boolean traced(String step) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("rtctrace"))
            if (item.msg.startsWith(step))
                return true;
        return false;
    }
}

/*
 * Runs the real CommandRoutine against a java_websocket server on an ephemeral loopback port.
 * setUp saves that server's ws url, starts the routine and waits for it to connect, keeping the
 * connection so tests can push instruct frames to the device. Frames the device sends land in
 * fromDevice; reply and answerTimeRequest drain that queue until they find a frame matching a
 * message type and timestamp or an instruct. Effects are read from a SWProvider subclass
 * registered under the provider's authority, the recorded player window, AudioManager and
 * Robolectric's broadcast list. Tests that change global state (call state, device code, default
 * time zone) restore it in finally.
 */
package cn.renleno.www.player.service.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.media.AudioManager;

import org.bradarex.apprtc.CallState;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.player.PlayerWindowRecorder;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;

/**
 * The command channel: a websocket server on 127.0.0.1 plays the management server, the real
 * CommandRoutine connects to it (address from the saved ws url) and answers its instructs.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandRoutineTest {
    /**
     * Filled on the server's thread, drained by the test thread.
     */
    private final BlockingQueue<String> fromDevice = new LinkedBlockingQueue<>();
    /**
     * Every frame reply consumed, in arrival order, matching or not, so a test can look back at
     * frames it skipped; answerTimeRequest does not add to it.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Released on the first connection; setUp waits on it before any test runs.
     */
    private final CountDownLatch opened = new CountDownLatch(1);
    /**
     * Volatile because onOpen writes it on the server's thread and tests read it.
     */
    private volatile WebSocket device;
    /**
     * Value of the "code" header in the device's handshake, null if the header was absent.
     */
    private volatile String codeHeader;
    private WebSocketServer server;
    private CommandRoutine routine;
    private AudioManager audio;
    private PlayerWindowRecorder window;

    /**
     * The companion system app's provider (the SWProvider stand-in: device id, work folder), here
     * also recording the volume it is asked to set and answering that it did.
     */
    public static class SystemApp extends SWProvider {
        /**
         * Static because Robolectric creates the provider instance; setUp clears it so each test
         * sees only its own call.
         */
        static volatile Integer volumeSet;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method other than setVolume gets the parent provider's answer.
            if (!"setVolume".equals(method))
                return super.call(method, arg, extras);
            // getInt gives 0 when the extras carry no "volume" key.
            volumeSet = extras.getInt("volume");
            Bundle answer = new Bundle();
            answer.putBoolean("result", true);
            return answer;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemApp.volumeSet = null;
        // Registered under the authority the device resolves, so its provider calls reach this
        // subclass.
        Robolectric.setupContentProvider(SystemApp.class, "cn.renleno.provider.SWProvider");
        window = PlayerWindowRecorder.install();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 binds a free port; getPort below gives the one chosen.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                codeHeader = handshake.getFieldValue("code");
                device = conn;
                opened.countDown();
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                fromDevice.add(message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        // Lets a port still in TIME_WAIT from an earlier run be bound again.
        server.setReuseAddr(true);
        server.start();
        // The ws url below reads getPort, so the server must have started first.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setWsUrl(app, "ws://127.0.0.1:" + server.getPort());

        routine = new CommandRoutine();
        routine.start();
        // The routine connects on its own thread; this waits up to 5 s for onOpen.
        assertTrue("device connected", opened.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        // The routine is stopped before the server, then the server closes with a one-second
        // timeout.
        routine.stop();
        server.stop(1000);
        // The jobs queued on open (report, program sync, ...) are not run by these tests.
        ActionManager.instance().release();
    }

    /** Waits for the device's reply of the given type to the instruct sent with timeStamp. */
    private JSONObject reply(String msgType, String timeStamp) throws Exception {
        // One 5 s deadline for the whole search; each poll waits only for the time left, so many
        // non-matching frames cannot stretch the wait.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String text = fromDevice.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (text == null)
                break;
            seen.add(text);
            JSONObject msg = new JSONObject(text);
            // Replies carry the instruct's timeStamp as reqTimeStamp; here type "1" is the accept
            // and "2" the done reply.
            if (timeStamp.equals(msg.optString("reqTimeStamp")) && msgType.equals(msg.optString("msgType")))
                return msg;
        }
        return null;
    }

    @Test
    public void setVolumeInstructAsksTheSystemAppForTheVolumeAndIsAcceptedThenDone() throws Exception {
        assertNotNull("the device names itself in the code header", codeHeader);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // subInstruct is itself a JSON string nested in the frame.
        device.send("{\"instruct\":\"setVolume\",\"subInstruct\":\"{\\\"volume\\\":60}\",\"timeStamp\":\"t1\"}");

        JSONObject accepted = reply("1", "t1");
        assertNotNull("accept reply", accepted);
        assertEquals("setVolume", accepted.getString("reqInstruct"));
        assertNotNull("done reply", reply("2", "t1"));
        // Percent turned into steps: with a max of 15, 15 * 60 / 100 = 9.0, which rounds to 9.
        assertEquals("volume steps asked of the system app", (Integer) Math.round(max * 60 / 100f), SystemApp.volumeSet);
    }

    @Test
    public void getVolumeAnswersThePercentageInTheDoneReply() throws Exception {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division: a max of 15 sets 7 steps.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);

        device.send("{\"instruct\":\"getVolume\",\"timeStamp\":\"t2\"}");

        JSONObject done = reply("2", "t2");
        assertNotNull(done);
        // Expected percentage from the same steps: 7 * 100.0 / 15 = 46.67, which rounds to 47.
        assertEquals(Math.round(max / 2 * 100.0 / max), new JSONObject(done.getString("data")).getInt("volume"));
    }

    /** Waits for the device's next getSysTime request and answers it with the given server time. */
    private void answerTimeRequest(String serverTime) throws Exception {
        // Frames other than a getSysTime request are dropped, and the answer echoes the request's
        // timeStamp so the device can pair them.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String text = fromDevice.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (text == null)
                break;
            JSONObject msg = new JSONObject(text);
            if ("getSysTime".equals(msg.optString("instruct"))) {
                device.send(new JSONObject().put("reqInstruct", "getSysTime")
                        .put("timeStamp", msg.getString("timeStamp")).put("data", serverTime).toString());
                return;
            }
        }
        throw new AssertionError("no getSysTime request");
    }

    @Test
    public void onConnectTheClockIsSetFromTwoServerReadingsPlusHalfTheirGap() throws Exception {
        // A zone without daylight saving, so the device offset the code reads now is the January one.
        TimeZone zone = TimeZone.getDefault();
        // The old default is kept above and put back in finally so later tests see the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // The two readings are one second apart, at 03:04:05 and 03:04:06 with a +08:00
            // offset.
            answerTimeRequest("2026-01-02 03:04:05[+08:00].000000");
            answerTimeRequest("2026-01-02 03:04:06[+08:00].000000");
            // Expected: the second reading plus half the one-second gap, 03:04:06.500 at +08:00,
            // which is 19:04:06.500 UTC on the previous day.
            assertEquals(Instant.parse("2026-01-01T19:04:06.500Z").toEpochMilli(), setTimeBroadcast().getLongExtra("time", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Rescans all broadcasts every 50 ms for up to 5 s and keeps the last SET_TIME found.
     */
    private Intent setTimeBroadcast() throws InterruptedException {
        Intent setTime = null;
        long end = System.currentTimeMillis() + 5000;
        while (setTime == null && System.currentTimeMillis() < end) {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if ("renleno.intent.action.SET_TIME".equals(sent.getAction()))
                    setTime = sent;
            Thread.sleep(50);
        }
        assertNotNull("the clock is set through the system app", setTime);
        return setTime;
    }

    @Test
    public void hwgCallQueueDataReachesTheScreenThroughTheCommandQueue() throws Exception {
        // The queue data travels inside subInstruct as nested JSON with isCall and type both 1.
        device.send("{\"instruct\":\"hwgCall\",\"subInstruct\":\"{\\\"content\\\":\\\"A012 诊室3\\\",\\\"isCall\\\":1,\\\"type\\\":1}\",\"timeStamp\":\"q1\"}");
        assertNotNull(reply("2", "q1"));

        // The queue thread first waits out the start-up reserved-program check (5 s).
        long end = System.currentTimeMillis() + 8000;
        while (window.callsOf("changeData").isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // Exactly one changeData call, so the frame reached the screen once.
        assertEquals(1, window.callsOf("changeData").size());
        // The first argument of that call is the queue model the device built from the frame.
        QueueDataModel shown = (QueueDataModel) window.callsOf("changeData").get(0)[0];
        assertEquals("A012 诊室3", shown.getContent());
        assertEquals(1, shown.getIsCall());
    }

    /**
     * Looks through every broadcast sent since the application started, not only those of this
     * test.
     */
    private boolean rebootBroadcast() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("renleno.intent.action.REBOOT".equals(sent.getAction()))
                return true;
        return false;
    }

    @Test
    public void rebootWaitsWhileAnIntercomTerminalIsInACall() throws Exception {
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        // Saved so finally can put it back; the device code and CallState are shared by every
        // test.
        String code = config.getCode();
        config.setCode(PlayerCode.PLAYER_AVC_BED);
        CallState.setCurrentCallState(CallState.CALL_STATE_CALLING);
        try {
            device.send("{\"instruct\":\"reboot\",\"timeStamp\":\"r1\"}");
            // The done reply still comes while the reboot is held back.
            assertNotNull("done is still answered", reply("2", "r1"));
            assertFalse(rebootBroadcast());
            assertTrue(window.callsOf("stop").isEmpty());

            CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
            // A new instruct with its own timestamp, sent once the call has ended.
            device.send("{\"instruct\":\"reboot\",\"timeStamp\":\"r2\"}");
            assertNotNull(reply("2", "r2"));
            assertTrue("the system app is asked to reboot", rebootBroadcast());
            // The window is stopped once, only for the reboot that went ahead.
            assertEquals(1, window.callsOf("stop").size());
        } finally {
            CallState.setCurrentCallState(CallState.CALL_STATE_IDLE);
            config.setCode(code);
        }
    }

    @Test
    public void malformedFramesAreDroppedAndUnknownInstructsOnlyAcknowledged() throws Exception {
        // Not JSON at all; the next frame has no instruct and the one after names an instruct the
        // device does not know.
        device.send("{not json");
        device.send("{\"subInstruct\":\"x\",\"timeStamp\":\"t3\"}");
        device.send("{\"instruct\":\"noSuchInstruct\",\"timeStamp\":\"t4\"}");

        JSONObject done = reply("2", "t4");
        assertNotNull("an unknown instruct is still acknowledged", done);
        assertEquals("noSuchInstruct", done.getString("reqInstruct"));
        // Passes when data is absent or JSON null.
        assertFalse("and answers no data", done.has("data") && !done.isNull("data"));
        // Replies come in order, so any answer to the frames without an instruct came before.
        for (String text : seen) {
            // Any reply to the frame stamped t3 would show that timestamp.
            assertFalse(text, text.contains("t3"));
        }
        // The channel still works after the bad frames.
        device.send("{\"instruct\":\"getVolume\",\"timeStamp\":\"t5\"}");
        assertNotNull(reply("2", "t5"));
    }
}

/*
 * Runs the speech queue end to end under Robolectric. The first test points the configuration at a
 * local ManagementServer on a free loopback port and queues two calls through
 * QueueCallUtilFactory. It then checks the order of the OnQueueListener events, the downloaded
 * files and the shadow media players. The other tests build engines directly, or disturb the
 * factory and the text-to-speech engine, to cover a call put first, a call after shutdown and a
 * refused utterance. The tests share the factory instance and the configuration manager, so stop()
 * removes the listener, stops any server and clears the mount after each test.
 */
package cn.renleno.www.player.utils.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.renleno.server.ManagementServer;
import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.player.PlayerHost;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;

/**
 * Queue calls spoken with the server's speech files: for each call TtsSpeaker has DownloadTask ask
 * the server stand-in (on 127.0.0.1 at the web port the code reads) for the speech file and keep
 * it in the work folder's tts folder, plays it, and the engine goes on to the next call.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsSpeakerTest {
    /**
     * Listener key used by every test; calls added under it report to the listener set for it, and
     * stop() removes that listener afterwards.
     */
    private static final String KEY = "TtsSpeakerTest";
    private ManagementServer server;

    @After
    public void stop() throws InterruptedException {
        // getInstance() hands back a shared instance, so a listener left registered could record
        // calls made by a later test.
        QueueCallUtilFactory.getInstance().removeOnQueueListener(KEY);
        // Only the first test starts a server; in the others this field stays null.
        if (server != null)
            server.stop();
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    @Test
    public void queueCallsAreSpokenFromTheStandInsSpeechFilesOneAfterTheOther() throws Exception {
        PlayerHost.provideMediaInfo();
        // Copy-on-write because the create listener may run on the speaker's threads while the
        // test thread reads the size; each MediaPlayer created from here on adds its shadow, so
        // players.size() counts the files played so far.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        // Points the configuration at the app's external files folder; stop() sets it back to
        // empty so later tests do not inherit it.
        config.setMount(app.getExternalFilesDir(null).getPath());
        config.setPlayerDeviceId(app, "tts-test");
        int port;
        // Binding port 0 on the loopback makes the system hand out a free port, and the try closes
        // the socket so the server can take it; if the system hands out 50123, both setWebPort and
        // the server use 50123.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        ((ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).setWebPort(port);
        // The programs folder is resolved against the working directory of the test run.
        server = new ManagementServer(port, new File("stubs/cn/renleno/server/programs"));
        server.start();

        List<String> events = new CopyOnWriteArrayList<>();
        QueueCallUtilFactory.getInstance().setOnQueueListener(KEY, new OnQueueListener<String>() {
            public String tranString(String call) {
                return call;
            }

            public void onBefore(String call, boolean isCall) {
                events.add("speak " + call);
            }

            // players.size() here counts the players created so far, so the expected 1 and then 2
            // show that each call got its own player before it finished.
            public void onAfter(CallData<String> call, CallData<String> next) {
                events.add("done " + call.content + " after " + players.size() + " file(s)");
            }

            public void onAllDone() {
                events.add("all done");
            }
        });
        QueueCallUtilFactory.getInstance().addAndStartSpeak(KEY, "请A002号到5诊室");
        QueueCallUtilFactory.getInstance().addAndStartSpeak(KEY, "请A003号到6诊室");
        // Polls for up to 30 s. Each round sleeps so the download and player threads can advance,
        // then runs 50 ms of main-looper time so posted callbacks and player completions run; the
        // loop stops early once all done is recorded.
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains("all done") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(List.of("speak 请A002号到5诊室", "done 请A002号到5诊室 after 1 file(s)",
                "speak 请A003号到6诊室", "done 请A003号到6诊室 after 2 file(s)", "all done"), events);
        List<DataSource> kept = new ArrayList<>();
        // Only plain files count: each name must be 32 lowercase hex characters plus .wav, and
        // there must be exactly two, one per call.
        for (File file : new File(config.getWorkDirectory(), "tts").listFiles(File::isFile)) {
            assertTrue(file.getName(), file.getName().matches("[0-9a-f]{32}\\.wav"));
            kept.add(DataSource.toDataSource(file.getAbsolutePath()));
        }
        assertEquals(2, kept.size());
        for (ShadowMediaPlayer player : players) {
            // remove returns false when a player's source is not a kept file or was already
            // matched, so the two kept files must be played once each.
            assertTrue("plays a kept file", kept.remove(player.getDataSource()));
            // A duration above zero with the raw position equal to it means the file played to its
            // end and was not cut off.
            assertTrue("plays to the end", player.getDurationRaw() > 0 && player.getCurrentPositionRaw() == player.getDurationRaw());
        }
    }

    @Test
    public void aCallPutFirstWhileAnotherIsShownComesNextAndTheShownOneIsNotRepeated() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        QueueCallUtilFactory.getInstance().setOnQueueListener(KEY, new OnQueueListener<String>() {
            public String tranString(String call) {
                return call;
            }

            public void onBefore(String call, boolean isCall) {
                events.add("show " + call);
            }

            public void onAfter(CallData<String> call, CallData<String> next) {
            }

            public void onAllDone() {
                events.add("all done");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Runs the same scenario on both QueueCallVoicer implementations with the same 50, 50
        // arguments; events is cleared first so each assertion sees only that engine's calls.
        for (QueueCallVoicer<String> engine : List.of(new TtsQueueEngine<String>(app, 50, 50), new QueueCallUtil<String>(app, 50, 50))) {
            events.clear();
            CallData<String> shown = new CallData<>("请A004号到7诊室", false);
            CallData<String> urgent = new CallData<>("请A001号到1诊室", false);
            // These calls bypass the factory, so the key on each CallData is what ties their
            // events to the listener set above.
            shown.keyQueueListener = urgent.keyQueueListener = KEY;
            engine.add(shown, 1);
            engine.startSpeak();
            // The shown call is added and started before urgent is put first, so urgent must come
            // right after it and the shown call must not be shown a second time.
            engine.addFirst(urgent);
            long end = System.currentTimeMillis() + 10000;
            while (!events.contains("all done") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // Shut down inside the loop so the first engine has stopped before the second one
            // starts.
            engine.shutdown();

            // The simple class name labels a failure with the engine that produced it.
            assertEquals(engine.getClass().getSimpleName(), List.of("show 请A004号到7诊室", "show 请A001号到1诊室", "all done"), events);
        }
    }

    @Test
    public void aCallAfterTheFactoryIsShutDownIsDroppedWithoutThrowing() {
        // Shuts down the shared factory; the test passes as long as the add that follows throws
        // nothing.
        QueueCallUtilFactory.getInstance().shutdown();

        QueueCallUtilFactory.getInstance().addAndStartSpeak(KEY, "请A005号到8诊室");
    }

    @Test
    public void aCallTheSpeechEngineRejectsIsPassedOver() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a package under this name with the shadow package manager before the queue is
        // built; applicationInfo carries the same package name.
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.iflytek.vflynote";
        engine.applicationInfo = new ApplicationInfo();
        engine.applicationInfo.packageName = engine.packageName;
        shadowOf(app.getPackageManager()).installPackage(engine);
        QueueCallUtil<String> queue = new QueueCallUtil<>(app, 50, 50);
        // The queue's constructor creates a TextToSpeech, which the shadow reports as the last
        // instance; its init listener is then called by hand with SUCCESS.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A shut down engine refuses each utterance and reports nothing.
        tts.shutdown();

        queue.add(new CallData<>("请A006号到9诊室", true), 1);
        queue.startSpeak();
        // One second of main-looper time gives the queue room to move past the refused utterance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Read before shutdown so the value reflects the refusal and not the shutdown.
        boolean stuck = queue.isSpeaking();
        queue.shutdown();
        assertFalse("the queue goes on", stuck);
    }
}

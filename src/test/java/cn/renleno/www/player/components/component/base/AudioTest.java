/*
 * Robolectric tests of the Audio element inside a ProgramPlayer. Each test makes a fresh work
 * folder under the app's external files directory and sets it as the configuration mount, so an
 * item src of /audio/x resolves to resource/audio/x inside it. It writes WAV files of known
 * length, then calls PlayerHost.provideMediaInfo and plays. play loads a one-element program (the
 * given file, then b.wav), and audioOf finds the Audio child. The tests compare the data source on
 * its ShadowMediaPlayer while moving the main looper's clock forward. tearDown resets the mount to
 * empty.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import cn.renleno.www.player.PlayerHost;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;

/** A program's audio plays its items in turn, each for its length, and wraps to the first. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @After
    public void tearDown() {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    @Test
    public void anAudioPlaysItsItemsInTurn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        // System.nanoTime gives each run a folder of its own, so files from another test don't mix
        // in.
        File work = new File(activity.getExternalFilesDir(null), "audio-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        // a.wav lasts 1 s and b.wav 2 s; these lengths set when the player switches items.
        File a = wav(new File(work, "resource/audio/a.wav"), 1);
        File b = wav(new File(work, "resource/audio/b.wav"), 2);
        PlayerHost.provideMediaInfo();

        ProgramPlayer player = play(activity, "a.wav");
        Audio audio = audioOf(player);

        assertEquals("a.wav first", DataSource.toDataSource(a.getPath()), shadowOf(audio.audioPlayer).getDataSource());
        // Advances the looper clock by 1000 ms, a.wav's length, so the switch to b.wav falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("b.wav after a.wav's second", DataSource.toDataSource(b.getPath()), shadowOf(audio.audioPlayer).getDataSource());
        // Another 2000 ms, b.wav's length. With two items, the next one wraps to a.wav.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("a.wav again after b.wav's two", DataSource.toDataSource(a.getPath()), shadowOf(audio.audioPlayer).getDataSource());
        player.stop();
    }

    /** An item whose file can't be opened is passed over: the next item plays. */
    @Test
    public void anItemThatCannotBeOpenedIsSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        File work = new File(activity.getExternalFilesDir(null), "audio-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        File b = wav(new File(work, "resource/audio/b.wav"), 2);
        PlayerHost.provideMediaInfo();
        // Setting this data source on a shadow media player will throw the IOException. gone.wav
        // itself is never written.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(work, "resource/audio/gone.wav").getPath()),
                new IOException("no such file"));

        ProgramPlayer player = play(activity, "gone.wav");
        Audio audio = audioOf(player);

        // Checked straight after play without advancing the clock: the skip to b.wav happens at
        // once.
        assertEquals("b.wav in place of the missing one", DataSource.toDataSource(b.getPath()), shadowOf(audio.audioPlayer).getDataSource());
        player.stop();
    }

    /** Plays a program of one audio element whose items are the given file, then b.wav. */
    private static ProgramPlayer play(Activity activity, String first) {
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        // A new DataProvider and the highlight drawable are the player's inputs.
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        // 960x540 is half of the program's 1920x1080 container.
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // The first item's src comes from the argument, and the second is always /audio/b.wav.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"audio\",\"id\":\"a1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"item\":[{\"id\":\"a1-0\",\"src\":\"/audio/" + first + "\"},{\"id\":\"a1-1\",\"src\":\"/audio/b.wav\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static Audio audioOf(ProgramPlayer player) {
        // Stays null if no child is an Audio; if several were, the last one found would be kept.
        Audio audio = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Audio) audio = (Audio) player.getChildAt(i);
        return audio;
    }

    /** A silent WAV of the given seconds: 8 kHz, 8 bit, mono (8000 bytes a second). */
    private static File wav(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // 44 header bytes plus 8000 data bytes a second: 2 s gives 16044 bytes. Little-endian byte
        // order, as the RIFF format requires.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes: 36 + data, so 16036 for 2 s.
        // Then come the fmt chunk (size 16, PCM 1, one channel, 8000 Hz, 8000 bytes/s, block align
        // 1, 8 bits) and the data size. The data bytes keep the zeros from allocate.
        wav.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The buffer was allocated at exactly its filled size, so the backing array is the
            // whole file.
            out.write(wav.array());
        }
        return file;
    }
}

/*
 * Robolectric tests of the Gif element. playGif writes the GIF byte table to resource/image/a.gif
 * under a fresh mount folder, then loads and plays a one-gif program in a ProgramPlayer. It polls
 * for up to 5 s of real time, idling the main looper every 20 ms, until the element's first child
 * has an AnimationDrawable background. The player field keeps the player so each test can stop it,
 * and tearDown clears the mount.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.base.util.GifView;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;

/** A program's gif is decoded into its frames, each with its delay, and played. */
@RunWith(RobolectricTestRunner.class)
public class GifTest {

    /** 2x1 pixels, three frames: red, green and blue. Delays 100, 200 and 300 ms. */
    private static final int[] GIF = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x81, 0, 0,
            0xFF, 0, 0, 0, 0xFF, 0, 0, 0, 0xFF, 0, 0, 0,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x0A, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x4C, 0x0A, 0,
            0x21, 0xF9, 4, 0, 30, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x94, 0x0A, 0,
            0x3B};

    @After
    public void tearDown() {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    /**
     * Set by playGif so each test can call stop on the player it made.
     */
    private ProgramPlayer player;

    /** Plays a program of one gif element and waits until its view shows the animation. */
    private Gif playGif() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        File work = new File(activity.getExternalFilesDir(null), "gif-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        File gif = new File(work, "resource/image/a.gif");
        gif.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // write(int) keeps only the low 8 bits of each value, so each entry of the table
            // becomes one byte.
            for (int b : GIF) out.write(b);
        }

        player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"gif\",\"id\":\"g1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"item\":[{\"id\":\"g1-0\",\"src\":\"/image/a.gif\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        Gif element = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Gif) element = (Gif) player.getChildAt(i);
        // The gif element's first child is the view that gets the animation as its background.
        android.view.View view = element.getChildAt(0);
        // If the deadline passes, the loop ends and the element is still returned; the tests then
        // fail on their cast or assertions.
        long end = System.currentTimeMillis() + 5000;
        while (!(view.getBackground() instanceof AnimationDrawable) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return element;
    }

    @Test
    public void aGifPlaysItsFramesWithTheirDelays() throws Exception {
        android.view.View view = playGif().getChildAt(0);

        AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        assertEquals(3, animation.getNumberOfFrames());
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // Frame i expects 100 * (i + 1) ms: 100, 200 and 300.
            assertEquals(100 * (i + 1), animation.getDuration(i));
            // Each frame's colour is read from pixel (0, 0) of its bitmap.
            assertEquals(colours[i], ((BitmapDrawable) animation.getFrame(i)).getBitmap().getPixel(0, 0));
        }
        assertTrue(animation.isRunning());
        player.stop();
    }

    @Test
    public void aSecondPlayWhileRunningReportsOneCompletionAPass() throws Exception {
        Gif element = playGif();
        GifView view = (GifView) element.getChildAt(0);
        // The background must be GifView's own drawable type, not just any AnimationDrawable.
        assertTrue(view.getBackground() instanceof GifView.GifAnimationDrawable);
        final AtomicInteger completions = new AtomicInteger();
        // The listener is set only after playGif returns, so only completions from here on are
        // counted.
        element.getElement().setOnCompletelistener((id, empty) -> completions.incrementAndGet());

        // A pass lasts 600 ms; a play while running must not add a second completion task.
        view.play();
        // 900 ms of real time covers one 600 ms pass (100 + 200 + 300) but not a second full one,
        // so exactly one completion is expected.
        Thread.sleep(900);
        assertEquals(1, completions.get());
        player.stop();
    }
}

/*
 * Robolectric tests of the Video and StreamVideo elements in a ProgramPlayer. The file-based tests
 * create an empty a.mp4 under a fresh mount folder, set a FindResource on the player, and load a
 * one-video program. They play it and read the Video child's volume field, and tearDown clears the
 * mount afterwards. The last test loads a streamvideo item with no src and checks the element is
 * still visible after play. Each test stops the player at the end.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.FindResource;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ConfigurationManager;

/** A program's video starts at the system volume the data provider gives. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void tearDown() {
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount("");
    }

    @Test
    public void aVideoPlaysAtTheSystemVolume() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        File work = new File(activity.getExternalFilesDir(null), "video-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        File mp4 = new File(work, "resource/video/a.mp4");
        mp4.getParentFile().mkdirs();
        // The file only has to exist; it is left empty.
        new FileOutputStream(mp4).close();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to half its maximum with integer division: a maximum of 15 gives
        // 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // The expected value is worked out from the stream's reported volume rather than written
        // as 50: 7 of 15 gives 46.67.
        float percent = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f
                / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        // A FindResource is set here, as in the next test, but not for the stream test.
        player.setFindResource(new FindResource());
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // This item has no volume field, so the video is expected to take the system volume.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"video\",\"id\":\"v1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"item\":[{\"id\":\"v1-0\",\"src\":\"/video/a.mp4\",\"len\":\"10\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        Video video = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Video) video = (Video) player.getChildAt(i);
        assertEquals(percent, video.volume, 0.01f);
        player.stop();
    }

    @Test
    public void volumeUpStepsFromTheItemsOwnVolume() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        File work = new File(activity.getExternalFilesDir(null), "video-" + System.nanoTime());
        ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).setMount(work.getPath());
        File mp4 = new File(work, "resource/video/a.mp4");
        mp4.getParentFile().mkdirs();
        new FileOutputStream(mp4).close();

        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setFindResource(new FindResource());
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"video\",\"id\":\"v1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"item\":[{\"id\":\"v1-0\",\"src\":\"/video/a.mp4\",\"len\":\"10\",\"volume\":\"50\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        Video video = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Video) video = (Video) player.getChildAt(i);
        ActionData up = new ActionData();
        up.set("action", "volumeup");
        // One volumeup from 50 is expected to give 60: a step of 10 from the item's volume, not
        // from the system volume.
        video.doAction(up);
        assertEquals(60f, video.volume, 0.01f);
        player.stop();
    }

    @Test
    public void aStreamVideoItemWithoutAnAddressDoesNotStopThePlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // The item has a len but no src.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"streamvideo\",\"id\":\"s1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\","
                + "\"height\":\"1080\",\"item\":[{\"id\":\"s1-0\",\"len\":\"10\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        StreamVideo stream = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof StreamVideo) stream = (StreamVideo) player.getChildAt(i);
        // The element must stay VISIBLE after play even though it has no address.
        assertEquals(android.view.View.VISIBLE, stream.getVisibility());
        player.stop();
    }
}

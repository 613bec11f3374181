/*
 * Sends remote-control actions to VideoVlc.doAction under Robolectric and checks the seek position
 * and volume that result. The forward test swaps in an anonymous VLCStreamVideo with a fixed
 * position and duration that records the seek instead of playing, so the forward step can be read
 * off directly. The volume test uses a freshly built VideoVlc with no stream set.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.player.components.component.base.util.VLCStreamVideo;

/** The VLC video's remote actions: forward skips ahead, volume steps stay within 0..100. */
@RunWith(RobolectricTestRunner.class)
public class VideoVlcTest {

    @Test
    public void forwardSkipsTenSecondsAhead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoVlc vlc = new VideoVlc(activity);
        // A one-element array, so the anonymous subclass can write back the position it is given;
        // -1 shows the seek was never called.
        final long[] seek = {-1};
        // A 60 s video playing at 20 s.
        vlc.videoView = new VLCStreamVideo(activity, vlc) {
            @Override
            public long getCurrentPosition() {
                return 20000;
            }

            @Override
            public long getDuration() {
                return 60000;
            }

            @Override
            public void seekTo(long position) {
                seek[0] = position;
            }
        };
        // Set directly, so the action meets a playing video without real playback being started.
        vlc.state = State.PLAYING;
        ActionData forward = new ActionData();
        forward.set("action", "forward");
        vlc.doAction(forward);
        // 20000 + 10000 = 30000 ms, which is still inside the 60000 ms duration.
        assertEquals(30000, seek[0]);
    }

    @Test
    public void volumeUpAfterVolumeDownAtZeroIsHeard() {
        VideoVlc vlc = new VideoVlc(Robolectric.buildActivity(Activity.class).setup().get());
        ActionData down = new ActionData();
        down.set("action", "volumedown");
        ActionData up = new ActionData();
        up.set("action", "volumeup");
        vlc.doAction(down);
        vlc.doAction(up);
        // The down step must leave the volume no lower than 0, so one up step of 10 gives 10, not
        // 0.
        assertEquals(10f, vlc.volume, 0.01f);
    }
}

/*
 * Checks that BundleKit can put a plain object and an int into one Bundle and read both back, and
 * that reading the int from a Bundle that lacks it gives the default passed in.
 */
package cn.renleno.www.playercomponents.helper;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleKitTest {

    private static final String BUNDLE_KEY_PLAY_COUNT = "play_count";

    /** An audio item as the broadcast screens pass it: neither Parcelable nor Serializable. */
    public static class Audio {
        String name;
        String path;
    }

    @Test
    public void audioAndPlayCountTravelInOneBundle() {
        Audio audio = new Audio();
        audio.name = "morning";
        audio.path = "/sdcard/a.mp3";

        Bundle bundle = BundleKit.setValue(audio);
        BundleKit.setValue(BUNDLE_KEY_PLAY_COUNT, 3, bundle);

        // The cast null selects the getValue overload typed for Audio.
        Audio back = BundleKit.getValue(bundle, (Audio) null);
        assertEquals("morning", back.name);
        assertEquals("/sdcard/a.mp3", back.path);
        assertEquals(3, BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, bundle));
        // A bundle holding only the audio gives the default 1 for the play count.
        assertEquals(1, BundleKit.getValue(BUNDLE_KEY_PLAY_COUNT, 1, BundleKit.setValue(audio)));
    }
}

package cn.renleno.www.player.global;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The picture cache: a bitmap it hands out stays drawable after the cache makes room for another. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void aBitmapEvictedToMakeRoomCanStillBeDrawn() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File a = new File(dir, "a.png"), b = new File(dir, "b.png");
        for (File f : new File[] {a, b}) {
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // A full cache: every new picture evicts the oldest one.
        ImageCache cache = new ImageCache(new ImageManager()) {
            @Override
            public int getCacheSize() {
                return 0;
            }
        };
        Bitmap shown = cache.getBitmap(a.getPath(), 100, 100);
        cache.getBitmap(b.getPath(), 100, 100);
        assertFalse(shown.isRecycled());
    }
}

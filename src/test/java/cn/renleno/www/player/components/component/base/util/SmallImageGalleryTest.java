/*
 * Checks that SmallImageGallery, once stopped and invalidated, draws into a screenshot canvas from
 * a drawing cache that is not recycled. The element's DataProvider is an anonymous subclass whose
 * player config turns the image cache model off, so the strip is drawn without it.
 */
package cn.renleno.www.player.components.component.base.util;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.config.IPlayerConfig;

/** The thumbnail strip copies its drawing cache into the screenshot (real bitmaps, so native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallImageGalleryTest {

    @Test
    public void aScreenshotAfterStopAndARedrawTakesAFreshCache() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Element element = new Element();
        element.setDataProvider(new DataProvider() {
            @Override
            public IPlayerConfig getPlayerConfig() {
                return new IPlayerConfig() {
                    @Override
                    public boolean isOpenImageCacheModel() {
                        return false;
                    }
                };
            }
        });
        SmallImageGallery strip = new SmallImageGallery(activity);
        strip.setElement(element);
        // The strip is 800x100, so its drawing cache has that size, while the screenshot canvas is
        // 800x600.
        activity.setContentView(strip, new ViewGroup.LayoutParams(800, 100));
        shadowOf(Looper.getMainLooper()).idle();
        Canvas screen = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        // The first draw while running builds the cache.
        strip.doDraw(screen);

        // Stop comes before the redraw, so the second doDraw runs after whatever stop releases.
        strip.stop();
        // Marks the strip dirty, so the next draw has to produce its cache anew rather than reuse
        // the old one.
        strip.invalidate();
        strip.doDraw(screen);
        // A recycled bitmap here would mean the redraw used a cache that stop had already freed.
        assertFalse(strip.getDrawingCache().isRecycled());
    }
}

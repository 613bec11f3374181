package cn.renleno.www.player.components.component.base.util;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery's pinch zoom and what it leaves for the page gestures. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewEx2Test {

    /**
     * Zoomed to 2x, lifted, then pinched back to 1x: a tap goes to the page gestures again, which
     * take no tap on a gallery with no image, instead of being kept for panning.
     */
    @Test
    public void pinchingBackToTheOriginalSizeHandsTouchesBackToPaging() {
        GalleryViewEx2 gallery = new GalleryViewEx2(RuntimeEnvironment.getApplication());
        pinch(gallery, 100, 100, 200);
        pinch(gallery, 400, 200, 100);

        gallery.onTouchEvent(event(MotionEvent.ACTION_DOWN, 700));
        assertFalse(gallery.onTouchEvent(event(MotionEvent.ACTION_UP, 700)));
    }

    /** Two fingers from x to x + from apart, moved to x + to apart, then lifted. */
    private static void pinch(GalleryViewEx2 gallery, float x, float from, float to) {
        gallery.onTouchEvent(event(MotionEvent.ACTION_DOWN, x));
        gallery.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, x + from));
        gallery.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, x + to));
        gallery.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, x + to));
        gallery.onTouchEvent(event(MotionEvent.ACTION_UP, x));
    }

    private static MotionEvent event(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

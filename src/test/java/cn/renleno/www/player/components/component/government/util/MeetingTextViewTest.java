/*
 * Tests how MeetingTextView fits its text to its cell, using real font metrics. The first test
 * sets text on a cell whose padding of 30 leaves no room in a 40 px tall cell. That runs on a
 * separate daemon thread, and the test fails if the thread is still alive after ten seconds. The
 * second shrinks a field cell for a long text, then checks that short texts bring back the same
 * shown view at the full 20 sp size.
 */
package cn.renleno.www.player.components.component.government.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The meeting table's cells fit their text to the cell (real font metrics, so native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingTextViewTest {

    private static void layOut(View view, int width, int height) {
        // Exact measure specs force the given size whatever the content, and layout puts the view
        // at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aCellWhosePaddingFillsItsHeightTakesItsTextWithoutSpinning() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MeetingTextView cell = new MeetingTextView.Builder(activity).setPadding("30").setTextSize("20").build();
        // Laid out on its own thread, so a fit that never ends is seen rather than waited for.
        Thread fit = new Thread(new Runnable() {
            @Override
            public void run() {
                // This thread needs its own Looper, since view code may build Handlers on the
                // thread it runs on.
                Looper.prepare();
                layOut(cell, 300, 40);
                cell.setText("8:30");
            }
        });
        // A daemon, so a thread stuck in the fit does not keep the JVM alive after the test.
        fit.setDaemon(true);
        fit.start();
        // Waits at most 10000 ms; a thread still alive after that means the fit never finished.
        fit.join(10000);
        assertFalse(fit.isAlive());
    }

    @Test
    public void aFieldCellShrunkForALongTextTakesItsSizeBackForAShortOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeetingTextView cell = new MeetingTextView.Builder(activity).setTextSize("20").setField(true).build();
        layOut(cell, 300, 60);
        // The long text forces a shrink, and the cell is laid out again after each setText, so
        // every fit sees the new text.
        cell.setText("2026-12-16 08:30 - 2026-12-16 11:45");
        layOut(cell, 300, 60);
        // Keeps the view that is shown after the long text, to compare later.
        TextView first = (TextView) cell.getCurrentView();
        cell.setText("9:00");
        layOut(cell, 300, 60);
        cell.setText("8:30");
        layOut(cell, 300, 60);
        // After the two short texts, the same view must be the one shown.
        assertEquals(first, cell.getCurrentView());
        // 20 sp in pixels is 20 times scaledDensity, for example 40 px at a scaledDensity of 2.
        assertEquals(20f * activity.getResources().getDisplayMetrics().scaledDensity, first.getTextSize(), 0.01f);
    }
}

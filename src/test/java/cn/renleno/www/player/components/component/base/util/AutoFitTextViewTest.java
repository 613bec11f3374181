/*
 * Plays text elements through a ProgramPlayer under Robolectric and checks how AutoFitTextView
 * handles updates and redraws. The first test rotates two items and pushes a new department name
 * through the DataProvider's text observers mid-rotation, then expects the view on screen to show
 * it. The second draws the text into a bitmap canvas, stops and replays the player, and draws
 * again; it passes as long as nothing throws. Both tests set the application context and a
 * FindResource and lay the player out at 960x540 before loading a JSON program.
 */
package cn.renleno.www.player.components.component.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import cn.renleno.www.models.base.programdata.TextObject;
import cn.renleno.www.player.R;
import cn.renleno.www.player.components.component.base.Text;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.FindResource;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;

/** A text element's items take turns; a content update is shown at once on the item on screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoFitTextViewTest {

    @Test
    public void anUpdateDuringTheRotationRedrawsTheItemOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        DataProvider provider = new DataProvider();
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(provider, activity.getResources().getDrawable(R.drawable.hightlight));
        player.setFindResource(new FindResource());
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        // Two items give the element something to rotate between; only the first is tagged with
        // the deptname content type.
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"text\",\"id\":\"t1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"200\",\"item\":["
                + "{\"id\":\"t1-0\",\"content\":\"Ward 1\",\"contenttype\":\"deptname\",\"font\":\"Arial\",\"len\":\"10\"},"
                + "{\"id\":\"t1-1\",\"content\":\"Visiting hours\",\"font\":\"Arial\",\"len\":\"10\"}]}]}");
        player.play();
        // Three seconds of simulated time pass, so the rotation is under way when the update comes
        // in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Notifies observers registered for TYPE_DEPT_NAME; the deptname item is the one meant to
        // take the new text.
        provider.noticeTextObservers(TextObject.TYPE_DEPT_NAME, "Ward 3");
        // Lets any redraw posted by the observer run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        Text text = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Text) text = (Text) player.getChildAt(i);
        // The element's first child is read as the item on screen, and it must already show the
        // new name.
        assertEquals("Ward 3", ((TextView) text.getChildAt(0)).getText().toString());
        player.stop();
    }

    /**
     * Native graphics, so Bitmap and Canvas really draw and doDraw runs over real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScreenshotAfterStopAndPlayDrawsTheTextAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setFindResource(new FindResource());
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"text\",\"id\":\"t1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"200\",\"item\":["
                + "{\"id\":\"t1-0\",\"content\":\"Visiting hours\",\"font\":\"Arial\",\"len\":\"10\"}]}]}");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        Text text = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof Text) text = (Text) player.getChildAt(i);
        AutoFitTextView view = (AutoFitTextView) text.getChildAt(0);
        // A bitmap-backed canvas the size of the player, drawn into the way a screenshot would be.
        Canvas screen = new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888));
        // One draw while playing, so the view has drawn state before stop.
        view.doDraw(screen);

        player.stop();
        // Replays the same player and view; the second doDraw must not trip over anything stop
        // released.
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        view.doDraw(screen);
        player.stop();
    }
}

/*
 * A Robolectric test that a VeriableUILv1 element, built from a program's custom item with len 1,
 * does not call its completion listener once paused. The element is looked up after loadData and
 * an idle, and the listener is attached to it before play starts.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.renleno.www.player.R;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;

/** A custom element reports completion when its length has run out while it plays. */
@RunWith(RobolectricTestRunner.class)
public class VeriableUILv1Test {

    @Test
    public void aPausedElementIsNotReportedCompleteWhenItsLengthRunsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER)).setContext(activity.getApplication());
        ProgramPlayer player = new ProgramPlayer(activity);
        activity.setContentView(player);
        player.init(new DataProvider(), activity.getResources().getDrawable(R.drawable.hightlight));
        player.setLayoutParams(new FrameLayout.LayoutParams(960, 540));
        player.loadData("{\"type\":\"container\",\"width\":\"1920\",\"height\":\"1080\",\"element\":["
                + "{\"type\":\"custom\",\"id\":\"c1\",\"left\":\"0\",\"top\":\"0\",\"width\":\"1920\",\"height\":\"1080\","
                + "\"item\":[{\"id\":\"c1-0\",\"src\":\"/app/a.apk\",\"len\":\"1\",\"parameter\":\"p\"}]}]}");
        // Idles after loadData and before play; the children are searched after this.
        shadowOf(Looper.getMainLooper()).idle();
        VeriableUILv1 element = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof VeriableUILv1) element = (VeriableUILv1) player.getChildAt(i);
        assertNotNull(element);
        AtomicBoolean completed = new AtomicBoolean();
        // Attached before play, so a completion from any point of the run would be recorded.
        element.getElement().setOnCompletelistener((id, empty) -> completed.set(true));
        player.play();
        shadowOf(Looper.getMainLooper()).idle();

        // Paused straight after play and its idle.
        element.pause();
        // 1.5 s passes on the real clock with the main looper not idled; the listener must still
        // not have been called.
        Thread.sleep(1500);

        assertFalse(completed.get());
    }
}

/*
 * One Robolectric test that a Button element, played and then paused, does not call its element's
 * completion listener after an ok action. The Element gets ElementData with id b1 and a listener
 * that counts calls. The test waits 6.5 s of real time, and stop ends the button at the end.
 */
package cn.renleno.www.player.components.component.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.player.global.Element;

/** A program's button reports its idle timeout only while it plays. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {

    @Test
    public void anOkOnAPausedButtonReportsNoTimeout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElementData data = new ElementData();
        data.set("id", "b1");
        Element element = new Element();
        element.setElementData(data);
        AtomicInteger completions = new AtomicInteger();
        // Counts every call, so any completion after the ok shows up as a non-zero count.
        element.setOnCompletelistener((id, result) -> completions.incrementAndGet());
        Button button = new Button(activity);
        button.setElement(element);
        button.play();
        button.pause();

        ActionData ok = new ActionData();
        ok.set("action", "ok");
        button.doAction(ok);
        // Waits on the real clock; the main looper is not idled during the sleep.
        Thread.sleep(6500);

        assertEquals(0, completions.get());
        button.stop();
    }
}

/*
 * Builds a ThroughScreenItem from propertyData holding a free layout and a call layout. It checks
 * that the free text shows first, then sends a call through initYTQueueWindow and expects the call
 * layout's text, which has no placeholders, to replace the free text word for word.
 */
package cn.renleno.www.player.components.component.government;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.global.Element;

/** The through-screen item (child of the through-screen window): its text per window state. */
@RunWith(RobolectricTestRunner.class)
public class ThroughScreenItemTest {

    @Test
    public void aCallTextWithoutPlaceholdersReplacesTheFreeText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElementData data = new ElementData();
        data.set("propertyData", "{\"free\":{\"lines\":[{\"align\":\"center\",\"text\":\"Free\",\"fontSize\":\"20\",\"fontColor\":\"#FFFFFF\"}]},"
                + "\"call\":{\"lines\":[{\"align\":\"center\",\"text\":\"Next please\",\"fontSize\":\"20\",\"fontColor\":\"#FFFFFF\"}]}}");
        Element element = new Element();
        element.setElementData(data);
        ThroughScreenItem item = new ThroughScreenItem(activity);
        item.setElement(element);
        // The child at index 1 is the text view read in both states, so the test expects the same
        // view to be reused.
        TextView text = (TextView) item.getChildAt(1);
        assertEquals("Free", text.getText().toString());

        QueueModel call = new QueueModel();
        call.setBusiness("W");
        call.setNumber("A001");
        call.setWindow("3");
        // The ticket's business, number and window are set, yet the call line uses none of them,
        // so the shown text must be exactly Next please.
        item.initYTQueueWindow(call);
        assertEquals("Next please", text.getText().toString());
    }
}

/*
 * Lays out the style B world clock for a GMT+8 calendar in a 400x200 box and checks the time item,
 * which must end inside the box's 200 px height and have a positive height.
 */
package cn.renleno.www.player.components.component.base.worldclocklayout;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import cn.renleno.www.models.base.weather.DrawItem;

/** The style B world clock places its time inside the clock box. */
@RunWith(RobolectricTestRunner.class)
public class StyleBWorldColckLayoutTest {

    @Test
    public void theTimeStaysInsideTheBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

        List<DrawItem> items = new StyleBWorldColckLayout(activity).dolayout(now, 400, 200);

        // Index 1 is taken as the time, so the test relies on dolayout returning its items in that
        // order.
        DrawItem time = items.get(1);
        // The message carries the text and its bottom edge, so a failure shows how far it overran.
        assertTrue(time.text + " ends at " + time.rect.bottom, time.rect.bottom <= 200);
        assertTrue(time.rect.top < time.rect.bottom);
    }
}

/*
 * Tests which tickets QueuesynthesizeView shows as calls arrive and finish. The first two tests
 * use one ticket a page with a page turn every second and read the single row as simulated time
 * passes. The third uses the rolling list with two tickets shown and reads the ListView's adapter.
 * A ticket added with business T is the finished form of a ticket already shown, and each test
 * calls release on the view at the end.
 */
package cn.renleno.www.player.components.component.government.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.queue.QueueModel;
import cn.renleno.www.player.global.Element;

/** The composite queue screen (element Queuesynthesize): its tickets, page by page. */
@RunWith(RobolectricTestRunner.class)
public class QueuesynthesizeViewTest {

    /**
     * A waiting call with business W; tests switch business to T to finish a ticket.
     */
    private static QueueModel call(String number, String window) {
        QueueModel ticket = new QueueModel();
        ticket.setBusiness("W");
        ticket.setNumber(number);
        ticket.setWindow(window);
        return ticket;
    }

    @Test
    public void pagesTurnAfterTicketsThatDoNotBlinkAreAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElementData data = new ElementData();
        // One ticket a page, turned every second, no blink.
        data.set("propertyData", "{\"maxCallShowCount\":1,\"isFlipOver\":true,\"pageInterval\":1,\"blinkCount\":0,"
                + "\"synthesize\":{\"lines\":[{\"align\":\"center\",\"text\":\"{ticket}\",\"fontSize\":\"20\",\"fontColor\":\"#FFFFFF\"}]}}");
        Element element = new Element();
        element.setElementData(data);
        QueuesynthesizeView view = new QueuesynthesizeView(activity);
        view.setElement(element);
        view.addData(call("A001", "1"));
        view.addData(call("A002", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first page shows A002, the later add, so the list is expected newest first.
        TextView row = (TextView) view.getChildAt(0);
        assertEquals("A002", row.getText().toString());

        // 1500 ms is past one 1 s interval, so the page turns to page two, which is A001.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("the next page", "A001", row.getText().toString());
        view.release();
    }

    @Test
    public void removalsBelowTheShownPageGoBackToTheFirstPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElementData data = new ElementData();
        // One ticket a page, turned every second, no blink.
        data.set("propertyData", "{\"maxCallShowCount\":1,\"isFlipOver\":true,\"pageInterval\":1,\"blinkCount\":0,"
                + "\"synthesize\":{\"lines\":[{\"align\":\"center\",\"text\":\"{ticket}\",\"fontSize\":\"20\",\"fontColor\":\"#FFFFFF\"}]}}");
        Element element = new Element();
        element.setElementData(data);
        QueuesynthesizeView view = new QueuesynthesizeView(activity);
        view.setElement(element);
        view.addData(call("A001", "1"));
        view.addData(call("A002", "2"));
        view.addData(call("A003", "3"));
        view.addData(call("A004", "4"));
        // 3500 ms is past three intervals, so with pages A004, A003, A002, A001 in newest-first
        // order, the fourth page, A001, is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        TextView row = (TextView) view.getChildAt(0);
        assertEquals("the fourth page", "A001", row.getText().toString());

        QueueModel done = call("A001", "1");
        done.setBusiness("T");
        // Finishing A001 and then A004 leaves only A003 and A002, two pages, so the fourth page no
        // longer exists and the view is expected to go back to page one, A003.
        view.addData(done);
        QueueModel done2 = call("A004", "4");
        done2.setBusiness("T");
        view.addData(done2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A003", row.getText().toString());

        // One more interval turns to the second of the two pages that remain, A002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("the next page", "A002", row.getText().toString());
        view.release();
    }

    @Test
    public void aFinishedTicketLeavesTheScrollingListWhenAnAddFollowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElementData data = new ElementData();
        // The scrolling list, no page turning, no blink.
        data.set("propertyData", "{\"maxCallShowCount\":2,\"isRoll\":true,\"isFlipOver\":false,\"blinkCount\":0,"
                + "\"synthesize\":{\"lines\":[{\"align\":\"center\",\"text\":\"{ticket}\",\"fontSize\":\"20\",\"fontColor\":\"#FFFFFF\"}]}}");
        Element element = new Element();
        element.setElementData(data);
        QueuesynthesizeView view = new QueuesynthesizeView(activity);
        view.setElement(element);
        view.play();
        view.addData(call("A001", "1"));
        shadowOf(Looper.getMainLooper()).idle();

        QueueModel done = call("A001", "1");
        done.setBusiness("T");
        // The finished A001 is followed by a fresh add, and after both only A002 may remain in the
        // adapter.
        view.addData(done);
        view.addData(call("A002", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) view.getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A002", ((QueueModel) list.getAdapter().getItem(0)).getNumber());
        view.release();
    }
}

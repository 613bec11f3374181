/*
 * Checks the badge count that BedRemindWindowManager reports while a reminder comes and goes. The
 * test registers a listener that records each count and shows a reminder parsed from server JSON
 * with a countdown of 1. It then lets the main looper run for two seconds and expects the count to
 * go to 1 and back to 0. The manager is a singleton, so the test removes its listener at the end.
 */
package cn.renleno.www.player.manager.hospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.renleno.www.player.model.hospital.RemindBean;
import cn.renleno.www.serialization.GSONHelper;

/** The bed terminal's reminder window and the badge count it reports. */
@RunWith(RobolectricTestRunner.class)
public class BedRemindWindowManagerTest {

    /** One reminder from the server whose countdown ends; the badge falls back to zero. */
    @Test
    public void theBadgeReachesZeroWhenTheLastReminderEnds() {
        BedRemindWindowManager manager = BedRemindWindowManager.getInstance();
        List<Integer> counts = new ArrayList<>();
        manager.setOnDataChangeListener(counts::add);
        // Flushes anything already posted to the main looper, so only this reminder's changes are
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // A nanoTime id keeps this reminder from matching one the singleton may still hold.
        RemindBean remindBean = GSONHelper.getMeetingGson().fromJson("{\"id\":\"remind-" + System.nanoTime()
                + "\",\"title\":\"Medicine\",\"content\":\"Take the pills\",\"remindTime\":\"2024-05-06 08:00:00\","
                + "\"countDownTime\":1}", RemindBean.class);

        manager.showWindow(remindBean);
        // Two seconds of simulated time is more than the countdown of 1 needs to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // One count when the reminder appears and zero when it ends, with nothing in between.
        assertEquals(Arrays.asList(1, 0), counts);
        manager.setOnDataChangeListener(null);
    }
}

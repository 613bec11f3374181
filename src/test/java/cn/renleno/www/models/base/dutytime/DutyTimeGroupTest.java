/*
 * Tests DutyTimeGroup's parsing of entries written as on-off|days|flag and its computation of the
 * board's off and on delays in SMDTDutyTime. Each test fixes the clock with wednesday(). Across
 * these cases off_h/off_m is the time left until the current period ends, or 0 outside a period.
 * on_h/on_m is the time from that moment until the next enabled start.
 */
package cn.renleno.www.models.base.dutytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class DutyTimeGroupTest {

    /**
     * Wraps the entries in a mutable list before setList parses them.
     */
    private static DutyTimeGroup group(String... entries) {
        DutyTimeGroup group = new DutyTimeGroup();
        group.setList(new ArrayList<>(Arrays.asList(entries)));
        return group;
    }

    /**
     * Wednesday 16 December 2026 at the given time.
     */
    private static Calendar wednesday(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the expected delays come out in whole
        // minutes.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, 16, hour, minute);
        return calendar;
    }

    @Test
    public void entriesAreParsedSortedByOnTimeAndMalformedOnesDropped() {
        DutyTimeGroup group = group("22:04-08:20|1,2,4,5|false", "bad entry", "08:30-12:00|7|60");

        // The malformed entry is dropped and the rest are sorted by on time, 08:30 before 22:04. A
        // numeric third field prints as true here, while toMaxVolumeString keeps the 60.
        assertEquals(Arrays.asList("08:30-12:00|7|true", "22:04-08:20|1,2,4,5|false"), group.getStringList());
        DutyTime volume = group.getDutyTimeList().get(0);
        assertEquals(60, volume.maxVolumes);
        assertEquals("08:30-12:00|7|60", volume.toMaxVolumeString());
    }

    @Test
    public void duringTodaysPeriodTheBoardSwitchesOffAtItsEndAndOnAtTheNextStart() {
        DutyTimeHelper.SMDTDutyTime time = group("09:00-18:00|1,2,3,4,5|true").getSMDDutyTime(wednesday(10, 0), false);

        // At 10:00 within 09:00–18:00 the board switches off 8 h later at 18:00 and back on 15 h
        // after that, at 09:00 on Thursday.
        assertEquals(8, time.off_h);
        assertEquals(0, time.off_m);
        assertEquals(15, time.on_h);
        assertEquals(0, time.on_m);
    }

    @Test
    public void beforeTodaysPeriodTheBoardOnlyWaitsForItsStart() {
        DutyTimeHelper.SMDTDutyTime time = group("09:00-18:00|1,2,3,4,5|true").getSMDDutyTime(wednesday(7, 30), false);

        // At 07:30 there is no current period, so off is 0 and on is the 1 h 30 until 09:00.
        assertEquals(0, time.off_h);
        assertEquals(0, time.off_m);
        assertEquals(1, time.on_h);
        assertEquals(30, time.on_m);
    }

    @Test
    public void afterFridaysPeriodTheNextStartIsMondayAndDisabledEntriesAreSkipped() {
        // Two days after Wednesday 19:00 is Friday 19:00; the weekend entry is disabled, so the
        // next start is Monday 09:00, 62 h away.
        Calendar friday = wednesday(19, 0);
        friday.add(Calendar.DATE, 2);

        DutyTimeHelper.SMDTDutyTime time = group("09:00-18:00|1,2,3,4,5|true", "10:00-11:00|6,7|false")
                .getSMDDutyTime(friday, false);

        assertEquals(0, time.off_h);
        assertEquals(62, time.on_h);
        assertEquals(0, time.on_m);
    }

    @Test
    public void withoutAnyEnabledEntryTheOnTimeKeepsItsDefaultAndTheVolumeComesFromTheEntry() {
        // With only a disabled entry there is no next start, and the on time stays at its default
        // of 0 h 3 min.
        DutyTimeHelper.SMDTDutyTime none = group("09:00-18:00|1|false").getSMDDutyTime(wednesday(10, 0), false);
        assertEquals(0, none.on_h);
        assertEquals(3, none.on_m);
        assertEquals(0, none.off_m);

        // With true as the last argument the third field is read as a volume; 60 counts as
        // enabled, and 10:00 to 12:00 gives off after 2 h.
        DutyTimeHelper.SMDTDutyTime volume = group("08:00-12:00|1,2,3,4,5,6,7|60").getSMDDutyTime(wednesday(10, 0), true);
        assertEquals(60, volume.getMaxVolumes());
        assertTrue(volume.off_h == 2 && volume.off_m == 0);
    }

    @Test
    public void inTheEveningDuringAnOvernightPeriodTheBoardStaysOnUntilTheMorning() {
        // At 23:00 within 22:04–08:20 the board switches off 9 h 20 later at 08:20; the next start
        // at 22:04 is 13 h 44 after that.
        DutyTimeHelper.SMDTDutyTime time = group("22:04-08:20|1,2,3,4,5,6,7|true").getSMDDutyTime(wednesday(23, 0), false);

        assertEquals(9, time.off_h);
        assertEquals(20, time.off_m);
        assertEquals(13, time.on_h);
        assertEquals(44, time.on_m);
    }

    @Test
    public void aStartMoreThanFiveDaysAheadIsCappedAtTheLargestOnTime() {
        Calendar thursday = wednesday(10, 0);
        thursday.add(Calendar.DATE, 1);

        // From Thursday 10:00 the next start is the following Wednesday 09:00, 167 h away, which
        // is reported as 127 h.
        DutyTimeHelper.SMDTDutyTime time = group("09:00-18:00|3|true").getSMDDutyTime(thursday, false);

        assertEquals(0, time.off_h);
        assertEquals(127, time.on_h);
        assertEquals(0, time.on_m);
    }
}

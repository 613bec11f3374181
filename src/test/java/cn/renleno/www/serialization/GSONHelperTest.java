/*
 * Checks GSONHelper's two Gson instances: the default one reads and writes dates as .NET
 * "/Date(millis+zone)/" text, and the meeting one uses local "yyyy-MM-dd HH:mm:ss" text. setUp
 * pins the default zone to GMT+08:00, so the written zone suffix and the local text are fixed;
 * tearDown restores the zone.
 */
package cn.renleno.www.serialization;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GSONHelperTest {

    static class Stamped {
        Date time;
    }

    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void defaultGsonReadsDotNetDatesAsEpochMillis() {
        Stamped stamped = GSONHelper.getInstance().fromJson("{\"time\":\"/Date(1500000000000+0800)/\"}", Stamped.class);

        // The millisecond count is taken as it stands; the +0800 suffix is not added to it.
        assertEquals(1500000000000L, stamped.time.getTime());
    }

    @Test
    public void defaultGsonWritesDotNetDatesWithTheLocalZone() {
        Stamped stamped = new Stamped();
        stamped.time = new Date(1500000000000L);

        // The suffix is written from the default zone, which setUp set to +0800.
        assertEquals("{\"time\":\"/Date(1500000000000+0800)/\"}", GSONHelper.getInstance().toJson(stamped));
    }

    @Test
    public void meetingGsonReadsAndWritesLocalDateTimeText() throws Exception {
        Stamped stamped = GSONHelper.getMeetingGson().fromJson("{\"time\":\"2018-07-10 12:00:33\"}", Stamped.class);

        // The expected Date is parsed in the same pinned zone, so both sides read 12:00:33 as
        // GMT+08:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2018-07-10 12:00:33"), stamped.time);
        assertEquals("{\"time\":\"2018-07-10 12:00:33\"}", GSONHelper.getMeetingGson().toJson(stamped));
    }
}

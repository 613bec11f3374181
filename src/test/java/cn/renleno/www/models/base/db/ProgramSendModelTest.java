/*
 * Tests how server publications, USB programs and upgrade tasks become the local db models, along
 * with ProgramSendModel's date checks, cloning and DateSpan joining. Inputs are built with Gson
 * from JSON strings, so only the fields named in that JSON are set.
 */
package cn.renleno.www.models.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import cn.renleno.www.models.base.vo.program.AppProgramPublishListByCode01RespVO;
import cn.renleno.www.models.base.vo.upgrade.AppGetUpgradePatchVO;

import com.google.gson.Gson;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramSendModelTest {

    /**
     * Milliseconds per day, 86,400,000; the long literal keeps the whole product in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void aPublicationBecomesAProgramPushWithItsFirstProgramAndDailyPeriod() {
        // The begin time is one day back, so the publication has already started and endTime
        // equals begin.
        long begin = System.currentTimeMillis() - DAY;
        // The publication holds two programs; only the first one's name, content and duration
        // reach the model.
        AppProgramPublishListByCode01RespVO vo = new Gson().fromJson("{\"programPublishId\":42,\"createTime\":0,"
                + "\"beginTime\":" + begin + ",\"endTime\":" + begin + ",\"playType\":2,"
                + "\"programs\":[{\"name\":\"news\",\"content\":\"{\\\"type\\\":\\\"container\\\"}\",\"duration\":90},"
                + "{\"name\":\"other\",\"content\":\"{}\"}],"
                + "\"showTimeObj\":{\"startTime\":\"08:00:00\",\"endTime\":\"12:30:15\"}}",
                AppProgramPublishListByCode01RespVO.class);

        ProgramSendModel model = ProgramSendModel.toProgramSendModel(vo);

        assertEquals("42", model.getId());
        assertEquals("normal", model.getType());
        assertEquals("news", model.getName());
        // The content is JSON escaped inside JSON; once Gson unescapes it, getJson returns the
        // inner object text as written.
        assertEquals("{\"type\":\"container\"}", model.getProgram().getJson());
        assertEquals(90, model.getLen());
        // The end time is stretched to one millisecond short of a day after the given endTime:
        // with begin T the model ends at T + 86,399,999.
        assertEquals(begin + DAY - 1, model.getEndTime().getTime());
        // A createTime of 0 is formatted as yyyyMMddHHmmss in the default time zone, so the
        // expected text is computed the same way and not written out.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(0)), model.getCheckTime());
        // The showTimeObj strings 08:00:00 and 12:30:15 are split into the hour, minute and second
        // fields of the time span.
        ProgramSendModel.TimeSpan span = model.getMaxTimeSpan();
        assertEquals(8, span.timeStartHour);
        assertEquals(12, span.timeEndHour);
        assertEquals(30, span.timeEndMin);
        assertEquals(15, span.timeEndSecond);
        assertFalse(model.isContinuousProgram());
    }

    @Test
    public void aUsbProgramPlaysAllDayFromToday() {
        // A USB program takes its id and JSON as given, and it runs continuously from today until
        // hour 23.
        ProgramSendModel model = ProgramSendModel.toProgramSendModelByUsb("7", "usb", "{}");

        assertEquals("7", model.getId());
        assertEquals("{}", model.getProgram().getJson());
        assertTrue(model.isContinuousProgram());
        assertTrue(model.isWithinNow());
        assertEquals(23, model.getMaxTimeSpan().timeEndHour);
    }

    @Test
    public void aPushOutsideItsDatesIsNotWithinNowAndACloneIsSeparate() {
        ProgramSendModel model = ProgramSendModel.toProgramSendModelByUsb("7", "usb", "{}");
        // With the end date moved back one day, isWithinNow is false, so that check reads the
        // dates and not only the daily span.
        model.setEndTime(new Date(System.currentTimeMillis() - DAY));
        assertFalse(model.isWithinNow());

        // The clone is a separate object whose id can change without affecting the original, while
        // its program still compares equal.
        ProgramSendModel copy = model.clone();
        copy.setId("0");
        assertNotSame(model, copy);
        assertEquals("7", model.getId());
        assertEquals(model.getProgram(), copy.getProgram());
    }

    @Test
    public void dateSpansContainAndJoinOnlyWhenTheyMeet() {
        ProgramSendModel.DateSpan span = new ProgramSendModel.DateSpan(100, 200);

        // isWithin holds when the bounds are equal and fails against a span that only partly
        // overlaps.
        assertTrue(span.isWithin(new ProgramSendModel.DateSpan(100, 200)));
        assertFalse(span.isWithin(new ProgramSendModel.DateSpan(150, 250)));
        // tryJoin returns false for 201–300, which leaves a gap after 200, and true for 200–300,
        // which starts exactly where the span ends.
        assertFalse(span.tryJoin(new ProgramSendModel.DateSpan(201, 300)));
        assertTrue(span.tryJoin(new ProgramSendModel.DateSpan(200, 300)));
        assertTrue(span.isWithin(new ProgramSendModel.DateSpan(100, 300)));
    }

    @Test
    public void anUpgradeTaskSavesTheApkUnderTheLastPartOfItsAddress() {
        // The path carries a query string, which is dropped from the package name but kept in
        // getPath.
        AppGetUpgradePatchVO vo = new Gson().fromJson(
                "{\"upgradeDeviceTaskId\":5,\"path\":\"http://host/files/player-2.apk?token=1\"}", AppGetUpgradePatchVO.class);

        PlayerUpdateTaskModel task = PlayerUpdateTaskModel.toPlayerUpdateTaskModel(vo);

        // Compared through toString, so the check holds whatever numeric type the id has.
        assertEquals("5", task.getUpgradeDeviceTaskId().toString());
        assertEquals("player-2.apk", task.getPackageName());
        assertEquals("http://host/files/player-2.apk?token=1", task.getPath());
    }
}

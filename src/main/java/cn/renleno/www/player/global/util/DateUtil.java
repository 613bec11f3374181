/*
 * Provides date and time helpers: pattern constants, day comparisons, formatting and parsing with
 * SimpleDateFormat in the default locale, download window parsing, gap and interval checks, and
 * random offsets. Day comparisons use Calendar in the default time zone and compare year first,
 * then day-of-year, ignoring time of day. parseDownloadTimeModels chains checkDownloadTimeFormat,
 * getDateFormat and parseDate to turn a window string into DownloadTimeModel objects pinned to
 * today. A new formatter is created on each call, so no formatter instance is shared.
 */
package cn.renleno.www.player.global.util;

import android.text.TextUtils;

import cn.renleno.www.models.base.downloadtime.DownloadTimeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description:日期处理类
 */

public class DateUtil {

    public static final String tag = DateUtil.class.getSimpleName();

    public final static String formatyyyyMMdd = "yyyyMMdd";

    public final static String formatY_m_d = "yyyy_MM_dd";//  yyyy_MM_dd
    public final static String formatYmdhms = "yyyyMMddHHmmss"; // yyyyMMddHHmmss

    public final static String formatHM = "HH:mm";//时分

    public final static String formatHMS = "HHmmss";//时分秒


    public final static String formatYmd = "yyyy-MM-dd";

    public final static String outputMMDDHHMMSSformat = "MM-dd HH:mm:ss"; //输出时分秒
    public final static String outputYYYYMMDDHHMMSSformat = "yyyy-MM-dd HH:mm:ss"; //输出时分秒


    /**
     * Anchored by ^ and $, so find must cover the whole string. It accepts one HH:mm-HH:mm range,
     * optionally followed by more ranges each preceded by a pipe. For example,
     * 08:00-12:00|13:30-18:00 passes, while a trailing pipe fails.
     */
    public final static String downtimeregex = "^(\\d{2}:\\d{2}-\\d{2}:\\d{2})([|](\\d{2}:\\d{2}-\\d{2}:\\d{2}))*$"; //下载时间段格式

    /**
     * Two 14-digit runs joined by a dash and followed by one or more letters.
     */
    public final static String timeProgramRegex = "\\d{14}-\\d{14}[a-zA-Z]+"; //节目时间格式
    /**
     * Index 0 is padding because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
     * field value indexes the array directly.
     */
    private final static String[] WEEK = { "Error", "日", "一", "二", "三", "四", "五","六" }; //星期


    /**
     * 判断某个日期是否是为今天
     * @param date 待判断的日期
     * @return 如果为今天，则返回true，否则返回false
     */
    public static boolean isToday(Date date) {
        boolean result = false;

        // The year must match before day-of-year is compared, since each day-of-year number
        // repeats every year.
        Calendar now = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        dateC.setTime(date);
        //比较日期是否处于同一年
        if (now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)) {
            //若处于同一年比较日期是否处于同一天
            if (now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 添加天数返回日期
     * @param date
     * @param day
     * @return
     */
    public static Date addDay(Date date,int day){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over month and year boundaries and accepts negatives. Adding 1 to
        // January 31 gives February 1, and -1 steps back one day.
        calendar.add(Calendar.DATE,day);
        return calendar.getTime();
    }


    /**
     * 检测是否在同一天
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameDay(Date date1,Date date2){
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)){
            if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)){
                return true;
            }
        }
        return false;
    }


    /**
     * description:日期获取格式化后的字符
     */
    public static String getDateFormat(String format, Date currentData) {
        // Each call builds its own SimpleDateFormat, since an instance holds mutable parse state.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(currentData);
    }

    /**
     * description:解析日期
     */
    public static Date parseDate(String format, String datestr) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // Throws ParseException when the text does not fit the format; the exception is declared
        // as Exception.
        return sdf.parse(datestr);
    }

    /**
     * description:解析日期
     */
    public static long parseDateL(String format, String datestr) {
        // 0 is returned for null, empty or unparsable input, and exceptions are swallowed, so a
        // caller cannot tell a failure from the epoch itself.
        long l = 0;
        if (!TextUtils.isEmpty(datestr)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                Date date = sdf.parse(datestr);
                l = date.getTime();
            } catch (Exception e) {
            }
        }
        return l;
    }

    /**
     * 检查节目下载时间段是否合法
     * 格式：00:00-11:30|12:00-18:00|19:00-23:59
     * @param downloadtime
     * @return
     */
    public static boolean checkDownloadTimeFormat(String downloadtime) {

        boolean finded = false;
        // Null returns false before reaching the matcher.
        if (downloadtime==null){
            finded = false;
        }else {
            Pattern pn = Pattern.compile(downtimeregex);
            Matcher mr = pn.matcher(downloadtime);
            finded = mr.find();
        }
        return finded;
    }


    /**
     * 解析下载时间段
     * 格式：00:00-11:30|12:00-18:00|19:00-23:59
     * @param downloadtime
     * @return
     */
    public static ArrayList<DownloadTimeModel> parseDownloadTimeModels(String downloadtime) {
        // Returns null when the format check fails or any range fails to parse, never a partial
        // list.
        boolean checked = DateUtil.checkDownloadTimeFormat(downloadtime);
        if (checked) {
            ArrayList<DownloadTimeModel> list = new ArrayList<>();

            // For example, 08:00-12:00|13:30-18:00 splits into two ranges, and each range splits
            // on the dash into a start and an end, such as 08:00 and 12:00.
            String[] timeArrays = downloadtime.split("[|]");//  |
            for (String value : timeArrays) {
                String[] times = value.split("[-]");//  -
                DownloadTimeModel dtm = new DownloadTimeModel();
                Date startDownloadTime;
                Date endDownloadTime;
                try {
                    Date now = new Date();
                    // Both ends get today's date and zero seconds, so 08:00 becomes today at
                    // 08:00:00. A range such as 22:00-06:00 therefore yields an end earlier than
                    // its start.
                    String datestr = DateUtil.getDateFormat("yyyy-MM-dd", now);
                    startDownloadTime = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", datestr + " " + times[0] + ":00");
                    endDownloadTime = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", datestr + " " + times[1] + ":00");

                    dtm.setStartDownloadTime(startDownloadTime);
                    dtm.setEndDownloadTime(endDownloadTime);

                    list.add(dtm);
                } catch (Exception e) {
                    PlayerLogWriter.getLogWriter().log(e);
                    return null;
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 判断某个日期是否在今天之前
     * @param date 待判断的日期
     * @return 如果日期在本日之前，则返回true，否则返回false
     */
    public static boolean beforeToday(Date date) {
        boolean result = false;

        Calendar now = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        dateC.setTime(date);
        //比较日期是否处于同一年
        if (dateC.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
            result = true;
        }
        else if (dateC.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            //若处于同一年比较日期是否处于同一天
            if (dateC.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 判断当前时间是否处于某个区间
     * @param begin 区间的开始时间
     * @param end 区间的结束时间
     * @return 如果在区间内，则返回true，否则返回false
     */
    public static boolean withinZone(Date begin, Date end) {
        boolean result = false;

        Calendar now = Calendar.getInstance();
        Calendar begindate = Calendar.getInstance();
        begindate.setTime(begin);
        Calendar enddate = Calendar.getInstance();
        enddate.setTime(end);

        // Both bounds are exclusive: at exactly begin or exactly end the result is false.
        if (now.after(begindate) && now.before(enddate)) {
            result = true;
        }

        return result;
    }


    /**
     * 判断是否在某一段时间内
     * @param dateA
     * @param dateB
     * @param begin
     * @param end
     * @return
     */
    public static boolean withinDrationZone(Date dateA, Date dateB, Date begin, Date end) {
        boolean result = false;


        Calendar calendarA = Calendar.getInstance();
        calendarA.setTime(dateA);

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTime(dateB);

        Calendar begindate = Calendar.getInstance();
        begindate.setTime(begin);
        Calendar enddate = Calendar.getInstance();
        enddate.setTime(end);

        // True when the span from dateA to dateB covers begin to end, with inclusive bounds. For
        // example, A at 08:00 and B at 18:00 cover 09:00 to 17:00, but B at 16:00 does not.
        if (calendarA.compareTo(begindate) <= 0 && calendarB.compareTo(enddate) >= 0) {
            result = true;
        }

        return result;
    }


    /**
     * 计算时间差
     * @param time1 开始时间
     * @param time2 结束时间
     * @return 时间差
     */
    public static float calculateTimeGapDay(Date time1, Date time2) {
        float day = 0;
        try {
            Date date1=time1;
            Date date2=time2;
            // Long division runs before the float conversion, so fractions are dropped. 36 hours
            // gives 1.0, and time2 36 hours before time1 gives -1.0. A null argument lands in the
            // catch and leaves 0.
            day = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }


    public static Date getRandomDate(int INTERVAL){
        // Involves no randomness: it returns now minus (INTERVAL - 5000) milliseconds. For
        // example, INTERVAL 60000 gives 55 seconds ago, and an INTERVAL below 5000 gives a time in
        // the future.
        Date now = new Date();

        Date[] dates = new Date[] { new Date(now.getTime() - (INTERVAL-5000)) };

        return dates[0];

    }


    /**
     * 获取随机时间
     * @param base_second  基础秒
     * @param interval_second 间隔秒
     * @return
     */
    public static long GetRandomTime(int base_second,int interval_second){
        // Returns milliseconds from base_second up to base_second + interval_second - 1 seconds,
        // in whole-second steps. For example, 10 and 5 give 10000 to 14000. interval_second must
        // be positive, or nextInt throws IllegalArgumentException.
        return base_second*1000+ new Random().nextInt(interval_second)*1000;
    }

    public static String getDayofWeek(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        // For example, a Sunday gives field value 1 and returns 星期日, and a Saturday gives 7 and
        // returns 星期六.
        if (week > 0 && week <= WEEK.length){
            return "星期"+WEEK[week];
        }
        return "Error";
    }

}

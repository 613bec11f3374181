/*
 * Provides date and time helpers for the models layer. Shared static SimpleDateFormat instances
 * format timestamps, and Calendar-based checks compare dates against the current day in the
 * default time zone. Download windows written as "HH:mm-HH:mm|..." are checked against
 * downtimeregex and then parsed into DownloadTimeModel objects dated today. Screen execution
 * ranges are rewritten so that stale start or end times become dashes.
 */
package cn.renleno.www.models.util;

import android.text.TextUtils;

import cn.renleno.www.models.base.downloadtime.DownloadTimeModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类
 *
 */
public class DateUtil {
    /**
     * log tag
     */
    public final static String tag = DateUtil.class.getSimpleName();

    /**
     * Matches fourteen digits, a dash, fourteen more digits, then one or more ASCII letters; each
     * digit run is as wide as the formatYmdhms pattern.
     */
    public final static String timeProgramRegex = "\\d{14}-\\d{14}[a-zA-Z]+";

    /**
     * Anchored at both ends, it accepts one or more "HH:mm-HH:mm" pairs separated by '|', such as
     * "01:00-03:00|22:00-23:30". Only digit counts are checked, not hour or minute ranges.
     */
    public final static String downtimeregex = "^(\\d{2}:\\d{2}-\\d{2}:\\d{2})([|](\\d{2}:\\d{2}-\\d{2}:\\d{2}))*$";

    /**
     * These formatters are built once with the default locale when the class loads, and every
     * caller shares the same instances.
     */
    public final static SimpleDateFormat outputYYYYMMDDHHMMSSformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public final static SimpleDateFormat outputYYYYMMDDHHMMSS_SSSformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public final static SimpleDateFormat outputMMDDHHMMSSformat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
    public final static SimpleDateFormat formatYmdhms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public final static SimpleDateFormat formatYmd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static SimpleDateFormat formatMd = new SimpleDateFormat("MM-dd", Locale.getDefault());
    public final static SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public final static SimpleDateFormat formatHMS = new SimpleDateFormat("HHmmss", Locale.getDefault());
    public final static SimpleDateFormat formatH_M_S = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public final static SimpleDateFormat formatms = new SimpleDateFormat("mm:ss", Locale.getDefault());

    public static final SimpleDateFormat outputYYYYMMDDHHMMformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());


    /**
     * Indexed by Date.getDay(), where 0 is Sunday and 6 is Saturday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * @Title: isToday
     * @Description: isToday judge to check if the date is today
     * @param date
     * @return boolean
     */
    public static boolean isToday(Date date) {
        // Two instants are the same day when year and day-of-year match in the default time zone;
        // the time of day is ignored.
        Calendar now = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        dateC.setTime(date);

        return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @Title: isToday
     * @Description: isToday judge to check if the milliseconds are today
     * @param milliseconds
     * @return boolean
     */
    public static boolean isToday(Long milliseconds) {
        Calendar now = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        dateC.setTimeInMillis(milliseconds);

        return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @Title: getDateWeek
     * @Description: getDateWeek method the date is a week day
     * @param date
     * @return String
     */
    public static String getDateWeek(Date date) {
        // Date.getDay() returns 0 to 6 in the default time zone, which matches the order of
        // WEEK_DAYS.
        return WEEK_DAYS[date.getDay()];
    }

    /**
     * 校验软件下载时间格式
     *
     * @param downloadtime
     * @return
     */
    public static boolean checkDownloadTimeFormat(String downloadtime) {
        if (downloadtime == null) {
            return false;
        }
        // Because the regex carries ^ and $, find() succeeds only when the whole string matches.
        Pattern pn = Pattern.compile(downtimeregex);
        Matcher mr = pn.matcher(downloadtime);
        return mr.find();
    }

    /**
     * 供软件下载时间使用
     *
     * @param downloadtime 输入所有的是时间
     * @return
     */
    public static ArrayList<DownloadTimeModel> parseDownloadTimeModels(String downloadtime) {
        // A null or malformed string gives null, not an empty list.
        boolean timeformat = checkDownloadTimeFormat(downloadtime);
        if (timeformat == false) {
            return null;
        }
        ArrayList<DownloadTimeModel> downloadtimes = new ArrayList<>();
        // The '|' sits inside a character class because on its own it is a regex alternation
        // operator.
        String[] timeArrays = downloadtime.split("[|]");
        for (String time : timeArrays) {
            // The format check ensures each piece is "HH:mm-HH:mm", so times always has exactly
            // two elements.
            String[] times = time.split("[-]");
            DownloadTimeModel dtm = new DownloadTimeModel();
            try {
                Date now = new Date();
                // Each clock time is joined to today's date with ":00" seconds, so "22:00" becomes
                // today at 22:00:00. Both ends use today's date, so in "23:00-01:00" the end comes
                // before the start.
                String datestr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date startDownloadTime = parseFormat.parse(datestr + " " + times[0] + ":00");
                Date endDownloadTime = parseFormat.parse(datestr + " " + times[1] + ":00");
                dtm.setStartDownloadTime(startDownloadTime);
                dtm.setEndDownloadTime(endDownloadTime);
                downloadtimes.add(dtm);
            } catch (Exception e) {
                // A single parse failure discards every window parsed so far.
                return null;
            }
        }
        return downloadtimes;
    }

    /**
     * 将时间戳按指定格式转换为日期字符串
     *
     */
    public static String convertTimestampToDateStr(long timestamp, SimpleDateFormat dateFormat) {
        // The result uses dateFormat's own pattern and time zone.
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    /**
     * @Title: beforeToday
     * @Description: beforeToday method the date is before to today
     * @param date
     * @return boolean
     */
    public static boolean beforeToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar dateC = Calendar.getInstance();
        dateC.setTime(date);

        // True only for an earlier calendar day, so an earlier time on the current day returns
        // false.
        if ((dateC.get(Calendar.YEAR) < now.get(Calendar.YEAR))
                || (dateC.get(Calendar.YEAR) == now.get(Calendar.YEAR) && dateC.get(Calendar.DAY_OF_YEAR) < now
                .get(Calendar.DAY_OF_YEAR)))
            return true;
        else
            return false;
    }


    /**
     * @Title: withinZone
     * @Description: withinZone method checks if now lies between begin and end
     * @param begin
     * @param end
     * @return boolean
     */
    public static boolean withinZone(Date begin, Date end) {
        Calendar now = Calendar.getInstance();
        Calendar begindate = Calendar.getInstance();
        begindate.setTime(begin);
        Calendar enddate = Calendar.getInstance();
        enddate.setTime(end);
        // Both bounds are exclusive: a current instant equal to begin or end gives false.
        if (now.after(begindate) && now.before(enddate))
            return true;
        else
            return false;
    }

    public static boolean withinDrationZone(Date dateA, Date dateB, Date begin, Date end) {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTime(dateA);
        Calendar calendarB = Calendar.getInstance();
        calendarB.setTime(dateB);
        Calendar begindate = Calendar.getInstance();
        begindate.setTime(begin);
        Calendar enddate = Calendar.getInstance();
        enddate.setTime(end);
        // True when the span from dateA to dateB covers begin to end, with equality allowed at
        // both ends. For example, dateA equal to begin and dateB one hour after end gives true.
        if (calendarA.compareTo(begindate) <= 0
                && calendarB.compareTo(enddate) >= 0)
            return true;
        else
            return false;
    }

    /**
     * @param lg_time long
     * @return lg_temp      时间差值绝对值，单位ms
     * @Title: absOfTimeDiff
     * @Description: absOfTimeDiff method to return abs of (now - lg_time)
     */
    public static long absOfTimeDiff(long lg_time) {
        long lg_date = (new Date()).getTime();
        // A time one minute in the future gives 60000, the same as one minute in the past.
        long lg_temp = lg_date - lg_time;
        if (lg_temp < 0)
            lg_temp = -1 * lg_temp;
        return lg_temp;
    }

    /**
     * 获取毫秒数的小时值
     *
     * @param milliseconds
     * @return
     */
    public static int getHours(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        // Returns the hour from 0 to 23 in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 日志格式精简时间
     *
     * @return
     */
    public static String getSimpleTime() {
        Date d = new Date();
        // A new formatter is built on each call instead of using the shared
        // outputYYYYMMDDHHMMSS_SSSformat.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(d);
    }

    /**
     * 时间格式化
     *
     * @param sdf
     * @param date
     * @return
     */
    public static String getDateFormat(SimpleDateFormat sdf, Date date) {
        String time;
        if (date == null) {
            return "";
        }
        time = sdf.format(date);
        // A date formatted to one of these exact year-1 strings is shown as empty, as is an empty
        // result.
        if (TextUtils.isEmpty(time) || TextUtils.equals("0001-01-01 00:00:00", time) || TextUtils.equals("0001-01-01", time)) {
            time = "";
        }

        return time;
    }

    /**
     * @return java.lang.String
     * @Description 将早于当前约129.6天的时间替换为——，并用~连接起止时间
     * @Param [exeScreenTime]
     */
    public static String exeScreenMachineConversion(String exeScreenTime) {
        try {
            // Matches "yyyy-MM-dd HH:mm:ss" with years 1000–9999, months 01–12, days 01–31 and
            // hours 00–23; other text in the input is skipped.
            String patternStr = "([1-9]\\d{3}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1]) (20|21|22|23|[0-1]\\d):[0-5]\\d:[0-5]\\d)";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(exeScreenTime);
            List<String> matchStrs = new ArrayList<>();
            List<String> matchStrsNew = new ArrayList<>();
            // Matches are collected in input order, so the first one is taken as the start and the
            // second as the end.
            while (matcher.find()) {
                matchStrs.add(matcher.group());
            }
            if (matchStrs.size() != 0) {
                // Parses in the default time zone; a parse failure ends up in the catch below and
                // gives null.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (String matchStr : matchStrs) {
                    long matchLong = format.parse(matchStr).getTime();
                    long nowTime = System.currentTimeMillis();
                    // Only times older than the threshold become the dash marker; future times
                    // give a negative difference and are kept.
                    if (nowTime - matchLong > 11197440000L) {
                        matchStrsNew.add("——");
                    } else {
                        matchStrsNew.add(matchStr);
                    }
                }
                StringBuilder exeScreenTimeNew = null;
                // With two matches, start and end are joined by "~", and each dash is padded with
                // a space on the side facing "~", so a stale start gives "—— ~" followed by the
                // end.
                if (matchStrsNew.size() == 2) {
                    for (int i = 0; i < matchStrsNew.size(); i++) {
                        if (i == 0) {
                            exeScreenTimeNew = new StringBuilder(matchStrsNew.get(i).equals("——") ? "—— " : matchStrsNew.get(i));
                        } else {
                            exeScreenTimeNew.append("~");
                            exeScreenTimeNew.append(matchStrsNew.get(i).equals("——") ? " ——" : matchStrsNew.get(i));
                        }
                    }
                } else if (matchStrsNew.size() == 1) {
                    // With one match, " ~" in the input means the start is missing, so the match
                    // is taken as the end. "~ " means the end is missing, so the match is the
                    // start. If neither appears, the result stays null.
                    if (exeScreenTime.contains(" ~")) {
                        exeScreenTimeNew = new StringBuilder("—— ~");
                        exeScreenTimeNew.append(!(matchStrsNew.get(0).equals("——")) ? matchStrsNew.get(0) : " ——");
                    } else if (exeScreenTime.contains("~ ")) {
                        exeScreenTimeNew = new StringBuilder(!(matchStrsNew.get(0).equals("——")) ? matchStrsNew.get(0) : "—— ");
                        exeScreenTimeNew.append("~ ——");
                    }
                }
                // Null is returned when there are no matches, more than two matches, or one match
                // without " ~" or "~ ".
                if (exeScreenTimeNew != null) {
                    return exeScreenTimeNew.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * @return boolean
     * @Description 判断两个日期是否为同一天
     * @Param [date1, date2]
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar dateA = Calendar.getInstance();
        dateA.setTime(date1);
        Calendar dateB = Calendar.getInstance();
        dateB.setTime(date2);
        // Same year and day-of-year in the default time zone; the times of day are ignored.
        return dateA.get(Calendar.YEAR) == dateB.get(Calendar.YEAR)
                && dateA.get(Calendar.DAY_OF_YEAR) == dateB.get(Calendar.DAY_OF_YEAR);
    }

}

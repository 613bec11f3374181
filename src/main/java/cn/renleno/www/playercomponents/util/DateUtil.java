/*
 * Static date helpers built on Calendar, SimpleDateFormat and regular expressions. They compare
 * days against the current date in the default time zone, and parse download windows written as
 * HH:mm-HH:mm ranges joined by '|' into pairs of Dates for today. Other helpers format timestamps
 * and rewrite a screen time range, replacing its stale ends with a dash placeholder. Every method
 * is static and needs no set-up; the formatters declared as constants are single shared instances
 * used by any caller.
 */
package cn.renleno.www.playercomponents.util;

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
 * 日期操作和格式化类
 */
public class DateUtil {
    public static final String tag = DateUtil.class.getSimpleName();

    /**
     * Whole-string pattern for one or more HH:mm-HH:mm ranges separated by '|', for example
     * "08:00-12:00|14:30-18:00"; it checks only for two digits per field, not their range.
     */
    public static final String downtimeregex = "^(\\d{2}:\\d{2}-\\d{2}:\\d{2})([|](\\d{2}:\\d{2}-\\d{2}:\\d{2}))*$";

    /**
     * Two 14-digit stamps joined by '-' and followed by at least one letter; the pattern is not
     * anchored.
     */
    public static final String timeProgramRegex = "\\d{14}-\\d{14}[a-zA-Z]+";

    public static final SimpleDateFormat outputYYYYMMDDHHMMSSformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final SimpleDateFormat outputYYYYMMDDHHMMSS_SSSformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static final SimpleDateFormat outputMMDDHHMMSSformat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

    public static final SimpleDateFormat formatYmdhms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public static final SimpleDateFormat formatYmd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static final SimpleDateFormat formatMd = new SimpleDateFormat("MM-dd", Locale.getDefault());

    public static final SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static final SimpleDateFormat formatHMS = new SimpleDateFormat("HHmmss", Locale.getDefault());

    public static final SimpleDateFormat formatH_M_S = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static final SimpleDateFormat formatms = new SimpleDateFormat("mm:ss", Locale.getDefault());

    public static final SimpleDateFormat outputYYYYMMDDHHMMformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 判断是否是在今天
     */
    public static boolean isToday(Date date) {
        //得到日历
        Calendar now = Calendar.getInstance();
        //把当前时间赋给日历
        Calendar dateC = Calendar.getInstance();
        //设置为需要判断的时间
        dateC.setTime(date);
        // Requires the same year and the same day of the year, so the time of day is ignored.
        return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否是在今天
     */
    public static boolean isToday(Long milliseconds) {
        //得到日历
        Calendar now = Calendar.getInstance();
        //把当前时间赋给日历
        Calendar dateC = Calendar.getInstance();
        //设置为需要判断的时间
        dateC.setTimeInMillis(milliseconds);
        // Same test as the Date overload; a null argument fails on unboxing.
        return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取日期是星期几
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getDateWeek(Date date) {
        // Date.getDay gives 0 for Sunday up to 6 for Saturday, which matches the order of
        // WEEK_DAYS.
        return WEEK_DAYS[date.getDay()];
    }

    /**
     * 判断下载时段是否符合格式
     */
    public static boolean checkDownloadTimeFormat(String downloadtime) {
        if (downloadtime == null) {
            return false;
        } else {
            Pattern pn = Pattern.compile(downtimeregex);
            Matcher mr = pn.matcher(downloadtime);
            // The pattern is anchored with ^ and $, so find succeeds only when the whole string
            // matches.
            return mr.find();
        }
    }

    /**
     * 解析下载时段
     */
    public static ArrayList<DownloadTimeModel> parseDownloadTimeModels(String downloadtime) {
        if (checkDownloadTimeFormat(downloadtime)) {
            ArrayList<DownloadTimeModel> list = new ArrayList<>();
            // split takes a regex, so '|' and '-' are wrapped in character classes to be taken
            // literally.
            String[] timeArrays = downloadtime.split("[|]");
            for (String timeStr : timeArrays) {
                String[] times = timeStr.split("[-]");
                DownloadTimeModel dtm = new DownloadTimeModel();
                try {
                    Date now = new Date();
                    String datestr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Both ends are placed on today's date with seconds set to zero, so
                    // "08:00-12:00" becomes today 08:00:00 to 12:00:00. A range such as
                    // "22:00-02:00" keeps an end earlier than its start.
                    Date startDownloadTime = parseFormat.parse(datestr + " " + times[0] + ":00");
                    Date endDownloadTime = parseFormat.parse(datestr + " " + times[1] + ":00");
                    dtm.setStartDownloadTime(startDownloadTime);
                    dtm.setEndDownloadTime(endDownloadTime);
                    list.add(dtm);
                } catch (Exception e) {
                    ComponentLogWriter.getLogWriter().log(e);
                    // One unparsable range discards the whole list rather than returning the
                    // ranges before it.
                    return null;
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 时间戳转换成字符窜
     */
    public static String convertTimestampToDateStr(long timestamp,
                                                   SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * 判断一个时间是否小于今天
     */
    public static boolean beforeToday(Date date) {
        //得到日历
        Calendar now = Calendar.getInstance();
        //把当前时间赋给日历
        Calendar dateC = Calendar.getInstance();
        //设置为需要判断的时间
        dateC.setTime(date);
        // True for an earlier year, or the same year with an earlier day of the year; any time
        // earlier today counts as not before today.
        return dateC.get(Calendar.YEAR) < now.get(Calendar.YEAR)
                || (dateC.get(Calendar.YEAR) == now.get(Calendar.YEAR) && dateC
                .get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * 获取某个时间加上间隔天数后的时间
     */
    public static Date getTheDate(Date date, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // Calendar.add carries across month and year ends, and a negative day moves back.
        now.add(Calendar.DATE, day);
        return now.getTime();
    }

    /**
     * 判断当前时间是否在begin和end之间
     */
    public static boolean withinZone(Date begin, Date end) {
        Calendar now = Calendar.getInstance();
        Calendar begindate = Calendar.getInstance();
        begindate.setTime(begin);
        Calendar enddate = Calendar.getInstance();
        enddate.setTime(end);
        // Both bounds are exclusive: a current time equal to begin or end gives false.
        return now.after(begindate) && now.before(enddate);
    }

    /**
     * 判断一段时间是否覆盖begin和end
     */
    public static boolean withinDrationZone(Date dateA, Date dateB, Date begin, Date end) {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTime(dateA);
        Calendar calendarB = Calendar.getInstance();
        calendarB.setTime(dateB);
        Calendar begindate = Calendar.getInstance();
        begindate.setTime(begin);
        Calendar enddate = Calendar.getInstance();
        enddate.setTime(end);
        // True when the span from dateA to dateB covers begin to end, with both ends included.
        return calendarA.compareTo(begindate) <= 0 && calendarB.compareTo(enddate) >= 0;
    }

    /**
     * 计算时间差
     *
     * @return 时间差的绝对值
     */
    public static long absOfTimeDiff(long lg_time) {
        long lg_date = new Date().getTime();
        long lg_temp = lg_date - lg_time;

        if (lg_temp < 0) {
            // Negating gives the absolute difference, so a time 5000 ms ahead of now gives 5000.
            lg_temp *= -1;
        }

        return lg_temp;
    }

    public static int getHours(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        // Returns the hour in the 0-23 range, in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);

    }

    /**
     * @return 当前时间, 格式 yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getSimpleTime() {
        Date d = new Date();

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(d);

        return date;
    }

    public static String getDateFormat(SimpleDateFormat sdf, Date date) {
        String time = sdf.format(date);
        // Formatted results equal to the zero-date placeholders "0001-01-01 00:00:00" or
        // "0001-01-01" come back as an empty string.
        if (TextUtils.isEmpty(time) || (TextUtils.equals("0001-01-01 00:00:00", time)) || (TextUtils.equals("0001-01-01", time))) {
            return "";
        } else {
            return sdf.format(date);
        }
    }

    /**
     * @param exeScreenTime:有效的定屏状态
     * @tip : DateUtil
     * @name : exeScreenMachineConversion
     * @return :String exeScreenTimeNew : 处理之后的定屏时间
     */
    public static String exeScreenMachineConversion(String exeScreenTime) {
        try {
            // Matches yyyy-MM-dd HH:mm:ss stamps with years 1000-9999, months 01-12, days 01-31
            // and hours 00-23; the day is not checked against the month.
            String patternStr = "([1-9]\\d{3}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1]) " +
                    "(20|21|22|23|[0-1]\\d):[0-5]\\d:[0-5]\\d)";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(exeScreenTime);
            List<String> matchStrs = new ArrayList<String>();
            List<String> matchStrsNew = new ArrayList<String>();
            while (matcher.find()) {
                matchStrs.add(matcher.group());
            }
            if (matchStrs.size() == 0) {
                return null;
            }

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (String matchStr : matchStrs) {
                long matchLong = format.parse(matchStr).getTime();
                long nowTime = System.currentTimeMillis();
                // Any stamp older than now by more than this fixed number of milliseconds is
                // replaced by the "——" placeholder; a future stamp always stays.
                if (nowTime - matchLong > 11197440000L) {
                    matchStrsNew.add("——");
                } else {
                    matchStrsNew.add(matchStr);
                }
            }
            StringBuilder exeScreenTimeNew = null;
            // With two stamps the output is start~end without the input's spaces. A placeholder
            // start becomes "—— " and a placeholder end " ——", so a stale start gives "—— ~"
            // followed by the end stamp.
            if (matchStrsNew.size() == 2) {
                for (int i = 0; i < matchStrsNew.size(); i++) {
                    if (i == 0) {
                        exeScreenTimeNew = new StringBuilder(matchStrsNew.get(i).equals("——") ? "—— " : matchStrsNew.get(i));
                    } else {
                        exeScreenTimeNew.append("~").append(matchStrsNew.get(i).equals("——") ? " ——" : matchStrsNew.get(i));
                    }
                }
            } else if (matchStrsNew.size() == 1) {
                // With one stamp, " ~" in the input marks it as the end and "~ " marks it as the
                // start. If neither appears, or three or more stamps were found, the result is
                // null.
                if (exeScreenTime.contains(" ~")) {
                    exeScreenTimeNew = new StringBuilder("—— ~");
                    exeScreenTimeNew.append(matchStrsNew.get(0).equals("——") ? " ——" : matchStrsNew.get(0));
                } else if (exeScreenTime.contains("~ ")) {
                    exeScreenTimeNew = new StringBuilder(matchStrsNew.get(0).equals("——") ? "—— " : matchStrsNew.get(0));
                    exeScreenTimeNew.append("~ ——");
                }
            }
            if (exeScreenTimeNew != null) {
                return exeScreenTimeNew.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        // Any parse failure, or a null input, ends here as null.
        return null;
    }
}

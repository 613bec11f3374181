/*
 * Static date and time helpers with no mutable shared state: every field is a constant, and each
 * call builds its own Calendar or SimpleDateFormat, so no call depends on an earlier one. Day
 * tests compare year with day of year (or month and day of month) in the default time zone.
 * Pattern helpers format and parse with the default locale. parseDownloadTimeModels validates with
 * checkDownloadTimeFormat, then anchors each "HH:mm-HH:mm" window on today's date as
 * DownloadTimeModel objects. Other helpers render millisecond durations as clock or Chinese unit
 * text and produce randomized delays.
 */
package cn.renleno.www.player.utils;

import android.text.TextUtils;

import cn.renleno.www.models.base.downloadtime.DownloadTimeModel;
import cn.renleno.www.player.global.PlayerLogWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 时间工具类
 * 
 */
public class DateUtil {
	public static final String tag = DateUtil.class.getSimpleName();
	public static final String formatYmdhms = "yyyyMMddHHmmss";
	public static final String formatyyyyMMdd = "yyyyMMdd";
	public static final String formatY_m_d = "yyyy_MM_dd";
	public static final String formatH_M_S = "HH:mm:ss";
	public static final String formatHM = "HH:mm";
	public static final String formatYmd = "yyyy-MM-dd";
	public static final String formatMd = "MM-dd";
	public static final String formatHMS = "HHmmss";
	public static final String formatms = "mm:ss";
	public static final String outputMMDDHHMMSSformat = "MM-dd HH:mm:ss";
	public static final String outputYYYYMMDDHHMMSSformat = "yyyy-MM-dd HH:mm:ss";
	public static final String outputYYYYMMDDHHMMSS_SSSformat = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String outputYYYYMMDDHHMMformat = "yyyy-MM-dd HH:mm";
	/**
	 * Matches two 14-digit stamps, the width of formatYmdhms, joined by a hyphen and followed by
	 * one or more letters.
	 */
	public static final String timeProgramRegex = "\\d{14}-\\d{14}[a-zA-Z]+";

	// 时间格式正则表达式
	public static final String downtimeregex = "^(\\d{2}:\\d{2}-\\d{2}:\\d{2})([|](\\d{2}:\\d{2}-\\d{2}:\\d{2}))*$";

	/**
	 * Same names as WEEK_DAY_CHINESE, indexed 0 for Sunday through 6 for Saturday as Date.getDay
	 * returns; getDateWeek reads it.
	 */
	private static final String[] WEEK_DAYS = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	public static final String[] WEEK_DAY_CHINESE = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	public static final String[] WEEK_DAY_ENGLISH = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
	public static final String[] WEEK_DAY_ENGLISH_ABBR = { "Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat" };

	/**
	 * 返回该日期是不是今天
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isToday(Date date) {
		// Both calendars use the default time zone, so "today" is the local calendar day, and
		// checking the year stops the same day number in another year from matching.
		Calendar now = Calendar.getInstance();
		Calendar dateC = Calendar.getInstance();
		dateC.setTime(date);
		return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isTomorrow(Date date) {
		Calendar now = Calendar.getInstance();
		// Shifting now by one day first means that on the last day of a year the check expects the
		// next year's first day, since the year is compared too.
		now.add(Calendar.DAY_OF_MONTH, 1);
		Calendar dateC = Calendar.getInstance();
		dateC.setTime(date);

		return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 判断两个日期是同一天
	 *
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar dateA = Calendar.getInstance();
		dateA.setTime(date1);
		Calendar dateB = Calendar.getInstance();
		dateB.setTime(date2);

		return dateA.get(Calendar.YEAR) == dateB.get(Calendar.YEAR)
				&& dateA.get(Calendar.DAY_OF_YEAR) == dateB.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 返回该ms是不是今天
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static boolean isToday(Long milliseconds) {
		Calendar now = Calendar.getInstance();
		Calendar dateC = Calendar.getInstance();
		// A null Long fails here when it is unboxed.
		dateC.setTimeInMillis(milliseconds);
		return now.get(Calendar.YEAR) == dateC.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == dateC.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 根据日期返回星期
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateWeek(Date date) {
		// getDay gives 0 for Sunday, matching the array order.
		return WEEK_DAYS[date.getDay()];
	}

	/**
	 * 检查下载时间格式是否正确
	 * 
	 * @param downloadtime
	 * @return
	 */
	public static boolean checkDownloadTimeFormat(String downloadtime) {
		if (downloadtime == null) {
			return false;
		}
		// 创建 Pattern 对象
		Pattern pn = Pattern.compile(downtimeregex);
		// 现在创建 matcher 对象
		Matcher mr = pn.matcher(downloadtime);
		// The pattern is anchored with ^ and $, so find only succeeds when the whole string
		// matches: "08:00-12:00|14:00-18:00" passes, "8:00-12:00" or a trailing "|" fails. Digit
		// ranges are not checked, so "25:00-99:99" passes.
		return mr.find();
	}

	/**
	 * 解析下载时间
	 * 
	 * @param downloadtime
	 * @return
	 */
	public static ArrayList<DownloadTimeModel> parseDownloadTimeModels(String downloadtime) {
		// A null or malformed string returns null without building a list.
		if (checkDownloadTimeFormat(downloadtime)) {
			ArrayList<DownloadTimeModel> downloadtimes = new ArrayList<DownloadTimeModel>();
			// For "08:00-12:00|14:00-18:00" this yields two windows, each then split on "-" into
			// start and end.
			String[] timeArrays = downloadtime.split("[|]");
			for (String time : timeArrays) {
				String[] times = time.split("[-]");
				DownloadTimeModel dtm = new DownloadTimeModel();
				Date startDownloadTime;
				Date endDownloadTime;
				try {
					Date now = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					String datestr = simpleDateFormat.format(now);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// Each time gets today's date in front and ":00" after, e.g. "2024-…" style
					// text plus " 08:00:00", so every window lies on the day of the call; a window
					// like "22:00-06:00" gets an end earlier than its start.
					startDownloadTime = sdf.parse(datestr + " " + times[0] + ":00");
					endDownloadTime = sdf.parse(datestr + " " + times[1] + ":00");
					dtm.setStartDownloadTime(startDownloadTime);
					dtm.setEndDownloadTime(endDownloadTime);
					downloadtimes.add(dtm);
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
					// One failing window drops the whole result instead of returning the windows
					// parsed so far.
					return null;
				}
			}
			return downloadtimes;
		} else {
			return null;
		}
	}

	/**
	 * 判断指定日期是否在今天之前已经过去了。
	 * 
	 * @param date
	 * @return
	 */
	public static boolean beforeToday(Date date) {
		Calendar now = Calendar.getInstance();
		// 今天的
		Calendar dateC = Calendar.getInstance();
		dateC.setTime(date);
		// The same day counts as not before today; any earlier year is before it regardless of day
		// number.
		return dateC.get(Calendar.YEAR) < now.get(Calendar.YEAR)
				|| (dateC.get(Calendar.YEAR) == now.get(Calendar.YEAR)
						&& dateC.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * 根据某个日期，返回偏移N天后的某个日期,N可正负.
	 * 
	 * @param date
	 * @param day
	 * @return
	 */
	public static Date getTheDate(Date date, int day) {

		Calendar now = Calendar.getInstance();
		now.setTime(date);
		// Adding to DAY_OF_MONTH rolls into adjacent months and years, so a negative day moves
		// backward across month ends.
		now.add(Calendar.DAY_OF_MONTH, day);

		return now.getTime();
	}

	/**
	 * 判断在两个时间点之间
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	public static boolean withinZone(Date begin, Date end) {
		Calendar now = Calendar.getInstance();

		Calendar begindate = Calendar.getInstance();
		begindate.setTime(begin);

		Calendar enddate = Calendar.getInstance();
		enddate.setTime(end);

		// Both comparisons are strict, so a current time exactly equal to begin or end returns
		// false.
		return now.after(begindate) && now.before(enddate);
	}

	/**
	 * 判断一个时间段的区间在另一个时间段的范围内
	 *
	 * @param dateA
	 *            需要判断的开始时间
	 * @param dateB
	 *            需要判断的结束时间
	 * @param begin
	 *            所在范围的开始时间
	 * @param end
	 *            所在范围的结束时间
	 * @return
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

		// Returns true when dateA is at or before begin and dateB at or after end, i.e. when dateA
		// to dateB spans the whole begin-to-end range; equal bounds count.
		return calendarA.compareTo(begindate) <= 0 && calendarB.compareTo(enddate) >= 0;
	}

	public static long absOfTimeDiff(long lg_time) {
		long lg_date = new Date().getTime();
		// Distance from now in milliseconds with the sign dropped, e.g. a time 5000 ms in the
		// future or past both give 5000.
		long lg_temp = lg_date - lg_time;
		if (lg_temp < 0)
			lg_temp *= -1;
		return lg_temp;
	}

	/**
	 * 获取当前小时 24小时表制
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static int getHours(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		// HOUR_OF_DAY is 0 to 23 in the default time zone.
		return calendar.get(Calendar.HOUR_OF_DAY);

	}

	/**
	 * 获取今天的零点0时0分0秒 0毫秒
	 * 
	 * @return
	 */
	public static Calendar getTodayZeroTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A fresh Calendar is returned each call, so the caller may shift it without affecting
		// others.
		return calendar;
	}

	public static String getDateFormat(SimpleDateFormat sdf, Date date) {
		String time = sdf.format(date);
		// Formatted text equal to one of the two zero-date strings is treated as no value and
		// turned into an empty string.
		if (TextUtils.isEmpty(time) || TextUtils.equals("0001-01-01 00:00:00", time)
				|| TextUtils.equals("0001-01-01", time)) {
			return "";
		}
		return sdf.format(date);
	}

	/**
	 * 获取星期
	 *
	 * @param format
	 *            返回的星期是中文还是英文
	 * @param date
	 * @return
	 */
	public static String getWeekDay(String format, Date date) {
		String result;
		// Any format other than the two English options, including null, falls through to the
		// Chinese names.
		if (StringUtil.equalsIgnoreCase(format, "english")) {
			result = WEEK_DAY_ENGLISH[date.getDay()];
		} else if (StringUtil.equalsIgnoreCase(format, "englishAbbr")) {
			result = WEEK_DAY_ENGLISH_ABBR[date.getDay()];
		} else {
			result = WEEK_DAY_CHINESE[date.getDay()];
		}
		return result;
	}

	/**
	 * 获取星期(中文)
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekDay(Date date) {
		// Passes a null format so the final, Chinese branch is chosen.
		return getWeekDay(null, date);
	}

	public static Date addDay(Date date, int num) {
		Calendar startDT = Calendar.getInstance();
		startDT.setTime(date);
		startDT.add(Calendar.DAY_OF_MONTH, num);
		return startDT.getTime();
	}

	/**
	 * 把时间转成字符串
	 * 
	 * @param format
	 * @param date
	 * @return
	 */
	public static String getDateFormat(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}

	public static String getDateFormat(String format, long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		// SimpleDateFormat accepts the boxed long as milliseconds since the epoch.
		return sdf.format(time);
	}

	/**
	 * 把特定格式的日期字符串转为Date
	 * 
	 * @param format
	 * @param datestr
	 * @return
	 * @throws ParseException
	 */
	public static Date parseDate(String format, String datestr) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		// Uses the default lenient parsing, so out-of-range fields roll over rather than fail.
		return sdf.parse(datestr);
	}

	/**
	 * 把特定格式的日期字符串转为long，解析失败返回0
	 * 
	 * @param format
	 * @param datestr
	 * @return
	 */
	public static long parseDateL(String format, String datestr) {
		// Returns 0 for empty input and, below, for any parse failure, so a caller cannot tell
		// those apart from a date at the epoch.
		if (TextUtils.isEmpty(datestr)) {
			return 0;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			Date date = sdf.parse(datestr);
			return date.getTime();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 计算两个日期之间的天数
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static float calculateTimeGapDay(Date time1, Date time2) {
		// 用相差的毫秒数再除以每天的毫秒数
		float day = 0;
		try {
			Date date1 = time1;
			Date date2 = time2;
			// The division is on longs, so fractions are dropped before the float is assigned: a
			// 36-hour gap gives 1.0 and a 23-hour gap gives 0.0; time2 before time1 gives a
			// negative value.
			day = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
			return day;
		} catch (Exception e) {
			// A null date throws NullPointerException here, which lands in this catch and the
			// method returns 0.
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * 获取当前时间往前偏移(INTERVAL - 5000)毫秒的日期
	 * 
	 * @return
	 */
	public static Date getRandomDate(int INTERVAL) {
		Date now = new Date();
		// With INTERVAL 65000 the result is 60000 ms before now; an INTERVAL below 5000 moves the
		// result after now.
		Date[] dates = { new Date(now.getTime() - (INTERVAL - 5000)) };
		return dates[0];
	}

	/**
	 * 生成随机日期的毫秒数，基数是 base_second，最大加数是interval_second
	 *
	 * @param base_second
	 * @param interval_second
	 * @return
	 */
	public static long GetRandomTime(int base_second, int interval_second) {
		// nextInt throws for an interval_second of 0 or less; the result steps in whole seconds
		// from base_second*1000 up to (base_second+interval_second-1)*1000.
		int rint = new Random().nextInt(interval_second);
		return base_second * 1000 + rint * 1000;
	}

	/**
	 * 获取一个普通的日期格式
	 *
	 * @param time
	 * @return
	 */
	public static String getNormalDateFormat(Date time) {
		if (time == null) {
			return null;
		}
		// Null input returns null instead of formatting.
		return DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, time);
	}

	/**
	 * long转换成时间字符串 返回格式【HH:mm:ss】【mm:ss】
	 * 
	 * @param visitTimeL
	 * @return
	 */
	public static String long2StringTime(long visitTimeL) {
		long timeS;
		long timeM;
		long timeH;
		String timeHStr = "00";
		String timeMStr = "00";
		String timeSStr;
		long countdownTime;

		// Example: 3723000 ms gives 1 hour, 123000 ms left, then 2 minutes and 3 seconds, printed
		// "01:02:03"; hours of 100 or more are printed in full.
		if (visitTimeL >= 3600 * 1000) { // 判断时间大于一个小时
			timeH = visitTimeL / (3600 * 1000);
			// 有多少个小时
			if (timeH < 10) {
				timeHStr = "0" + timeH;
			} else {
				timeHStr = timeH + "";
			}

			// 扣除小时后剩余的时间
			countdownTime = visitTimeL - 3600 * 1000 * timeH;

			timeM = countdownTime / (60 * 1000);
			// 有多少个分钟
			if (timeM < 10) {
				timeMStr = "0" + timeM;
			} else {
				timeMStr = timeM + "";
			}
			countdownTime = countdownTime - 60 * 1000 * timeM;

			timeS = countdownTime / (1000);
			// 有多少个秒
			if (timeS < 10) {
				timeSStr = "0" + timeS;
			} else {
				timeSStr = "" + timeS;
			}
		} else if (visitTimeL >= 60 * 1000) { // 大于一分钟
			// 有多少个分钟
			timeM = visitTimeL / (60 * 1000);
			if (timeM < 10) {
				timeMStr = "0" + timeM;
			} else {
				timeMStr = timeM + "";
			}
			timeS = (visitTimeL - (60 * 1000) * timeM) / 1000;
			// 有多少个秒
			if (timeS < 10) {
				timeSStr = "0" + timeS;
			} else {
				timeSStr = timeS + "";
			}
		} else {
			// Under one minute only seconds are computed, so 45000 ms gives "00:45"; leftover
			// milliseconds are dropped.
			timeS = visitTimeL / 1000;
			// 有多少个秒
			if (timeS < 10) {
				timeSStr = "0" + timeS;
			} else {
				timeSStr = timeS + "";
			}
		}

		// The hour part is shown only when at least one full hour exists, e.g. 125000 ms gives
		// "02:05".
		if ("00".equals(timeHStr)) {
			return timeMStr + ":" + timeSStr;
		} else {
			return timeHStr + ":" + timeMStr + ":" + timeSStr;
		}

	}

	/**
	 * long转换成时间字符串 返回格式【H小时m分s秒】【m分s秒】
	 *
	 * @param visitTimeL
	 * @return
	 */
	public static String long2StringTime2(long visitTimeL) {
		long timeS;
		long timeM;
		long timeH;
		String timeHStr = "0";
		String timeMStr = "0";
		String timeSStr;
		long countdownTime;

		// Same split as long2StringTime but without zero padding, e.g. 3723000 ms gives "1小时2分3秒".
		if (visitTimeL >= 3600 * 1000) { // 判断时间大于一个小时
			timeH = visitTimeL / (3600 * 1000);
			// 有多少个小时
			timeHStr = timeH + "";

			// 扣除小时后剩余的时间
			countdownTime = visitTimeL - 3600 * 1000 * timeH;

			timeM = countdownTime / (60 * 1000);
			// 有多少个分钟
			timeMStr = timeM + "";
			countdownTime = countdownTime - 60 * 1000 * timeM;

			timeS = countdownTime / (1000);
			// 有多少个秒
			timeSStr = "" + timeS;
		} else if (visitTimeL >= 60 * 1000) { // 大于一分钟
			// 有多少个分钟
			timeM = visitTimeL / (60 * 1000);
			timeMStr = timeM + "";
			timeS = (visitTimeL - (60 * 1000) * timeM) / 1000;
			// 有多少个秒
			timeSStr = timeS + "";
		} else {
			timeS = visitTimeL / 1000;
			// 有多少个秒

			timeSStr = timeS + "";
		}

		// Under an hour the minutes are still shown, so 45000 ms gives "0分45秒".
		if ("0".equals(timeHStr)) {
			return timeMStr + "分" + timeSStr + "秒";
		} else {
			return timeHStr + "小时" + timeMStr + "分" + timeSStr + "秒";
		}

	}

	/**
	 * 产生随机毫秒数据
	 * 
	 * @param leastSec
	 * @param radomSec
	 * @return
	 */
	public static long getRandomMs(int leastSec, int radomSec) {
		// Negative spans are treated as 0; otherwise the result is leastSec*1000 plus a value from
		// 0 up to sec*1000-1 milliseconds.
		int sec = radomSec <= 0 ? 0 : radomSec;
		// 随机范围为0时不取随机数，避免 nextInt(0) 抛出异常
		return (long) (leastSec * 1000 + (sec > 0 ? new Random().nextInt(sec * 1000) : 0));
	}

	/**
	 * 判断两个日期是否是同一天
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isInSameDay(Calendar d1, Calendar d2) {
		// Compares month and day of month rather than day of year; each Calendar's own time zone
		// decides its fields.
		return (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) && d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH)
				&& d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 判断两个日期是否是同一小时
	 *
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isInSameHour(Calendar d1, Calendar d2) {
		// Adds the 24-hour hour to the same-day test, so 10:59 and 11:00 on one day differ.
		return (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) && d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH)
				&& d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH) && d1.get(Calendar.HOUR_OF_DAY) == d2
				.get(Calendar.HOUR_OF_DAY));
	}
}

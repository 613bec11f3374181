/*
 * Keeps a list of DutyTime periods, either built from strings in the pipe-separated form or set
 * directly, and answers whether a Calendar moment falls inside any of them. setList drops strings
 * that do not match DutyTime.regex and sorts the rest by start time. isInTime walks the list and
 * stops at the first period whose weekdays include the moment's day and whose start and end
 * strictly enclose it.
 */
package cn.renleno.www.playercomponents.util.dutytime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

public class DutyTimeGroup {

	private ArrayList<DutyTime> DutyTimeList;

	public ArrayList<String> getStringList() {
		ArrayList<String> list = new ArrayList<String>();
		for (DutyTime ob : DutyTimeList) {
			list.add(ob.toString());
		}
		return list;
	}

	public boolean isEmpty() {
		boolean result = true;
		// A null list and an empty list both count as empty, so isInTime returns false without
		// touching the list.
		if (DutyTimeList != null && DutyTimeList.size() != 0) {
			result = false;
		}
		return result;
	}

	public void setList(ArrayList<String> list) {
		DutyTimeList = toDutyTimeList(list);
	}

	public ArrayList<DutyTime> getDutyTimeList() {
		return DutyTimeList;
	}

	public void setDutyTimeList(ArrayList<DutyTime> list) {
		DutyTimeList = list;
	}

	/**
	 * 将字符串列表转换为按开始时间排序的对象列表, 字符串格式 00:00-00:00|(星期组),...|(人员类型),...|(开关方式)　<BR>
	 */
	private ArrayList<DutyTime> toDutyTimeList(ArrayList<String> list) {
		ArrayList<DutyTime> DutyTimeList = new ArrayList<DutyTime>();
		for (String string : list) {
			// Strings that do not match are skipped silently.
			if (string.matches(DutyTime.regex)) {
				DutyTime d = new DutyTime(string);
				DutyTimeList.add(d);
			}
		}
		Collections.sort(DutyTimeList);
		return DutyTimeList;
	}

	public void remove(DutyTime ob) {
		// DutyTime does not override equals, so only this same instance is removed.
		DutyTimeList.remove(ob);
	}

	private boolean isDutyTime(DutyTime ob, Calendar date) {
		Calendar calendarob = (Calendar) date.clone();
		calendarob.set(Calendar.HOUR_OF_DAY, ob.timeoffHour);
		calendarob.set(Calendar.MINUTE, ob.timeoffMin);
		return date.before(calendarob);
	}

	public boolean isInTime(Calendar calendar) {
		boolean z = false;
		if (!isEmpty())
		for (DutyTime dutyTime : DutyTimeList) {
			if (isInDutyTime(dutyTime, calendar)) {
				z = true;
				break;
			}
		}
		return z;
	}

	public boolean isInDutyTime(DutyTime dutyTime, Calendar calendar) {
		int dataOfWeek = 7;
		boolean result = false;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; it is remapped to Monday=1 through
		// Sunday=7, so Wednesday (4) becomes 3.
		if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			dataOfWeek = 7;
		}  else {
			dataOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		// An empty weekday array never matches any day.
		if (dutyTime.timeGroupNum.length > 0) {
			for (int d : dutyTime.timeGroupNum)
				if (d == dataOfWeek) {
					result = true;
					break;
				}
		}
		if (!result)
			return result;
		result = false;
		// The clones keep the moment's date, seconds and milliseconds and replace only hour and
		// minute, and both bounds are strict: for 08:00-17:00, 08:00:30 equals the start clone and
		// is out, 08:01:00 is in, and 17:00:00 is out. An end of 24:00 rolls a lenient Calendar to
		// the next midnight.
		Calendar calendarob = (Calendar) calendar.clone();
		calendarob.set(Calendar.HOUR_OF_DAY, dutyTime.timeoffHour);
		calendarob.set(Calendar.MINUTE, dutyTime.timeoffMin);
		Calendar calendarob2 = (Calendar) calendar.clone();
		calendarob2.set(Calendar.HOUR_OF_DAY, dutyTime.timeonHour);
		calendarob2.set(Calendar.MINUTE, dutyTime.timeonMin);
		if (calendar.before(calendarob) && calendar.after(calendarob2)) {
			return true;
		} 
		return result;
	}
}

/*
 * Keeps a list of schedule entries built from text and picks from it the entry in force now and
 * the one after it. Text lines are filtered by the two DutyTime formats, parsed and sorted by
 * start time. getSMDDutyTime then walks forward through the days of the week from today and hands
 * both picks to DutyTimeHelper, which turns them into countdown minutes. The list stays null until
 * setList or setDutyTimeList is called; getStringList, remove and getSMDDutyTime dereference it
 * without a check.
 */
package cn.renleno.www.models.base.dutytime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 排程的群组
 */
public class DutyTimeGroup {

	private ArrayList<DutyTime> DutyTimeList;

	public DutyTimeGroup() {

	}

	public ArrayList<String> getStringList() {
		ArrayList<String> list = new ArrayList<>();
		for (DutyTime dutyTime : DutyTimeList) {
			list.add(dutyTime.toString());
		}
		return list;
	}

	public boolean isEmpty() {
		boolean result = true;
		if (DutyTimeList != null && DutyTimeList.size() != 0)
			result = false;
		return result;
	}

	public void setList(ArrayList<String> list) {
		this.DutyTimeList = toDutyTimeList(list);
	}

	public ArrayList<DutyTime> getDutyTimeList() {
		return DutyTimeList;
	}

	public void setDutyTimeList(ArrayList<DutyTime> list) {
		this.DutyTimeList = list;
	}

	/**
	 * Lines matching neither format are dropped; the result is sorted by start time.
	 */
	private ArrayList<DutyTime> toDutyTimeList(ArrayList<String> list) {
		ArrayList<DutyTime> DutyTimeList = new ArrayList<>();
		for (String string : list) {
			if (string.matches(DutyTime.regex)) {
				DutyTimeList.add(new DutyTime(string,false));
			} else if(string.matches(DutyTime.maxVolumeRegex)){
				DutyTimeList.add(new DutyTime(string,true));
			}
		}
		Collections.sort(DutyTimeList);
		return DutyTimeList;
	}

	public void remove(DutyTime dutyTime) {
		DutyTimeList.remove(dutyTime);
	}

	/**
	 * True when dayofweek is among the entry's day numbers and the entry is enabled; a disabled
	 * entry never matches.
	 */
	private boolean isTheDateTime(DutyTime dutyTime, int dayofweek) {
		boolean result = false;
		for (int rule : dutyTime.timeGroupNum) {
			if(rule == dayofweek)
				if (dutyTime.isEnable)
					result = true;
		}
		return result;
	}

	/**
	 * The off time is placed on the same calendar day as date, or on the next day when the off hour
	 * is earlier than the on hour. So with 22:04-08:20 at 23:00, the entry still counts.
	 */
	private boolean isDutyTime(DutyTime dutyTime, Calendar date) {
		Calendar offTime = (Calendar) date.clone();
		offTime.set(Calendar.HOUR_OF_DAY, dutyTime.timeoffHour);
		offTime.set(Calendar.MINUTE, dutyTime.timeoffMin);
		if (dutyTime.timeoffHour < dutyTime.timeonHour)
			offTime.add(Calendar.DAY_OF_MONTH, 1);
		return date.before(offTime);
	}

	/**
	 * Day numbers run from 1 for Monday to 7 for Sunday: Calendar's Sunday=1 shifts to 0 and is
	 * then mapped to 7. The current pick is the first enabled entry that is either still running
	 * today or falls on a later day. The next matching entry becomes the follow-up. Both get i*24
	 * added to their hours, so every time counts from today's midnight.
	 */
	public DutyTimeHelper.SMDTDutyTime getSMDDutyTime(Calendar now, boolean isMaxVolumes) {
		int dayofweek = now.get(Calendar.DAY_OF_WEEK) - 1;
		dayofweek = dayofweek == 0 ? 7 : dayofweek;
		DutyTime reslttime = null;
		DutyTime nexttime = null;
		int obdayofweek = dayofweek;
		Collections.sort(DutyTimeList);
		DutyTimeHelper.SMDTDutyTime result;
		// Eight passes cover today through the same weekday next week, so the follow-up can be the
		// current pick's own entry seven days on.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < DutyTimeList.size(); j++) {
				DutyTime obtime = DutyTimeList.get(j);
				if (isTheDateTime(obtime, obdayofweek)) {
					// Today, only entries whose off time has not passed qualify; on later days,
					// the first enabled entry wins.
					if(reslttime == null && (isDutyTime(obtime, now) || obdayofweek != dayofweek)){
						String obtimeString;
						if(isMaxVolumes){
							obtimeString = obtime.toMaxVolumeString();
						}else{
							obtimeString = obtime.toString();
						}
						// Rebuilt from text so the shifted hours do not alter the stored entry.
						reslttime = new DutyTime(obtimeString,isMaxVolumes);
						reslttime.timeonHour += i*24;
						reslttime.timeoffHour += i*24;
						// An overnight entry ends on the next day, as in isDutyTime.
						if (obtime.timeoffHour < obtime.timeonHour)
							reslttime.timeoffHour += 24;
					}else if(reslttime != null){
						String obtimeString;
						if(isMaxVolumes){
							obtimeString = obtime.toMaxVolumeString();
						}else{
							obtimeString = obtime.toString();
						}
						// The follow-up gets no extra 24 hours for an overnight end, because the
						// helper reads only its start time.
						nexttime = new DutyTime(obtimeString,isMaxVolumes);
						nexttime.timeonHour += i*24;
						nexttime.timeoffHour += i*24;
						result = DutyTimeHelper.getSMDDutyTime(reslttime, nexttime, now);
						return result;
					}
				}
			}
			obdayofweek++;
			obdayofweek = obdayofweek == 8 ? 1:obdayofweek;
		}
		// Reached when no follow-up was found, so nexttime is null; if reslttime is also null, the
		// helper's exception handling returns the default 0:3 times.
		result = DutyTimeHelper.getSMDDutyTime(reslttime, nexttime, now);
		return result;
	}

}

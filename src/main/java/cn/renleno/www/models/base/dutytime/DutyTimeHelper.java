/*
 * Turns the current and next schedule picks into countdowns in minutes, stored as hour and minute
 * bytes in SMDTDutyTime together with the current pick's volume limit. All times are minutes from
 * today's midnight, matching the day offsets DutyTimeGroup adds. An exception in getSMDDutyTime is
 * swallowed and the result is returned as filled so far, e.g. all defaults when an argument is
 * null.
 */
package cn.renleno.www.models.base.dutytime;

import java.util.Calendar;

/**
 * 取得SMDT机台的开关机时间
 */
public class DutyTimeHelper {

	/**
	 * True once the start minute is at or before now. The date's day is ignored, so a pick on a
	 * later day, shifted past 1440 minutes, never counts as started.
	 */
	private static boolean isSMDDarDutyTime(DutyTime dutyTime, Calendar date) {
		boolean result = false;
		try {
			int nowMin = date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE);
			int ontimeMin = dutyTime.timeonHour * 60 + dutyTime.timeonMin;
			System.out.println(ontimeMin + "---isSMDDarDutyTime---" + nowMin);
			if ((ontimeMin - nowMin) <= 0)
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Example: at 10:00 with 09:00-18:00 today and the next entry at 09:00+24h, off is 480 and on
	 * is 1980-600-480 = 900. If reslttime has not started, off is 0 and on is the minutes until
	 * its start, at most 7620.
	 */
	public static SMDTDutyTime getSMDDutyTime(DutyTime reslttime, DutyTime nexttime, Calendar date) {
		SMDTDutyTime result = new SMDTDutyTime();
		try {
			int nowMin = date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE);
			if (isSMDDarDutyTime(reslttime, date)) {
				int resultoffMin = reslttime.timeoffHour * 60 + reslttime.timeoffMin - nowMin;
				// The on countdown starts from the off moment, not from now: next start minus now
				// minus the off countdown.
				int resultonMin = nexttime.timeonHour * 60 + nexttime.timeonMin - nowMin - resultoffMin;
				// 7620 minutes is 127 hours 0 minutes, and 7623 is 127 hours 3 minutes, so after
				// the casts in setOffTime and setOnTime the hour fits a byte.
				if (resultoffMin > 7620) {
					resultoffMin = 7620;
					resultonMin = 7623;
				}else if(resultonMin > 7620){
					resultonMin = 7620;
				}
				System.out.println("剩余关时间:" + resultoffMin + "---剩余下次开时间:" + resultonMin);
				result.setOffTime(resultoffMin);
				result.setOnTime(resultonMin);
			} else {
				result.setOffTime(0);
				// Not yet started: there is no off countdown, and on is the wait until the start,
				// capped at 7620 minutes.
				result.setOnTime(Math.min(7620, reslttime.timeonHour * 60 + reslttime.timeonMin - nowMin));
				System.out.println("reslttime:" + (reslttime.timeonHour * 60 + reslttime.timeonMin) + "----nowMin:"
						+ nowMin + "---reslttime:" + result.toString());
			}
			result.setMaxVolumes(reslttime.maxVolumes);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * These defaults of 0 hours 3 minutes for both times are what callers get when getSMDDutyTime
	 * fails before setting them.
	 */
	public static class SMDTDutyTime {
		public byte on_h = 0;
		public byte on_m = 3;
		public byte off_h = 0;
		public byte off_m = 3;
		private int maxVolumes = 0;

		public void setMaxVolumes(int maxVolumes) {
			this.maxVolumes = maxVolumes;
		}

		public int getMaxVolumes() {
			return maxVolumes;
		}

		/**
		 * Splits minutes into hours and remainder, e.g. 900 gives 15 and 0.
		 */
		private void setOnTime(int powonMin) {
			on_h = (byte) (powonMin / 60);
			on_m = (byte) (powonMin % 60);
		}

		private void setOffTime(int powoffMin) {
			off_h = (byte) (powoffMin / 60);
			off_m = (byte) (powoffMin % 60);
		}

		@Override
		public String toString() {
			return String.format(" %d:%d - %d:%d", off_h, off_m, on_h, on_m);
		}

	}
}

/*
 * Holds one duty period, made of a start and end time of day, a list of weekday numbers, a list of
 * person types and an open/close mode. It converts the period to and from the pipe-separated text
 * form "HH:MM:SS-HH:MM:SS|days|types|mode". The String constructor parses that form and toString
 * writes it back; seconds are skipped on reading and written as 00. Objects sort by start time
 * through compareTo. They can also travel through a Parcel as a Bundle that carries the four time
 * fields and the weekday array.
 */
package cn.renleno.www.playercomponents.util.dutytime;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DutyTime implements Parcelable, Comparable<DutyTime> {

	/**
	 * The defaults cover a whole day, from 00:00 to 24:00.
	 */
	public int timeonHour = 0;
	public int timeonMin = 0;
	public int timeoffHour = 24;
	public int timeoffMin = 0;
	public int[] timeGroupNum ;
	public int[] personalType ;// 人员类型  ，0学生1老师
	public int openDirection;//开关方式 ，1为开，2为关
	/**
	 * Matches a full record: a start-end pair with seconds, then one or more weekday digits 0-7,
	 * then person-type digits 0 or 1 (both comma separated), then a mode of 1 or 2 at the end;
	 * regex2 and regex3 match the time part and the tail separately.
	 */
	public static String regex = "[0-9][0-9]:[0-9][0-9]:[0-9][0-9]\\-[0-9][0-9]:[0-9][0-9]:[0-9][0-9]\\|([0-7],?)+\\|([0-1],?)+\\|[1-2]$";
	public static String regex2 = "[0-9][0-9]:[0-9][0-9]:[0-9][0-9]\\-[0-9][0-9]:[0-9][0-9]:[0-9][0-9]";
	public static String regex3 = "\\|([0-7],?)+\\|([0-1],?)+\\|[1-2]$";

	/**
	 * The array is kept by reference, so later changes the caller makes to it show up here.
	 */
	public DutyTime(int timeonHour, int timeonMin, int timeoffHour, int timeoffMin, int timeGroupNum[], boolean isEnable) {
		super();
		this.timeonHour = timeonHour;
		this.timeonMin = timeonMin;
		this.timeoffHour = timeoffHour;
		this.timeoffMin = timeoffMin;
		this.timeGroupNum = timeGroupNum;
	}

	/**
	 * Reads the Bundle that writeToParcel wrote, so the key names in both methods must stay the
	 * same.
	 */
	private DutyTime(Parcel in) {
		Bundle data = in.readBundle();
		this.timeonHour = data.getInt("timeonHour");
		this.timeonMin = data.getInt("timeonMin");
		this.timeoffHour = data.getInt("timeoffHour");
		this.timeoffMin = data.getInt("timeoffMin");
		this.timeGroupNum = data.getIntArray("timeGroupNum");
	}

	/**
	 * 
	 * 构造函数，传入字符串构建对象
	 *            字符串格式 00:00-00:00|(星期组),...|(人员类型),...|(开关方式). <BR>
	 *            00:00-00:00|(星期组),...|(人员类型),...|(开关方式).<BR>
	 */

	public DutyTime(String string) {
		// Splitting on "|" keeps empty middle fields, so a record like "...||0|1" gives an empty
		// weekday field, which is handled below.
		String[] array = string.split("\\|");// 将字符串以竖线分割成4份
		String[] timearray = array[0].split("-");// 以"-"分割第一节成时间段
		// Only the hour and minute pieces are read and any seconds piece is ignored, so "08:05:00"
		// gives 8 and 5.
		String[] timeon = timearray[0].split(":");
		timeonHour = Integer.parseInt(timeon[0]);
		timeonMin = Integer.parseInt(timeon[1]);
		String[] timeoff = timearray[1].split(":");
		timeoffHour = Integer.parseInt(timeoff[0]);
		timeoffMin = Integer.parseInt(timeoff[1]);
		// 第二节，星期
		if (array[1].equals("")) {
			timeGroupNum = new int[0];
		}  else {
			String[] rulearray = array[1].split(",");// 分割星期
			timeGroupNum = new int[rulearray.length];
			for (int i = 0; i < rulearray.length; i++)
				timeGroupNum[i] = Integer.parseInt(rulearray[i]);
		}
		// 人员类型
		if (array[2].equals("")) {
			personalType = new int[0];
		}  else {
			String[] rulearray = array[2].split(",");// 分割类型
			personalType = new int[rulearray.length];
			for (int i = 0; i < rulearray.length; i++)
				personalType[i] = Integer.parseInt(rulearray[i]);
		}
		// 开关方式
		try{
			// If the mode field is not a number, openDirection stays at its default of 0.
			openDirection = Integer.parseInt(array[3]);
		}catch(NumberFormatException e){
			
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle data = new Bundle();
		data.putInt("timeonHour", timeonHour);
		data.putInt("timeonMin", timeonMin);
		data.putInt("timeoffHour", timeoffHour);
		data.putInt("timeoffMin", timeoffMin);
		data.putIntArray("timeGroupNum", timeGroupNum);
		dest.writeBundle(data);
	}

	public static final Parcelable.Creator<DutyTime> CREATOR = new Parcelable.Creator<DutyTime>() {
		public DutyTime createFromParcel(Parcel in) {
			return new DutyTime(in);
		}

		public DutyTime[] newArray(int size) {
			return new DutyTime[size];
		}
	};

	/**
	 * 
	 *总结：取出设置时间的字符串<BR>
	 *    00:00-00:00<BR>
	 */
	public String getDarTime() {
		// Unlike toString, this leaves out seconds and the other fields, so "08:05-17:30".
		return String.format("%02d:%02d-%02d:%02d", timeonHour, timeonMin, timeoffHour, timeoffMin);
	}

	/**
	 * 
	 *总结：取出设置星期组 使用数组<BR>
	 */
	public int[] getRuleArray() {
		return timeGroupNum;
	}

	/**
	 * 
	 *总结：取出设置星期组 使用字符串<BR>
	 */
	public String getRule() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < timeGroupNum.length; i++) {
			sb.append(timeGroupNum[i]);
			if (i != timeGroupNum.length - 1)
				sb.append(",");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// For example, "08:05:00-17:30:00|1,2,5|0,1|1"; the seconds are always written as 00.
		String sb = String.format("%02d:%02d:00-%02d:%02d:00", timeonHour, timeonMin, timeoffHour, timeoffMin)
				+ "|" + getRule() + "|" + joinInts(personalType) + "|" + openDirection;
		return sb;
	}

	/**
	 * A null array gives an empty string, so toString still yields four fields.
	 */
	private static String joinInts(int[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public int compareTo(DutyTime another) {
		// Compares start times as minutes since midnight; for 08:30 against 07:45 this gives 510 -
		// 465 = 45, so the later start sorts after. End times, days and other fields are not
		// compared.
		return this.timeonHour * 60 + this.timeonMin - another.timeonHour * 60 - another.timeonMin;
	}

}

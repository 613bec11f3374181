/*
 * Models one schedule entry: an on time, an off time, a list of day numbers, and either an enable
 * flag or a volume limit. Entries are parsed from and written back to a pipe-separated text form,
 * with toString carrying the flag and toMaxVolumeString the volume. They also pass through an
 * Android Parcel as a Bundle. Sorting compares start times only.
 */
package cn.renleno.www.models.base.dutytime;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排程
 */
public class DutyTime implements Parcelable, Comparable<DutyTime> {
	/**
	 * Accepted text forms are two-digit HH:MM-HH:MM, a comma list of digits 0 to 7, then true or
	 * false, or a volume from 0 to 100. String.matches tests the whole string, so the missing
	 * start anchor does not matter.
	 */
	public static String regex = "[0-9][0-9]:[0-9][0-9]\\-[0-9][0-9]:[0-9][0-9]\\|([0-7],?)+\\|(true|false)$";
	public static String maxVolumeRegex = "[0-9][0-9]:[0-9][0-9]\\-[0-9][0-9]:[0-9][0-9]\\|([0-7],?)+\\|([1-9]?\\d|100)$";

	public int timeonHour = 0;
	public int timeonMin = 0;
	/**
	 * Every constructor overwrites these defaults, except maxVolumes, which stays 0 after the
	 * six-argument constructor and after text parsed in the enable form.
	 */
	public int timeoffHour = 24;
	public int timeoffMin = 0;
	public int[] timeGroupNum;
	public boolean isEnable = false;
	public int maxVolumes = 0;

	public DutyTime(int timeonHour, int timeonMin, int timeoffHour, int timeoffMin, int[] timeGroupNum,
			boolean isEnable) {
		this.timeonHour = timeonHour;
		this.timeonMin = timeonMin;
		this.timeoffHour = timeoffHour;
		this.timeoffMin = timeoffMin;
		this.timeGroupNum = timeGroupNum;
		this.isEnable = isEnable;
	}

	/**
	 * Reads the bundle written by writeToParcel.
	 */
	private DutyTime(Parcel in) {
		Bundle data = in.readBundle();
		this.timeonHour = data.getInt("timeonHour");
		this.timeonMin = data.getInt("timeonMin");
		this.timeoffHour = data.getInt("timeoffHour");
		this.timeoffMin = data.getInt("timeoffMin");
		this.timeGroupNum = data.getIntArray("timeGroupNum");
		this.isEnable = data.getBoolean("isEnable");
		this.maxVolumes = data.getInt("maxVolumes");
	}

	/**
	 * Parses the text form, e.g. "22:04-08:20|1,2|true" gives on 22:04, off 08:20, days {1,2},
	 * enabled. With isMaxVolume the third part is read as a volume and the entry is always
	 * enabled. Input outside the format can throw NumberFormatException or
	 * ArrayIndexOutOfBoundsException.
	 */
	public DutyTime(String value, boolean isMaxVolume) {
		String[] array = value.split("\\|");
		String[] timearray = array[0].split("-");

		String[] timeon = timearray[0].split(":");
		timeonHour = Integer.parseInt(timeon[0]);
		timeonMin = Integer.parseInt(timeon[1]);

		String[] timeoff = timearray[1].split(":");
		timeoffHour = Integer.parseInt(timeoff[0]);
		timeoffMin = Integer.parseInt(timeoff[1]);

		// An empty day part, as in "00:00-24:00||true", yields an empty day array instead of a
		// parse error.
		if (array[1].equals("")) {
			this.timeGroupNum = new int[] {};
		} else {
			String[] rulearray = array[1].split(",");
			this.timeGroupNum = new int[rulearray.length];
			for (int i = 0; i < rulearray.length; i++) {
				this.timeGroupNum[i] = Integer.parseInt(rulearray[i]);
			}
		}
		if(!isMaxVolume){
			this.isEnable = Boolean.parseBoolean(array[2]);
		}else{
			this.isEnable = true;
			this.maxVolumes = Integer.parseInt(array[2]);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Everything goes into one Bundle under fixed keys that the private Parcel constructor reads
	 * back, so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle data = new Bundle();
		data.putInt("timeonHour", this.timeonHour);
		data.putInt("timeonMin", this.timeonMin);
		data.putInt("timeoffHour", this.timeoffHour);
		data.putInt("timeoffMin", this.timeoffMin);
		data.putIntArray("timeGroupNum", this.timeGroupNum);
		data.putBoolean("isEnable", this.isEnable);
		data.putInt("maxVolumes", this.maxVolumes);
		dest.writeBundle(data);
	}

	/**
	 * Zero-padded HH:MM-HH:MM; hours above 23 are kept as they are, e.g. 24:00.
	 */
	public String getDarTime() {
		return String.format("%02d:%02d-%02d:%02d", timeonHour, timeonMin, timeoffHour, timeoffMin);
	}

	public int[] getRuleArray() {
		return timeGroupNum;
	}

	/**
	 * Joins day numbers with commas and no trailing comma; an empty array gives an empty string.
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

	public String getEnable() {
		return String.valueOf(isEnable);
	}
	
	public String getMaxVolume() {
		return String.valueOf(maxVolumes);
	}

	@Override
	public String toString() {
		// 22:04-08:20|1,2,4,5|true(false)
		return getDarTime() + "|" + getRule() + "|" + getEnable();
	}
	
	public String toMaxVolumeString() {
		// 22:04-08:20|1,2,4,5|50
		return getDarTime() + "|" + getRule() + "|" + getMaxVolume();
	}

	public static final Parcelable.Creator<DutyTime> CREATOR = new Parcelable.Creator<DutyTime>() {
		@Override
		public DutyTime createFromParcel(Parcel in) {
			return new DutyTime(in);
		}

		@Override
		public DutyTime[] newArray(int size) {
			return new DutyTime[size];
		}
	};

	@Override
	public int compareTo(DutyTime another) {
		// Difference of start times in minutes, e.g. 22:04 against 08:20 gives 1324 - 500 = 824.
		// Sorting therefore orders by on time and ignores off time and days.
		return this.timeonHour * 60 + this.timeonMin - another.timeonHour * 60 - another.timeonMin;
	}

}

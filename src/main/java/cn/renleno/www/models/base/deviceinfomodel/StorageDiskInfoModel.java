/*
 * Holds one disk's read and write flags and its space figures as strings, stamped with a formatted
 * text time. The constructor fills every field and takes the stamp from getTime, so updateTime
 * reflects creation. The setters change single fields without refreshing that stamp, unless
 * setUpdateTime is called too.
 */
package cn.renleno.www.models.base.deviceinfomodel;

import cn.renleno.www.models.util.DateUtil;

import java.util.Date;

public class StorageDiskInfoModel {

	private String canRead;
	private String canWrite;
	private String usedSpace;
	private String usablefreeSpace;
	private String totalSpace;
	private String updateTime;

	/**
	 * Values are stored exactly as given; no parsing or checking of the space strings happens
	 * here.
	 */
	public StorageDiskInfoModel(String canRead, String canWrite, String usedSpace, String usablefreeSpace,
			String totalSpace) {
		this.canRead = canRead;
		this.canWrite = canWrite;
		this.usedSpace = usedSpace;
		this.usablefreeSpace = usablefreeSpace;
		this.totalSpace = totalSpace;
		this.updateTime = getTime();
	}

	public String getCanRead() {
		return canRead;
	}

	public void setCanRead(String canRead) {
		this.canRead = canRead;
	}

	public String getCanWrite() {
		return canWrite;
	}

	public void setCanWrite(String canWrite) {
		this.canWrite = canWrite;
	}

	public String getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(String usedSpace) {
		this.usedSpace = usedSpace;
	}

	public String getUsablefreeSpace() {
		return usablefreeSpace;
	}

	public void setUsablefreeSpace(String usablefreeSpace) {
		this.usablefreeSpace = usablefreeSpace;
	}

	public String getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(String totalSpace) {
		this.totalSpace = totalSpace;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Formats the current clock time with DateUtil's year-to-second pattern.
	 */
	private String getTime() {
		Date d = new Date();
		return DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMSSformat, d);
	}

}

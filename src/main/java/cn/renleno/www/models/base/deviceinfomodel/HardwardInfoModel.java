/*
 * Plain holder for four hardware description strings and a creation time, each read or replaced
 * through a getter and setter with no checks.
 */
package cn.renleno.www.models.base.deviceinfomodel;

import java.util.Date;

public class HardwardInfoModel {

	private String Mainboard;
	private String Memory;
	private String ExternalMemory;
	private String CPU;
	/**
	 * Set when the object is constructed; setCreateTime can replace it later, with any value
	 * including null.
	 */
	private Date createTime = new Date();

	public String getMainboard() {
		return Mainboard;
	}

	public void setMainboard(String mainboard) {
		Mainboard = mainboard;
	}

	public String getMemory() {
		return Memory;
	}

	public void setMemory(String memory) {
		Memory = memory;
	}

	public String getExternalMemory() {
		return ExternalMemory;
	}

	public void setExternalMemory(String externalMemory) {
		ExternalMemory = externalMemory;
	}

	public String getCPU() {
		return CPU;
	}

	public void setCPU(String cPU) {
		CPU = cPU;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}

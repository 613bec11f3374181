/*
 * Holds a queue patient's name, English name, queue number, status and a resource type id. Name,
 * queue number and status each exist under two capitalisations. Setters write both fields, and
 * getters return the capitalised field unless TextUtils finds it null or empty, in which case they
 * fall back to the lowercase one.
 */
package cn.renleno.www.models.medical.clinicroom_1;

import android.text.TextUtils;

public class Patient {
	private String PatiName;
	private String patiName;
	private String PatiinfoNameEn;
	private String PatiQueueNo; // 病人排队号
	private String PatiStatus;
	private String patiStatus;
	private String patiQueueNo;
	private String RsrctypeID;
	public String getPatiName() {
		// Example: with PatiName empty and patiName set to a value, this returns patiName's value.
		return TextUtils.isEmpty(PatiName) ? patiName : PatiName;
	}
	public void setPatiName(String patiName) {
		this.PatiName=patiName;
		this.patiName = patiName;
	}
	public String getPatiinfoNameEn() {
		return PatiinfoNameEn;
	}
	public void setPatiinfoNameEn(String patiinfoNameEn) {
		PatiinfoNameEn = patiinfoNameEn;
	}
	public String getPatiQueueNo() {
		return TextUtils.isEmpty(PatiQueueNo) ? patiQueueNo : PatiQueueNo;
	}
	public void setPatiQueueNo(String patiQueueNo) {
		this.PatiQueueNo=patiQueueNo;
		this.patiQueueNo = patiQueueNo;
	}
	public String getPatiStatus() {
		return TextUtils.isEmpty(PatiStatus) ? patiStatus : PatiStatus;
	}
	public void setPatiStatus(String patistatus) {
		this.PatiStatus=patistatus;
		this.patiStatus=patistatus;
	}
	public String getRsrctypeID() {
		return RsrctypeID;
	}
	public void setRsrctypeID(String rsrctypeID) {
		RsrctypeID = rsrctypeID;
	}
}

/*
 * Plain holder for one pharmacy window: its name, a check code and the waiting patients list. Each
 * value is read and written through a getter and setter with no conversion.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import java.util.List;

public class StyleAPharmacyViewModelA {
	public static String Tag = "StyleAPharmacyViewModelA";
	private String checkCode;
	private List<PatientModel> waitPatients;
	private String windowName;
	
	public String getCheckCode() {
		return checkCode;
	}
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	public List<PatientModel> getWaitPatients() {
		return waitPatients;
	}
	public void setWaitPatients(List<PatientModel> waitPatients) {
		this.waitPatients = waitPatients;
	}
	public String getWindowName() {
		return windowName;
	}
	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}
}

/*
 * Pairs one pharmacy window name with its list of PatientModel entries. StyleAPharmacyViewModelD
 * reads these lists to build its rows.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import java.util.List;

public class WindowNamesModel {
	private String windowName;
	private List<PatientModel> patients;
	
	public String getWindowName() {
		return windowName;
	}
	/**
	 * The parameter named checkCode is stored as the window name.
	 */
	public void setWindowName(String checkCode) {
		this.windowName = checkCode;
	}
	public List<PatientModel> getPatientModels() {
		return patients;
	}
	public void setPatientModels(List<PatientModel> patients) {
		this.patients = patients;
	}
}

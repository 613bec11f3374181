/*
 * Pharmacy view model for the overtime patients list, plus a pay count kept as text. getPatis
 * supplies overTimePatis, which the base class getPatientList converts into display patients.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import java.util.List;

public class PharmacyViewOverTimePatiModel extends PharmacyViewPatiModel{
	public static String Tag = "PharmacyViewOverTimePatiModel";
	private String pays; 
	private List<PatientModel> overTimePatis;

	@Override
	public String getCheckCode() {
		return checkCode;
	}
	
	@Override
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	
	public List<PatientModel> getOverTimePatis() {
		return overTimePatis;
	}

	public void setOverTimePatis(List<PatientModel> overTimePatis) {
		this.overTimePatis = overTimePatis;
	}

	@Override
	public List<PatientModel> getPatis() {
		return overTimePatis;
	}

	/**
	 * Returns 0 when pays is null or not a whole number, because any parse exception is caught.
	 * For example, "12" gives 12 and "" gives 0.
	 */
	public int getPays() {
		int value=0;
		try
		{
			value = Integer.parseInt(pays);
		}catch(Exception e)
		{
			
		}
		return value;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	@Override
	public String getTag() {
		return Tag;
	}
	
	@Override
	public String getWindowName() {
		return windowName;
	}
	
	@Override
	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}
	
}

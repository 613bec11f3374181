/*
 * Pharmacy view model for the passed patients list, plus a pay count kept as text. getPatis
 * returns passPatis, so the base class getPatientList converts that list into display patients.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import java.util.List;

public class PharmacyViewPassPatiModel extends PharmacyViewPatiModel{
	public static String Tag = "PharmacyViewPassPatiModel";
	private String pays; 
	private List<PatientModel> passPatis;

	@Override
	public String getCheckCode() {
		return checkCode;
	}
	
	@Override
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	
	public List<PatientModel> getPassPatis() {
		return passPatis;
	}

	public void setPassPatis(List<PatientModel> passPatis) {
		this.passPatis = passPatis;
	}

	@Override
	public String getWindowName() {
		return windowName;
	}
	
	@Override
	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}

	@Override
	public List<PatientModel> getPatis() {
		return passPatis;
	}

	/**
	 * Any parse failure, including a null pays, is swallowed and reported as 0. Callers therefore
	 * cannot tell an unset value from a real zero.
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

}

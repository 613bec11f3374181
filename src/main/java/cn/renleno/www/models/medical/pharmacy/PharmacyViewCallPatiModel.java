/*
 * Pharmacy view model for the called patients list, plus a pay count kept as text. getPatis hands
 * callPatis to the base class, so getPatientList converts this list into display patients.
 */
package cn.renleno.www.models.medical.pharmacy;

import cn.renleno.www.models.hospital.medical.pharmacy.PatientModel;
import java.util.List;

public class PharmacyViewCallPatiModel extends PharmacyViewPatiModel{
	public static String Tag = "PharmacyViewCallPatiModel";
	private String pays; 
	private List<PatientModel> callPatis;

	@Override
	public String getCheckCode() {
		return checkCode;
	}
	
	@Override
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	
	/**
	 * Parses the stored text as an int. Null or non-numeric text such as "abc" yields 0 because
	 * the exception is swallowed, while "3" yields 3.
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

	public void setCallPatis(List<PatientModel> callPatis) {
		this.callPatis = callPatis;
	}

	public List<PatientModel> getCallPatis() {
		return callPatis;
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
		return callPatis;
	}
	@Override
	public String getTag() {
		return Tag;
	}

}

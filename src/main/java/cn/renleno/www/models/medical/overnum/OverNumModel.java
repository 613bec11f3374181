/*
 * Holds a check code and the list of patients who passed their turn. It converts that list into
 * hwg Patient objects and can keep only one doctor's patients.
 */
package cn.renleno.www.models.medical.overnum;

import android.text.TextUtils;

import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;

import java.util.ArrayList;
import java.util.List;

public class OverNumModel {
	public static String Tag = "OverNumModel";

	private String checkCode;
	private List<PatientModel> passPatients;

	/**
	 * 返回校验码
	 * 
	 * @return 字符串
	 */
	public String getCheckCode() {
		return checkCode;
	}

	/**
	 * *输入校验码
	 * 
	 * @param checkCode
	 */
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	/**
	 * 返回过号病人
	 * 
	 * @return 对象列表
	 */
	public List<PatientModel> getPassPatients() {
		return passPatients;
	}

	/**
	 * *输入过号病人
	 * 
	 * @param passPatients
	 */
	public void setPassPatients(List<PatientModel> passPatients) {
		this.passPatients = passPatients;
	}

	/**
	 * 获取融合数据至Patient列表
	 * 
	 * @return
	 */
	public List<Patient> getPassPatientList() {
		// Passing null turns the doctor filter off, so every passed patient is converted.
		return getPassPatientList(null);
	}

	public List<Patient> getPassPatientList(String doctorId) {
		// Returns null when no list was set. Otherwise it returns a new list in the original
		// order, with id, name and status copied.
		List<Patient> patiList = null;
		if (passPatients == null) {
			return null;
		} else {
			patiList = new ArrayList<Patient>();
			for (int i = 0; i < passPatients.size(); i++) {
				PatientModel pm = passPatients.get(i);
				// A patient is skipped only when both ids are non-empty and differ. With doctorId
				// "7", patients with "7" or with no doctor id are kept, and one with "8" is
				// dropped.
				if (!TextUtils.isEmpty(doctorId)
						&& !TextUtils.isEmpty(pm.getDoctorId())
						&& !TextUtils.equals(doctorId, pm.getDoctorId())) {
					continue;
				}
				Patient patient = new Patient();
				patient.setPrintQueueNO(pm.getPatientId());
				patient.setPatiInfoName(pm.getPatientName());
				patient.setPatiState(pm.getStatus());
				patiList.add(patient);
			}
		}
		return patiList;
	}
}

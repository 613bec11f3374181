/*
 * Holds one clinic room's queue data: a check code, the room name, and two PatientModel lists for
 * waiting and passed patients, all filled through setters. getWaitPatientList builds a fresh list
 * of hwg Patient objects from the waiting list only; the passed list is stored and returned as
 * given.
 */
package cn.renleno.www.models.medical.clinicroom_1;

import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;

import java.util.ArrayList;
import java.util.List;

public class ClinicViewWaitsModel {
	public static String Tag = "ClinicViewWaitsModel";
	private String checkCode;
	private List<PatientModel> waitPatients;
	private String clinicRoomName;
	private List<PatientModel> passPatients;
	
	/**
	 * 获取校验码
	 * @return
	 */
	public String getCheckCode() {
		return checkCode;
	}
	/**
	 * 设置校验码
	 * @param checkCode
	 */
	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
	/**
	 * 获取待诊病人
	 * @return
	 */
	public List<PatientModel> getWaitPatients() {
		return waitPatients;
	}
	/**
	 * 设置待诊病人
	 * @param waitPatients
	 */
	public void setWaitPatients(List<PatientModel> waitPatients) {
		this.waitPatients = waitPatients;
	}
	/**
	 * 获取诊室名
	 * @return
	 */
	public String getClinicRoomName() {
		return clinicRoomName;
	}
	/**
	 * 设置诊室名
	 * @param clinicRoomName
	 */
	public void setClinicRoomName(String clinicRoomName) {
		this.clinicRoomName = clinicRoomName;
	}
	/**
	 * 获取过号病人
	 * @return
	 */
	public List<PatientModel> getPassPatients() {
		return passPatients;
	}
	/**
	 * 设置过号病人
	 * @param passPatients
	 */
	public void setPassPatients(List<PatientModel> passPatients) {
		this.passPatients = passPatients;
	}
	/**
	 * 获取融合数据至Patient列表
	 * @return
	 */
	public List<cn.renleno.www.models.hwg.Patient> getWaitPatientList(){
		// Returns null, not an empty list, when no waiting list was set, while an empty waiting
		// list yields an empty result.
		List<cn.renleno.www.models.hwg.Patient> patiList = null;
		if(waitPatients==null)
		{
			return null;
		}else{
			patiList = new ArrayList<cn.renleno.www.models.hwg.Patient>();
			for(int i=0;i<waitPatients.size();i++)
			{
				PatientModel pm = waitPatients.get(i);
				// Each PatientModel becomes a new Patient in the same order. The patient id goes
				// into the print queue number, and the name, status, check-in time, appointment
				// time, emergency level and print colour are copied across.
				cn.renleno.www.models.hwg.Patient patient = new cn.renleno.www.models.hwg.Patient();
				patient.setPrintQueueNO(pm.getPatientId());
				patient.setPatiInfoName(pm.getPatientName());
				patient.setPatiState(pm.getStatus());
				patient.setCheckInTime(pm.getCheckInTime());
				patient.setAppointmentTime(pm.getAppointmentTime());
				patient.setEmergencyLevel(pm.getEmergencyLevel());
				patient.setPrintColor(pm.getPrintColor());
				patiList.add(patient);
			}
		}
		return patiList;
	}
}

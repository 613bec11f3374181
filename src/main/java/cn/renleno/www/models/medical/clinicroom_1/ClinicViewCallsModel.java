/*
 * Holds a check code and a list of called patients as PatientModel objects, and can convert that
 * list into Patient objects of the hwg package.
 */
package cn.renleno.www.models.medical.clinicroom_1;

import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;

import java.util.ArrayList;
import java.util.List;

public class ClinicViewCallsModel {
    public static String Tag = "ClinicViewCallsModel";

    //验证码
    private String checkCode;

    //报叫病人
    private List<PatientModel> callPatients;

    public ClinicViewCallsModel(){

    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<PatientModel> getCallPatients() {
        return callPatients;
    }

    public void setCallPatients(List<PatientModel> callPatients) {
        this.callPatients = callPatients;
    }

    /*
    描述：获取转换后的报叫病人列表
     */
    public List<Patient> getCallPatientList() {
        List<Patient> patis = null;
        // A null list gives null rather than an empty list, while an empty list gives a new empty
        // list.
        if (null == callPatients) {
            return null;
        }

        patis = new ArrayList<>();
        // Each PatientModel becomes a new Patient in the same order: patientId goes to
        // printQueueNO, patientName to patiInfoName and status to patiState.
        for (int index = 0; index < callPatients.size(); index++) {
            PatientModel model = callPatients.get(index);
            Patient item = new Patient();
            item.setPrintQueueNO(model.getPatientId());
            item.setPatiInfoName(model.getPatientName());
            item.setPatiState(model.getStatus());
            patis.add(item);
        }

        return patis;
    }
}

/*
 * Holds a queue response made of a check code and a list of waiting patients. getPatientList turns
 * that list into hwg Patient objects, reading each entry through Patient's fallback getters, so
 * either spelling of a field is enough to fill the result.
 */
package cn.renleno.www.models.medical.queuetable.styleh;

import java.util.ArrayList;
import java.util.List;

/**
 * Temporary:接口返回的排队信息
 */

public class StyleHQueueTableModelA {
    public static String Tag = "StyleHQueueTableModelA";

    private String checkCode;
    private List<Patient> waitPatients;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<Patient> getWaitPatients() {
        return waitPatients;
    }

    public void setWaitPatients(List<Patient> waitPatients) {
        this.waitPatients = waitPatients;
    }

    /**
     * Returns null when no list was set and an empty list for an empty one. Otherwise it builds
     * one new hwg Patient per entry, in the same order, copying queue text, name, status and
     * emergency level.
     */
    public List<cn.renleno.www.models.hwg.Patient> getPatientList(){
        List<Patient> modelAs = getWaitPatients();
        if (modelAs == null) return null;
        List<cn.renleno.www.models.hwg.Patient> patients = new ArrayList<>();
        for (int i = 0; i < modelAs.size(); i++) {
            Patient modelA = modelAs.get(i);
            cn.renleno.www.models.hwg.Patient patient = new cn.renleno.www.models.hwg.Patient();
            patient.setPrintQueueNO(modelA.getPatiQueueNo());
            patient.setPatiInfoName(modelA.getPatiName());
            patient.setPatiState(modelA.getStatus());
            patient.setEmergencyLevel(modelA.getEmergencyLevel());
            patients.add(patient);
        }
        return patients;
    }
}

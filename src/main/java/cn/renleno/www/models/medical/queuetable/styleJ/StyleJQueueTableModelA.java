package cn.renleno.www.models.medical.queuetable.styleJ;

import java.util.List;

public class StyleJQueueTableModelA {
    public static String Tag = "StyleJQueueTableModelA";

    private String checkCode;
    private List<Patient> patientList;

    public String getCheckCode() {
        return checkCode;
    }

    public List<Patient> getPatientList() {
        return patientList;
    }

    /**
     * Numbers the patients in list order from 0.
     */
    public void initPatiNo() {
        if (patientList == null) {
            return;
        }
        for (int i = 0; i < patientList.size(); i++) {
            patientList.get(i).no = i;
        }
    }
}

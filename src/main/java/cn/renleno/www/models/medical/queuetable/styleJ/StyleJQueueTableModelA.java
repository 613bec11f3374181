package cn.renleno.www.models.medical.queuetable.styleJ;

import java.util.List;

public class StyleJQueueTableModelA {
    private String checkCode;
    private List<Patient> patientList;

    public String getCheckCode() {
        return checkCode;
    }

    public List<Patient> getPatientList() {
        return patientList;
    }

    public static class Tag {
    }
}

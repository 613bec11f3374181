package cn.renleno.www.models.medical.inpatient;

import java.util.List;

public class StyleAInpatientModelA {
    public static String Tag = "StyleAInpatientModelA";

    private String checkCode;
    private List<Patient> patients;
    private String windowName;

    public String getCheckCode() {
        return checkCode;
    }

    public List<Patient> getPatients() {
        return patients;
    }

    public String getWindowName() {
        return windowName;
    }

}

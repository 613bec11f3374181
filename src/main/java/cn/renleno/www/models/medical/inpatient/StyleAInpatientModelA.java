package cn.renleno.www.models.medical.inpatient;

import cn.renleno.www.models.medical.queuetable.styleJ.Patient;
import java.util.List;

public class StyleAInpatientModelA {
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

    public static class Tag {
    }
}

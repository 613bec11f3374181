package cn.renleno.www.models.medical.inpatient;

public class StyleAInpatientModelB {
    private String patientName;

    public String getPatientName() {
        return patientName;
    }
}

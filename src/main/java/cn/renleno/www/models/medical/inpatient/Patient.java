package cn.renleno.www.models.medical.inpatient;

/**
 * An inpatient shown on the ward list: name and status.
 */
public class Patient {
    private String patientName;
    private String status;

    public String getPatientName() {
        return patientName;
    }

    public String getStatus() {
        return status;
    }
}

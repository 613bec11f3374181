/*
 * Read-only row of a styled queue table: doctor, patient, order, status and room, all as text.
 * Nothing here assigns the fields, so they stay null unless set by reflection.
 */
package cn.renleno.www.models.medical.queuetable.styled;

public class QueueRow {
    private String doctorName;
    private String patientName;
    private String patientOrder;
    private String patientStatus;
    private String roomName;

    public String getDoctorName() {
        return doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientOrder() {
        return patientOrder;
    }

    public String getPatientStatus() {
        return patientStatus;
    }

    public String getRoomName() {
        return roomName;
    }
}

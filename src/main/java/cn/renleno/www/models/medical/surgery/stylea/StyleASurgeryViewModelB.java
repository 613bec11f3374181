/*
 * Surgery view row with patient id, name and room. Only name and room have setters, so the id can
 * be read but is never assigned in this class.
 */
package cn.renleno.www.models.medical.surgery.stylea;

public class StyleASurgeryViewModelB {
    private String patientId;
    private String patientName;
    private String roomName;

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}

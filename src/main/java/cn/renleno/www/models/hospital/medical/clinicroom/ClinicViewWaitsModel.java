/*
 * Pairs a clinic room's name with the list of Patient entries waiting for it; Tag is a public,
 * non-final static string.
 */
package cn.renleno.www.models.hospital.medical.clinicroom;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.util.List;

public class ClinicViewWaitsModel {
    public static String Tag = "ClinicViewWaitsModel";
    
    private String clinicRoomName;
    private List<Patient> waitPatients;
    
    public String getClinicRoomName() {
        return clinicRoomName;
    }
    
    public void setClinicRoomName(String clinicRoomName) {
        this.clinicRoomName = clinicRoomName;
    }
    
    public List<Patient> getWaitPatients() {
        return waitPatients;
    }
    
    /**
     * Keeps the caller's list itself, so later changes to that list show through the getter.
     */
    public void setWaitPatients(List<Patient> waitPatients) {
        this.waitPatients = waitPatients;
    }
}

/*
 * Wraps the passPatients list of Patient entries, storing and returning the caller's list
 * reference, and Tag is a public static string.
 */
package cn.renleno.www.models.hospital.medical.overnum;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.util.List;

public class OverNumModel {
    public static String Tag = "OverNumModel";
    
    private List<Patient> passPatients;
    
    public List<Patient> getPassPatients() {
        return passPatients;
    }
    
    public void setPassPatients(List<Patient> passPatients) {
        this.passPatients = passPatients;
    }
}

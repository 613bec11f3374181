/*
 * Serializable holder for a list of passed Patient objects; the list is stored and returned as
 * given and is null until set.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class PharmacyPassPatientsModel implements Serializable {

    private List<Patient> passPatientList;

    public List<Patient> getPassPatientList() {
        return passPatientList;
    }

    public void setPassPatientList(List<Patient> passPatientList) {
        this.passPatientList = passPatientList;
    }
}

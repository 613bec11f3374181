/*
 * Serializable holder for the registered Patient list; the reference is stored and returned
 * unchanged, and it stays null until set.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class PharmacyRegisterPatientsModel implements Serializable {

    private List<Patient> registerPatientList;

    public List<Patient> getRegisterPatientList() {
        return registerPatientList;
    }

    public void setRegisterPatientList(List<Patient> registerPatientList) {
        this.registerPatientList = registerPatientList;
    }
}

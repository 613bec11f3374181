/*
 * Serializable holder for a list of Patient objects to be called; the list is stored and returned
 * as given and stays null until set.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class PharmacyCallPatientsModel implements Serializable {

    private List<Patient> callPatientList;

    public List<Patient> getCallPatientList() {
        return callPatientList;
    }

    public void setCallPatientList(List<Patient> callPatientList) {
        this.callPatientList = callPatientList;
    }
}

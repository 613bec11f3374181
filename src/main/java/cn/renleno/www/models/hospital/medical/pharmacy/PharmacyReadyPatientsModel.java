/*
 * Serializable holder for the ready Patient list; the reference is kept and handed back as given,
 * and is null until set.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class PharmacyReadyPatientsModel implements Serializable {

    private List<Patient> readyPatientList;

    public List<Patient> getReadyPatientList() {
        return readyPatientList;
    }

    public void setReadyPatientList(List<Patient> readyPatientList) {
        this.readyPatientList = readyPatientList;
    }
}

/*
 * A named queue with its list of patients, using the Patient type from the styleh package; the
 * list is returned as held, not copied.
 */
package cn.renleno.www.models.medical.queuetable.stylek;

import cn.renleno.www.models.medical.queuetable.styleh.Patient;

import java.util.List;

public class ItemQueue {
    private String name;
    private List<Patient> patients;

    public String getName() {
        return name;
    }

    public List<Patient> getPatients() {
        return patients;
    }
}

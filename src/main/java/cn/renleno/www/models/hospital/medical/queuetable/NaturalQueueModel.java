/*
 * Serializable holder for a natural-order queue of Patient objects; the list is kept as given and
 * is null until set.
 */
package cn.renleno.www.models.hospital.medical.queuetable;

import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class NaturalQueueModel implements Serializable {

    private List<Patient> naturalQueueList;

    public List<Patient> getNaturalQueueList() {
        return naturalQueueList;
    }

    public void setNaturalQueueList(List<Patient> naturalQueueList) {
        this.naturalQueueList = naturalQueueList;
    }
}

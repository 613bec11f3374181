/*
 * One room's queue for the style-F table: its patients, split into the called patient (status 1)
 * and the waiting rest. It also keeps page counts and page-and-line lookups that
 * StyleFQueueTableModelA uses to lay rooms out as paged columns. The waiting list is derived from
 * patients on first use and cached. setPatients does not rebuild it, so setWaitPatis must be
 * called after replacing patients.
 */
package cn.renleno.www.models.medical.queuetable.stylef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomQueue {
    private String roomName;//接收科室名称
    private List<Patient> patients;//接收科室等候病人信息
    private String doctorName;//接收医生名称
    private List<Patient> waitPatis;//候诊的病人
    private int pageNum;//病人按分页大小计算得到的页数
    private int pageNumWait;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<Patient> getPatients() {
        return patients;
    }

    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * Ceiling division: 7 patients with pageSize 3 gives (7+2)/3 = 3 pages, and an empty list
     * gives 0. A non-positive pageSize or a null list leaves the previous value.
     */
    public void initPageNum(int pageSize) {
        if (pageSize > 0 && patients != null) {
            this.pageNum = (patients.size() + pageSize - 1) / pageSize;
        }
    }

    public int getPageNum() {
        return pageNum;
    }

    public void initWaitPageNum(int pageSize) {
        if (waitPatis == null) setWaitPatis();
        if (pageSize > 0 && waitPatis != null) {
            this.pageNumWait = (waitPatis.size() + pageSize - 1) / pageSize;
        }
        // Forced to at least 1 so callers can use it as a modulus; 0 waiting patients yields 1
        // page.
        if (pageNumWait == 0) pageNumWait = 1;
    }

    public int getPageNumWait() {
        return pageNumWait;
    }

    public Patient getPatientByPageLine(int pageSize, int page, int line) {
        Patient patient = null;
        if (patients != null) {
            int index = (page - 1) * pageSize + line;
            if (index < patients.size()) {
                patient = patients.get(index);
            }
        }
        return patient;
    }

    public Patient getWaitPatientByPageLine(int pageSize, int page, int line) {
        Patient pati = null;
        if (waitPatis == null) setWaitPatis();
        if (waitPatis != null) {
            int index = (page - 1) * pageSize + line;
            if (index < waitPatis.size()) {
                pati = waitPatis.get(index);
            }
        }
        return pati;
    }

    /**
     * Counts the same patients getWaitPatients would collect, but walks patients on each call
     * instead of using the cache.
     */
    public int getWaitCount() {
        int count = 0;
        if (patients != null && patients.size() != 0) {
            for (Patient pati : patients) {
                if (pati.getPaitentStatus() != 1) {
                    ++count;
                }
            }
        }
        return count;
    }

    public Patient getCallPatient() {
        if (patients != null) {
            Iterator<Patient> iterator = patients.iterator();
            while (iterator.hasNext()) {
                Patient pati = iterator.next();
                if (pati.getPaitentStatus() == 1) {
                    return pati;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the cache from the current patients list; the result is never null.
     */
    public void setWaitPatis() {
        this.waitPatis = getWaitPatients();
    }

    public List<Patient> getWaitPatis() {
        if (waitPatis == null) {
            setWaitPatis();
        }
        return waitPatis;
    }

    //获取该科室所有候诊的病人
    private List<Patient> getWaitPatients() {
        List<Patient> pList = new ArrayList<>();
        if (patients != null && patients.size() != 0) {
            for (int i = 0; i < patients.size(); i++) {
                Patient patient = patients.get(i);
                if (patient.getPaitentStatus() != 1) {
                    pList.add(patient);
                }
            }
        }
        return pList;
    }
}

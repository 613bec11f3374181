/*
 * Describes one queue: department, room, doctor, counts, and separate patient lists for calling,
 * waiting, first and second waiting, and passed numbers. getContainer2Item turns a field key into
 * a Container2Item with hidePart false and type "standard", and getPatients picks one patient list
 * by a container type string. Both return null for empty or unknown keys, so callers must check
 * the result before use.
 */
package cn.renleno.www.models.hwg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every field, including each Patient in the lists, is written when a QueueModel
 * is serialized.
 */
public class QueueModel implements Serializable {
    private String departmentName;
    private String roomName;
    private String roomNameEn;
    private String roomState;
    private String doctorId;
    private String doctorName;
    private String doctorNameEn;
    private String doctorTitle;
    private List<Patient> calling;//正在叫号
    private List<Patient> waiting;//等待中
    private List<Patient> firstWaiting;
    private List<Patient> secondWaiting;
    /**
     * Stored as text and not derived from the waiting lists, so it is not updated when those lists
     * change.
     */
    private String waitCount;
    private List<Patient> passing;//过号
    private String doctorVisits;
    private String queueTypeName;

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomNameEn() {
        return roomNameEn;
    }

    public void setRoomNameEn(String roomNameEn) {
        this.roomNameEn = roomNameEn;
    }

    public String getRoomState() {
        return roomState;
    }

    public void setRoomState(String roomState) {
        this.roomState = roomState;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorNameEn() {
        return doctorNameEn;
    }

    public void setDoctorNameEn(String doctorNameEn) {
        this.doctorNameEn = doctorNameEn;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    /**
     * The patient-list getters return the stored lists themselves, so callers share them with this
     * model and any change through them changes it.
     */
    public List<Patient> getCalling() {
        return calling;
    }

    public void setCalling(List<Patient> calling) {
        this.calling = calling;
    }

    public List<Patient> getWaiting() {
        return waiting;
    }

    public void setWaiting(List<Patient> waiting) {
        this.waiting = waiting;
    }

    public List<Patient> getFirstWaiting() {
        return firstWaiting;
    }

    public void setFirstWaiting(List<Patient> firstWaiting) {
        this.firstWaiting = firstWaiting;
    }

    public List<Patient> getSecondWaiting() {
        return secondWaiting;
    }

    public void setSecondWaiting(List<Patient> secondWaiting) {
        this.secondWaiting = secondWaiting;
    }

    public String getWaitCount() {
        return waitCount;
    }

    public void setWaitCount(String waitCount) {
        this.waitCount = waitCount;
    }

    public List<Patient> getPassing() {
        return passing;
    }

    public void setPassing(List<Patient> passing) {
        this.passing = passing;
    }

    public String getDoctorVisits() {
        return doctorVisits;
    }

    public void setDoctorVisits(String doctorVisits) {
        this.doctorVisits = doctorVisits;
    }

    public String getQueueTypeName() {
        return queueTypeName;
    }

    public void setQueueTypeName(String queueTypeName) {
        this.queueTypeName = queueTypeName;
    }

    /**
     * Unlike Patient's builder, this one sets no JS run handler on the item.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * The index key is one-based: position 4 yields "5". Other values are passed as stored,
     * possibly null. doctorId and the patient lists have no key here. Keys match exactly and
     * case-sensitively; null, empty or unknown keys give null.
     */
    public Container2Item getContainer2Item(int position, String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else if ("departmentName".equals(type)) {
            return initContainer2Item(false, "standard", departmentName);
        } else if ("index".equals(type)) {
            return initContainer2Item(false, "standard", "" + (position + 1));
        } else if ("roomName".equals(type)) {
            return initContainer2Item(false, "standard", roomName);
        } else if ("roomNameEn".equals(type)) {
            return initContainer2Item(false, "standard", roomNameEn);
        } else if ("roomState".equals(type)) {
            return initContainer2Item(false, "standard", roomState);
        } else if ("doctorName".equals(type)) {
            return initContainer2Item(false, "standard", doctorName);
        } else if ("doctorNameEn".equals(type)) {
            return initContainer2Item(false, "standard", doctorNameEn);
        } else if ("doctorTitle".equals(type)) {
            return initContainer2Item(false, "standard", doctorTitle);
        } else if ("waitCount".equals(type)) {
            return initContainer2Item(false, "standard", waitCount);
        } else if ("doctorVisits".equals(type)) {
            return initContainer2Item(false, "standard", doctorVisits);
        } else if ("queueTypeName".equals(type)) {
            return initContainer2Item(false, "standard", queueTypeName);
        }
        return null;
    }

    /**
     * Each type string selects one list, for example "queuedatacontainer_overnumqueue" selects
     * passing. The stored list itself is returned, not a copy, and it is null if never set; null,
     * empty or unknown types also give null, so callers cannot tell an unset list from an unknown
     * type.
     */
    public List<Patient> getPatients(String urlType) {
        List<Patient> patients = null;
        if (!TextUtils.isEmpty(urlType)) {
            if ("queuedatacontainer_calling".equals(urlType)) {
                patients = calling;
            } else if ("queuedatacontainer_waiting".equals(urlType)) {
                patients = waiting;
            } else if ("queuedatacontainer_firstwaiting".equals(urlType)) {
                patients = firstWaiting;
            } else if ("queuedatacontainer_secondwaiting".equals(urlType)) {
                patients = secondWaiting;
            } else if ("queuedatacontainer_overnumqueue".equals(urlType)) {
                patients = passing;
            }
        }
        return patients;
    }
}

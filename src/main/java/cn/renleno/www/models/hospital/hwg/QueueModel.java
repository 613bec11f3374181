/*
 * Holds one queue snapshot: department, room and doctor labels, a wait count, and five patient
 * lists. getContainer2Item maps a layout key to a text cell, and getPatients maps a container type
 * string to one of the lists. Together they let a display layer pick both fields and patient rows
 * by configured names. Both methods return null for an empty or unmatched key.
 */
package cn.renleno.www.models.hospital.hwg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class QueueModel implements Serializable
{
    /**
     * The fields are declared in two places, but order has no effect on behaviour or
     * serialization.
     */
    private List<Patient> firstWaiting;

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

    private List<Patient> secondWaiting;

    private String departmentName;
    private String roomName;
    private String roomNameEn;
    private String roomState;
    /**
     * Only reachable through its getter; getContainer2Item has no key for it.
     */
    private String doctorId;
    private String doctorName;
    private String doctorNameEn;
    private String doctorTitle;
    private List<Patient> calling;
    private List<Patient> waiting;
    /**
     * Returned by getPatients for the type "queuedatacontainer_overnumqueue".
     */
    private List<Patient> passing;//过号
    /**
     * Kept as the received string and shown as is under the key "waitCount".
     */
    private String waitCount;

    /**
     * Builds a plain cell with no IJsRunHandler attached, unlike the helper in Patient.
     */
    private Container2Item initContainer2Item(boolean hidePart,String type,String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * Index is the queue's zero-based position, used only by the "index" key.
     */
    public Container2Item getContainer2Item(int index, String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        Container2Item container2Item = null;
        if("departmentName".equals(key)){
            container2Item = initContainer2Item(false,"standard",departmentName);
        }else if("index".equals(key)){
            // The expression is evaluated left to right, so the number is added before the string
            // is appended: index 2 gives "3".
            container2Item = initContainer2Item(false,"standard",index+1+"");
        }else if("roomName".equals(key)){
            container2Item = initContainer2Item(false,"standard",roomName);
        }else if("roomNameEn".equals(key)){
            container2Item = initContainer2Item(false,"standard",roomNameEn);
        }else if("roomState".equals(key)){
            container2Item = initContainer2Item(false,"standard",roomState);
        }else if("doctorName".equals(key)){
            container2Item = initContainer2Item(false,"standard",doctorName);
        }else if("doctorNameEn".equals(key)){
            container2Item = initContainer2Item(false,"standard",doctorNameEn);
        }else if("doctorTitle".equals(key)){
            container2Item = initContainer2Item(false,"standard",doctorTitle);
        }else if("waitCount".equals(key)){
            container2Item = initContainer2Item(false,"standard",waitCount);
        }
        return container2Item;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it show up in this model. A list
     * that was never set comes back as null even for a matching type.
     */
    public List<Patient> getPatients(String itemType) {
        if(TextUtils.isEmpty(itemType)){
            return null;
        }
        if("queuedatacontainer_calling".equals(itemType)){
            return calling;
        }else if("queuedatacontainer_waiting".equals(itemType)){
            return waiting;
        }else if("queuedatacontainer_firstwaiting".equals(itemType)){
            return firstWaiting;
        }else if("queuedatacontainer_secondwaiting".equals(itemType)){
            return secondWaiting;
        }else if("queuedatacontainer_overnumqueue".equals(itemType)){
            return passing;
        }
        // Any other type string falls through to null.
        return null;
    }
}

/*
 * Holds a list of queue patients and converts it into patients of the hwg model. getPatientList
 * builds a new list on each call from the nested Patient entries and carries over only the patient
 * name, room name and state name. The queue number, IDs, state ID, times and doctor fields are not
 * copied.
 */
package cn.renleno.www.models.medical.queuetable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueueDataListModel implements Serializable {

    /**
     * Stays null until setList is called, and getPatientList passes that null through.
     */
    private List<Patient> list;

    public List<Patient> getList() {
        return list;
    }

    public void setList(List<Patient> list) {
        this.list = list;
    }

    /**
     * Returns null rather than an empty list when no list is set, and an empty list when the list
     * is empty. A null element throws NullPointerException at the first field read. stateName, not
     * stateID, becomes the copy's state.
     */
    public List<cn.renleno.www.models.hwg.Patient> getPatientList() {
        if (this.list == null) {
            return null;
        } else {
            List<cn.renleno.www.models.hwg.Patient> result = new ArrayList<>();
            for (Patient p : list) {
                cn.renleno.www.models.hwg.Patient copy = new cn.renleno.www.models.hwg.Patient();
                copy.setPatiInfoName(p.patiInfoName);
                copy.setRoomName(p.roomName);
                copy.setPatiState(p.stateName);
                result.add(copy);
            }
            return result;
        }
    }


    /**
     * Static nested class, so it needs no outer instance. It shares the name Patient with the hwg
     * class, so that class is written with its full package name throughout this file.
     */
    public static class Patient implements Serializable {

        /**
         * patiInfoName :
         * roomName : 儿科门诊
         * appointmentTime :
         * stateName : 等待叫号
         * stateID : 3140
         * printQueueNO : B006
         * checkInTime : null
         * patiInfoID : null
         * roomID : 103
         * doctorID : null
         * doctorName : null
         */

        private String patiInfoName;
        private String roomName;
        private String appointmentTime;
        private String stateName;
        private String stateID;
        private String printQueueNO;
        /**
         * Typed as Object, like patiInfoID, doctorID and doctorName, so a value of any type can be
         * stored; callers must check or cast it before use.
         */
        private Object checkInTime;
        private Object patiInfoID;
        private String roomID;
        private Object doctorID;
        private Object doctorName;

        public String getPatiInfoName() {
            return patiInfoName;
        }

        public void setPatiInfoName(String patiInfoName) {
            this.patiInfoName = patiInfoName;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getAppointmentTime() {
            return appointmentTime;
        }

        public void setAppointmentTime(String appointmentTime) {
            this.appointmentTime = appointmentTime;
        }

        public String getStateName() {
            return stateName;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }

        public String getStateID() {
            return stateID;
        }

        public void setStateID(String stateID) {
            this.stateID = stateID;
        }

        public String getPrintQueueNO() {
            return printQueueNO;
        }

        public void setPrintQueueNO(String printQueueNO) {
            this.printQueueNO = printQueueNO;
        }

        public Object getCheckInTime() {
            return checkInTime;
        }

        public void setCheckInTime(Object checkInTime) {
            this.checkInTime = checkInTime;
        }

        public Object getPatiInfoID() {
            return patiInfoID;
        }

        public void setPatiInfoID(Object patiInfoID) {
            this.patiInfoID = patiInfoID;
        }

        public String getRoomID() {
            return roomID;
        }

        public void setRoomID(String roomID) {
            this.roomID = roomID;
        }

        public Object getDoctorID() {
            return doctorID;
        }

        public void setDoctorID(Object doctorID) {
            this.doctorID = doctorID;
        }

        public Object getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(Object doctorName) {
            this.doctorName = doctorName;
        }
    }

}

/*
 * Gathers what one call window shows: department and room names, the doctor, the called and next
 * patient, and the call text in two languages. Static factories convert three source shapes (a
 * room call, a style-B queue-table row, a style-A surgery row) into this model and return null
 * when the source is missing. getContainer2Item then maps a configured key string to a
 * Container2Item whose type selects standard, call, image or introduction rendering, and whose
 * hidePart flag is set only for patient names. equals treats two models as the same window when
 * the doctor matches or, with no doctor, when the call text matches.
 */
package cn.renleno.www.models.hospital.hwg;

import cn.renleno.www.models.hwg.Employee;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.medical.queuetable.styleb.StyleBQueueTableModelB;
import cn.renleno.www.models.medical.surgery.stylea.StyleASurgeryViewModelB;

import java.io.Serializable;

public class CallWinModel implements Serializable {
    private String roomName;
    private String roomNameEn;
    private String departmentName;
    /**
     * The doctor is the first identity key in equals, ahead of any other field.
     */
    private Employee doctor;
    private Patient call;
    private Patient next;
    /**
     * When there is no doctor, this text becomes the identity key in equals.
     */
    private String callContent;
    private String callContentEn;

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

    public Employee getDoctor() {
        return doctor;
    }

    public void setDoctor(Employee doctor) {
        this.doctor = doctor;
    }

    public Patient getCall() {
        return call;
    }

    public void setCall(Patient call) {
        this.call = call;
    }

    public Patient getNext() {
        return next;
    }

    public void setNext(Patient next) {
        this.next = next;
    }

    public String getCallContent() {
        return callContent;
    }

    public void setCallContent(String callContent) {
        this.callContent = callContent;
    }

    public String getCallContentEn() {
        return callContentEn;
    }

    public void setCallContentEn(String callContentEn) {
        this.callContentEn = callContentEn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallWinModel)) return false;
        CallWinModel that = (CallWinModel) o;
        // A matching doctor decides equality by itself, so rooms, patients and call text are
        // ignored. A new call for the same doctor therefore equals the previous one.
        if (doctor != null && doctor.equals(that.getDoctor())) {
            return true;
        }

        // The text fallback applies only when this side has no doctor, and a null callContent
        // never matches.
        if (doctor == null && callContent != null && callContent.equals(that.callContent)) {
            return true;
        }

        // Reached when neither rule applies. For example, two doctor-less models with null call
        // text are unequal unless they are the same instance.
        return false;
    }

    /**
     * equals can match on the doctor or on callContent alone, so no field-based hash stays
     * consistent with it; every model shares one hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns null for a missing source or an empty call text, so only calls that carry text
     * produce a window. next is left null, and getContainer2Item renders it as an empty string.
     */
    public static CallWinModel fromRoomCallModel(RoomCallModel roomCallModel) {
        if (roomCallModel == null || TextUtils.isEmpty(roomCallModel.getCallContent())) {
            return null;
        }

        CallWinModel callWinModel = new CallWinModel();
        // Each room-derived field checks for a null room on its own, leaving the department and
        // both room names null instead of throwing.
        callWinModel.setDepartmentName(roomCallModel.getRoom() == null ? null : roomCallModel.getRoom().getDepartmentName());
        callWinModel.setRoomName(roomCallModel.getRoom() == null ? null : roomCallModel.getRoom().getRoomName());
        callWinModel.setRoomNameEn(roomCallModel.getRoom() == null ? null : roomCallModel.getRoom().getRoomNameEn());
        callWinModel.setCall(roomCallModel.getCallPatient());
        callWinModel.setDoctor(roomCallModel.getDoctor());
        callWinModel.setCallContent(roomCallModel.getCallContent());
        callWinModel.setCallContentEn(roomCallModel.getCallContentEn());

        return callWinModel;
    }

    /**
     * The call text comes from the arguments rather than the row. The department and doctor stay
     * null, so equals on these models falls back to comparing callContent.
     */
    public static CallWinModel fromStyleBQueueTableModelB(StyleBQueueTableModelB styleBQueueTableModelB,
                                                          String callContent, String callContentEn) {
        if (styleBQueueTableModelB == null) {
            return null;
        }

        CallWinModel callWinModel = new CallWinModel();
        callWinModel.setRoomName(styleBQueueTableModelB.getRoomName());
        callWinModel.setRoomNameEn(styleBQueueTableModelB.getRoomNameEn());

        Patient patient = new Patient();
        patient.setPatientName(styleBQueueTableModelB.getPatientName());
        // The row's patient ID goes into printQueueNo, so the key callPatientPrintQueueNO displays
        // that ID.
        patient.setPrintQueueNo(styleBQueueTableModelB.getPatientId());
        callWinModel.setCall(patient);

        // next is always a non-null Patient that carries only the next patient's name.
        Patient nextPati = new Patient();
        nextPati.setPatientName(styleBQueueTableModelB.getNextPatientName());
        callWinModel.setNext(nextPati);
        callWinModel.setCallContent(callContent);
        callWinModel.setCallContentEn(callContentEn);

        return callWinModel;
    }

    /**
     * Follows the style-B factory but sets no English room name. The next Patient is created with
     * no name set.
     */
    public static CallWinModel fromStyleASurgeryViewModelB(StyleASurgeryViewModelB styleASurgeryViewModelB,
                                                          String callContent, String callContentEn) {
        if (styleASurgeryViewModelB == null) {
            return null;
        }
        CallWinModel callWinModel = new CallWinModel();
        callWinModel.setRoomName(styleASurgeryViewModelB.getRoomName());
        Patient patient = new Patient();
        patient.setPatientName(styleASurgeryViewModelB.getPatientName());
        patient.setPrintQueueNo(styleASurgeryViewModelB.getPatientId());
        callWinModel.setCall(patient);
        Patient nextPati = new Patient();
        callWinModel.setNext(nextPati);
        callWinModel.setCallContent(callContent);
        callWinModel.setCallContentEn(callContentEn);
        return callWinModel;
    }

    /**
     * Returns null for an empty or unrecognized key, so callers must skip those keys. Doctor and
     * patient keys yield an empty string when that object is null. For example, key "doctorName"
     * with no doctor gives a STANDARD item with text "".
     */
    public Container2Item getContainer2Item(String key, String callContentShowType) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Container2Item container2Item;
        if ("departmentName".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, departmentName);
        } else if ("roomName".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, roomName);
        } else if ("roomNameEn".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, roomNameEn);
        } else if ("callContent".equals(key)) {
            // Only the exact value "always" renders the call text with the CALL type. Any other
            // value, including null, falls back to STANDARD.
            if ("always".equals(callContentShowType)) {
                container2Item = initContainer2Item(false, Container2Item.CALL, callContent);
            } else {
                container2Item = initContainer2Item(false, Container2Item.STANDARD, callContent);
            }
        } else if ("callContentEn".equals(key)) {
            if ("always".equals(callContentShowType)) {
                container2Item = initContainer2Item(false, Container2Item.CALL, callContentEn);
            } else {
                container2Item = initContainer2Item(false, Container2Item.STANDARD, callContentEn);
            }
        } else if ("doctorID".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorID());
        } else if ("doctorName".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorName());
        } else if ("doctorNameEn".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorNameEn());
        } else if ("doctorDiploma".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorDiploma());
        } else if ("doctorImage".equals(key)) {
            // Both doctor image keys use the IMG type, so the text holds an image reference rather
            // than display text.
            container2Item = initContainer2Item(false, Container2Item.IMG, doctor == null ? "" : doctor.getDoctorImage());
        } else if ("doctorQrImage".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.IMG, doctor == null ? "" : doctor.getDoctorQrImage());
        } else if ("doctorTitle".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorTitle());
        } else if ("doctorTitleEn".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorTitleEn());
        } else if ("doctorIntroduction".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.INTRODUCTION, doctor == null ? "" : doctor.getDoctorIntroduction());
        } else if ("doctorProfession".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorProfession());
        } else if ("doctorPosition".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorPosition());
        } else if ("doctorJob".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorJob());
        } else if ("callPatientName".equals(key)) {
            // Only the two patient-name keys set hidePart to true. The queue number and state
            // below are CALL items that are shown whole.
            container2Item = initContainer2Item(true, Container2Item.CALL, call == null ? "" : call.getPatientName());
        } else if ("callPatientPrintQueueNO".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.CALL, call == null ? "" : call.getPrintQueueNo());
        } else if ("callPatientState".equals(key)) {
            container2Item = initContainer2Item(false, Container2Item.CALL, call == null ? "" : call.getPatiState());
        } else if ("nextPatientName".equals(key)) {
            container2Item = initContainer2Item(true, Container2Item.STANDARD, next == null ? "" : next.getPatientName());
        } else {
            return null;
        }

        return container2Item;
    }

    /**
     * setText runs last and clears the empty flag, so each item built here counts as non-empty
     * even when its text is null or "".
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {

        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);

        return container2Item;
    }
}

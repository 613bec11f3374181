/*
 * Holds one call-window display record: the room, the doctor, the patient being called and the
 * next one, and the call text in Chinese and English. Static factories build it from a
 * RoomCallModel, a queue-table row or a surgery-view row, and each fills only the fields its
 * source carries. getContainer2Item turns a binding key into a Container2Item for one screen slot.
 * buildJsRunFunctionParam gives template scripts the same values as a JSON object, built once and
 * then reused. Container2Item reads that object through IJsRunHandler when it runs its script, so
 * both paths use the same key names.
 */
package cn.renleno.www.models.hwg;

import android.text.TextUtils;

import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.models.medical.queuetable.styleb.StyleBQueueTableModelB;
import cn.renleno.www.models.medical.surgery.stylea.StyleASurgeryViewModelB;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallWinModel implements Serializable, IJsRunHandler {
    private String departmentName;
    private String roomName;//诊室名
    private String roomNameEn;//诊室英文名
    private Employee doctor;//医生信息
    private Patient call;//正在呼叫的患者对象
    private Patient next;//下一个患者对象
    private String callContent;//患者呼叫中文内容
    private String callContentEn;//患者呼叫英文内容
    private cn.renleno.www.models.medical.clinicroom_1.Patient endPati;//手术结束后要播放语音的对象

    /**
     * Starts at -1 and is only read and written through its accessors in this class.
     */
    private int animation = -1;
    /**
     * Being transient, it is not serialized, so a deserialized copy starts as null and
     * buildJsRunFunctionParam rebuilds it on the next call.
     */
    transient private JSONObject jsRunFunctionParam;//防止多次反复创建造成的资源浪费, 如需每次都变化，可在resetJsRunFunctionParam，把它置为null即可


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

    public cn.renleno.www.models.medical.clinicroom_1.Patient getEndPati() {
        return endPati;
    }

    public void setEndPati(cn.renleno.www.models.medical.clinicroom_1.Patient endPati) {
        this.endPati = endPati;
    }

    /**
     * True when there is no end-of-surgery patient, or when its name or its queue number is null
     * or empty; both must be present for it to count. Of the factories, only
     * fromStyleBQueueTableModelB sets endPati, so models from the other two report empty unless
     * setEndPati is called.
     */
    public boolean isEmptyEndPati() {
        return endPati == null || TextUtils.isEmpty(endPati.getPatiName()) || TextUtils.isEmpty(endPati.getPatiQueueNo());
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        else if (o instanceof CallWinModel) {
            // Two models match when this one has a doctor equal to the other's doctor (Employee
            // compares doctorID alone), or, when this one has no doctor, when both callContent
            // strings are equal; no other field is compared. Example: doctors with ID "D1" on both
            // sides make the models equal even if their call texts differ.
            CallWinModel obj = (CallWinModel) o;
            boolean result = false;

            if (doctor != null && doctor.equals(obj.getDoctor())) {
                result = true;
            } else if (doctor == null && callContent != null && callContent.equals(obj.callContent)) {
                result = true;
            }

            return result;
        } else return false;
    }

    /**
     * equals can match on the doctor or on callContent alone, so no field-based hash stays
     * consistent with it; every model shares one hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public static CallWinModel fromRoomCallModel(RoomCallModel roomCallModel) {
        // Returns null when there is no source or its call text is empty, so callers must handle
        // null; a missing room leaves the three room fields null instead of failing.
        if (roomCallModel == null || TextUtils.isEmpty(roomCallModel.getCallContent())) return null;
        CallWinModel callWinModel = new CallWinModel();
        callWinModel.setDepartmentName(roomCallModel.getRoom() == null ? null : roomCallModel.getRoom().getDepartmentName());
        callWinModel.setRoomName(roomCallModel.getRoom() == null ? null : roomCallModel.getRoom().getRoomName());
        callWinModel.setRoomNameEn(roomCallModel.getRoom() == null ? null : roomCallModel.getRoom().getRoomNameEn());

        // The patient and doctor objects are assigned by reference from the source; next and
        // endPati stay null.
        callWinModel.setCall(roomCallModel.getCallPatient());
        callWinModel.setDoctor(roomCallModel.getDoctor());

        callWinModel.setCallContent(roomCallModel.getCallContent());
        callWinModel.setCallContentEn(roomCallModel.getCallContentEn());
        return callWinModel;
    }

    public static CallWinModel fromStyleBQueueTableModelB(StyleBQueueTableModelB styleBQueueTableModelB, String callContent, String callContentEn) {
        // Only a null source yields null; unlike fromRoomCallModel, an empty or null call text is
        // accepted as passed in.
        if (styleBQueueTableModelB == null) return null;
        CallWinModel callWinModel = new CallWinModel();
        callWinModel.setRoomName(styleBQueueTableModelB.getRoomName());
        callWinModel.setRoomNameEn(styleBQueueTableModelB.getRoomNameEn());

        // The row's patient ID fills both the printed queue number and the patient info ID, so
        // callPatientPrintQueueNO bindings show that ID.
        Patient call = new Patient();
        call.setPatiInfoName(styleBQueueTableModelB.getPatientName());
        call.setPrintQueueNO(styleBQueueTableModelB.getPatientId());
        call.setPatiInfoID(styleBQueueTableModelB.getPatientId());

        callWinModel.setCall(call);

        // The next patient carries only a name, so next is never null here and nextPatientName
        // reads that name rather than the "" fallback.
        Patient next = new Patient();
        next.setPatiInfoName(styleBQueueTableModelB.getNextPatientName());
        callWinModel.setNext(next);

        callWinModel.setCallContent(callContent);
        callWinModel.setCallContentEn(callContentEn);

        callWinModel.setEndPati(styleBQueueTableModelB.getEndPati());
        return callWinModel;
    }

    /**
     * setText also clears the item's empty flag, which is what later lets its script logic run.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text){
        Container2Item item = new Container2Item();
        item.setHidePart(hidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

    public static CallWinModel fromStyleASurgeryViewModelB(StyleASurgeryViewModelB styleASurgeryViewModelB, String callContent, String callContentEn) {
        if (styleASurgeryViewModelB == null) return null;
        CallWinModel callWinModel = new CallWinModel();
        // Only the room name is copied; roomNameEn, the department, the doctor and endPati stay
        // null.
        callWinModel.setRoomName(styleASurgeryViewModelB.getRoomName());

        Patient call = new Patient();
        call.setPatiInfoName(styleASurgeryViewModelB.getPatientName());
        call.setPrintQueueNO(styleASurgeryViewModelB.getPatientId());
        callWinModel.setCall(call);

        // next is a Patient with nothing set, so nextPatientName reads that unset name instead of
        // the "" used when next is null.
        Patient next = new Patient();
        callWinModel.setNext(next);

        callWinModel.setCallContent(callContent);
        callWinModel.setCallContentEn(callContentEn);
        return callWinModel;
    }

    /**
     * Maps a binding key to a new item through a chain of string comparisons; an empty key, or any
     * key not listed, returns null. The item gets no bindContent, handler or position here, so
     * until the caller sets a handler, getTextFromJs returns the plain text.
     */
    public Container2Item getContainer2Item(String bindContent, String checkShowModel, String callContent) {
        // Call-text keys become CALL items only when checkShowModel is "always", otherwise
        // STANDARD. Called-patient keys are CALL, image keys are IMG, and doctorIntroduction is
        // INTRODUCTION. Only callPatientName and nextPatientName set hidePart. A missing doctor or
        // patient gives "", e.g. "doctorName" with no doctor yields a STANDARD item with text "".
        // For "callContent" the parameter of that name shadows the field, so the argument is
        // shown, while "callContentEn" uses the field.
        return TextUtils.isEmpty(bindContent) ? null : "departmentName".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, departmentName) :
                "roomName".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, roomName) :
                        "roomNameEn".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, roomNameEn) :
                                "callContent".equals(bindContent) ? "always".equals(checkShowModel) ? initContainer2Item(false, Container2Item.CALL, callContent) : initContainer2Item(false, Container2Item.STANDARD, callContent) :
                                        "callContentEn".equals(bindContent) ? "always".equals(checkShowModel) ? initContainer2Item(false, Container2Item.CALL, callContentEn) : initContainer2Item(false, Container2Item.STANDARD, callContentEn) :
                                                "doctorID".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorID()) :
                                                        "doctorName".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorName()) :
                                                                "doctorNameEn".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorNameEn()) :
                                                                        "doctorDiploma".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorDiploma()) :
                                                                                "doctorImage".equals(bindContent) ? initContainer2Item(false, Container2Item.IMG, doctor == null ? "" : doctor.getDoctorImage()) :
                                                                                        "doctorQrImage".equals(bindContent) ? initContainer2Item(false, Container2Item.IMG, doctor == null ? "" : doctor.getDoctorQrImage()) :
                                                                                                "doctorTitle".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorTitle()) :
                                                                                                        "doctorTitleEn".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorTitleEn()) :
                                                                                                                "doctorIntroduction".equals(bindContent) ? initContainer2Item(false, Container2Item.INTRODUCTION, doctor == null ? "" : doctor.getDoctorIntroduction()) :
                                                                                                                        "doctorProfession".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorProfession()) :
                                                                                                                                "doctorPosition".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorPosition()) :
                                                                                                                                        "doctorJob".equals(bindContent) ? initContainer2Item(false, Container2Item.STANDARD, doctor == null ? "" : doctor.getDoctorJob()) :
                                                                                                                                                "callPatientName".equals(bindContent) ? initContainer2Item(true, Container2Item.CALL, call == null ? "" : call.getPatiInfoName()) :
                                                                                                                                                        "callPatientPrintQueueNO".equals(bindContent) ? initContainer2Item(false, Container2Item.CALL, call == null ? "" : call.getPrintQueueNO()) :
                                                                                                                                                                "callPatientState".equals(bindContent) ? initContainer2Item(false, Container2Item.CALL, call == null ? "" : call.getPatiState()) :
                                                                                                                                                                        "nextPatientName".equals(bindContent) ? initContainer2Item(true, Container2Item.STANDARD, next == null ? "" : next.getPatiInfoName()) :
                                                                                                                                                                                null;
    }

    @Override
    public void resetJsRunFunctionParam() {
//        模板js运行函数传入的参数
//        departmentName  roomName  roomNameEn  callContent   callContentEn   doctorID   doctorName
//       doctorNameEn  doctorDiploma  doctorTitle  doctorTitleEn  doctorIntroduction  doctorProfession doctorPosition doctorJob callPatientName callPatientPrintQueueNO  callPatientState  nextPatientName
    }

    @Override
    public JSONObject buildJsRunFunctionParam(int id) {
        // Returns the cached object when one exists, so the id is not used, and changes made
        // through setters after the first call do not show up in what is returned.
        if (jsRunFunctionParam != null) return jsRunFunctionParam;
        // Callers such as Container2Item add their own key to this object, so those additions stay
        // in the cached copy and later callers see them.
        jsRunFunctionParam = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null room or call text leaves
            // its key out. Doctor and patient keys fall back to "" only when the whole object is
            // null; a doctor with one null field drops just that key.
            jsRunFunctionParam.put("departmentName", departmentName);
            jsRunFunctionParam.put("roomName", roomName);
            jsRunFunctionParam.put("roomNameEn", roomNameEn);
            jsRunFunctionParam.put("callContent", callContent);
            jsRunFunctionParam.put("callContentEn", callContentEn);
            jsRunFunctionParam.put("doctorID", doctor == null ? "" : doctor.getDoctorID());
            jsRunFunctionParam.put("doctorName", doctor == null ? "" : doctor.getDoctorName());
            jsRunFunctionParam.put("doctorNameEn", doctor == null ? "" : doctor.getDoctorNameEn());
            jsRunFunctionParam.put("doctorDiploma", doctor == null ? "" : doctor.getDoctorDiploma());
            jsRunFunctionParam.put("doctorTitle", doctor == null ? "" : doctor.getDoctorTitle());
            jsRunFunctionParam.put("doctorTitleEn", doctor == null ? "" : doctor.getDoctorTitleEn());
            jsRunFunctionParam.put("doctorIntroduction", doctor == null ? "" : doctor.getDoctorIntroduction());
            jsRunFunctionParam.put("doctorProfession", doctor == null ? "" : doctor.getDoctorProfession());
            jsRunFunctionParam.put("doctorPosition", doctor == null ? "" : doctor.getDoctorPosition());
            jsRunFunctionParam.put("doctorJob", doctor == null ? "" : doctor.getDoctorJob());
            jsRunFunctionParam.put("callPatientName", call == null ? "" : call.getPatiInfoName());
            jsRunFunctionParam.put("callPatientPrintQueueNO", call == null ? "" : call.getPrintQueueNO());
            jsRunFunctionParam.put("callPatientState", call == null ? "" : call.getPatiState());
            jsRunFunctionParam.put("nextPatientName", next == null ? "" : next.getPatiInfoName());
        } catch (JSONException e) {
            // A failure here is only logged; the partly filled object stays cached and is
            // returned.
            e.printStackTrace();
        }
        return jsRunFunctionParam;
    }
}

/*
 * Holds what a clinic room call screen shows: the room, its doctor, the patient being called, the
 * waiting patients, and the call and notice texts. fromOriginModel builds an instance from a
 * RoomQueueModel. It copies the flat fields and rebuilds the nested room, doctor and patients as
 * this package's Room, Employee and Patient types. getContainer2Item then looks up one stored
 * value by a string key. It wraps that value in a fresh Container2Item together with a display
 * type and the current call type.
 */
package cn.renleno.www.models.hwg;

import android.text.TextUtils;

import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain bean with no checks in its setters. Any field may be null unless it was filled through
 * fromOriginModel.
 */
public class RoomCallModel {

    /**
     * 诊室信息
     */
    private Room room;
    /**
     * 医生信息
     */
    private Employee doctor;

    /**
     * 叫号信息
     */
    private Patient callPatient;
    /**
     * Text for the current call, kept unchanged. getContainer2Item hands it out under the keys
     * "callContent" and "callContentEn".
     */
    private String callContent;
    private String callContentEn;
    /**
     * Copied onto every Container2Item that getContainer2Item returns, whatever key was asked for.
     */
    private int callType;

    /**
     * 等候信息
     */
    private List<Patient> waitPatient;
    /**
     * fromOriginModel never sets this, so it stays null unless setVoiceBroadcast is called.
     */
    private String voiceBroadcast;

    /**
     * 静态文字
     */
    private String tips;

    /**
     * 停诊文字
     */
    private int roomStatus;
    /**
     * Shown only while roomStatus is 2. When it is empty, getContainer2Item falls back to the
     * literal "停诊".
     */
    private String stopTips;

    /**
     * Shown only while roomStatus is 8. When it is empty, getContainer2Item falls back to the
     * literal "nextTips".
     */
    private String nextTips;

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public Employee getDoctor() {
        return doctor;
    }

    public void setDoctor(Employee doctor) {
        this.doctor = doctor;
    }

    public Patient getCallPatient() {
        return callPatient;
    }

    public void setCallPatient(Patient callPatient) {
        this.callPatient = callPatient;
    }

    public String getStopTips() {
        return stopTips;
    }

    public void setStopTips(String stopTips) {
        this.stopTips = stopTips;
    }

    public String getNextTips() {
        return nextTips;
    }

    public void setNextTips(String nextTips) {
        this.nextTips = nextTips;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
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

    public List<Patient> getWaitPatient() {
        return waitPatient;
    }

    /**
     * Stores the given list reference as is. Later changes to that list show through
     * getWaitPatient.
     */
    public void setWaitPatient(List<Patient> waitPatient) {
        this.waitPatient = waitPatient;
    }

    public String getVoiceBroadcast() {
        return voiceBroadcast;
    }

    public void setVoiceBroadcast(String voiceBroadcast) {
        this.voiceBroadcast = voiceBroadcast;
    }

    /**
     * Returns null for a null source. Otherwise room, doctor and callPatient are always non-null
     * objects, even when the source's nested parts are null, because each nested getter is checked
     * and null is passed instead. waitPatient stays null only when the source has no waiting list.
     */
    public static RoomCallModel fromOriginModel(RoomQueueModel originModel){
        RoomCallModel roomCallModel = null;
        if(originModel!=null){
            roomCallModel = new RoomCallModel();
            roomCallModel.setRoomStatus(originModel.getStatus());
            roomCallModel.setStopTips(originModel.getStopTips());
            roomCallModel.setCallType(originModel.getCallType());
            roomCallModel.setCallContent(originModel.getCallContent());
            roomCallModel.setCallContentEn(originModel.getCallContentEn());
            roomCallModel.setNextTips(originModel.getNextTips());
            roomCallModel.setTips(originModel.getTips());

            // Department id and name come from the top level of the source, not from its room, so
            // they are set even when getRoom() is null.
            Room room = new Room();
            room.setRoomID(originModel.getRoom()!=null?originModel.getRoom().getRoomId():null);
            room.setRoomName(originModel.getRoom()!=null?originModel.getRoom().getRoomName():null);
            room.setRoomNameEn(originModel.getRoom()!=null?originModel.getRoom().getRoomNameEn():null);
            room.setRoomIntroduction(originModel.getRoom()!=null?originModel.getRoom().getRoomInfo():null);
            room.setDepartmentID(originModel.getDeptId());
            room.setDepartmentName(originModel.getDeptName());
            roomCallModel.setRoom(room);

            Employee doctor = new Employee();
            doctor.setDoctorID(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorId():null);
            doctor.setDoctorName(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorName():null);
            doctor.setDoctorNameEn(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorNameEn():null);
            doctor.setDoctorTitle(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorTitle():null);
            doctor.setDoctorTitleEn(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorTitleEn():null);
            doctor.setDoctorDiploma(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorDiploma():null);
            doctor.setDoctorIntroduction(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorInfo():null);
            doctor.setDoctorProfession(originModel.getDoctor()!=null?originModel.getDoctor().getProfession():null);
            doctor.setDoctorTel(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorTel():null);
            doctor.setDoctorImage(originModel.getDoctor()!=null?originModel.getDoctor().getDoctorImage():null);
            doctor.setDoctorQrImage(originModel.getDoctor()!=null?originModel.getDoctor().getDocQrImg():null);
            // Uses the source department when it is present, and otherwise the room's department.
            // Both were filled from getDeptId and getDeptName above, so doctor and room end up
            // with the same department.
            doctor.setDepartmentID(originModel.getDeptId()!=null?originModel.getDeptId():room.getDepartmentID());
            doctor.setDepartmentName(originModel.getDeptName()!=null?originModel.getDeptName():room.getDepartmentName());
            roomCallModel.setDoctor(doctor);

            // Copies name, queue number, state and resource type. The queue number is taken from
            // the source patient's id getter.
            Patient callPatient = new Patient();
            callPatient.setPatiInfoName(originModel.getCallPatient()!=null?originModel.getCallPatient().getPatientName():null);
            callPatient.setPrintQueueNO(originModel.getCallPatient()!=null?originModel.getCallPatient().getPatientId():null);
            callPatient.setPatiState(originModel.getCallPatient()!=null?originModel.getCallPatient().getStatus():null);
            callPatient.setRsrctypeID(originModel.getCallPatient()!=null?originModel.getCallPatient().getRsrctypeID():null);
            roomCallModel.setCallPatient(callPatient);

            // Builds a new list of the same length as the source list. A null entry still yields a
            // Patient whose fields are all null, so positions line up. Waiting patients get no
            // resource type.
            if(originModel.getWaitPatient() != null){
                List<Patient> waitPatients = new ArrayList<Patient>();
                for(int i=0;i< originModel.getWaitPatient().size();i++){
                    Patient patient = new Patient();
                    patient.setPatiInfoName(originModel.getWaitPatient().get(i)!=null?originModel.getWaitPatient().get(i).getPatientName():null);
                    patient.setPrintQueueNO(originModel.getWaitPatient().get(i)!=null?originModel.getWaitPatient().get(i).getPatientId():null);
                    patient.setPatiState(originModel.getWaitPatient().get(i)!=null?originModel.getWaitPatient().get(i).getStatus():null);
                    waitPatients.add(patient);
                }
                roomCallModel.setWaitPatient(waitPatients);
            }
        }
        return roomCallModel;
    }

    /**
     * Sets no call type. getContainer2Item adds that after the key is matched.
     */
    private Container2Item initContainer2Item(boolean hidePart,String type,String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    public Container2Item getContainer2Item(String engineIndex){
        Container2Item container2Item = null;
        if(!TextUtils.isEmpty(engineIndex)){
            if("roomName".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(room==null?"":room.getRoomName()));
            }else if("roomNameEn".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(room==null?"":room.getRoomNameEn()));
            }else if("roomIntroduction".equals(engineIndex)){
                container2Item = initContainer2Item(false,"introduction",(room==null?"":room.getRoomIntroduction()));
            }else if("departmentName".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(room==null?"":room.getDepartmentName()));
            }else if("doctorID".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorID()));
            }else if("doctorName".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorName()));
            }else if("doctorNameEn".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorNameEn()));
            }else if("doctorDiploma".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorDiploma()));
            }else if("doctorImage".equals(engineIndex)){
                container2Item = initContainer2Item(false,"img",(doctor==null?"":doctor.getDoctorImage()));
            }else if("doctorQrImage".equals(engineIndex)){
                container2Item = initContainer2Item(false,"img",(doctor==null?"":doctor.getDoctorQrImage()));
            }else if("doctorTitle".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorTitle()));
            }else if("doctorTitleEn".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorTitleEn()));
            }else if("doctorIntroduction".equals(engineIndex)){
                container2Item = initContainer2Item(false,"introduction",(doctor==null?"":doctor.getDoctorIntroduction()));
            }else if("doctorProfession".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorProfession()));
            }else if("doctorPosition".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorPosition()));
            }else if("doctorJob".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorJob()));
            }else if("doctorTel".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(doctor==null?"":doctor.getDoctorTel()));
            }else if("callPatientName".equals(engineIndex)){
                // This is the only key that builds its item with hidePart true.
                container2Item = initContainer2Item(true,"call",(callPatient==null?"":callPatient.getPatiInfoName()));
            }else if("callPatientPrintQueueNO".equals(engineIndex)){
                // Unlike the other call keys, this one and "callPatientState" return null when
                // callPatient is null, rather than an item with empty text.
                if(callPatient != null) container2Item = initContainer2Item(false,"call",(callPatient==null?"":callPatient.getPrintQueueNO()));
            }else if("callPatientState".equals(engineIndex)){
                if(callPatient != null) container2Item = initContainer2Item(false,"call",(callPatient==null?"":callPatient.getPatiState()));
            }else if("callContent".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",getCallContent());
            }else if("callContentEn".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",getCallContentEn());
            }else if("voiceBroadcast".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",getVoiceBroadcast());
            }else if("stopTips".equals(engineIndex)){
                // Status 2 shows the stop text, using "停诊" when stopTips is empty. Any other
                // status gives "". For example, status 2 with stopTips null gives "停诊", and status
                // 1 gives "".
                container2Item = initContainer2Item(false,"stopTips",(getRoomStatus()==2?(TextUtils.isEmpty(getStopTips())?"停诊":getStopTips()):""));
            }else if("nextTips".equals(engineIndex)){
                // Same pattern for status 8. Status 8 with nextTips empty gives the literal
                // "nextTips", and any other status gives "".
                container2Item = initContainer2Item(false,"nextTips",getRoomStatus()==8?(TextUtils.isEmpty(getNextTips())?"nextTips":getNextTips()):"");
            }else if("tips".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",getTips());
            }else if("callPatientRsrctypeID".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(callPatient==null?"":callPatient.getRsrctypeID()));
            }else if("roomID".equals(engineIndex)){
                container2Item = initContainer2Item(false,"standard",(room==null?"":room.getRoomID()));
            }
            // Placed after the branch chain so that every matched key carries the model's call
            // type in one place.
            if(container2Item != null) container2Item.setCallType(getCallType());
        }
        return container2Item;
    }


}

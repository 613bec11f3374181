/*
 * Turns one clinic room's queue data from a RoomQueueModel into a display snapshot, and serves
 * single fields of that snapshot as Container2Item entries looked up by name. fromOriginModel
 * copies the status, tips and call text, and builds new Room, Employee and Patient objects from
 * the room, doctor, called patient and waiting patients. getContainer2Item reads those copies,
 * picks a display type for the requested name, and stamps each item it creates with the model's
 * callType. The fields are plain and mutable, so the snapshot should be filled before any items
 * are requested.
 */
package cn.renleno.www.models.hospital.hwg;

import cn.renleno.www.models.hwg.Room;
import cn.renleno.www.models.hwg.Employee;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.medical.clinicroom.RoomQueueModel;

import java.util.ArrayList;
import java.util.List;

public class RoomCallModel{


    /**
     * getContainer2Item reads this value: 2 enables the stop tips and 8 enables the next tips, and
     * any other value makes both of those items blank.
     */
    private int roomStatus;

    private Room room;
    private Employee doctor;

    /**
     * After fromOriginModel this is never null, even when the source has no called patient; in
     * that case its fields are null instead.
     */
    private Patient callPatient;

    private String stopTips;
    private String nextTips;
    private String tips;


    /**
     * Copied onto every item that getContainer2Item returns.
     */
    private int callType;
    private String callContent;
    private String callContentEn;
    //语音广播内容
    private String voiceBroadcast;

    /**
     * getContainer2Item never reads this list.
     */
    private List<Patient> waitPatient;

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
     * Returns null for null input. The nested room, doctor and called patient are null-checked
     * field by field, so a missing part gives an object whose fields are null rather than a null
     * reference. As a result, room, doctor and callPatient are always set on the returned model.
     */
    public static RoomCallModel fromOriginModel(RoomQueueModel roomQueueModel) {
        if (null==roomQueueModel){
            return null;
        }
        RoomCallModel roomCallModel=new RoomCallModel();
        roomCallModel.setRoomStatus(roomQueueModel.getStatus());
        roomCallModel.setStopTips(roomQueueModel.getStopTips());
        roomCallModel.setCallType(roomQueueModel.getCallType());
        roomCallModel.setCallContent(roomQueueModel.getCallContent());
        roomCallModel.setCallContentEn(roomQueueModel.getCallContentEn());
        roomCallModel.setNextTips(roomQueueModel.getNextTips());
        roomCallModel.setTips(roomQueueModel.getTips());

        Room room=new Room();
        room.setRoomID(roomQueueModel.getRoom()!=null?roomQueueModel.getRoom().getRoomId():null);
        room.setRoomName(roomQueueModel.getRoom()!=null?roomQueueModel.getRoom().getRoomName():null);
        room.setRoomNameEn(roomQueueModel.getRoom()!=null?roomQueueModel.getRoom().getRoomNameEn():null);
        // The source's room info becomes the room introduction.
        room.setRoomIntroduction(roomQueueModel.getRoom()!=null?roomQueueModel.getRoom().getRoomInfo():null);

        // The department comes from the queue's top-level fields, not from the nested room.
        room.setDepartmentID(roomQueueModel.getDeptId());
        room.setDepartmentName(roomQueueModel.getDeptName());
        roomCallModel.setRoom(room);

        Employee doctor=new Employee();
        doctor.setDoctorID(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorId():null);
        doctor.setDoctorName(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorName():null);
        doctor.setDoctorNameEn(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorNameEn():null);
        doctor.setDoctorTitle(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorTitle():null);
        doctor.setDoctorTitleEn(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorTitleEn():null);
        doctor.setDoctorDiploma(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorDiploma():null);
        doctor.setDoctorIntroduction(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorInfo():null);
        doctor.setDoctorProfession(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getProfession():null);
        doctor.setDoctorImage(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDoctorImage():null);
        doctor.setDoctorQrImage(roomQueueModel.getDoctor()!=null?roomQueueModel.getDoctor().getDocQrImg():null);
        // The doctor's department is read from the same top-level source as the room's.
        doctor.setDepartmentID(roomQueueModel.getDeptId()!=null?roomQueueModel.getDeptId():room.getDepartmentID());
        doctor.setDepartmentName(roomQueueModel.getDeptName()!=null?roomQueueModel.getDeptName():room.getDepartmentName());

        roomCallModel.setDoctor(doctor);

        Patient patient=new Patient();
        patient.setPatientName(roomQueueModel.getCallPatient()!=null?roomQueueModel.getCallPatient().getPatientName():null);
        // The print queue number is filled from the source patient's id.
        patient.setPrintQueueNo(roomQueueModel.getCallPatient()!=null? roomQueueModel.getCallPatient().getPatientId():null);
        patient.setPatiState(roomQueueModel.getCallPatient()!=null?roomQueueModel.getCallPatient().getStatus():null);
        // Only the called patient gets a resource type id; the waiting patients below do not.
        patient.setRsrctypeID(roomQueueModel.getCallPatient()!=null?roomQueueModel.getCallPatient().getRsrctypeID():null);
        roomCallModel.setCallPatient(patient);
        // The waiting list stays null, not empty, when the source has none. Each source entry must
        // be a PatientModel or reading it below throws.
        if (null!=roomQueueModel.getWaitPatient()){
            List<Patient> waits=new ArrayList<>();
            // A null source entry still adds a Patient whose fields are all null, so positions
            // stay aligned. For example, source [A, null, B] gives three Patients with an empty
            // middle one.
            for (int i=0;i<roomQueueModel.getWaitPatient().size();i++){
                Patient pati=new Patient();

                pati.setPatientName(roomQueueModel.getWaitPatient().get(i)!=null?roomQueueModel.getWaitPatient().get(i).getPatientName():null);
                pati.setPrintQueueNo(roomQueueModel.getWaitPatient().get(i)!=null?roomQueueModel.getWaitPatient().get(i).getPatientId():null);
                pati.setPatiState(roomQueueModel.getWaitPatient().get(i)!=null? roomQueueModel.getWaitPatient().get(i).getStatus():null);
                waits.add(pati);
            }
            roomCallModel.setWaitPatient(waits);
        }
        return roomCallModel;
    }

    /**
     * The stop flag becomes the item's hide flag.
     */
    private Container2Item initContainer2Item(boolean stop,String type,String text){
        Container2Item container2Item=new Container2Item();
        container2Item.setHidePart(stop);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * Returns null for a null or empty name and for any name not matched below. callType is set
     * only when an item was built.
     */
    public Container2Item getContainer2Item(String name) {
        if (TextUtils.isEmpty(name)){
            return null;
        }
        Container2Item container2Item=null;
        if ("roomName".equals(name)) {
            // The "" fallback applies only when room itself is null. A non-null room with a null
            // name passes null through, and rooms built by fromOriginModel are never null.
            container2Item =initContainer2Item(false,"standard",room!=null?room.getRoomName():"");
        } else if ("roomNameEn".equals(name)) {
            container2Item = initContainer2Item(false,"standard",room!=null?room.getRoomNameEn():"");
        } else if ("roomIntroduction".equals(name)) {
            container2Item = initContainer2Item(false,"introduction",room!=null?room.getRoomIntroduction():"");
        } else if ("departmentName".equals(name)) {
            container2Item = initContainer2Item(false,"standard",room!=null?room.getDepartmentName():"");
        } else if ("doctorID".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorID():"");
        } else if ("doctorName".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorName():"");
        } else if ("doctorNameEn".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorNameEn():"");
        } else if ("doctorDiploma".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorDiploma():"");
        } else if ("doctorImage".equals(name)) {
            // Both image fields use the img type instead of standard.
            container2Item = initContainer2Item(false,"img",doctor!=null?doctor.getDoctorImage():"");
        } else if ("doctorQrImage".equals(name)) {
            container2Item = initContainer2Item(false,"img",doctor!=null?doctor.getDoctorQrImage():"");
        } else if ("doctorTitle".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorTitle():"");
        } else if ("doctorTitleEn".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorTitleEn():"");
        } else if ("doctorIntroduction".equals(name)) {
            container2Item = initContainer2Item(false,"introduction",doctor!=null?doctor.getDoctorIntroduction():"");
        } else if ("doctorProfession".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorProfession():"");
        }  else if ("doctorPosition".equals(name)) {
            // fromOriginModel does not set position or job on the Employee it creates.
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorPosition():"");
        } else if ("doctorJob".equals(name)) {
            container2Item = initContainer2Item(false,"standard",doctor!=null?doctor.getDoctorJob():"");
        } else if ("callPatientName".equals(name)) {
            // This is the only item built with its hide flag set to true, and it still returns an
            // item, with "", when there is no called patient.
            container2Item = initContainer2Item(true,"call",callPatient!=null?callPatient.getPatientName():"");
        } else if ("callPatientPrintQueueNO".equals(name)) {
            // Unlike callPatientName, the queue number and state items are null when callPatient
            // is null.
            container2Item = callPatient!=null?initContainer2Item(false,"call",callPatient!=null?callPatient.getPrintQueueNo():""):null;
        } else if ("callPatientState".equals(name)) {
            container2Item = callPatient!=null?initContainer2Item(false,"call",callPatient!=null?callPatient.getPatiState():""):null;
        }
        else if ("callContent".equals(name)) {
            // Call content, voice broadcast and tips are passed through as stored, which may be
            // null.
            container2Item = initContainer2Item(false,"standard",getCallContent());
        }else if ("callContentEn".equals(name)) {
            container2Item = initContainer2Item(false,"standard",getCallContentEn());
        }else if ("voiceBroadcast".equals(name)) {
            container2Item = initContainer2Item(false,"standard",getVoiceBroadcast());
        }else if ("stopTips".equals(name)) {
            // With status 2, the stored stop tips are shown, or the built-in default text when
            // they are empty; with any other status the text is "". For example, status 2 with
            // null stopTips gives the default, while status 5 gives "".
            container2Item = initContainer2Item(false,"stopTips",getRoomStatus()==2?(TextUtils.isEmpty(getStopTips())?"停诊":getStopTips()):"");
        }else if ("nextTips".equals(name)) {
            // With status 8 and empty next tips, the text falls back to the literal word nextTips;
            // with any other status it is "".
            container2Item = initContainer2Item(false,"nextTips",getRoomStatus()==8?(TextUtils.isEmpty(getNextTips())?"nextTips":getNextTips()):"");
        }else if ("tips".equals(name)) {
            container2Item = initContainer2Item(false,"standard",getTips());
        }else if ("callPatientRsrctypeID".equals(name)) {
            // Goes through the getter; after fromOriginModel it holds the source's resource type
            // id or null.
            container2Item = initContainer2Item(false,"standard",
                    getCallPatient()!=null?getCallPatient().getRsrctypeID():"");
        }
        // The null check skips empty names and unmatched names, plus the queue number and state
        // lookups when there is no called patient.
        if (container2Item!=null){
            container2Item.setCallType(this.callType);
        }
        return container2Item;
    }


}

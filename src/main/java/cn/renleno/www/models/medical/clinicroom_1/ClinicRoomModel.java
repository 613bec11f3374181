/*
 * Holds the full state of one clinic room: room, doctor, called patient, waiting queues, call
 * texts and tips. Most properties are stored twice, in a capitalised field and a camel-case field.
 * Most setters for these pairs write both fields. Getters return the capitalised copy when it is
 * non-empty (strings), non-null (titles, diploma, patient and lists) or non-zero (status), and
 * otherwise return the camel-case copy. HideName, CallWithNext, CallType, DoctorTel, stopTips and
 * toDevices each live in one field only. transToRoomQueueModel reads a given instance only through
 * these getters and builds a RoomQueueModel with new nested RoomModel, DoctorModel and
 * PatientModel objects.
 */
package cn.renleno.www.models.medical.clinicroom_1;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.medical.clinicroom.DoctorModel;
import cn.renleno.www.models.hospital.medical.clinicroom.PatientModel;
import cn.renleno.www.models.medical.clinicroom.RoomModel;
import cn.renleno.www.models.medical.clinicroom.RoomQueueModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *describe:诊室信息
 */
public class ClinicRoomModel implements Serializable {

    //医生ID
    private String DocId;

    //医生ID
    private String docId;

    //诊室名称
    private String RoomName;

    //诊室名称
    private String roomName;

    //诊室英文名称
    private String RoomNameEn;

    //诊室英文名称
    private String roomNameEn;

    //当前报叫的病人
    private Patient CallPati;

    //当前报叫的病人
    private Patient callPati;

    //第一队列待诊病人
    private List<Patient> FirstWaitPati;

    //第二队列待诊病人
    private List<Patient> SecondWaitPati;

    //第一队列待诊病人
    private List<Patient> firstWaitPati;

    //第二队列待诊病人
    private List<Patient> secondWaitPati;

    //报叫病人后是否继续报下一个病人
    private boolean CallWithNext;

    //诊室队列
    private List<Patient> WaitPati;

    //诊室队列
    private List<Patient> waitPati;

    //诊室简介
    private String RoomInfo;

    //诊室简介
    private String roomInfo;

    //诊室状态
    private int RoomStatus;


    //诊室状态
    private int roomStatus;

    //报叫类型
    private int CallType;

    //当前报叫的诊室ID
    private String RoomId;

    //当前报叫的诊室ID
    private String roomId;

    //报叫内容
    private String CallContent;

    //英文报叫内容
    private String CallContentEn;

    //隐藏病人姓名
    private int HideName;

    //停诊提示
    private String stopTips;

    //报叫内容
    private String callContent;

    //英文报叫内容
    private String callContentEn;

    //医生的名称
    private String DocName;

    //医生的名称
    private String docName;

    //医生的英文名称
    private String DocNameEn;

    //医生的英文名称
    private String docNameEn;

    //医生职称
    private String DocTitle;

    //医生职称
    private String docTitle;

    //医生英文职称
    private String DocTitleEn;

    //医生英文职称
    private String docTitleEn;

    //医生的简介
    private String DocProfile;

    //医生的简介
    private String docProfile;

    //医生电话
    private String DoctorTel;

    //目标设备
    private List<String> toDevices;

    //分诊科室ID
    private String DeptId;

    //分诊科室ID
    private String deptId;

    //分诊科室名称
    private String DeptName;

    //分诊科室名称
    private String deptName;

    //医生头像
    private String DocImage;

    //医生头像
    private String docImage;

    //专业
    private String Profession;

    //专业
    private String profession;

    //医生二维码
    private String DocQrImg;

    //医生二维码
    private String docQrImg;

    //医生学历
    private String DocDiploma;

    //医生学历
    private String docDiploma;

    //提示语
    private String Tips;

    //提示语
    private String tips;

    //下一诊室提示语
    private String NextTips;

    //下一诊室提示语
    private String nextTips;

    /**
     * Not copied by transToRoomQueueModel, so target devices do not reach the converted model.
     */
    public List<String> getToDevices() {
        return toDevices;
    }

    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }

    public String getDeptName() {
        // The capitalised copy wins only if it is non-empty: with DeptName "" and deptName
        // "Surgery" this returns "Surgery"; with both null it returns null.
        if (!TextUtils.isEmpty(DeptName)) {
            return DeptName;
        }
        return deptName;
    }


    public void setDeptName(String deptName) {

        // Writing both copies means that, after a set, the getter returns this value whichever
        // copy it picks.
        this.deptName = deptName;
        DeptName = deptName;
    }

    public String getNextTips() {
        // Same fallback as getDeptName: an empty NextTips defers to nextTips.
        if (!TextUtils.isEmpty(NextTips)) {
            return NextTips;
        }
        return nextTips;
    }


    public void setTips(String tips) {

        // Because both copies are overwritten, a later getTips returns this value even if only one
        // field was filled before.
        this.Tips = tips;
        this.tips = tips;
    }


    public String getTips() {

        if (!TextUtils.isEmpty(Tips)) {
            return Tips;
        }
        return tips;
    }

    public void setNextTips(String nextTips) {
        this.NextTips = nextTips;
        this.nextTips = nextTips;
    }

    //诊室名称
    public String getRoomName() {
        // An empty RoomName, for example one never filled, falls back to roomName.
        if (!TextUtils.isEmpty(RoomName)) {
            return RoomName;
        }
        return roomName;
    }


    //诊室名称英文
    public String getRoomNameEn() {
        // The English name uses the same empty-string fallback as getRoomName.
        if (!TextUtils.isEmpty(RoomNameEn)) {
            return RoomNameEn;
        }
        return roomNameEn;
    }


    //设置诊室名称
    public void setRoomName(String roomName) {
        this.RoomName = roomName;
        this.roomName = roomName;
    }

    //设置诊室英文名称
    public void setRoomNameEn(String roomNameEn) {
        this.RoomNameEn = roomNameEn;
        this.roomNameEn = roomNameEn;
    }

    //获取诊室简介
    public String getRoomInfo() {
        if (!TextUtils.isEmpty(RoomInfo)) {
            return RoomInfo;
        }
        return roomInfo;
    }

    //设置诊室简介
    public void setRoomInfo(String roomInfo) {
        this.RoomInfo = roomInfo;
        this.roomInfo = roomInfo;
    }

    //获取诊室状态
    public int getRoomStatus() {
        // Zero counts as unset here. RoomStatus 0 with roomStatus 2 gives 2, while RoomStatus 1
        // gives 1 whatever roomStatus holds; a real status of 0 in RoomStatus always defers to
        // roomStatus.
        if (RoomStatus == 0) {
            return roomStatus;
        }
        return RoomStatus;
    }

    //设置诊室状态
    public void setRoomStatus(int roomStatus) {
        // Both copies get the value, so after this call the getter returns it directly.
        this.RoomStatus = roomStatus;
        this.roomStatus = roomStatus;
    }

    //获取医生ID
    public String getDocId() {
        // The conversion uses this result both for the doctor object's id and for RoomQueueModel's
        // docId.
        if (!TextUtils.isEmpty(DocId)) {
            return DocId;
        }
        return docId;
    }

    //设置医生ID
    public void setDocId(String docId) {
        this.DocId = docId;
        this.docId = docId;
    }

    //获取医生名称
    public String getDocName() {
        if (!TextUtils.isEmpty(DocName)) {
            return DocName;
        }
        return docName;
    }

    //获取医生英文名称
    public String getDocNameEn() {
        if (!TextUtils.isEmpty(DocNameEn)) {
            return DocNameEn;
        }
        return docNameEn;
    }

    //设置医生名称
    public void setDocName(String docName) {
        this.DocName = docName;
        this.docName = docName;
    }

    //设置医生英文名称
    public void setDocNameEn(String docNameEn) {
        this.DocNameEn = docNameEn;
        this.docNameEn = docNameEn;
    }

    //获取医生职称
    public String getDocTitle() {
        // Only null triggers the fallback here, unlike the name getters: DocTitle "" with docTitle
        // "Chief" returns "", not "Chief".
        if (DocTitle != null) {
            return DocTitle;
        }
        return docTitle;
    }

    //获取医生英文职称
    public String getDocTitleEn() {
        // Same null-only check as getDocTitle, so an empty English title is returned as is.
        if (DocTitleEn != null) {
            return DocTitleEn;
        }
        return docTitleEn;
    }

    //设置医生职称
    public void setDocTitle(String docTitle) {
        this.DocTitle = docTitle;
        this.docTitle = docTitle;
    }

    //设置医生英文职称
    public void setDocTitleEn(String docTitleEn) {
        this.DocTitleEn = docTitleEn;
        this.docTitleEn = docTitleEn;
    }

    //设置医生学历
    public void setDocDiploma(String docDiploma){
        this.DocDiploma = docDiploma;
        this.docDiploma = docDiploma;
    }

    //获取医生学历
    public String getDocDiploma(){
        // Also a null-only check, so an empty DocDiploma hides a filled docDiploma.
        if(DocDiploma != null){
            return DocDiploma;
        }
        return docDiploma;
    }

    public String getDoctorTel() {
        // No setter exists for DoctorTel among these accessors; the conversion passes this value
        // straight to the doctor's telephone.
        return DoctorTel;
    }

    //获取医生头像
    public String getDocImage() {
        if (!TextUtils.isEmpty(DocImage)) {
            return DocImage;
        }
        return docImage;
    }

    //设置医生头像
    public void setDocImage(String docImage) {
        this.DocImage = docImage;
        this.docImage = docImage;
    }

    //获取医生二维码
    public String getDocQrImage() {
        // Backed by the DocQrImg and docQrImg fields despite the QrImage method name, which
        // matters when searching for the fields.
        if (!TextUtils.isEmpty(DocQrImg)) {
            return DocQrImg;
        }
        return docQrImg;
    }

    //设置医生二维码
    public void setDocQrImage(String docQrImg) {
        this.DocQrImg = docQrImg;
        this.docQrImg = docQrImg;
    }

    //获取医生简介
    public String getDocProfile() {
        if (!TextUtils.isEmpty(DocProfile)) {
            return DocProfile;
        }
        return docProfile;
    }

    //设置医生简介
    public void setDocProfile(String docProfile) {
        this.DocProfile = docProfile;
        this.docProfile = docProfile;
    }

    //获取当前呼叫的病人
    public Patient getCallPati() {
        // A non-null CallPati is returned even when the camel-case field holds a different
        // patient.
        if (CallPati != null) {
            return CallPati;
        }
        return callPati;
    }

    //设置当前呼叫的病人
    public void setCallPati(Patient callPati) {
        this.CallPati = callPati;
        this.callPati = callPati;
    }

    /**
     * 获取当前呼叫内容
     */
    public String getCallContent() {
        if (!TextUtils.isEmpty(CallContent)) {
            // An empty CallContent falls back to callContent; the conversion copies the result
            // into RoomQueueModel.
            return CallContent;
        }
        return callContent;
    }

    /**
     * 设置当前呼叫内容
     */
    public void setCallContent(String callContent) {
        this.CallContent = callContent;
        this.callContent = callContent;
    }

    /**
     * 获取英文呼叫内容
     */
    public String getCallContentEn() {
        if (!TextUtils.isEmpty(CallContentEn)) {
            return CallContentEn;
        }
        return callContentEn;
    }

    /**
     * 设置英文呼叫内容
     */
    public void setCallContentEn(String callContentEn) {
        this.CallContentEn = callContentEn;
        this.callContentEn = callContentEn;
    }

    //获取等待队列
    public List<Patient> getWaitPait() {
        // Only null falls back, so an empty WaitPati list hides a filled waitPati.
        if (WaitPati != null) {
            return WaitPati;
        }
        return waitPati;
    }

    //设置等待队列
    public void setWaitPait(List<Patient> waitPati) {
        this.WaitPati = waitPati;
        this.waitPati = waitPati;
    }

    //获取当前隐藏姓名
    public int getHideName() {
        // HideName has no camel-case twin, so it is the only source for the conversion's hideName.
        return HideName;
    }

    //设置当前隐藏姓名
    public void setHideName(int hideName) {
        this.HideName = hideName;
    }

    //获取报叫后是否继续报叫下一个
    public boolean isCallWithNext() {
        // Single field; it stays false until set.
        return CallWithNext;
    }

    //设置报叫后是否继续报叫下一个
    public void setCallWithNext(boolean callWithNext) {
        this.CallWithNext = callWithNext;
    }

    //获取第二个队列
    public List<Patient> getSecondWaitPati() {
        // Null-only fallback, as with the other list getters.
        if (SecondWaitPati != null) {
            return SecondWaitPati;
        }
        return secondWaitPati;
    }

    //设置第二个队列
    public void setSecondWaitPati(List<Patient> secondWaitPati) {
        SecondWaitPati = secondWaitPati;
        SecondWaitPati = secondWaitPati;
    }

    //获取第一个队列
    public List<Patient> getFirstWaitPati() {
        if (FirstWaitPati != null) {
            return FirstWaitPati;
        }

        return firstWaitPati;
    }

    //设置第一个队列
    public void setFirstWaitPati(List<Patient> firstWaitPati) {
        FirstWaitPati = firstWaitPati;
        this.firstWaitPati = firstWaitPati;
    }

    public int getCallType() {
        // Single field; the conversion copies it unchanged into RoomQueueModel's callType.
        return CallType;
    }

    public void setCallType(int callType) {
        this.CallType = callType;
    }

    public String getDeptId() {
        // An empty DeptId falls back to deptId; the conversion copies the result into
        // RoomQueueModel's deptId.
        if (!TextUtils.isEmpty(DeptId)) {
            return DeptId;
        }
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.DeptId = deptId;
        this.deptId = deptId;
    }

    public String getRoomId() {
        // An empty RoomId falls back to roomId; the result feeds both the nested room and
        // RoomQueueModel's roomId during conversion.
        if (!TextUtils.isEmpty(RoomId)) {
            return RoomId;
        }
        return roomId;
    }

/**
 * 医生专业
 */
    public String getProfession() {
        // Same empty-string fallback; the result becomes the doctor's profession in the
        // conversion.
        if (!TextUtils.isEmpty(Profession)) {
            return Profession;
        }
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
        Profession = profession;
    }

    public void setRoomId(String roomId) {
        this.RoomId = roomId;
        this.RoomId = roomId;
    }

    public List<Patient> getWaitPati() {
        // Behaves exactly like getWaitPait and reads the same pair of fields; setWaitPati and
        // setWaitPait likewise write the same two fields.
        if (WaitPati != null) {
            return WaitPati;
        }
        return waitPati;
    }

    public void setWaitPati(List<Patient> waitPati) {
        this.WaitPati = waitPati;
        this.waitPati = waitPati;
    }

    public String getStopTips() {
        // Single field, copied unchanged into RoomQueueModel by the conversion.
        return stopTips;
    }

    public void setStopTips(String stopTips) {
        this.stopTips = stopTips;
    }


    /*
   描述：转换为诊室队列模型对象
    */
    public RoomQueueModel transToRoomQueueModel(ClinicRoomModel clinicRoomModel) {
        // Reads from the argument, not from this instance, so callers may pass any
        // ClinicRoomModel; passing null throws NullPointerException at the first getter call.
        RoomQueueModel parent = new RoomQueueModel();
        parent.setCallType(clinicRoomModel.getCallType());
        // Status goes through getRoomStatus, so a zero RoomStatus yields roomStatus instead.
        parent.setStatus(clinicRoomModel.getRoomStatus());
        parent.setCallWithNext(clinicRoomModel.isCallWithNext());
        parent.setHideName(clinicRoomModel.getHideName());
        parent.setDeptName(clinicRoomModel.getDeptName());
        parent.setDeptId(clinicRoomModel.getDeptId());
        parent.setNextTips(clinicRoomModel.getNextTips());
        parent.setTips(clinicRoomModel.getTips());
        parent.setCallContent(clinicRoomModel.getCallContent());
        parent.setCallContentEn(clinicRoomModel.getCallContentEn());

        // A new RoomModel is built on each call from the room getters, so the result shares no
        // room object with the source.
        RoomModel roomModel = new RoomModel();
        roomModel.setRoomName(clinicRoomModel.getRoomName());
        roomModel.setRoomNameEn(clinicRoomModel.getRoomNameEn());
        roomModel.setRoomId(clinicRoomModel.getRoomId());
        roomModel.setRoomInfo(clinicRoomModel.getRoomInfo());
        parent.setRoomId(clinicRoomModel.getRoomId());
        parent.setRoom(roomModel);
        parent.setStopTips(clinicRoomModel.getStopTips());

        // Doctor fields are copied one by one through the getters, so each keeps its fallback
        // rule, e.g. the null-only check for titles and diploma.
        DoctorModel doctorModel = new DoctorModel();
        doctorModel.setDoctorId(clinicRoomModel.getDocId());
        parent.setDocId(clinicRoomModel.getDocId());
        doctorModel.setDoctorName(clinicRoomModel.getDocName());
        doctorModel.setDoctorNameEn(clinicRoomModel.getDocNameEn());
        doctorModel.setDoctorTitle(clinicRoomModel.getDocTitle());
        doctorModel.setDoctorTitleEn(clinicRoomModel.getDocTitleEn());
        doctorModel.setDoctorInfo(clinicRoomModel.getDocProfile());
        doctorModel.setDoctorImage(clinicRoomModel.getDocImage());
        doctorModel.setDoctorDiploma(clinicRoomModel.getDocDiploma());
        doctorModel.setDocQrImg(clinicRoomModel.getDocQrImage());
        doctorModel.setProfession(clinicRoomModel.getProfession());
        doctorModel.setDoctorTel(clinicRoomModel.getDoctorTel());
        parent.setDoctor(doctorModel);

        // The called patient is converted only when present; otherwise callPatient stays null in
        // the result.
        Patient patient = clinicRoomModel.getCallPati();
        if (null != patient) {
            PatientModel patientModel = new PatientModel();
            // The patient's queue number, not a separate id, becomes the PatientModel id.
            patientModel.setPatientId(patient.getPatiQueueNo());
            patientModel.setPatientName(patient.getPatiName());
            patientModel.setStatus(patient.getPatiStatus());
            // RsrctypeID is carried only for the called patient; the waiting-list entries below do
            // not get it.
            patientModel.setRsrctypeID(patient.getRsrctypeID());

            parent.setCallPatient(patientModel);
        }


        // The list is created before the null check, so the result always gets a list, empty when
        // the source queue is null or empty.
        List<PatientModel> patients = new ArrayList<>();
        List<Patient> pats = clinicRoomModel.getWaitPait();
        if (null != pats) {
            int nPatiSize = pats.size();
            // Entries keep their source order; a null element would throw when its getters are
            // called.
            for (int index = 0; index < nPatiSize; index++) {
                Patient pati = pats.get(index);
                PatientModel patientModel = new PatientModel();
                patientModel.setPatientId(pati.getPatiQueueNo());
                patientModel.setPatientName(pati.getPatiName());
                patientModel.setStatus(pati.getPatiStatus());
                patients.add(patientModel);
            }
        }

        parent.setWaitPatient(patients);


        List<PatientModel> firstWaitPatients = new ArrayList<>();
        // Same conversion as the main queue, applied to the first queue through its null-only
        // getter.
        List<Patient> firstPats = clinicRoomModel.getFirstWaitPati();
        if (null != firstPats) {
            int nPatiSize = firstPats.size();
            for (int index = 0; index < nPatiSize; index++) {
                Patient pati = firstPats.get(index);
                PatientModel patientModel = new PatientModel();
                patientModel.setPatientId(pati.getPatiQueueNo());
                patientModel.setPatientName(pati.getPatiName());
                patientModel.setStatus(pati.getPatiStatus());
                firstWaitPatients.add(patientModel);
            }
        }

        parent.setFirstWaitPati(firstWaitPatients);


        List<PatientModel> secondWaitPatients = new ArrayList<>();
        // The second queue is converted the same way; an absent queue becomes an empty list.
        List<Patient> secondPats = clinicRoomModel.getSecondWaitPati();
        if (null != secondPats) {
            int nPatiSize = secondPats.size();
            for (int index = 0; index < nPatiSize; index++) {
                Patient pati = secondPats.get(index);
                PatientModel patientModel = new PatientModel();
                patientModel.setPatientId(pati.getPatiQueueNo());
                patientModel.setPatientName(pati.getPatiName());
                patientModel.setStatus(pati.getPatiStatus());
                secondWaitPatients.add(patientModel);
            }
        }

        parent.setSecondWaitPati(secondWaitPatients);
        // Returns a new RoomQueueModel on each call; the source object is only read and never
        // modified.
        return parent;
    }
}

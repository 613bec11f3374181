/*
 * Holds one consulting room's call-screen state: department and room details, the doctor's
 * profile, the called and next patient, call text, room status tips and call type. It is filled
 * through setters and then read in two ways. formCallWinModel copies a subset into a CallWinModel
 * with nested Patient and Employee objects. getContainer2Item turns a field key into one
 * Container2Item carrying a display type and text. Both build new objects on each call, so their
 * results reflect the field values at the moment they are called.
 */
package cn.renleno.www.models.hospital.queuedata;

import android.text.TextUtils;

import cn.renleno.www.models.hospital.hwg.CallWinModel;
import cn.renleno.www.models.hospital.hwg.Container2Item;
import cn.renleno.www.models.hwg.Employee;
import cn.renleno.www.models.hospital.hwg.Patient;

import java.io.Serializable;
import java.util.List;

public class CallContentModel implements Serializable {
    //科室ID
    private String deptId;
    //科室名称
    private String deptName;
    //诊室ID
    private String roomId;
    //诊室名称
    private String roomName;
    //诊室英文
    private String roomNameEn;
    //诊室状态（2:停诊;8:次日预约）
    private int roomStatus;
    /**
     * Room description; getContainer2Item serves it for the roomIntroduction key with the
     * introduction display type.
     */
    private String roomInfo;
    //诊室状态为停诊时显示的内容
    private String stopTips;
    //诊室状态为次日预约时显示的内容
    private String nextTips;

    //医生ID
    private String doctorId;
    //医生名称
    private String doctorName;
    //医生英文名称
    private String doctorNameEn;
    //职称
    private String docTitle;
    //英文职称
    private String docTitleEn;
    //医生的文凭
    private String docDiploma;
    //简介
    private String docProfile;
    //医生头像地址
    private String docImage;
    //医生二维码
    private String docQrImg;
    //专业
    private String profession;
    //当前呼叫患者
    private CallPatientModel callPati;
    //下一位患者
    private CallPatientModel nextPati;
    //呼叫内容
    private String callContent;
    //呼叫英文内容
    private String callContentEn;
    //是否患者呼叫下一位
    private boolean callWithNext;
    //呼叫类型
    private int callType;
    /**
     * Free text returned unchanged for the tips key; unlike stopTips and nextTips it is not gated
     * by roomStatus.
     */
    private String tips;

    /**
     * Target device names; only stored and exposed here, and neither converter in this class reads
     * it.
     */
    private List<String> toDevices;
    /**
     * Like labelNum below, only held and exposed; no conversion in this class uses it.
     */
    private int subType;
    private int labelNum;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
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

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public String getDocTitleEn() {
        return docTitleEn;
    }

    public void setDocTitleEn(String docTitleEn) {
        this.docTitleEn = docTitleEn;
    }

    public String getDocDiploma() {
        return docDiploma;
    }

    public void setDocDiploma(String docDiploma) {
        this.docDiploma = docDiploma;
    }

    public String getDocImage() {
        return docImage;
    }

    public void setDocImage(String docImage) {
        this.docImage = docImage;
    }

    public String getDocQrImg() {
        return docQrImg;
    }

    public void setDocQrImg(String docQrImg) {
        this.docQrImg = docQrImg;
    }

    public String getDocProfile() {
        return docProfile;
    }

    public void setDocProfile(String docProfile) {
        this.docProfile = docProfile;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public CallPatientModel getCallPati() {
        return callPati;
    }

    public void setCallPati(CallPatientModel callPati) {
        this.callPati = callPati;
    }

    public CallPatientModel getNextPati() {
        return nextPati;
    }

    public void setNextPati(CallPatientModel nextPati) {
        this.nextPati = nextPati;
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

    public boolean isCallWithNext() {
        return callWithNext;
    }

    public void setCallWithNext(boolean callWithNext) {
        this.callWithNext = callWithNext;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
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

    public List<String> getToDevices() {
        return toDevices;
    }

    public void setToDevices(List<String> toDevices) {
        this.toDevices = toDevices;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getLabelNum() {
        return labelNum;
    }

    public void setLabelNum(int labelNum) {
        this.labelNum = labelNum;
    }

    /**
     * Builds a fresh CallWinModel from department, room names, doctor and call text. The doctor
     * Employee is always attached, even when every doctor field is null. The called Patient is set
     * only when callPati exists, so callers must allow a null call. nextPati, roomStatus, the tips
     * fields and the doctor's diploma, image, QR image and profile are not carried over.
     */
    public CallWinModel formCallWinModel() {
        CallWinModel callWinModel = new CallWinModel();
        callWinModel.setDepartmentName(getDeptName());
        callWinModel.setRoomName(getRoomName());
        callWinModel.setRoomNameEn(getRoomNameEn());
        // Only the called patient's name, queue number and status are copied; rsrctypeID is
        // dropped.
        if (getCallPati() != null) {
            Patient patient = new Patient();
            patient.setPatientName(getCallPati().getPatiName());
            patient.setPrintQueueNo(getCallPati().getPatiQueueNo());
            patient.setPatiState(getCallPati().getPatiStatus());
            callWinModel.setCall(patient);
        }
        Employee doctor = new Employee();
        doctor.setDoctorID(getDoctorId());
        doctor.setDoctorName(getDoctorName());
        doctor.setDoctorNameEn(getDoctorNameEn());
        doctor.setDoctorTitle(getDocTitle());
        doctor.setDoctorTitleEn(getDocTitleEn());

        callWinModel.setDoctor(doctor);
        callWinModel.setCallContent(getCallContent());
        callWinModel.setCallContentEn(getCallContentEn());
        return callWinModel;
    }

    /**
     * Maps a layout field key to one display item, matching keys case-sensitively. It returns null
     * for a null or empty key, for any key not listed, and for the callPatient keys when callPati
     * is null. Every other listed key yields an item even if its text is null. The display types
     * used are standard, introduction, img, call and nextTips.
     */
    public Container2Item getContainer2Item(String field) {
        if (TextUtils.isEmpty(field)) return null;
        Container2Item item = null;
        if ("roomName".equals(field)) {
            item = initContainer2Item(false, "standard", getRoomName());
        } else if ("roomNameEn".equals(field)) {
            item = initContainer2Item(false, "standard", getRoomNameEn());
        } else if ("roomIntroduction".equals(field)) {
            item = initContainer2Item(false, "introduction", getRoomInfo());
        } else if ("departmentName".equals(field)) {
            item = initContainer2Item(false, "standard", getDeptName());
        } else if ("doctorID".equals(field)) {
            item = initContainer2Item(false, "standard", getDoctorId());
        } else if ("doctorName".equals(field)) {
            item = initContainer2Item(false, "standard", getDoctorName());
        } else if ("doctorNameEn".equals(field)) {
            item = initContainer2Item(false, "standard", getDoctorNameEn());
        } else if ("doctorDiploma".equals(field)) {
            item = initContainer2Item(false, "standard", getDocDiploma());
        } else if ("doctorImage".equals(field)) {
            item = initContainer2Item(false, "img", getDocImage());
        } else if ("doctorQrImage".equals(field)) {
            item = initContainer2Item(false, "img", getDocQrImg());
        } else if ("doctorTitle".equals(field)) {
            item = initContainer2Item(false, "standard", getDocTitle());
        } else if ("doctorTitleEn".equals(field)) {
            item = initContainer2Item(false, "standard", getDocTitleEn());
        } else if ("doctorIntroduction".equals(field)) {
            item = initContainer2Item(false, "introduction", getDocProfile());
        } else if ("doctorProfession".equals(field)) {
            item = initContainer2Item(false, "standard", getProfession());
        } else if ("callPatientName".equals(field)) {
            // Only the patient name is built with hidePart true; the queue number and state of the
            // same patient are not.
            if (this.callPati != null)
                item = initContainer2Item(true, "call", this.callPati.getPatiName());
        } else if ("callPatientPrintQueueNO".equals(field)) {
            if (this.callPati != null)
                item = initContainer2Item(false, "call", this.callPati.getPatiQueueNo());
        } else if ("callPatientState".equals(field)) {
            if (this.callPati != null)
                item = initContainer2Item(false, "call", this.callPati.getPatiStatus());
        } else if ("callContent".equals(field)) {
            item = initContainer2Item(false, "standard", getCallContent());
        } else if ("callContentEn".equals(field)) {
            item = initContainer2Item(false, "standard", getCallContentEn());
        } else if ("stopTips".equals(field)) {
            // The text stays empty unless roomStatus is 2, so this key still yields an item
            // outside the stopped state. For example, status 2 with stopTips null or empty gives
            // the fixed default label. Status 2 with stopTips set gives that text, and status 0
            // gives empty text.
            String text="";
            if (getRoomStatus() == 2) {
                //已停诊
                if(TextUtils.isEmpty(getStopTips())){
                    text="停诊";
                }else{
                    text=getStopTips();
                }
            }
            item = initContainer2Item(false, "standard", text);
        } else if ("nextTips".equals(field)) {
            String content="";
            // Same pattern for status 8, with empty text otherwise. With status 8 and no nextTips,
            // the text falls back to the literal nextTips, and the item type here is nextTips
            // rather than standard.
            if (getRoomStatus() == 8) {
                if(TextUtils.isEmpty(getNextTips())){
                    content="nextTips";
                }else{
                    content=getNextTips();
                }
            }
            item = initContainer2Item(false, "nextTips", content);
        } else if ("tips".equals(field)) {
            item = initContainer2Item(false, "standard", getTips());
        } else if ("callPatientRsrctypeID".equals(field)){
            // Guarded like the other callPatient keys, so no item is returned when there is no
            // called patient.
            if (this.callPati != null)
                item=initContainer2Item(false,"standard",callPati.getRsrctypeID());
        }
        // callType is stamped once, after the branch, so every returned item shares it; a null
        // result from an unknown key or a missing patient is skipped.
        if (item != null) {
            item.setCallType(callType);
        }
        return item;
    }

    /**
     * Shared factory for the branches above: it sets the hide flag, display type and text on a new
     * item, passing the text through even when null.
     */
    private Container2Item initContainer2Item(boolean isHidePart, String type, String text) {
        Container2Item item = new Container2Item();
        item.setHidePart(isHidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

}

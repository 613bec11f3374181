/*
 * Holds one bed's identity, its linked device id lists, the patient in it, and its current call
 * and alarm types, and turns them into a flat JSONObject for a JavaScript run handler.
 * buildJsRunFunctionParam builds that object once and caches it in a transient field. Later calls
 * return the same instance until resetJsRunFunctionParam clears it, so callers that change the
 * bed, patient or alarm fields must reset before building again. Patient values are copied from
 * the Inpatient, and its dates are formatted through DateUtil.
 */
package cn.renleno.www.models.avc.bed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.interfaces.IJsRunHandler;
import cn.renleno.www.models.util.DateUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BedMac implements Serializable, IJsRunHandler {
    /**
     * Cache of the last built parameter object. Because it is transient, Java serialization skips
     * it, so a deserialized BedMac starts with null here and builds afresh on the next call.
     */
    private transient JSONObject jsRunFunctionParam;

    private String bedId;
    private String bed;//床号
    private String wardCode;
    private String room;

    private List<String> deviceIds;
    private List<String> bedDeviceId;
    private List<String> bedNearbyDeviceId;
    private String MachineCode;

    private Inpatient inpatient;
    /**
     * Starts as the empty string rather than null; unlike the two alarm types, it is not copied
     * into the JS parameter object.
     */
    private String callType = "";
    // 报警类型
    private String infusionAlarmType = "";
    /**
     * Both alarm types start empty and are written into the JS parameters under their own names. A
     * setter passing null makes JSONObject.put drop that key instead of storing a value.
     */
    private String inNurseAlarmType = "";

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getBedId() {
        return bedId;
    }

    public void setBedId(String bedId) {
        this.bedId = bedId;
    }

    /**
     * Maps both null and empty to the empty string, so the "bed" key in the JS parameters always
     * holds a string.
     */
    public String getBed() {
        return TextUtils.isEmpty(bed) ? "" : bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public Inpatient getInpatient() {
        return inpatient;
    }

    public void setInpatient(Inpatient inpatient) {
        this.inpatient = inpatient;
    }

    public List<String> getBedDeviceId() {
        return bedDeviceId;
    }

    public void setBedDeviceId(List<String> bedDeviceId) {
        this.bedDeviceId = bedDeviceId;
    }

    public List<String> getBedNearbyDeviceId() {
        return bedNearbyDeviceId;
    }

    public void setBedNearbyDeviceId(List<String> bedNearbyDeviceId) {
        this.bedNearbyDeviceId = bedNearbyDeviceId;
    }

    public String getMachineCode() {
        return MachineCode;
    }

    public void setMachineCode(String machineCode) {
        MachineCode = machineCode;
    }

    public String getInfusionAlarmType() {
        return infusionAlarmType;
    }

    public void setInfusionAlarmType(String infusionAlarmType) {
        this.infusionAlarmType = infusionAlarmType;
    }

    public String getInNurseAlarmType() {
        return inNurseAlarmType;
    }

    public void setInNurseAlarmType(String inNurseAlarmType) {
        this.inNurseAlarmType = inNurseAlarmType;
    }

    @NonNull
    @Override
    public JSONObject buildJsRunFunctionParam(int position) {
        // Returns the cached object as is, so field changes made after the first build are not
        // seen until resetJsRunFunctionParam is called.
        if (jsRunFunctionParam != null) {
            return jsRunFunctionParam;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("bed", this.getBed());
            // Every patient key is written even when there is no inpatient, using the empty
            // string, so the receiving script gets the same key set for an empty bed. When an
            // Inpatient getter itself returns null, Android's JSONObject.put removes that key
            // instead.
            object.put("patientName", this.getInpatient() != null ? this.getInpatient().getPatientName() : "");
            object.put("patientId", this.getInpatient() != null ? this.getInpatient().getPatientId() : "");
            object.put("inHospitalId", this.getInpatient() != null ? this.getInpatient().getInHospitalId() : "");
            object.put("inHospitalCount", this.getInpatient() != null ? this.getInpatient().getInHospitalCount() : "");
            object.put("sex", this.getInpatient() != null ? this.getInpatient().getSex() : "");

            object.put("age", this.getInpatient() != null ? this.getInpatient().getAgeDesc() : "");
            object.put("weight", this.getInpatient() != null ? this.getInpatient().getWeight() : "");
            object.put("room", this.getInpatient() != null ? this.getInpatient().getRoom() : "");
            object.put("diagnosis", this.getInpatient() != null ? this.getInpatient().getDiagnosis() : "");

            // Birthday and the hospital and operation dates use DateUtil's formatYmd constant,
            // while monitoring_room_time and pregnancytime use the outputYYYYMMDDHHMMformat
            // constant.
            object.put("birthday", this.getInpatient()!=null?DateUtil.getDateFormat(DateUtil.formatYmd, this.getInpatient().getBirthday()):"");
            object.put("inHospitalTime", this.getInpatient()!=null?DateUtil.getDateFormat(DateUtil.formatYmd, this.getInpatient().getInHospitalTime()):"");
            object.put("outHospitalTime", this.getInpatient()!=null?DateUtil.getDateFormat(DateUtil.formatYmd, this.getInpatient().getOutHospitalTime()):"");
            object.put("operationTime", this.getInpatient()!=null?DateUtil.getDateFormat(DateUtil.formatYmd, this.getInpatient().getOperationTime()):"");
            object.put("monitoring_room_time", this.getInpatient()!=null?DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, this.getInpatient().getMonitoringRoomTime()):"");
            object.put("nurseLevelName", this.getInpatient() != null ? this.getInpatient().getNurseLevelName() : "");
            object.put("chargeType", this.getInpatient() != null ? this.getInpatient().getChargeType() : "");
            object.put("drugFeedback", this.getInpatient() != null ? this.getInpatient().getDrugFeedback() : "");
            object.put("is_allergy", this.getInpatient() != null ? this.getInpatient().getIsAllergy() : "");
            object.put("diet", this.getInpatient() != null ? this.getInpatient().getDiet() : "");
            object.put("safetyItem", this.getInpatient() != null ? this.getInpatient().getSafetyItem() : "");
            object.put("illnessStatus", this.getInpatient() != null ? this.getInpatient().getIllnessStatus() : "");
            object.put("isolationType", this.getInpatient() != null ? this.getInpatient().getIsolationType() : "");
            object.put("doctorName", this.getInpatient() != null ? this.getInpatient().getDoctorName() : "");
            object.put("nurseName", this.getInpatient() != null ? this.getInpatient().getNurseName() : "");
            object.put("doctorImg", this.getInpatient() != null ? this.getInpatient().getDoctorImg() : "");
            object.put("nurseImg", this.getInpatient() != null ? this.getInpatient().getNurseImg() : "");
            object.put("babyType", this.getInpatient() != null ? this.getInpatient().getBabyType() : "");
            object.put("pregnancytime", this.getInpatient()!=null?DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, this.getInpatient().getPregnancytime()):"");
            object.put("pregnancyway", this.getInpatient() != null ? this.getInpatient().getPregnancyway() : "");
            object.put("pregnancycount", this.getInpatient()!=null?this.getInpatient().getPregnancycount():"");
            object.put("pregnancystate", this.getInpatient() != null ? this.getInpatient().getPregnancystate() : "");
            object.put("inNurseAlarmType", this.getInNurseAlarmType());
            object.put("infusionAlarmType", this.getInfusionAlarmType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before returning so that the next call skips the rebuild.
        jsRunFunctionParam = object;
        return jsRunFunctionParam;
    }

    /**
     * Clears the cache, so the next buildJsRunFunctionParam call reads the current field values
     * again.
     */
    @Override
    public void resetJsRunFunctionParam() {
        this.jsRunFunctionParam = null;
    }

    @Override
    public String toString() {
        // Includes the cached JSON object, which prints as null until a build has run or after a
        // reset.
        return "BedMac{" +
                "jsRunFunctionParam=" + jsRunFunctionParam +
                ", bedId='" + bedId + '\'' +
                ", bed='" + bed + '\'' +
                ", wardCode='" + wardCode + '\'' +
                ", room='" + room + '\'' +
                ", deviceIds=" + deviceIds +
                ", bedDeviceId=" + bedDeviceId +
                ", bedNearbyDeviceId=" + bedNearbyDeviceId +
                ", MachineCode='" + MachineCode + '\'' +
                ", inpatient=" + inpatient +
                ", infusionAlarmType='" + infusionAlarmType + '\'' +
                ", inNurseAlarmType='" + inNurseAlarmType + '\'' +
                '}';
    }
}

/*
 * Models one ward bed: its number, room and ward code, device ids for the bed and for nearby beds,
 * two alarm-type ids, and the inpatient linked to it. For the IJsRunHandler contract it turns
 * itself into a flat JSON object. Each patient key is filled from the linked Inpatient, or with an
 * empty string when none is linked. That object is built once and cached. Callers that change the
 * bed, the patient or the alarm ids must call resetJsRunFunctionParam before the next build, or
 * they get the old values.
 */
package cn.renleno.www.models.hospital.avc.bed;

import android.text.TextUtils;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.util.DateUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BedMac implements Serializable, IJsRunHandler {
    /**
     * Cache for buildJsRunFunctionParam. It is transient, so Java serialization skips it; a
     * deserialized bed starts with null here and rebuilds the object on first use.
     */
    private transient JSONObject jsRunFunctionParam;
    private String bedId;//  "id":"567",
    private String bed;// "bed":"001",
    private String wardCode;// "wardCode":"gzkb1",
    private String room;// "room":"9",

    private List<String> deviceIds;// "deviceIds":["INS_1","WUUT"],

    private List<String> bedDeviceId;//该床位上对应的所有设备 id

    private List<String> bedNearbyDeviceId;//附近床位上对应的所有设备 id

    private String MachineCode;

    private Inpatient inpatient;//关联的床位的当前住院病人信息

    /**
     * Starts as an empty string, like inNurseAlarmType, so the JSON below holds a string for both
     * keys unless a setter stored null.
     */
    private String infusionAlarmType = "";//输液联动 Id

    private String inNurseAlarmType = "";//护士呼叫 Id

    public String getBedId() {
        return bedId;
    }

    public void setBedId(String bedId) {
        this.bedId = bedId;
    }

    /**
     * Folds null into an empty string, so neither the JSON "bed" key nor the range filter in
     * InterfaceInpatients sees null from here.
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

    /**
     * Returns the cached object when one exists. Otherwise it builds the object once from this bed
     * and its linked inpatient and caches it.
     */
    @Override
    public JSONObject buildJsRunFunctionParam(int position) {
        if (this.jsRunFunctionParam != null)
            return this.jsRunFunctionParam;

        JSONObject jsRunFunctionParam = new JSONObject();
        try {
            jsRunFunctionParam.put("bed", this.getBed());
            // The null check is repeated for every key. The Inpatient string getters used here
            // fold null or empty into "", so a linked patient with a blank name also yields "".
            jsRunFunctionParam.put("patientName", getInpatient() != null ? getInpatient().getPatientName() : "");
            jsRunFunctionParam.put("patientId", getInpatient() != null ? getInpatient().getPatientId() : "");
            jsRunFunctionParam.put("inHospitalId", getInpatient() != null ? getInpatient().getInHospitalId() : "");
            // inHospitalCount is an int, so this key holds a number such as 0 when a patient is
            // linked and an empty string when none is. The same holds for babyType and
            // pregnancycount.
            jsRunFunctionParam.put("inHospitalCount", getInpatient() != null ? getInpatient().getInHospitalCount() : "");
            jsRunFunctionParam.put("sex", getInpatient() != null ? getInpatient().getSex() : "");
            jsRunFunctionParam.put("age", getInpatient() != null ? getInpatient().getAgeDesc() : "");
            // getWeight is not normalised, and org.json's put with a null value removes the key. A
            // linked patient with a null weight therefore leaves "weight" out entirely;
            // pregnancyway and pregnancystate behave the same way.
            jsRunFunctionParam.put("weight", getInpatient() != null ? getInpatient().getWeight() : "");
            // The room comes from the inpatient's getRoom, not from this bed's own room field.
            jsRunFunctionParam.put("room", getInpatient() != null ? getInpatient().getRoom() : "");
            jsRunFunctionParam.put("diagnosis", getInpatient() != null ? getInpatient().getDiagnosis() : "");

            // Dates go through DateUtil.getDateFormat with formatYmd. Birthday has no default in
            // Inpatient, so it can be null here, whereas the other three dates start at
            // construction time.
            jsRunFunctionParam.put("birthday", getInpatient() != null ? DateUtil.getDateFormat(DateUtil.formatYmd, getInpatient().getBirthday()) : "");
            jsRunFunctionParam.put("inHospitalTime", getInpatient() != null ? DateUtil.getDateFormat(DateUtil.formatYmd, getInpatient().getInHospitalTime()) : "");
            jsRunFunctionParam.put("outHospitalTime", getInpatient() != null ? DateUtil.getDateFormat(DateUtil.formatYmd, getInpatient().getOutHospitalTime()) : "");
            jsRunFunctionParam.put("operationTime", getInpatient() != null ? DateUtil.getDateFormat(DateUtil.formatYmd, getInpatient().getOperationTime()) : "");
            jsRunFunctionParam.put("nurseLevelName", getInpatient() != null ? getInpatient().getNurseLevelName() : "");

            jsRunFunctionParam.put("chargeType", getInpatient() != null ? getInpatient().getChargeType() : "");
            jsRunFunctionParam.put("drugFeedback", getInpatient() != null ? getInpatient().getDrugFeedback() : "");
            jsRunFunctionParam.put("diet", getInpatient() != null ? getInpatient().getDiet() : "");

            jsRunFunctionParam.put("safetyItem", getInpatient() != null ? getInpatient().getSafetyItem() : "");
            jsRunFunctionParam.put("illnessStatus", getInpatient() != null ? getInpatient().getIllnessStatus() : "");
            jsRunFunctionParam.put("isolationType", getInpatient() != null ? getInpatient().getIsolationType() : "");
            jsRunFunctionParam.put("doctorName", getInpatient() != null ? getInpatient().getDoctorName() : "");
            jsRunFunctionParam.put("nurseName", getInpatient() != null ? getInpatient().getNurseName() : "");

            jsRunFunctionParam.put("doctorImg", getInpatient() != null ? getInpatient().getDoctorImg() : "");
            jsRunFunctionParam.put("nurseImg", getInpatient() != null ? getInpatient().getNurseImg() : "");

            jsRunFunctionParam.put("babyType", getInpatient() != null ? getInpatient().getBabyType() : "");
            // Only pregnancytime uses outputYYYYMMDDHHMMformat instead of formatYmd. It can also
            // be null, because Inpatient gives it no default.
            jsRunFunctionParam.put("pregnancytime", getInpatient() != null ? DateUtil.getDateFormat(DateUtil.outputYYYYMMDDHHMMformat, getInpatient().getPregnancytime()) : "");

          jsRunFunctionParam.put("pregnancyway", getInpatient() != null ? getInpatient().getPregnancyway() : "");
          jsRunFunctionParam.put("pregnancycount", getInpatient() != null ? getInpatient().getPregnancycount() : "");
          jsRunFunctionParam.put("pregnancystate", getInpatient() != null ? getInpatient().getPregnancystate() : "");

            jsRunFunctionParam.put("inNurseAlarmType", this.getInNurseAlarmType());
            jsRunFunctionParam.put("infusionAlarmType", this.getInfusionAlarmType());

        } catch (JSONException e) {
            // On a JSONException the trace is printed and the keys added so far are kept. The
            // partly filled object is still cached and returned below.
            e.printStackTrace();
        }
        this.jsRunFunctionParam = jsRunFunctionParam;
        return jsRunFunctionParam;
    }

    /**
     * Drops the cache, so the next buildJsRunFunctionParam call rebuilds from the current fields.
     * Call it after any setter whose field feeds the JSON.
     */
    @Override
    public void resetJsRunFunctionParam() {
        this.jsRunFunctionParam = null;
    }

    /**
     * Shows the cached JSON as null until it has been built. Inpatient declares no toString, so
     * the patient prints as Object's default class name and hash.
     */
    @Override
    public String toString() {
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

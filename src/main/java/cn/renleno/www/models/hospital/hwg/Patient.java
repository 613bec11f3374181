/*
 * Holds one queued patient's fields as strings and turns them into display cells and a JSON
 * parameter object. getContainer2Item maps a layout key to a Container2Item carrying one field's
 * text and links each item back to this patient through setJsRunHandler. buildJsRunFunctionParam
 * builds a JSONObject from the same fields once, caches it in a transient field and returns that
 * cache until resetJsRunFunctionParam clears it.
 */
package cn.renleno.www.models.hospital.hwg;

import android.text.TextUtils;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Patient implements Serializable,IJsRunHandler
{
    private String patientId;//患者唯一标识
    private String printQueueNo;//排队流水号
    private String queueNo;//排队号
    private String patientName;//取号人姓名
    private String source;//取号来源(与显示的文字对应)
    private String checkInTime;//报到时间
    private String appointmentTime;//预约时间
    private String patiState;//患者状态
    private String roomName;//科室名称
    private String emergencyLevel;//病情紧急程度
    private String rsrctypeID;//资源ID
    /**
     * Public, so callers can read it raw; only getCardNo turns a null or empty value into "".
     */
    public String cardNo;//卡号
    /*js执行事件的时候的初始化参数缓存*/
    private transient JSONObject jsRunFunctionParam;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPrintQueueNo() {
        return printQueueNo;
    }

    public void setPrintQueueNo(String printQueueNo) {
        this.printQueueNo = printQueueNo;
    }

    public String getQueueNo() {
        return queueNo;
    }

    public void setQueueNo(String queueNo) {
        this.queueNo = queueNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getPatiState() {
        return patiState;
    }

    public void setPatiState(String patiState) {
        this.patiState = patiState;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Maps the codes "1" to "4" to the Roman numerals Ⅰ to Ⅳ. Any other value, including null,
     * comes back unchanged, so "5" stays "5".
     */
    public String getEmergencyLevel() {
        if("1".equals(emergencyLevel)){
            return "Ⅰ";
        }else if("2".equals(emergencyLevel)){
            return "Ⅱ";
        }else if("3".equals(emergencyLevel)){
            return "Ⅲ";
        }else if("4".equals(emergencyLevel)){
            return "Ⅳ";
        }
        return emergencyLevel;
    }

    public void setEmergencyLevel(String emergencyLevel) {
        this.emergencyLevel = emergencyLevel;
    }

    public String getRsrctypeID() {
        return rsrctypeID;
    }

    public void setRsrctypeID(String rsrctypeID) {
        this.rsrctypeID = rsrctypeID;
    }

    /**
     * Unlike the helpers in the other queue models, this one also sets the patient as the item's
     * IJsRunHandler.
     */
    private Container2Item initContainer2Item(boolean hidePart,String type,String text){
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        container2Item.setJsRunHandler(this);
        return container2Item;
    }

    /**
     * Chooses a field by the configured key and wraps its text. The index is the patient's
     * zero-based position in its list.
     */
    public Container2Item getContainer2Item(int index, String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        Container2Item container2Item = null;
        if("patientId".equals(key)){
            container2Item = initContainer2Item(false,"standard",patientId);
        }else if("index".equals(key)){
            // Converts the zero-based position to a one-based label, so index 0 shows "1".
            container2Item = initContainer2Item(false,"standard",String.valueOf(index + 1));
        }else if("patientName".equals(key)){
            // patientName is the only cell created with hidePart set to true.
            container2Item = initContainer2Item(true,"standard",patientName);
        }else if("patientPrintQueueNO".equals(key)){
            container2Item = initContainer2Item(false,"standard",printQueueNo);
        }else if("patientState".equals(key)){
            // The key "patientState" shows the source field, not patiState; the JSON parameter
            // uses the same pairing.
            container2Item = initContainer2Item(false,"standard",source);
        }else if("cardNo".equals(key)){
            // Uses the raw field, so a missing card number gives null text here, while the JSON
            // parameter gets "" from getCardNo.
            container2Item = initContainer2Item(false,"standard",cardNo);
        }else if("checkInTime".equals(key)){
            container2Item = initContainer2Item(false,"standard",checkInTime);
        }else if("appointmentTime".equals(key)){
            container2Item = initContainer2Item(false,"standard",appointmentTime);
        }else if("roomName".equals(key)){
            container2Item = initContainer2Item(false,"standard",roomName);
        }else if("EmergencyLevel".equals(key)){
            // This key starts with a capital E, and its text goes through getEmergencyLevel, so a
            // code such as "2" is shown as "Ⅱ".
            container2Item = initContainer2Item(false,"standard",this.getEmergencyLevel());
        }
        // Stays null when no key matches, so callers must handle null for an unknown key.
        return container2Item;
    }

    public String getCardNo() {
        return TextUtils.isEmpty(cardNo) ? "" : cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Once built, the cached object is returned for every later call whatever index is passed. The
     * index therefore only counts on the first call after construction, deserialization or a
     * reset.
     */
    @Override
    public JSONObject buildJsRunFunctionParam(int index) {
        if(null != jsRunFunctionParam){
            return jsRunFunctionParam;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patientId", getPatientId());
            // Stored as the one-based position in string form, matching the "index" cell.
            jsonObject.put("index", (String.valueOf(index + 1)));
            jsonObject.put("patientName", getPatientName());
            jsonObject.put("patientPrintQueueNO", getPrintQueueNo());
            // The emergency level has no entry here. With org.json, putting a null value removes
            // the key, so any null field is left out of the object.
            jsonObject.put("patientState", getSource());
            jsonObject.put("cardNo", getCardNo());
            jsonObject.put("checkInTime", getCheckInTime());
            jsonObject.put("appointmentTime", getAppointmentTime());
            jsonObject.put("roomName", getRoomName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsRunFunctionParam = jsonObject;
        return jsonObject;
    }

    @Override
    public void resetJsRunFunctionParam() {
        // Clearing the cache makes the next buildJsRunFunctionParam call rebuild the object from
        // the current fields and the index it is given.
        jsRunFunctionParam = null;
    }
}

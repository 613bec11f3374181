/*
 * Holds one queued patient's identity, queue numbers, state, times, room, card numbers and
 * emergency level, and exposes them in two forms. getContainer2Item maps a field key to a
 * Container2Item that carries the text and this patient as its JS run handler.
 * buildJsRunFunctionParam packs the same fields into a JSONObject and caches it in a transient
 * field until resetJsRunFunctionParam clears it. Callers that change fields must reset before the
 * next build if they want the new values.
 */
package cn.renleno.www.models.hwg;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.renleno.www.models.interfaces.IJsRunHandler;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Patient implements Serializable, IJsRunHandler {
    private String patiInfoID;
    private String patiInfoName;
    private String patiInfoNameEn;
    private String printQueueNO;
    private String queueNO;
    private String patiState;
    private String checkInTime;
    private String appointmentTime;
    private String roomName;
    private String note;
    private String emergencyLevel;
    private String rsrctypeID;
    private String printColor;
    /**
     * cardNo and cardNumber are public as well as having accessors, so they can be set without the
     * setters; getCardNo turns null or empty into "" while getCardNumber returns the raw value.
     */
    public String cardNo;//医疗卡号
    public String cardNumber;

    /**
     * Transient, so Java serialization does not write it; a deserialized Patient starts with no
     * cache and rebuilds it on the next call.
     */
    private transient JSONObject jsRunFunctionParam;

    /**
     * Returns "" instead of null or empty, so the JSON builder never gets null from it;
     * getQueueNO, getCheckInTime, getAppointmentTime, getRoomName and getNote below return the raw
     * value instead.
     */
    public String getPatiInfoID() {
        return TextUtils.isEmpty(patiInfoID) ? "" : patiInfoID;
    }

    public void setPatiInfoID(String patiInfoID) {
        this.patiInfoID = patiInfoID;
    }

    public String getPatiInfoName() {
        return TextUtils.isEmpty(patiInfoName) ? "" : patiInfoName;
    }

    public String getPatiInfoNameEn() {
        return TextUtils.isEmpty(patiInfoNameEn) ? "" : patiInfoNameEn;
    }

    public void setPatiInfoName(String patiInfoName) {
        this.patiInfoName = patiInfoName;
    }

    public String getPrintQueueNO() {
        return TextUtils.isEmpty(printQueueNO) ? "" : printQueueNO;
    }

    public void setPrintQueueNO(String printQueueNO) {
        this.printQueueNO = printQueueNO;
    }

    public String getQueueNO() {
        return queueNO;
    }

    public void setQueueNO(String queueNO) {
        this.queueNO = queueNO;
    }

    public String getPatiState() {
        return TextUtils.isEmpty(patiState) ? "" : patiState;
    }

    public void setPatiState(String patiState) {
        this.patiState = patiState;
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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Maps codes "1" to "4" to Roman numerals, for example "3" becomes "Ⅲ"; any other value,
     * including null, is returned unchanged.
     */
    public String getEmergencyLevel() {
        if ("1".equals(emergencyLevel)) {
            return "Ⅰ";
        } else if ("2".equals(emergencyLevel)) {
            return "Ⅱ";
        } else if ("3".equals(emergencyLevel)) {
            return "Ⅲ";
        } else if ("4".equals(emergencyLevel)) {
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

    public String getPrintColor() {
        return printColor;
    }

    public void setPrintColor(String printColor) {
        this.printColor = printColor;
    }

    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        // Registers this patient as the item's JS run handler, which the builders in the other
        // models here do not do.
        container2Item.setJsRunHandler(this);
        return container2Item;
    }

    public Container2Item getContainer2Item(int position, String type) {
        return getContainer2Item(position, type, "standard");
    }

    /**
     * Reads the raw fields rather than the ""-defaulting getters, so the text can be null. Only
     * "EmergencyLevel", matched with a capital E, goes through its getter and gets the numeral
     * form. "index" is one-based: position 0 gives "1". Only the two name keys pass hidePart true.
     * Null, empty or unknown keys give null.
     */
    public Container2Item getContainer2Item(int position, String type, String showType) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else if ("patientId".equals(type)) {
            return initContainer2Item(false, showType, patiInfoID);
        } else if ("index".equals(type)) {
            return initContainer2Item(false, showType, "" + (position + 1));
        } else if ("patientName".equals(type)) {
            return initContainer2Item(true, showType, patiInfoName);
        } else if ("patientNameEn".equals(type)) {
            return initContainer2Item(true, showType, patiInfoNameEn);
        } else if ("patientPrintQueueNO".equals(type)) {
            return initContainer2Item(false, showType, printQueueNO);
        } else if ("patientState".equals(type)) {
            return initContainer2Item(false, showType, patiState);
        } else if ("cardNo".equals(type)) {
            return initContainer2Item(false, showType, cardNo);
        } else if ("checkInTime".equals(type)) {
            return initContainer2Item(false, showType, checkInTime);
        } else if ("appointmentTime".equals(type)) {
            return initContainer2Item(false, showType, appointmentTime);
        } else if ("roomName".equals(type)) {
            return initContainer2Item(false, showType, roomName);
        } else if ("EmergencyLevel".equals(type)) {
            return initContainer2Item(false, showType, getEmergencyLevel());
        }
        return null;
    }

    public String getCardNo() {
        return TextUtils.isEmpty(cardNo) ? "" : cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNumber() { return cardNumber; }

    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }

    @NonNull
    @Override
    public JSONObject buildJsRunFunctionParam(int position) {
        // Once cached, the object is returned whatever position is passed, so "index" keeps the
        // value from the first build until resetJsRunFunctionParam is called.
        if (jsRunFunctionParam != null) return jsRunFunctionParam;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patientId", getPatiInfoID());
            jsonObject.put("index", String.valueOf(position + 1));
            jsonObject.put("patientName", getPatiInfoName());
            jsonObject.put("patientNameEn", getPatiInfoNameEn());
            jsonObject.put("patientPrintQueueNO", getPrintQueueNO());
            jsonObject.put("patientState", getPatiState());
            jsonObject.put("cardNo", getCardNo());
            // Android's JSONObject.put with a null value removes the key, so an unset check-in
            // time, appointment time, room name or print color leaves its key out rather than
            // storing null.
            jsonObject.put("checkInTime", getCheckInTime());
            jsonObject.put("appointmentTime", getAppointmentTime());
            jsonObject.put("roomName", getRoomName());
            jsonObject.put("printColor", getPrintColor());
            // Stores the raw code, not the Roman numeral that getEmergencyLevel returns.
            jsonObject.put("emergencyLevel", emergencyLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cached even when a put failed, so a partly filled object would be returned on later
        // calls.
        jsRunFunctionParam = jsonObject;
        return jsonObject;
    }

    @Override
    public void resetJsRunFunctionParam() {
        this.jsRunFunctionParam = null;
    }
}

/*
 * Holds one doctor's schedule entry as public string fields with bean accessors, and exposes those
 * fields to two consumers. getContainer2Item turns a key name into a Container2Item that carries
 * one field's text with a display type and a hide flag. buildJsRunFunctionParam packs the fields
 * into a JSONObject that stays cached until resetJsRunFunctionParam clears it. The class is
 * Serializable, but the cache is transient, so a deserialized copy starts with no cache and builds
 * a new one on first request. scheduleZone, schedule2 and schedule2Zone have no accessors and are
 * read directly.
 */
package cn.renleno.www.models.hospital.medical.schedule.stylea;

import android.text.TextUtils;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.hospital.hwg.Container2Item;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Doctor implements Serializable, IJsRunHandler {
    /**
     * Every field is a String, including the amounts and the price, so any numeric parsing is left
     * to callers; each stays null until it is set.
     */
    public String doctorId;
    public String doctorName;
    public String doctorTitle;
    public String doctorInfo;
    public String doctorImage;
    public String departmentName;
    public String schedule;
    public String workSessionID;// 班次ID
    public String promptedAmount;
    public String remainAmount;// 剩余号源
    public String price;
    public String specialSchedule;
    public String scheduleZone;
    public String schedule2;
    public String schedule2Zone;
    public String doctorJob;
    public String doctorPosition;
    public String roomname;
    public String roomDetailedAddress;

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

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public String getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(String doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getSpecialSchedule() {
        return specialSchedule;
    }

    public void setSpecialSchedule(String specialSchedule) {
        this.specialSchedule = specialSchedule;
    }

    public String getWorkSessionID() {
        return workSessionID;
    }

    public void setWorkSessionID(String workSessionID) {
        this.workSessionID = workSessionID;
    }

    public String getPromptedAmount() {
        return promptedAmount;
    }

    public void setPromptedAmount(String promptedAmount) {
        this.promptedAmount = promptedAmount;
    }

    public String getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDoctorJob() {
        return doctorJob;
    }

    public void setDoctorJob(String doctorJob) {
        this.doctorJob = doctorJob;
    }

    public String getRoomDetailedAddress() {
        return roomDetailedAddress;
    }

    public void setRoomDetailedAddress(String roomDetailedAddress) {
        this.roomDetailedAddress = roomDetailedAddress;
    }

    public String getDoctorPosition() {
        return doctorPosition;
    }

    public void setDoctorPosition(String doctorPosition) {
        this.doctorPosition = doctorPosition;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    /**
     * Builds a new item on each call and passes hidePart, type and text straight through; text is
     * null when the matching field was never set.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item container2Item = new Container2Item();
        container2Item.setHidePart(hidePart);
        container2Item.setType(type);
        container2Item.setText(text);
        return container2Item;
    }

    /**
     * Matches the key exactly and with case. A null, empty or unlisted key returns null, so
     * callers must handle null. Keys match the field names except "roomName", which reads the
     * roomname field. Every key gets type "standard" except doctorInfo, which gets "introduction",
     * and doctorImage, which gets "img". Only doctorTitle is marked hidePart true. For example,
     * param "doctorImage" with doctorImage set to some path gives an item of type "img" whose text
     * is that path.
     */
    public Container2Item getContainer2Item(int position, String param) {
        if (TextUtils.isEmpty(param)) {
            return null;
        } else if ("doctorId".equals(param)) {
            return initContainer2Item(false, "standard", doctorId);
        } else if ("doctorName".equals(param)) {
            return initContainer2Item(false, "standard", doctorName);
        } else if ("doctorTitle".equals(param)) {
            return initContainer2Item(true, "standard", doctorTitle);
        } else if ("doctorInfo".equals(param)) {
            return initContainer2Item(false, "introduction", doctorInfo);
        } else if ("doctorImage".equals(param)) {
            return initContainer2Item(false, "img", doctorImage);
        } else if ("departmentName".equals(param)) {
            return initContainer2Item(false, "standard", departmentName);
        } else if ("schedule".equals(param)) {
            return initContainer2Item(false, "standard", schedule);
        } else if ("scheduleZone".equals(param)) {
            return initContainer2Item(false, "standard", scheduleZone);
        } else if ("schedule2".equals(param)) {
            return initContainer2Item(false, "standard", schedule2);
        } else if ("schedule2Zone".equals(param)) {
            return initContainer2Item(false, "standard", schedule2Zone);
        } else if ("specialSchedule".equals(param)) {
            return initContainer2Item(false, "standard", specialSchedule);
        } else if ("promptedAmount".equals(param)) {
            return initContainer2Item(false, "standard", promptedAmount);
        } else if ("workSessionID".equals(param)) {
            return initContainer2Item(false, "standard", workSessionID);
        } else if ("remainAmount".equals(param)) {
            return initContainer2Item(false, "standard", remainAmount);
        } else if ("doctorJob".equals(param)) {
            return initContainer2Item(false, "standard", doctorJob);
        } else if ("price".equals(param)) {
            return initContainer2Item(false, "standard", price);
        } else if ("roomDetailedAddress".equals(param)) {
            return initContainer2Item(false, "standard", roomDetailedAddress);
        } else if ("doctorPosition".equals(param)) {
            return initContainer2Item(false, "standard", doctorPosition);
        } else if ("roomName".equals(param)) {
            return initContainer2Item(false, "standard", roomname);
        } else {
            return null;
        }
    }

    /**
     * Cache for buildJsRunFunctionParam. Being transient keeps it out of Java serialization, and
     * only resetJsRunFunctionParam sets it back to null.
     */
    private transient JSONObject jsRunFunctionParam;

    @Override
    public JSONObject buildJsRunFunctionParam(int position) {
        // After the first build, the same object is returned for every position and on every later
        // call. Field changes made after that build are not seen until resetJsRunFunctionParam
        // runs.
        if (jsRunFunctionParam != null) {
            return jsRunFunctionParam;
        }
        // Android's JSONObject.put removes the mapping when the value is null, so an unset field
        // is left out of the result rather than written as a JSON null.
        JSONObject param = new JSONObject();
        try {
            param.put("doctorId", getDoctorId());
            param.put("doctorName", getDoctorName());
            param.put("doctorTitle", getDoctorTitle());
            param.put("doctorInfo", getDoctorInfo());
            param.put("doctorImage", getDoctorImage());
            param.put("departmentName", getDepartmentName());
            param.put("schedule", getSchedule());
            param.put("scheduleZone", scheduleZone);
            param.put("schedule2", schedule2);
            param.put("schedule2Zone", schedule2Zone);
            param.put("specialSchedule", specialSchedule);
            param.put("promptedAmount", promptedAmount);
            param.put("workSessionID", workSessionID);
            param.put("remainAmount", remainAmount);
            param.put("doctorJob", doctorJob);
            param.put("price", price);
            param.put("roomDetailedAddress", roomDetailedAddress);
            param.put("doctorPosition", doctorPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsRunFunctionParam = param;
        return jsRunFunctionParam;
    }

    @Override
    public void resetJsRunFunctionParam() {
        jsRunFunctionParam = null;
    }
}

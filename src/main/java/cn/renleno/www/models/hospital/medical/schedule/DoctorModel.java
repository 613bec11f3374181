/*
 * Holds one doctor's schedule entry and exposes it to IJsRunHandler callers in two ways: as
 * Container2Item cells chosen by field key, and as a JSONObject of the same values that is built
 * once and cached. Both paths map the key doctorTitle to doctorJob and the key schedule to
 * worksessionName. The cached object reflects field values at the time it was first built, so
 * after changing fields a caller must call resetJsRunFunctionParam or keep getting the old object.
 * dateId is stored but read by neither path.
 */
package cn.renleno.www.models.hospital.medical.schedule;

import android.text.TextUtils;

import cn.renleno.www.models.base.interfaces.IJsRunHandler;
import cn.renleno.www.models.hospital.hwg.Container2Item;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorModel implements Serializable, IJsRunHandler {

    private String doctorId;
    private String doctorName;
    private String doctorJob;
    private String doctorImage;
    private String departmentId;
    private String departmentName;
    private String doctorPosition;
    private String dateId;
    private String worksessionName;
    private String doctorIntroduction;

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

    public String getDoctorJob() {
        return doctorJob;
    }

    public void setDoctorJob(String doctorJob) {
        this.doctorJob = doctorJob;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorPosition() {
        return doctorPosition;
    }

    public void setDoctorPosition(String doctorPosition) {
        this.doctorPosition = doctorPosition;
    }

    public String getDateId() {
        return dateId;
    }

    public void setDateId(String dateId) {
        this.dateId = dateId;
    }

    public String getWorksessionName() {
        return worksessionName;
    }

    public void setWorksessionName(String worksessionName) {
        this.worksessionName = worksessionName;
    }

    public String getDoctorIntroduction() {
        return doctorIntroduction;
    }

    public void setDoctorIntroduction(String doctorIntroduction) {
        this.doctorIntroduction = doctorIntroduction;
    }


    /**
     * Builds a cell from three values; the callers below pass hidePart true only for the
     * doctorTitle key.
     */
    private Container2Item initContainer2Item(boolean hidePart, String type, String text) {
        Container2Item item = new Container2Item();
        item.setHidePart(hidePart);
        item.setType(type);
        item.setText(text);
        return item;
    }

    /**
     * Picks the cell by exact, case-sensitive key and ignores position. A null, empty or unknown
     * key gives null. Example: "doctorImage" yields type "img" with the image string as text, and
     * "doctorInfo" yields type "introduction".
     */
    public Container2Item getContainer2Item(int position, String field) {
        if (TextUtils.isEmpty(field)) {
            return null;
        } else {
            if ("doctorId".equals(field)) {
                return initContainer2Item(false, "standard", doctorId);
            } else if ("doctorName".equals(field)) {
                return initContainer2Item(false, "standard", doctorName);
            } else if ("doctorTitle".equals(field)) {
                // doctorTitle reads doctorJob and is the only key built with hidePart true.
                return initContainer2Item(true, "standard", doctorJob);
            } else if ("doctorImage".equals(field)) {
                return initContainer2Item(false, "img", doctorImage);
            } else if ("departmentName".equals(field)) {
                return initContainer2Item(false, "standard", departmentName);
            } else if ("doctorPosition".equals(field)) {
                return initContainer2Item(false, "standard", doctorPosition);
            } else if ("schedule".equals(field)) {
                // The schedule key returns the work session name, not dateId.
                return initContainer2Item(false, "standard", worksessionName);
            } else if ("doctorInfo".equals(field)) {
                return initContainer2Item(false, "introduction", doctorIntroduction);
            }
        }
        return null;
    }


    /**
     * Because the field is transient, Java serialization skips the cache, and a deserialized copy
     * starts with null and rebuilds it on first use.
     */
    private transient JSONObject jsRunFunctionParam;

    @Override
    public JSONObject buildJsRunFunctionParam(int position) {
        if (jsRunFunctionParam != null)
            return jsRunFunctionParam;
        // This local variable shadows the cache field, so the cache is written only by the
        // explicit this assignment after the puts.
        JSONObject jsRunFunctionParam = new JSONObject();
        // With org.json, putting a null value removes the key, so a doctor whose fields are null
        // yields an object without those keys. If put throws, the stack trace is printed and the
        // partly filled object is still cached.
        try {
            jsRunFunctionParam.put("doctorId", doctorId);
            jsRunFunctionParam.put("doctorName", doctorName);
            jsRunFunctionParam.put("doctorTitle", doctorJob);
            jsRunFunctionParam.put("doctorImage", doctorImage);
            jsRunFunctionParam.put("departmentName", departmentName);
            jsRunFunctionParam.put("doctorPosition", doctorPosition);
            jsRunFunctionParam.put("schedule", worksessionName);
            jsRunFunctionParam.put("doctorInfo", doctorIntroduction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.jsRunFunctionParam = jsRunFunctionParam;
        return jsRunFunctionParam;
    }

    @Override
    public void resetJsRunFunctionParam() {
        jsRunFunctionParam = null;
    }
}

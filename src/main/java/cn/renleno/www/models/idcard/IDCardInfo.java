/*
 * Mutable record of one identity-card read and its attendance outcome: name, sex, address and card
 * number, a Bitmap image, a path for a saved file, and an attendance result and time as text.
 */
package cn.renleno.www.models.idcard;

import android.graphics.Bitmap;

public class IDCardInfo {
    private String attendResult;
    private String attendTime;
    /**
     * The setter stores the given Bitmap reference without copying or recycling it, so the caller
     * still controls its lifetime.
     */
    private Bitmap bitmap;
    private String name;
    private String saveFilePath;
    /**
     * Address, card number and sex can be set but are not read back through this class.
     */
    private String address;
    private String idCardNo;
    private String sex;

    public String getAttendResult() {
        return attendResult;
    }

    public void setAttendResult(String attendResult) {
        this.attendResult = attendResult;
    }

    public String getAttendTime() {
        return attendTime;
    }

    public void setAttendTime(String attendTime) {
        this.attendTime = attendTime;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}

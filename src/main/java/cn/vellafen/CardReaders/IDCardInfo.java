/*
 * Holds the result of one card read: a reader fills it through the setters, and callers read the
 * fields back. Values are stored as given, with no checks or conversion, and stay null until they
 * are set. The Bitmap and the byte array are kept by reference, so later changes to them show
 * through here.
 */
package cn.vellafen.CardReaders;

import android.graphics.Bitmap;

/**
 * The data read from an ID card: the text fields as the reader decodes them (dates as yyyyMMdd),
 * the decoded photo, the fingerprint data and the newest address the card holds.
 */
public class IDCardInfo {
    private String name;
    private String gender;
    private String nation;
    /**
     * Because every date has the same yyyyMMdd width, two dates compare correctly as plain
     * strings, for example "20180710" < "20250101".
     */
    private String birthday;
    private String address;
    private String cardNum;
    private String registInstitution;
    private String validStartDate;
    private String validEndDate;
    /**
     * This is separate from address: setting one leaves the other as it was.
     */
    private String newAddress;
    /**
     * The Bitmap object itself is stored, not a copy, so recycling it elsewhere also affects this
     * object.
     */
    private Bitmap photo;
    /**
     * The array is stored without a copy, so the caller shouldn't reuse its buffer after passing
     * it in.
     */
    private byte[] fingerInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getRegistInstitution() {
        return registInstitution;
    }

    public void setRegistInstitution(String registInstitution) {
        this.registInstitution = registInstitution;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setFingerInfo(byte[] fingerInfo) {
        this.fingerInfo = fingerInfo;
    }
}

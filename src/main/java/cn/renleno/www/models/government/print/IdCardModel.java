/*
 * Holds an ID card number, name, phone, server type id and a face-feature flag; idCard, name and
 * serverTypeID can be read and set, while phone and bitmapToFaceFeature can only be read, so they
 * stay null and false unless filled without a setter.
 */
package cn.renleno.www.models.government.print;

public class IdCardModel {
    private String idCard;
    private String name;
    private String phone;
    private String serverTypeID;
    private boolean bitmapToFaceFeature;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getServerTypeID() {
        return serverTypeID;
    }

    public void setServerTypeID(String serverTypeID) {
        this.serverTypeID = serverTypeID;
    }

    public boolean isBitmapToFaceFeature() {
        return bitmapToFaceFeature;
    }
}

/*
 * Read-only bed card: bed name, pati name, and a name and image URL for each of the two charge
 * roles, Doc and Nrs. No field is assigned here, so each reads null unless set by reflection.
 */
package cn.renleno.www.models.medical.ward;

public class Bed {
    private String bedName;
    private String chargeDocImgUrl;
    private String chargeDocName;
    private String chargeNrsImgUrl;
    private String chargeNrsName;
    private String patiName;

    public String getBedName() {
        return bedName;
    }

    public String getChargeDocImgUrl() {
        return chargeDocImgUrl;
    }

    public String getChargeDocName() {
        return chargeDocName;
    }

    public String getChargeNrsImgUrl() {
        return chargeNrsImgUrl;
    }

    public String getChargeNrsName() {
        return chargeNrsName;
    }

    public String getPatiName() {
        return patiName;
    }
}

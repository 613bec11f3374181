/*
 * Subclass of PharmacyViewPatiModel whose overTimePatis list is what the base class converts into
 * Patient objects, with the static Tag reported as its tag.
 */
package cn.renleno.www.models.hospital.medical.pharmacy;

import java.util.List;

/**
 * 过号患者
 */
public class PharmacyViewOverTimePatiModel extends PharmacyViewPatiModel{

    /**
     * Public and not final, so reassigning it changes what getTag returns for every instance.
     */
    public static String Tag="PharmacyViewOverTimePatiModel";

    @Override
    public String getCheckCode() {
        return checkCode;
    }

    @Override
    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    private List<PatientModel> overTimePatis;

    public List<PatientModel> getOverTimePatis() {
        return overTimePatis;
    }

    public void setOverTimePatis(List<PatientModel> overTimePatis) {
        this.overTimePatis = overTimePatis;
    }


    /**
     * Returns the same list as getOverTimePatis, so while it is unset, getPatientList returns
     * null.
     */
    @Override
    public List<PatientModel> getPatis() {
        return overTimePatis;
    }

    @Override
    public String getTag() {
        return Tag;
    }

    @Override
    public  String getWindowName() {
        return windowName;
    }


    @Override
    public void setWindowName(String windowName) {
        this.windowName = windowName;
    }

}

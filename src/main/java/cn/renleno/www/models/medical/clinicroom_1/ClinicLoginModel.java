/*
 * Pairs a check code with a list of CallContentModel entries for clinic rooms; both are passed
 * through plain accessors.
 */
package cn.renleno.www.models.medical.clinicroom_1;

import cn.renleno.www.models.hospital.queuedata.CallContentModel;

import java.util.List;

public class ClinicLoginModel {

    /**
     * Public, static and non-final, so any code can reassign this shared tag.
     */
    public static String Tag = "ClinicLoginModel";

    //验证码
    private String checkCode;

    //诊室信息
    private List<CallContentModel> clinicRoomModelList;
    public ClinicLoginModel(){

    }
    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<CallContentModel> getClinicRoomModelList() {
        return clinicRoomModelList;
    }

    public void setClinicRoomModelList(List<CallContentModel> clinicRoomModelList) {
        this.clinicRoomModelList = clinicRoomModelList;
    }
}

/*
 * Holds a serializable list of SurgeryModel rows with a check code string; setSurgeryList and
 * getSurgeryList read and write the public field list directly.
 */
package cn.renleno.www.models.hospital.medical.surgery.stylea;

import java.io.Serializable;
import java.util.List;

public class StyleASurgeryViewModelA implements Serializable {
    public static  String Tag = "SurgeryViewModel";
    public List<SurgeryModel> list;
    public String checkCode;

    public void setSurgeryList(List<SurgeryModel> SurgeryList){
        // Keeps the caller's list reference without copying it, so later changes to that list show
        // here.
        this.list =SurgeryList;
    }

    public List<SurgeryModel> getSurgeryList(){
        return list;
    }

    /**
     * 获取校验码
     * @return
     */
    public String getCheckCode() {
        return checkCode;
    }

    /**
     * 设置校验码
     * @param checkCode
     */
    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}

/*
 * Holds a list of SurgeryModel rows and a checkCode string for serialization; the list setter
 * stores the caller's list reference as given, so later changes to that list show through
 * getSurgeryList.
 */
package cn.renleno.www.models.medical.surgery.stylea;

import java.io.Serializable;
import java.util.List;

public class StyleASurgeryViewModelA implements Serializable {
    public static String Tag = "SurgeryViewModel";

    public List<SurgeryModel> list;
    public String checkCode;

    public void setSurgeryList(List<SurgeryModel> SurgeryList) {
        this.list = SurgeryList;
    }

    public List<SurgeryModel> getSurgeryList() {
        return list;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
  }

/*
 * Serializable holder for a check code and a list of ward patients, with public fields plus plain
 * accessors.
 */
package cn.renleno.www.models.hospital.medical.wardarea;

import java.io.Serializable;
import java.util.List;

//病区接口中StyleA
public class StyleAWardPatiInfoModelA implements Serializable {
    public String checkCode;


    public static String getTag() {
        return Tag;
    }

    /**
     * Tag is static, so changing it here changes it for every caller.
     */
    public static void setTag(String tag) {
        StyleAWardPatiInfoModelA.Tag = tag;
    }

    public List<WardPatient> list;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public List<WardPatient> getList() {
        return list;
    }

    public void setList(List<WardPatient> list) {
        this.list = list;
    }

    public static String Tag = "StyleAWardPatiInfoModelA";

}

/*
 * Serializable holder that pairs a check code with one ward info entry and a list of them. Each
 * field is public and also has a getter and setter, so callers can use either.
 */
package cn.renleno.www.models.hospital.medical.wardarea;

import java.io.Serializable;
import java.util.List;

//病区接口中StyleA
public class StyleAWardInfoModelA implements Serializable {
    public String checkCode;
    public WardInfo wardInfo;

    public List<WardInfo> getWardInfos() {
        return wardInfos;
    }

    public void setWardInfos(List<WardInfo> wardInfos) {
        this.wardInfos = wardInfos;
    }

    public List<WardInfo> wardInfos;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public WardInfo getWardInfo() {
        return wardInfo;
    }

    public void setWardInfo(WardInfo wardInfo) {
        this.wardInfo = wardInfo;
    }

    /**
     * Tag is a public, mutable static shared by all instances and is not part of any object's own
     * state.
     */
    public static String Tag = "StyleAWardInfoModelA";

}

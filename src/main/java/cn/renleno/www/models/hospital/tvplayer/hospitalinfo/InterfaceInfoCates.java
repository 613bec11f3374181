/*
 * Holds the info category list as delivered, with a plain getter and setter and no processing.
 */
package cn.renleno.www.models.hospital.tvplayer.hospitalinfo;

import java.util.List;

public class InterfaceInfoCates {
    private List<InfoCate> infoCateList;

    public List<InfoCate> getInfoCateList() {
        return infoCateList;
    }

    public void setInfoCateList(List<InfoCate> infoCateList) {
        this.infoCateList = infoCateList;
    }

}
